/*
 * Shared base for plain screens: onCreate sets context and the DataManager instance and registers
 * the activity with CommonApplication, and onDestroy unregisters it, so clearActivity can finish
 * every open screen. Subclasses call setContentView before initializeNavigation, since the bar
 * views are looked up in that layout. The goto helpers build the intent for a plain start or a
 * start for a result.
 */
package com.dalbelia.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalbelia.CommonApplication;
import com.dalbelia.R;
import com.dalbelia.common.DataManager;
import com.dalbelia.utils.ViewHolder;

/**
 * 所有页面的基类：context、dataManager、通用导航栏与页面跳转。
 * 子类在 setContentView 之后自行调用 initializeNavigation/initializeView/initializeData。
 */
public abstract class BaseActivity extends Activity {

	protected Context context;
	protected DataManager dataManager;
	protected TextView nav_left, nav_title, nav_right;
	protected View view_loading;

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

	/**
	 * 初始化通用导航栏：左键默认返回，右键默认隐藏
	 */
	protected void initializeNavigation() {
		// Expects the layout to contain nav_left, nav_title and nav_right. Subclasses override
		// this method, call super, and then set the title.
		nav_left = ViewHolder.init(this, R.id.nav_left);
		nav_title = ViewHolder.init(this, R.id.nav_title);
		nav_right = ViewHolder.init(this, R.id.nav_right);
		nav_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hidden by default, so a screen that needs the right button shows it again after calling
		// super.
		nav_right.setVisibility(View.GONE);
	}

	protected abstract void initializeView();

	protected abstract void initializeData();

	public void gotoActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void gotoActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// The bundle's extras are copied into a new intent. Callers with no extras use the
		// one-argument overload.
		intent.putExtras(bundle);
		startActivity(intent);
	}

	protected void gotoActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	protected void gotoActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}
}
