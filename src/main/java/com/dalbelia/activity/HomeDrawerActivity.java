/*
 * Runs the app's home screen. It starts the update check, push service and WeChat registration,
 * then puts the home fragment in content_frame and the menu fragment in the left drawer. Both
 * fragments receive this activity as their IDrawerShowOrHideCallback and open or close the drawer
 * through drawerShowOrHide. Back must be pressed twice within two seconds to finish.
 */
package com.dalbelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseFragmentActivity;
import com.dalbelia.activity.home.HomeMainFragment;
import com.dalbelia.activity.mine.MessageActivity;
import com.dalbelia.callback.IDrawerShowOrHideCallback;
import com.dalbelia.factory.FragmentFactory;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

public class HomeDrawerActivity extends BaseFragmentActivity implements IDrawerShowOrHideCallback {
	private static final String TAG = "HomeActivity";
	private long mExitTime;

	private PushAgent mPushAgent;
	private HomeMainFragment mHomeMainFragment;
	private MenuDrawerFragment mMenuDrawerFragment;
	private DrawerLayout drawer_frame;

	private IWXAPI iwxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);

		// Umeng Tools
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// The Wi-Fi-only flag is set before update() so that this check already uses it.
		UmengUpdateAgent.update(this);

		// Push
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable();

		// WeChat
		iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
		// Registers with the same app id the API object was created with.
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");

		initializeView();

		// When launched with push_type_id, the id is forwarded to MessageActivity, once: a recreated
		// activity has it open already. This activity stays underneath, so Back returns home.
		if (savedInstanceState == null && !StringUtil.isBlank(getIntent().getStringExtra("push_type_id"))) {
			Intent push = new Intent(context, MessageActivity.class);
			push.putExtra("push_type_id", getIntent().getStringExtra("push_type_id"));
			startActivity(push);
		}
	}

	private void initializeView() {
		// The DrawerLayout must be looked up first, since the menu fragment receives it below and
		// drawerShowOrHide uses it.
		drawer_frame = ViewHolder.init(this, R.id.drawer_frame);

		// The casts rely on the factory returning these exact fragment types; any other type
		// throws ClassCastException.
		mHomeMainFragment = (HomeMainFragment) FragmentFactory.decodeFactory(FragmentFactory.FragmentFactoryType.HOME);
		mMenuDrawerFragment = (MenuDrawerFragment) FragmentFactory.decodeFactory(FragmentFactory.FragmentFactoryType.MENU_DRAWER);

		mMenuDrawerFragment.setDrawerLayout(this.drawer_frame);

		mHomeMainFragment.setIDrawerShowOrHideCallback(this);
		mMenuDrawerFragment.setIDrawerShowOrHideCallback(this);

		// Both replacements go into one transaction so the content and the drawer are installed
		// together. commitAllowingStateLoss commits even after state has been saved, but then the
		// change can be lost if the activity is restored.
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mFragmentTransaction.replace(R.id.content_frame, this.mHomeMainFragment);
		mFragmentTransaction.replace(R.id.left_drawer, this.mMenuDrawerFragment);

		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void drawerShowOrHide(int showOrHide) {
		// 1 opens the drawer, anything else closes it
		if (showOrHide == 1) {
			this.drawer_frame.openDrawer(Gravity.START);
		} else {
			this.drawer_frame.closeDrawer(Gravity.START);
		}
	}

	@Override
	public void onBackPressed() {
		// mExitTime starts at 0, so the first press always shows the toast. A second press 1500 ms
		// later finishes the activity. A press after 2500 ms shows the toast again and restarts
		// the window.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			dataManager.showToast(R.string.app_exit_again);
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

}
