/*
 * A full-size popup that inflates its layout once and shows it anchored below a given view.
 * Closing it runs the overridden dismiss, which first closes the window and then notifies the
 * registered callback, if any.
 */
package com.dalbelia.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalbelia.R;

/**
 * 
 * @description This is a custom full-screen PopupWindow, which notifies a
 *              callback interface when it is dismissed.
 * 
 */
public class CustomPopupWindow extends PopupWindow {

	private Context context;
	private View view;

	private ICustomPopupWindowUpdateCallback callback;
	
	public CustomPopupWindow(Context context) {
		super(context);
		initializeView(context);
	}

	public CustomPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	private void initializeView(Context context) {
		this.context = context;
		// Inflated once with no parent, so every call to show reuses this same view as content.
		view = LayoutInflater.from(context).inflate(R.layout.view_custom_popupwindow, null);
	}

	/**
	 * Shows the window below the given view.
	 * @param navView
	 */
	public void show(View navView) {
		// Size, content, background and focus are applied on each show, just before the window is
		// displayed.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(view);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		showAsDropDown(navView);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
		// The callback runs only after the window has closed, and only if one was registered.
		if (callback != null) {
			callback.customPopupWindowUpdate();
		}
	}
	
	/**
	 * Replaces any earlier callback. Passing null turns notification off.
	 */
	public void setICustomPopupWindowUpdateCallback(ICustomPopupWindowUpdateCallback callback) {
		this.callback = callback;
	}
	
	public interface ICustomPopupWindowUpdateCallback {
		
		public void customPopupWindowUpdate();
	}
	
}
