/*
 * Hosts the four bottom tabs inside one ActivityGroup: each tab button maps by index to an
 * embedded activity whose window is placed in content_frame. Tabs are started through the
 * LocalActivityManager keyed by button id, so a tab opened before comes back with its state
 * instead of being rebuilt. The group registers with CommonApplication on create and unregisters
 * on destroy, like the base activities.
 */
package com.dalbelia.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalbelia.CommonApplication;
import com.dalbelia.R;
import com.dalbelia.activity.home.HomeActivity;
import com.dalbelia.activity.mine.MineActivity;
import com.dalbelia.activity.record.RecordActivity;
import com.dalbelia.activity.typical.TypicalActivity;
import com.dalbelia.utils.ViewHolder;

/**
 * 登录后的主页：底部四个标签（首页、记录、典型、我的），每个标签是一个内嵌页面，切换时保留各自状态。
 */
public class TabHomeActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * These are parallel arrays: index i pairs a button with its activity, so both must keep the
	 * same length and order.
	 */
	private static final int[] TAB_BUTTONS = { R.id.rbHome, R.id.rbRecord, R.id.rbConsult, R.id.rbMine };
	private static final Class<?>[] TAB_ACTIVITIES = { HomeActivity.class, RecordActivity.class,
			TypicalActivity.class, MineActivity.class };

	private FrameLayout content_frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		((CommonApplication) getApplication()).addActivity(this);
		content_frame = ViewHolder.init(this, R.id.content_frame);
		for (int id : TAB_BUTTONS) {
			ViewHolder.init(this, id).setOnClickListener(this);
		}
		// The first tab is shown on create without a click.
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			if (TAB_BUTTONS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/**
	 * 显示第 index 个标签的页面；已打开过的页面直接恢复
	 */
	private void showTab(int index) {
		// The button id as a string is the key of the embedded activity, and a second start with
		// the same key returns the existing activity instead of a new one.
		View tab = getLocalActivityManager().startActivity(String.valueOf(TAB_BUTTONS[index]),
				new Intent(this, TAB_ACTIVITIES[index])).getDecorView();
		// Only one tab view is attached at a time. The previous one is detached but stays alive in
		// the manager.
		content_frame.removeAllViews();
		content_frame.addView(tab, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDestroy() {
		((CommonApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
