/*
 * Shows custom_layout, then runs the BaseActivity setup hooks initializeView and initializeData in
 * that order; both are empty here.
 */
package com.dalbelia.activity;

import android.os.Bundle;

import com.dalbelia.CustomViewGroup;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;

public class CustomActivity extends BaseActivity {
	private CustomViewGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_layout);
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeView() {
	}

	@Override
	protected void initializeData() {
	}
}
