/*
 * Shows one consultation's details to a doctor who may still be claiming it, using the questionId
 * and two flags passed in the launching Intent. The detail endpoint's result fills a header panel,
 * flower and pennant counters and a reply list. While isAnswer is false, a waiting panel shows the
 * doctor's avatar, which flips once it loads. The back key, the nav-left button and the cancel
 * button all open a confirmation that posts a cancellation and finishes only on success. Writing a
 * prescription opens another screen under request code 4; a RESULT_OK return sets both flags and
 * reloads the details.
 */
package com.dalbelia.activity.typical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.activity.medicinebox.AnswerWriteMedicineActivity;
import com.dalbelia.adapter.QuestionDetailAdapter;
import com.dalbelia.bean.QuestionDetailModel;
import com.dalbelia.bean.RepliesModel;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.ActionSheetDialog.AlertDialog;
import com.dalbelia.views.DoctorStateTextView;
import com.dalbelia.views.image.HttpImageView;
import com.dalbelia.views.image.IHttpImageCallbak;
import com.dalbelia.views.questionlistview.Anim;
import com.dalbelia.views.questionlistview.QuestionDetailListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 典型详情
 */
public class TypicalDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private final static String TAG = "QuestionDetailActivity";
	
	/**
	 * Backing list handed to the adapter when it is built; setResponseData refills this same
	 * instance instead of reassigning it, so the adapter keeps seeing current rows.
	 */
	private List<RepliesModel> dataList = new ArrayList<RepliesModel>();
	private QuestionDetailAdapter<RepliesModel> adapter;
	/**等待回复部分**/
	private LinearLayout ll_no_answer_show;
	private LinearLayout ll_yes_answer_show;
	private HttpImageView iv_doctor_avar;
	private LinearLayout ll_avar_loading;
	private FrameLayout fl_avar;
	private LinearLayout ll_avar;
	private TextView tv_doctor_name;
	private DoctorStateTextView tv_doctor_state;
	/**
	 * 医生已接收，显示布局
	 */
	private TextView tv_reward_person;
	private TextView tv_reward_money;
	/**
	 * 放弃抢答按钮
	 */
	private Button btn_cancel;
	private String questionId;
	/**
	 * False means the doctor is still claiming the question: the waiting panel shows, and leaving
	 * goes through the cancel confirmation. Only a successful prescription result sets it to true.
	 */
	private boolean isAnswer = false;
	private QuestionDetailListView data_listview;
	/**
	 * When true, each detail response with replies scrolls the list to its last row.
	 */
	private boolean isSelection = false;
	private QuestionDetailModel questionDetailModel;
	//戳和小旗
	private LinearLayout llFlower,llFlag;
	private TextView tvFlag,tvFlower;
	
	private LinearLayout llAnswer;
		//抢答
		private Button btn_answer_medicine; //写处方抢答
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail_layout);
		
		this.initializeNavigation();
		this.initializeView();
		this.initializeData();
	}
	
	@Override
	protected void initializeView() {
		// Missing boolean extras default to false, so a launch without them treats the doctor as
		// still claiming.
		questionId = getIntent().getStringExtra("questionId");
		isAnswer = getIntent().getBooleanExtra("isAnswer", false);
		isSelection = getIntent().getBooleanExtra("isSelection", false);
		
		this.view_loading = ViewHolder.init(this, R.id.view_loading);
		
		this.nav_title.setText("咨询详情");
		// Same decision as onBackPressed and the cancel button: confirm cancellation while
		// claiming, otherwise just close.
		this.nav_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isAnswer){
					cancelAnswer();
				}else {
					TypicalDetailActivity.this.finish();
				}
			}
		});

		data_listview = ViewHolder.init(this, R.id.data_listview);
		
		tv_reward_person = ViewHolder.init(this, R.id.tv_reward_person);
		tv_reward_money = ViewHolder.init(this, R.id.tv_reward_money);
		
		ll_yes_answer_show = ViewHolder.init(this, R.id.ll_yes_answer_show);
		ll_no_answer_show = ViewHolder.init(this, R.id.ll_no_answer_show);
		
		llFlower = ViewHolder.init(this, R.id.llFlower);
		llFlag = ViewHolder.init(this, R.id.llFlag);
		llAnswer = ViewHolder.init(this, R.id.llAnswer);
		
		tvFlag = ViewHolder.init(this, R.id.tvFlag);
		tvFlower = ViewHolder.init(this, R.id.tvFlower);
		
		btn_answer_medicine = ViewHolder.init(this, R.id.btn_answer_medicine);
		btn_answer_medicine.setOnClickListener(this);
		
		
		
		// Bound before any data arrives, so the list starts empty until the first detail response.
		adapter = new QuestionDetailAdapter<RepliesModel>(this, dataList);
		data_listview.setAdapter(adapter);
		
		ll_avar_loading = ViewHolder.init(this, R.id.ll_avar_loading);
		ll_avar = ViewHolder.init(this, R.id.ll_avar);
		fl_avar = ViewHolder.init(this, R.id.fl_avar);
	
		iv_doctor_avar = ViewHolder.init(this, R.id.iv_doctor_avar);
		tv_doctor_name = ViewHolder.init(this, R.id.tv_doctor_name);
		tv_doctor_state = ViewHolder.init(this, R.id.tv_doctor_state);
		btn_cancel = ViewHolder.init(this, R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
		// Uses the Intent flag here; setResponseData calls this again with the current isAnswer
		// after every response.
		initializeTop(isAnswer);
	}

	/**
	 * When not answering, shows the waiting panel, loads the avatar from a URL built from the
	 * stored head_img value, and starts the doctor-state text. Otherwise it shows the answered
	 * panel. Because every response calls this, the avatar load and start() repeat while isAnswer
	 * stays false.
	 */
	private void initializeTop(Boolean isAnswer){
		if(!isAnswer){
			ll_yes_answer_show.setVisibility(View.GONE);
			ll_no_answer_show.setVisibility(View.VISIBLE);
			iv_doctor_avar.loadHttpImage("http://www.clinic.example/file/accessImg.api?accessName=" + dataManager.readTempData("head_img"),
						new IHttpImageCallbak() {
					@Override
					public void httpImageStatedChange(int state) {
						if(state == HttpImageView.IMAGE_LOADED) {
							// Position -1 makes the first half turn 360 to 270; Swap then takes
							// its else branch, turning 90 to 0 while showing ll_avar and hiding
							// ll_avar_loading.
							TypicalDetailActivity.this.applyRotation(-1, 360, 270, fl_avar, ll_avar, ll_avar_loading);
						}
					}
				});
			tv_doctor_name.setText("示例诊所-"+dataManager.readTempData("nick_name"));
			tv_doctor_state.start();
		}else{
			ll_yes_answer_show.setVisibility(View.VISIBLE);
			ll_no_answer_show.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// super is not called, so the key never closes the screen by itself; it either confirms
		// cancellation or calls finish.
		if(!isAnswer){
			cancelAnswer();
		}else {
			TypicalDetailActivity.this.finish();
		}
	}

	@Override
	protected void initializeData() {
		// With no network, no request is sent and the loading view stays visible.
		if(NetUtil.isNetworkAvailable(this)) {
			this.requestPostQuestionDetailData(dataManager.readTempData("access_token"), questionId);
		}else {
			dataManager.showToast(R.string.NoSignalException);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel://放弃抢答
			if(!isAnswer){
				cancelAnswer();
			}else {
				this.finish();
			}
			break;
		case R.id.btn_answer_medicine: //写处方抢答
			//跳转到处方页面
			Bundle bundleMedicine = new Bundle();
			bundleMedicine.putString("questionId", questionId);
			// Request code 4 is the value onActivityResult checks for.
			this.gotoActivityForResult(AnswerWriteMedicineActivity.class, bundleMedicine, 4);
			
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both must match; a cancelled prescription screen leaves the flags and the waiting state
		// unchanged.
		if(resultCode == RESULT_OK && requestCode == 4){
			isAnswer = true;
			isSelection = true;
			// Stops the waiting text now that the doctor has answered; the reload that follows
			// calls initializeTop, which then hides the waiting panel.
			tv_doctor_state.cancel();
			if(NetUtil.isNetworkAvailable(context)) {
				requestPostQuestionDetailData(dataManager.readTempData("access_token"), questionId);
			}else {
				Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * The negative button only closes the dialog. The positive button posts the cancellation when
	 * a network is present, and the screen closes only if the server reports success.
	 */
	private void cancelAnswer(){
		new AlertDialog(this).builder()
		.setMsg("您当前正在抢答问题中，确定要放弃抢答吗?")
		.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		})
		.setPositiveButton("确定", new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(NetUtil.isNetworkAvailable(context)) {
					// The doctor id comes from the stored "id" value, beside the same access token
					// the detail request uses.
					requestPostCancelResponderData(dataManager.readTempData("access_token"), 
												questionId, dataManager.readTempData("id"));
				}else {
					Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
				}
    		}
		}).show();
	}
	
	/**
	 * 取消抢答请求，医生点击返回键或是放弃抢答，就会调用这个接口
	 */
	private void requestPostCancelResponderData(String accessToken,
			String questionId, String doctorId) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("questionId", questionId);
		params.put("doctorId", doctorId);
		
		VolleyUtil.getIntance().httpPost(context, 
				"https://www.clinic.example/api/context/cancelResponder.api", 
				params, 
				new HttpListener() {
			
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				// State 1 means success. Any other state hands the server message to againLogin,
				// and onError only logs, so the screen stays open.
				if(response.getIntValue("state") == 1){
					dataManager.showToast("放弃抢答成功");
					TypicalDetailActivity.this.finish();
				}else{
					dataManager.againLogin(response.getString("message"), TypicalDetailActivity.this);
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				LogUtil.d("取消抢答请求失败："+error);
			}
		}, false);
	}
	
	/**
	 * 问答部分数据请求
	 */
	private void requestPostQuestionDetailData(String accessToken, String questionId) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("questionId", questionId);
		
		VolleyUtil.getIntance().httpPost(context,
				"https://www.clinic.example/api/context/userQuestionView.api", 
				params, 
				new HttpListener() {
			
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				
				LogUtil.d("咨询详情请求:"+response);
				
				// The loading view is hidden only on success; on a failed state or an error it
				// stays up.
				if(response.getIntValue("state") == 1){
					
					view_loading.setVisibility(View.GONE);
					// The "result" field is read as a JSON string and parsed into the model, which
					// is kept in questionDetailModel and rendered.
					questionDetailModel = JSON.parseObject(response.getString("result"), QuestionDetailModel.class);
					TypicalDetailActivity.this.setResponseData(questionDetailModel);
				}else{
					dataManager.againLogin(response.getString("message"), TypicalDetailActivity.this);
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				
				LogUtil.d("咨询详情请求失败："+error);
			}
		}, false);
	}

	/**
	 * Refreshes the header for the current isAnswer, then the reward text, counters, list header
	 * and replies. It always hides llAnswer at the end.
	 */
	public void setResponseData(QuestionDetailModel responseData) {
		initializeTop(isAnswer);
		
		tv_reward_person.setText(responseData.getRewardSize() + "人已答谢");
		//设置显示价格
		this.tv_reward_money.setText("￥"+responseData.getRewardLimit());
		
		//设置花和小旗
		if(Integer.parseInt(responseData.getFlowers().trim())>0){ //表示有戳
			llFlower.setVisibility(View.VISIBLE);
			tvFlower.setText(responseData.getFlowers());
		}
		
		if(Integer.parseInt(responseData.getPennants().trim())>0){ //表示有小旗
			llFlag.setVisibility(View.VISIBLE);
			tvFlag.setText(responseData.getPennants());
		}
		
		data_listview.setResponseData(responseData);
		
		// An empty reply list keeps the previous rows. For example, if three replies are showing
		// and a reload returns none, those three remain.
		if(responseData.getReplies().size() > 0) {
			dataList.clear();
			dataList.addAll(responseData.getReplies());
			
			adapter.notifyDataSetChanged();
			
			if(isSelection){
				// Jumps to the last index; with 5 replies that is position 4.
				data_listview.setSelection(dataList.size() - 1);
			}
		}
		
		// Hidden after every response, whatever the data holds.
		llAnswer.setVisibility(View.GONE);
		
	}
	
	/**
	 * 翻转动画
	 */
	private void applyRotation(int position, float start, float end ,FrameLayout mainFL, LinearLayout zero_list_a, LinearLayout zero_list_b) {
		// Find the center of the container
		final float centerX = mainFL.getWidth() / 2.0f;
		final float centerY = mainFL.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Anim rotation =
			new Anim(start, end, centerX, centerY, 0.0f, true);
		
		rotation.setDuration(300);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener starts the second half only after this one ends, so the panels never switch
		// mid-turn.
		rotation.setAnimationListener(new DisplayNextView(position, true ,mainFL, zero_list_a, zero_list_b));
		mainFL.startAnimation(rotation);
	}
	
	/**
	 * 视图翻转动画
	 */
	private class DisplayNextView implements Animation.AnimationListener {
		private boolean b;
		private int position ;
		private FrameLayout mainFL;
		private LinearLayout zero_list_a;
		private LinearLayout zero_list_b;
		
		public DisplayNextView(int pos, boolean b, FrameLayout mainFL, LinearLayout zero_list_a, LinearLayout zero_list_b) {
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
	 * 视图切换
	 */
	private class Swap implements Runnable{
		private int position = 0;
		private LinearLayout zero_list_a;
		private LinearLayout zero_list_b;
		private FrameLayout mainFL;

		public Swap(int pos, FrameLayout mainFL, LinearLayout zero_list_a, LinearLayout zero_list_b) {
			this.position = pos;
			this.zero_list_a = zero_list_a;
			this.zero_list_b = zero_list_b;
			this.mainFL = mainFL;
		}

		@Override
		public void run() {
			// Find the center of the container
			final float centerX = mainFL.getWidth() / 2.0f;
			final float centerY = mainFL.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			Anim rotation = null;
			if(position > -1){
				rotation = new Anim(270, 360, centerX, centerY, 0.0f, false);
				zero_list_a.setVisibility(View.GONE);
				zero_list_b.setVisibility(View.VISIBLE);
			}else{
				rotation = new Anim(90, 0, centerX, centerY, 0.0f, false);
				
				zero_list_a.setVisibility(View.VISIBLE);
				zero_list_b.setVisibility(View.GONE);
			}
			rotation.setDuration(600);
			rotation.setFillAfter(false);
			rotation.setInterpolator(new DecelerateInterpolator());
			
			mainFL.startAnimation(rotation);
		}
	}
	
}
