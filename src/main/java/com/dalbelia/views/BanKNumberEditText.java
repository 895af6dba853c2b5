/*
 * A text input field that keeps the context it was built with and an input mode chosen by the
 * caller through initializeInputType. The mode is one of two enum values.
 */
package com.dalbelia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BanKNumberEditText extends EditText {

	private static final String TAG = "BanKNumberEditText";
	private Context context;
	
	/**
	 * Stays null until initializeInputType is called.
	 */
	private INPUT_TYPE input_type;
	
	public enum INPUT_TYPE {
		ZFB,
		BANK
	}
	
	
	public BanKNumberEditText(Context context) {
		super(context);
		initializeView(context);
	}

	public BanKNumberEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	private void initializeView(Context context) {
		this.context = context;
		
	}
	
	public void initializeInputType(INPUT_TYPE inputType) {
		input_type = inputType;
	}
	
	private void updateBank() {
		
	}
}
