/*
 * Builds the side drawer menu: it shows the stored user name, fetches the unread notification
 * count and the account balance, and turns each entry click into a new screen. Both fetches run on
 * every onResume and, once setDrawerLayout has been called, on every drawer opening. Each fetch
 * sends the access token kept by DataManager. A click first reports to the host through the
 * callback and then starts the chosen activity, with extras only for the medicine box. A count
 * response whose state is not 1 hands its message to againLogin, while a failed balance response
 * leaves the shown amount unchanged.
 */
package com.dalbelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.medicinebox.MedicineBoxShowActivity;
import com.dalbelia.activity.mine.AboutActivity;
import com.dalbelia.activity.mine.AccountActivity;
import com.dalbelia.activity.mine.FeedbackActivity;
import com.dalbelia.activity.mine.MessageActivity;
import com.dalbelia.activity.mine.MineInfoActivity;
import com.dalbelia.activity.record.RecordActivity;
import com.dalbelia.callback.IDrawerShowOrHideCallback;
import com.dalbelia.common.DataManager;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.HashMap;

/**
 * 左侧抽屉菜单：手机号、未读消息数、账户余额和各功能入口。打开抽屉时重新拉取消息数与余额。
 */
public class MenuDrawerFragment extends Fragment implements View.OnClickListener {

	private DataManager dataManager;
	private TextView tv_phone, tv_notify_count, tv_account_money;
	/**
	 * Set by the host through setIDrawerShowOrHideCallback. onClick uses it without a check, so it
	 * must be set before the first entry click.
	 */
	private IDrawerShowOrHideCallback callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View frame_view = inflater.inflate(R.layout.menu_drawer_layout, container, false);
		dataManager = DataManager.getInstance(getActivity());
		tv_phone = ViewHolder.init(frame_view, R.id.tv_phone);
		tv_notify_count = ViewHolder.init(frame_view, R.id.tv_notify_count);
		tv_account_money = ViewHolder.init(frame_view, R.id.tv_account_money);
		// Every entry shares this one listener. An id added here also needs a case in onClick, or
		// a click only reports to the callback and opens nothing.
		int[] entries = { R.id.drawer_mine, R.id.drawer_notify, R.id.drawer_question, R.id.drawer_account,
				R.id.drawer_feedback, R.id.drawer_about, R.id.drawer_medicine_box };
		for (int id : entries) {
			ViewHolder.init(frame_view, id).setOnClickListener(this);
		}
		return frame_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		requestCountAndMoney();
	}

	/**
	 * The phone text is filled from stored data even when offline. Only the two network calls are
	 * skipped, and a toast is shown instead.
	 */
	private void requestCountAndMoney() {
		tv_phone.setText(dataManager.readTempData("user_name"));
		if (NetUtil.isNetworkAvailable(getActivity())) {
			requestPostNotifyCountData(dataManager.readTempData("access_token"));
			requestPostMoneyData(dataManager.readTempData("access_token"));
		} else {
			dataManager.showToast(R.string.NoSignalException);
		}
	}

	/**
	 * setDrawerListener keeps a single listener, so calling this again, or setting another
	 * listener on the same DrawerLayout, replaces this refresh-on-open hook.
	 */
	public void setDrawerLayout(DrawerLayout drawerLayout) {
		drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				requestCountAndMoney();
			}
		});
	}

	public void setIDrawerShowOrHideCallback(IDrawerShowOrHideCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Reported before the switch, so every entry click, including one whose id no case
		// matches, calls the callback with 0.
		callback.drawerShowOrHide(0);
		switch (v.getId()) {
		case R.id.drawer_mine:
			openActivity(MineInfoActivity.class, null);
			break;
		case R.id.drawer_notify:
			openActivity(MessageActivity.class, null);
			break;
		case R.id.drawer_question:
			openActivity(RecordActivity.class, null);
			break;
		case R.id.drawer_account:
			openActivity(AccountActivity.class, null);
			break;
		case R.id.drawer_feedback:
			openActivity(FeedbackActivity.class, null);
			break;
		case R.id.drawer_about:
			openActivity(AboutActivity.class, null);
			break;
		case R.id.drawer_medicine_box:
			Bundle bundle = new Bundle();
			// The drawer passes state 1 to the medicine box, while the answer screen opens the
			// same activity with state 2.
			bundle.putInt("state", 1);
			openActivity(MedicineBoxShowActivity.class, bundle);
			break;
		}
	}

	private void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		// Extras are added only when a bundle is given, so entries without extras pass null.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	private void requestPostNotifyCountData(String accessToken) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		VolleyUtil.getIntance().httpPost(getActivity(), "https://www.healthapp.example/api/context/notificationUnreadCount.api", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				if (response.getIntValue("state") == 1) {
					int count = response.getJSONObject("result").getIntValue("count");
					// A count of 0 hides the badge, and any other value, e.g. 3, shows it with the
					// text "3".
					tv_notify_count.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
					tv_notify_count.setText("" + count);
				} else {
					// Any state other than 1 is passed to againLogin together with the server
					// message.
					dataManager.againLogin(response.getString("message"), getActivity());
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
			}
		}, false);
	}

	private void requestPostMoneyData(String accessToken) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		VolleyUtil.getIntance().httpPost(getActivity(), "https://www.healthapp.example/money/context/balance.api", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				if (response.getIntValue("state") == 1) {
					// The balance is stored under remain_money first and the label then reads it
					// back from storage, so the label and the stored value stay the same.
					dataManager.saveTempData("remain_money", response.getString("result"));
					tv_account_money.setText(dataManager.readTempData("remain_money"));
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
			}
		}, false);
	}
}
