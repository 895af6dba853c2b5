/*
 * Base for fragment-hosting screens, like BaseActivity but without the navigation bar: onCreate
 * sets context and the DataManager instance and registers with CommonApplication, and onDestroy
 * unregisters, so clearActivity finishes these screens too.
 */
package com.dalbelia.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalbelia.CommonApplication;
import com.dalbelia.common.DataManager;

/**
 * 承载 Fragment 的页面基类，与 BaseActivity 一样登记到 CommonApplication。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Context context;
	protected DataManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		dataManager = DataManager.getInstance(this);
		((CommonApplication) getApplication()).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		((CommonApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
