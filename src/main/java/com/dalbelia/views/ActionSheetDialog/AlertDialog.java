/*
 * builder inflates the layout, creates the Dialog and sizes the box. It must run before setMsg or
 * either button setter, since those write into the views it finds. The button setters only fill in
 * text and click handlers. show then settles the layout from whether a negative button was set.
 */
package com.dalbelia.views.ActionSheetDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.R;

/**
 * An iOS-style centred message box with one or two buttons. Each button runs its listener and
 * then closes the box; with only a positive button it spans the whole width.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private View img_line;
	/**
	 * Set by setNegativeButton; show reads it to choose between the one-button and two-button
	 * backgrounds.
	 */
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		LinearLayout lLayout_bg = view.findViewById(R.id.lLayout_bg);
		txt_msg = view.findViewById(R.id.txt_msg);
		btn_neg = view.findViewById(R.id.btn_neg);
		btn_pos = view.findViewById(R.id.btn_pos);
		img_line = view.findViewById(R.id.img_line);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The box takes 85% of the screen width.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setNegativeButton(String text, final OnClickListener listener) {
		showNegBtn = true;
		setButton(btn_neg, text, listener);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	/**
	 * Both buttons share this wrapper, so each one runs the caller's listener first and then
	 * closes the box.
	 */
	private void setButton(Button button, String text, final OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	public void show() {
		// The negative button and the divider become visible only here. Without a negative button
		// they keep the visibility the layout gives them, and the positive button takes the single
		// background.
		if (showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
			img_line.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
		} else {
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		dialog.show();
	}
}
