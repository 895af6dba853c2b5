/*
 * builder must run before anything else: it inflates the layout, creates the Dialog and keeps the
 * content LinearLayout that the rows go into, so setCancelable, setCanceledOnTouchOutside and show
 * all depend on it. The add methods only collect SheetItems in order. show turns them into rows
 * with setSheetItems and then opens the dialog. Each row's click handler closes over its item and
 * its 1-based position.
 */
package com.dalbelia.views.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.HospitalModel;

/**
 * An iOS-style sheet of choices that slides up from the bottom of the screen, with a cancel row
 * under it. Items are numbered from 1 in the order they are added; a click on one calls its
 * listener with that number and closes the sheet.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	/**
	 * Items wait here until show; the list order decides each row's number and its rounded
	 * background.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		lLayout_content = view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel row only closes the sheet; no item listener is called.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Bottom gravity together with full width and wrapped height keeps the sheet on the bottom
		// edge, across the whole screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * Every string shares one listener, so the listener tells rows apart by the number it is
	 * passed.
	 */
	public ActionSheetDialog addSheetItemList(List<String> items, SheetItemColor color,
			OnSheetItemClickListener listener) {
		for (String item : items) {
			addSheetItem(item, color, listener);
		}
		return this;
	}

	/**
	 * Each hospital adds its name as a row. Numbers count every row in the sheet, so with two
	 * items added before, the first hospital is reported as 3.
	 */
	public ActionSheetDialog addSheetHospitalItemList(List<HospitalModel> items, SheetItemColor color,
			OnSheetItemClickListener listener) {
		for (HospitalModel item : items) {
			addSheetItem(item.getName(), color, listener);
		}
		return this;
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	private void setSheetItems() {
		// Turns 45 dp into pixels, rounded to the nearest one. At density 2.0 the sum is 45 * 2 +
		// 0.5 = 90.5, which becomes a row 90 px high.
		float density = context.getResources().getDisplayMetrics().density;
		int size = sheetItemList.size();
		for (int i = 1; i <= size; i++) {
			// A final copy of the 1-based position, captured by the click handler below.
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			// Red picks the red colour; any other value falls back to blue.
			textView.setTextColor(context.getResources().getColor(
					sheetItem.color == SheetItemColor.Red ? R.color.actionsheet_red : R.color.actionsheet_blue));
			// The background follows the row's place. A lone row gets the single background. With
			// three rows the first gets top, the second middle and the third bottom, so only the
			// outer corners are rounded.
			if (size == 1) {
				textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
			} else if (i == 1) {
				textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
			} else if (i == size) {
				textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			} else {
				textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			}
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (45 * density + 0.5f)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before the sheet closes, so it can still use the dialog
					// state.
					sheetItem.itemClickListener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView);
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		Blue, Red
	}
}
