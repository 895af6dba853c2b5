package com.dalbelia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelia.CommonApplication;
import com.dalbelia.R;
import com.dalbelia.activity.login.LoginActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Local key/value data (login session, profile, chosen bank account) kept in SharedPreferences,
 * plus the small UI helpers every screen shares.
 */
public class DataManager {
	private static final String PREFERENCES_NAME = "temp_data";
	private static DataManager instance;

	private Context context;
	private SharedPreferences preferences;

	private DataManager(Context context) {
		this.context = context.getApplicationContext();
		this.preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application (a new application, as under a test runner, gets a new one).
	 */
	public static synchronized DataManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DataManager(context);
		}
		return instance;
	}

	/**
	 * Returns "" for a key never saved (or saved as null), never null.
	 */
	public String readTempData(String key) {
		return preferences.getString(key, "");
	}

	/**
	 * A null value removes the key.
	 */
	public void saveTempData(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void clearData() {
		preferences.edit().clear().commit();
	}

	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles a failed response: its message is shown, and when it says the accessToken is missing
	 * or expired the session is dropped (the phone is kept for the login form), every screen is
	 * closed and the login screen opens.
	 */
	public void againLogin(String message, Activity activity) {
		showToast(message);
		if ("accessToken不存在".equals(message) || "accessToken已经过期，请更新accessToken".equals(message)) {
			String userName = readTempData("user_name");
			clearData();
			saveTempData("user_name", userName);
			((CommonApplication) activity.getApplication()).clearActivity();
			activity.finish();
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	public int getDeviceWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Shows first in firstColor directly followed by second in secondColor.
	 */
	public void setTextViewColor(TextView textView, String first, int firstColor, String second, int secondColor) {
		SpannableStringBuilder builder = new SpannableStringBuilder(first + second);
		builder.setSpan(new ForegroundColorSpan(firstColor), 0, first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(secondColor), first.length(), builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	/**
	 * Shares a web page through WeChat; scene 0 sends it to a friend, 1 posts it to Moments.
	 */
	public void wechatShareArticle(int scene, IWXAPI api, String url, String title, String desc) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = desc;
		message.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.wx_share_thumb));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		api.sendReq(req);
	}
}
