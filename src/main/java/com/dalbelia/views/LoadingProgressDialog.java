package com.dalbelia.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dalbelia.R;

/**
 * A small spinning progress box shown while a request runs.
 */
public class LoadingProgressDialog extends Dialog {

	public LoadingProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_progress_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
	}
}
