/*
 * Profile hub that shows the avatar, name, phone, unread notification count and balance, and opens
 * other screens when a row is tapped. initializeView reads cached values from dataManager once at
 * creation. onResume posts the count and balance requests each time the screen returns, so those
 * two numbers refresh. When the avatar image finishes loading, a two-stage flip runs:
 * applyRotation starts the first half on the frame, DisplayNextView posts a Swap when that half
 * ends, and Swap switches which of two child layouts is visible and runs the second half.
 */
package com.dalbelia.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.activity.medicinebox.MedicineBoxShowActivity;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;
import com.dalbelia.views.image.IHttpImageCallbak;
import com.dalbelia.views.questionlistview.Anim;

import java.util.HashMap;

public class MineActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llMineInfo, llMessage, llAccount, llFMa, llDoctor, llRecomment, llFeedBack, llAboutUs,llArticle;
	private TextView tvMessageCount, tvMoneyCount, tv_name,tvPhone;
	private HttpImageView iv_avar;
	private LinearLayout ll_avar, ll_avar_loading;
	private FrameLayout fl_avar;
	/**
	 * Hint image shown until the stored is_edited_info flag reads "true".
	 */
	private ImageView ivFirstMine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_layout);
		initializeNavigation();
		initializeView();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("个人中心");
		// The left navigation button is hidden on this screen.
		nav_left.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests use the stored access_token. Without a network only a toast is shown, and
		// the previously displayed count and balance stay.
		if(NetUtil.isNetworkAvailable(this)){
			requestPostNotifyCountData(dataManager.readTempData("access_token"));
			requestPostMoneyData(dataManager.readTempData("access_token"));
		}else{
			dataManager.showToast(R.string.NoSignalException);
		}
	}

	@Override
	protected void initializeView() {
		llMineInfo = ViewHolder.init(this, R.id.llMineInfo);
		llMessage = ViewHolder.init(this, R.id.llMessage);
		llAccount = ViewHolder.init(this, R.id.llAccount);
		llFMa = ViewHolder.init(this, R.id.llFMa);
		llDoctor = ViewHolder.init(this, R.id.llDoctor);
		llRecomment = ViewHolder.init(this, R.id.llRecomment);
		llFeedBack = ViewHolder.init(this, R.id.llFeedBack);
		llAboutUs = ViewHolder.init(this, R.id.llAboutUs);
		tvMoneyCount = ViewHolder.init(this, R.id.tvMoneyCount);
		tvMessageCount = ViewHolder.init(this, R.id.tvMessageCount);
		tv_name = ViewHolder.init(this, R.id.tv_name);
		tvPhone = ViewHolder.init(this, R.id.tvPhone);
		iv_avar = ViewHolder.init(this, R.id.iv_avar);
		ivFirstMine = ViewHolder.init(this, R.id.ivFirstMine);
		ll_avar_loading = ViewHolder.init(this, R.id.ll_avar_loading);
		ll_avar = ViewHolder.init(this, R.id.ll_avar);
		llArticle = ViewHolder.init(this, R.id.llArticle);
		fl_avar = ViewHolder.init(this, R.id.fl_avar);

		llMineInfo.setOnClickListener(this);
		llMessage.setOnClickListener(this);
		llAccount.setOnClickListener(this);
		llFMa.setOnClickListener(this);
		llArticle.setOnClickListener(this);
		llDoctor.setOnClickListener(this);
		llRecomment.setOnClickListener(this);
		llFeedBack.setOnClickListener(this);
		llAboutUs.setOnClickListener(this);

		// The avatar is loaded only when a head_img name is stored; that name is appended as the
		// accessName query value.
		if(!StringUtil.isBlank(dataManager.readTempData("head_img"))){
		iv_avar.loadHttpImage("https://www.healthapp.example/file/accessImg.api?accessName=" + dataManager.readTempData("head_img"), new IHttpImageCallbak() {
			@Override
			public void httpImageStatedChange(int state) {
				if(state == HttpImageView.IMAGE_LOADED){
					// Runs the flip once the image has loaded. Position -1 makes Swap take its
					// else branch, which shows ll_avar and hides ll_avar_loading. The first half
					// turns from 360 to 270 degrees.
					applyRotation(-1, 360.0f, 270.0f, fl_avar, ll_avar, ll_avar_loading);
				}
			}
		});
		}
		// Falls back to the placeholder name when no real_name is stored.
		if(!StringUtil.isBlank(dataManager.readTempData("real_name")))
		tv_name.setText(dataManager.readTempData("real_name"));
		else{
			tv_name.setText("游客");
		}
		
		// Any name other than the placeholder sets is_edited_info to "true". Nothing here sets it
		// back, so the hint stays hidden afterwards.
		if (!tv_name.getText().toString().trim().equals("游客")) {
			dataManager.saveTempData("is_edited_info", "true");
		}
		if (dataManager.readTempData("is_edited_info").equals("true")) {
			ivFirstMine.setVisibility(View.GONE);
		} else {
			ivFirstMine.setVisibility(View.VISIBLE);
		}
		tvPhone.setText(dataManager.readTempData("user_name"));
	}

	@Override
	protected void initializeData() {

	}

	@Override
	public void onClick(View v) {
		// Rows whose id has no case here fall to default and do nothing.
		switch (v.getId()) {
		case R.id.llMineInfo:
			gotoActivity(MineInfoActivity.class);
			break;
		case R.id.llMessage:
			gotoActivity(MessageActivity.class);
			break;
		case R.id.llAccount:
			gotoActivity(AccountActivity.class);
			break;
		case R.id.llFMa:
			// MedicineBoxShowActivity receives "state" = 1 in its bundle.
			Bundle bundle = new Bundle();

			bundle.putInt("state", 1);
			gotoActivity(MedicineBoxShowActivity.class,bundle);
			break;
		case R.id.llArticle:
			gotoActivity(ArticleActivity.class);
			break;
		case R.id.llFeedBack:
			gotoActivity(FeedbackActivity.class);
			break;
		case R.id.llAboutUs:
			gotoActivity(AboutActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * The pivot is half the frame's current width and height, so the frame must already be laid
	 * out. The 400 ms accelerating first half hands off to DisplayNextView when it ends.
	 */
	private void applyRotation(int position, float start, float end, FrameLayout mainFL,
			LinearLayout zero_list_a, LinearLayout zero_list_b) {

		// Find the center of the container
		final float centerX = mainFL.getWidth() / 2.0f;
		final float centerY = mainFL.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Anim rotation = new Anim(start, end, centerX, centerY, 0.0f, true);
		rotation.setDuration(400);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position, true,mainFL, zero_list_a, zero_list_b));

		mainFL.startAnimation(rotation);
	}

	/**
	 * Posts a Swap to the frame's message queue when the first half ends, rather than running it
	 * inline, so the views change and the second half starts on a later pass of the UI thread.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private boolean b;
		private int position;
		private FrameLayout mainFL;
		private LinearLayout zero_list_a;
		private LinearLayout zero_list_b;

		public DisplayNextView(int pos, boolean b, FrameLayout mainFL,
				LinearLayout zero_list_a, LinearLayout zero_list_b) {
			this.b = b;
			this.position = pos;
			this.mainFL = mainFL;
			this.zero_list_a = zero_list_a;
			this.zero_list_b = zero_list_b;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			mainFL.post(new Swap(position, mainFL, zero_list_a, zero_list_b));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	/**
	 * Swaps the visible views after the first half of the rotation has ended
	 * and starts the second half of the rotation.
	 */
	private final class Swap implements Runnable {
		private int position;
		private FrameLayout mainFL;
		private LinearLayout zero_list_a;
		private LinearLayout zero_list_b;

		public Swap(int pos, FrameLayout mainFL, LinearLayout zero_list_a,
				LinearLayout zero_list_b) {
			this.position = pos;
			this.zero_list_a = zero_list_a;
			this.zero_list_b = zero_list_b;
			this.mainFL = mainFL;
		}

		@Override
		public void run() {
			// The pivot is recomputed in case the frame's size changed during the first half.
			final float centerX = mainFL.getWidth() / 2.0f;
			final float centerY = mainFL.getHeight() / 2.0f;
			Anim rotation;
			// Position above -1 hides zero_list_a, shows zero_list_b and turns 270 to 360 degrees.
			// The -1 passed from applyRotation instead shows zero_list_a, hides zero_list_b and
			// turns 90 to 0. Either way the second half lasts 700 ms and decelerates.
			if (position > -1) {
				rotation = new Anim(270, 360, centerX, centerY, 0.0f, false);

				zero_list_a.setVisibility(View.GONE);
				zero_list_b.setVisibility(View.VISIBLE);
			} else {
				rotation = new Anim(90, 0, centerX, centerY, 0.0f, false);
				zero_list_a.setVisibility(View.VISIBLE);
				zero_list_b.setVisibility(View.GONE);
			}
			rotation.setDuration(700);
			rotation.setFillAfter(false);
			rotation.setInterpolator(new DecelerateInterpolator());
			mainFL.startAnimation(rotation);
		}
	}
	
	private void requestPostNotifyCountData(String accessToken){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		VolleyUtil.getIntance().httpPost(context, "https://www.healthapp.example/api/context/notificationUnreadCount.api", params, new HttpListener() {
			
			@Override
			public void onResponseJson(JSONObject response) {
				
				super.onResponseJson(response);
				// State 1 updates the badge: a count of 0 hides it, any other count is shown as
				// text. Every other state hands the server message to dataManager.againLogin.
				if(response.getIntValue("state") == 1){
					
					if(response.getJSONObject("result").getIntValue("count") == 0){
						tvMessageCount.setVisibility(View.GONE);
					}else{
						tvMessageCount.setVisibility(View.VISIBLE);
						tvMessageCount.setText("" + response.getJSONObject("result").getIntValue("count"));
					}
				}else{
					dataManager.againLogin(response.getString("message"), MineActivity.this);
				}
			}
		
			@Override
			public void onError(String error) {
				// On error the badge keeps whatever it showed before.
				super.onError(error);
			}
		}, false);
	}
	
	private void requestPostMoneyData(final String accessToken){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		VolleyUtil.getIntance().httpPost(context, "https://www.healthapp.example/money/context/balance.api", 
				params, new HttpListener() {
					
					@Override
					public void onResponseJson(JSONObject response) {
						super.onResponseJson(response);
						
						if(response.getIntValue("state") == 1){
							// The balance is saved as remain_money and then read back to display
							// with the "元" suffix. Other states leave the shown balance unchanged.
							dataManager.saveTempData("remain_money", response.getString("result"));
							tvMoneyCount.setText(dataManager.readTempData("remain_money") + "元");
						}
					}
					
					@Override
					public void onError(String error) {
						super.onError(error);
					}
		}, false);
	}
}
