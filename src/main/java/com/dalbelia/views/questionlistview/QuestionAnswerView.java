/*
 * Shows one reply to a question: author name, relative time, avatar, decoded text, a reward
 * section and rows of image thumbnails. setResponseData fills all of it from a RepliesModel; it
 * calls clearImageViews first, refills imageList and titleList, then addImageViewList builds one
 * thumbnail per entry. Each thumbnail's pre-draw listener writes its on-screen bounds into the
 * shared rectList, and a tap passes imageList, rectList and the tapped index to ImageShowActivity.
 * When the avatar finishes loading, applyRotation turns the avatar frame, DisplayNextView posts a
 * Swap at the end, and Swap swaps two layouts' visibility and runs a second rotation.
 */
package com.dalbelia.views.questionlistview;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.activity.home.ImageShowActivity;
import com.dalbelia.bean.AnswerModel;
import com.dalbelia.bean.DoctorModel;
import com.dalbelia.bean.PutExtraImageUrlModel;
import com.dalbelia.bean.RepliesModel;
import com.dalbelia.common.DataManager;
import com.dalbelia.utils.DipUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.Screen;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.UnicodeUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;
import com.dalbelia.views.image.IHttpImageCallbak;

import java.util.ArrayList;
import java.util.List;

public class QuestionAnswerView extends LinearLayout {

	private static final String TAG ="QuestionDescriptionView";

	private LinearLayout ll_avar;
	private LinearLayout ll_avar_loading;
	private FrameLayout fl_avar;
	private HttpImageView iv_avar;
	private LinearLayout image_frame;
	private TextView tv_description;
	/**
	 * Access names of the current reply's images; index i here lines up with titleList,
	 * imageViewList, preDrawListenerList and the tag set on thumbnail i.
	 */
	private List<String> imageList = new ArrayList<String>();
	private List<String> titleList = new ArrayList<String>();
	private List<HttpImageView> imageViewList = new ArrayList<HttpImageView>();
	/**
	 * Screen bounds of the thumbnails, created and updated by their pre-draw listeners and handed
	 * to ImageShowActivity with the tapped index.
	 */
	private List<Rect> rectList = new ArrayList<Rect>();
	private List<ViewTreeObserver.OnPreDrawListener> preDrawListenerList = new ArrayList<ViewTreeObserver.OnPreDrawListener>();
	private LinearLayout frame_image_top_linearlayout;
	private LinearLayout frame_image_bottom_linearlayout;
	private LinearLayout frame_image_linearlayout;
	private HttpImageView expandedImageView;
	private Animator mCurrentAnimator;
	private int mShortAnimationDuration;
	private Context context;
	private TextView tv_name;
	private TextView tv_time;
	private View frame_view;
	
	private TextView tv_money;
	private DataManager dataManager;
	
	private LinearLayout llFlower;
	private LinearLayout llFlag;
	private TextView tvFlower;
	private TextView tvFlag;
	
	private LinearLayout llMoney;

	private DoctorModel doctorModel;
	private AnswerModel mAnswerModel;
	
	private String doctorID;
	
	private TextView tv_old_money;
	
    /**
     * Extra pixels added to each medicine thumbnail's height, so its box is taller than wide by
     * 20dp.
     */
    private static final int HEIGHT_OFFSET = DipUtil.dipToPixels(20);
	
	public QuestionAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	public QuestionAnswerView(Context context) {
		super(context);
		initializeView(context);
	}

	/**
	 * Inflates the layout with this view as root, so its children attach directly to this
	 * LinearLayout, then caches the child views that setResponseData and the thumbnail builders
	 * use; both constructors call it before anything else.
	 */
	private void initializeView(Context context)
	{
		this.context = context;
		
		mShortAnimationDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		
		frame_view = LayoutInflater.from(context).inflate(R.layout.view_question_answer, this);
		frame_image_top_linearlayout = ViewHolder.init(frame_view, R.id.frame_image_top_linearlayout);
		frame_image_bottom_linearlayout = ViewHolder.init(frame_view, R.id.frame_image_bottom_linearlayout);
		frame_image_linearlayout = ViewHolder.init(frame_view, R.id.frame_image_linearlayout);
		iv_avar = ViewHolder.init(frame_view, R.id.iv_avar);
		tv_description = ViewHolder.init(frame_view, R.id.tv_description);
		tv_money = ViewHolder.init(frame_view, R.id.tv_money);
		tv_name = ViewHolder.init(frame_view, R.id.tv_name);
		tv_time = ViewHolder.init(frame_view, R.id.tv_time);
		ll_avar_loading = ViewHolder.init(frame_view, R.id.ll_avar_loading);
		ll_avar = ViewHolder.init(frame_view, R.id.ll_avar);
		fl_avar = ViewHolder.init(frame_view, R.id.fl_avar);
		llFlower = ViewHolder.init(frame_view, R.id.llFlower);
		llFlag = ViewHolder.init(frame_view, R.id.llFlag);
		tvFlower = ViewHolder.init(frame_view, R.id.tvFlower);
		tvFlag = ViewHolder.init(frame_view, R.id.tvFlag);
		llMoney = ViewHolder.init(frame_view, R.id.llMoney);
		tv_old_money = ViewHolder.init(frame_view, R.id.tv_old_money);
		
		dataManager = DataManager.getInstance(context);
	}

	/**
	 * Reply type "1" builds titled medicine thumbnails, any other type plain ones. An empty
	 * imageList returns early, leaving the image frame hidden as clearImageViews left it.
	 */
	private void addImageViewList(String type){
		if(imageList.size() != 0){
			frame_image_linearlayout.setVisibility(View.VISIBLE);
		}else{
			return;
		}

		for(int i=0; i<imageList.size(); i++){
			if(type.equals("1")){
				addMedicineImageView(imageList.size(), i);
			}else{
				addImageView(imageList.size(), i);
			}
		}
	}
	/**
	 * Width comes from max_width, the screen width minus 64dp. In the top row (positions 0 to 3)
	 * one image gets half of it, two to four images share it equally and five or more get a
	 * quarter each; positions 4 and up go to the bottom row at a quarter. With max_width 888 px:
	 * one image is 444 px square, three are 296 px, six give four 222 px images on top and two 222
	 * px images below.
	 */
	private void addImageView(int size, int position) {
		int max_width = Screen.getInstance().widthPixels - DipUtil.dipToPixels(64);
		int width = 0;
		HttpImageView image = new HttpImageView(context);
		image.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
		image.loadHttpImage("http://files.example/file/accessImg.api?accessName=" + imageList.get(position));

		if(position<4){
			if(size == 1){
				width = max_width / 2;
			}else if(size <5){
				width = max_width / size;
			}else{
				width = max_width / 4;
			}
			ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(width, width);
			image.setLayoutParams(layoutparams);
			frame_image_top_linearlayout.addView(image);
		}else{
			width = max_width / 4;
			ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(width, width);
			image.setLayoutParams(layoutparams);
			frame_image_bottom_linearlayout.addView(image);
		}

		// The position is stored as the tag, and both the click handler and the pre-draw listener
		// read their index from it.
		image.setTag(position);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast below needs the context to be an Activity; overridePendingTransition(0,
				// 0) turns off the default window animation so the image screen can start from the
				// tapped thumbnail's bounds in rectList.
				Integer index = (Integer) v.getTag();
				Intent pushImageShow = new Intent(context,
						ImageShowActivity.class);
				pushImageShow.putExtra("image_urls",
						new PutExtraImageUrlModel(imageList, rectList, index));
				context.startActivity(pushImageShow);
				((Activity) context).overridePendingTransition(0, 0);
			}
		});

		// Runs before every frame. The first call for a thumbnail appends a new Rect; later calls
		// refresh that Rect in place. Returning true lets drawing go ahead.
		ViewTreeObserver.OnPreDrawListener preDrawListener =
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						Integer index = (Integer) image.getTag();
						if (index < rectList.size()) {
							image.getGlobalVisibleRect(rectList.get(index));
						} else {
							Rect rect = new Rect();
							image.getGlobalVisibleRect(rect);
							rectList.add(rect);
						}
						return true;
					}

				};
		image.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		// Stored at the same index as the image in imageViewList, so clearImageViews can remove
		// each listener from the view it was added to.
		preDrawListenerList.add(preDrawListener);

		imageViewList.add(image);
	}
	
	/**
	 * Same sizing as addImageView, but the box is width by width plus HEIGHT_OFFSET and also holds
	 * the decoded title from titleList. The click handler, the pre-draw listener and the
	 * imageViewList entry all use the inner image view, so the bounds sent to ImageShowActivity
	 * cover only the picture. The listener reads its index from the container's tag, which holds
	 * the same position.
	 */
	private void addMedicineImageView(int size, int position) {
		int max_width = Screen.getInstance().widthPixels - DipUtil.dipToPixels(64);
		int width = 0;
		AddLoadingMedicineImageView container = new AddLoadingMedicineImageView(context);
		container.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
		container.getView_image().setBackgroundResource(0);
		container.getView_image().loadHttpImage("http://files.example/file/accessImg.api?accessName=" + imageList.get(position));
		container.getTv_title().setText(UnicodeUtil.decodeString(titleList.get(position)));

		if(position<4){
			if(size == 1){
				width = max_width / 2;
			}else if(size <5){
				width = max_width / size;
			}else{
				width = max_width / 4;
			}
			ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(width, width + HEIGHT_OFFSET);
			container.setLayoutParams(layoutparams);

			frame_image_top_linearlayout.addView(container);
		}else{
			width = max_width / 4;
			ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(width, width + HEIGHT_OFFSET);
			container.setLayoutParams(layoutparams);
			frame_image_bottom_linearlayout.addView(container);
		}

		container.setTag(position);
		container.getView_image().setTag(position);
		container.getView_image().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer index = (Integer) v.getTag();
				Intent pushImageShow = new Intent(context,
						ImageShowActivity.class);
				pushImageShow.putExtra("image_urls",
						new PutExtraImageUrlModel(imageList, rectList, index));
				context.startActivity(pushImageShow);
				((Activity) context).overridePendingTransition(0, 0);
			}
		});

		ViewTreeObserver.OnPreDrawListener preDrawListener =
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						Integer index = (Integer) container.getTag();
						if (index < rectList.size()) {
							container.getView_image().getGlobalVisibleRect(rectList.get(index));
						} else {
							Rect rect = new Rect();
							container.getView_image().getGlobalVisibleRect(rect);
							rectList.add(rect);
						}
						return true;
					}

				};
		container.getView_image().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		preDrawListenerList.add(preDrawListener);

		imageViewList.add(container.getView_image());
	}

	public HttpImageView getIv_avar() {
		return iv_avar;
	}

	public TextView getTv_description() {
		return tv_description;
	}

	public TextView getTv_money() {
		return tv_money;
	}
	
	public void setImage_frame(LinearLayout image_frame) {
		this.image_frame = image_frame;
	}

	public void setExpandedImageView(HttpImageView expandedImageView) {
		this.expandedImageView = expandedImageView;
	}

	/**
	 * Replies with type "1" get a fixed clinic prefix before the name, type "3" shows the name as
	 * is, and other types show the name or a fixed default label when the name is blank.
	 */
	public void setResponseData(final RepliesModel model)
	{
	  	LogUtil.d("log:::" + model.getReply().getContent());
		tv_description.setText(UnicodeUtil.decodeString(model.getReply().getContent()));
		
	  	if(model.getReply().getReplyType().equals("1")){
	  		tv_name.setText("示例诊所-" + model.getReply().getName());
	  	}else if(model.getReply().getReplyType().equals("3")){
	  		tv_name.setText(model.getReply().getName());
	  	}else{
	  		if(StringUtil.isBlank(model.getReply().getName())){
	  			tv_name.setText("示例诊所-用户");
	  		}else{
	  			tv_name.setText(model.getReply().getName());
	  		}
	  	}
		tv_time.setText(StringUtil.getTimeDescription(model.getReply().getCreateDate()));
		
		// Once the avatar is loaded, applyRotation is called with position -1. Swap therefore
		// takes its else branch: it shows ll_avar, hides ll_avar_loading and rotates from 90 to 0
		// degrees, so the loading layout is replaced by the avatar partway through the turn.
		iv_avar.loadHttpImage("http://files.example/file/accessImg.api?accessName=" + model.getReply().getHeadImg(), new IHttpImageCallbak() {
			
			@Override
			public void httpImageStatedChange(int state) {
				if(state == HttpImageView.IMAGE_LOADED)
				{
					applyRotation(-1, 360f, 270f, fl_avar, ll_avar, ll_avar_loading);
				}
			}
		});
		
		// The reward section shows only when isReward is "true" and the reply type is "2"; every
		// other case hides both the old-style line and the money row.
		if(model.getReply().getIsReward().equals("true") && (model.getReply().getReplyType().equals("2"))){//是否打赏
			if(model.getRewardInfo() == null || model.getRewardInfo().equals("")){
				tv_old_money.setVisibility(View.GONE);
				llMoney.setVisibility(View.GONE);
			}else{
				// The limit is matched as the exact text "0.0"; in that case, or with no reward
				// info, nothing is shown.
				if(model.getReply().getRewardLimit().equals("0.0")){
					tv_old_money.setVisibility(View.GONE);
					llMoney.setVisibility(View.GONE);
				}else{
					// An empty type or type "4" shows the old-style line with the limit in red.
					// Type "5" shows money, flower count and flag count. Type "1" hides both. Type
					// "2" shows money with flowers only, and type "3" money with flags only; in
					// those two a count of "1" hides the number beside the icon.
					if(TextUtils.isEmpty(model.getRewardInfo().getType())){
						tv_old_money.setVisibility(View.VISIBLE);
						llMoney.setVisibility(View.GONE);
						dataManager.setTextViewColor(tv_old_money, "答谢", Color
				    			.argb(0xFF, 80, 80, 80), " ￥" + model.getReply().getRewardLimit(), Color.RED);
					}else{
						if(model.getRewardInfo().getType().equals("4")){
							tv_old_money.setVisibility(View.VISIBLE);
							llMoney.setVisibility(View.GONE);
							dataManager.setTextViewColor(tv_old_money, "答谢", Color
					    			.argb(0xFF, 80, 80, 80), " ￥" + model.getReply().getRewardLimit(), Color.RED);
						}else if(model.getRewardInfo().getType().equals("5")){
							tv_old_money.setVisibility(View.GONE);
							llMoney.setVisibility(View.VISIBLE);
							tv_money.setText("￥" + model.getRewardInfo().getMoney());
							
							llFlower.setVisibility(View.VISIBLE);
							llFlag.setVisibility(View.VISIBLE);
							tvFlower.setVisibility(View.VISIBLE);
							tvFlower.setText(model.getRewardInfo().getFlowers());
							tvFlag.setVisibility(View.VISIBLE);
							tvFlag.setText(model.getRewardInfo().getPanents());
							
						}else if(model.getRewardInfo().getType().equals("1")){
							tv_old_money.setVisibility(View.GONE);
							llMoney.setVisibility(View.GONE);
							
						}else if(model.getRewardInfo().getType().equals("2")){
							tv_old_money.setVisibility(View.GONE);
							llMoney.setVisibility(View.VISIBLE);
							
							tv_money.setText("￥" + model.getRewardInfo().getMoney());
							
							llFlag.setVisibility(View.GONE);
							llFlower.setVisibility(View.VISIBLE);
							if(model.getRewardInfo().getCount().equals("1")){
								tvFlower.setVisibility(View.GONE);
							}else{
								tvFlower.setVisibility(View.VISIBLE);
								tvFlower.setText(model.getRewardInfo().getCount());
							}
							
						}if(model.getRewardInfo().getType().equals("3")){
							tv_old_money.setVisibility(View.GONE);
							llMoney.setVisibility(View.VISIBLE);
							
							tv_money.setText("￥" + model.getRewardInfo().getMoney());
							
							llFlower.setVisibility(View.GONE);
							llFlag.setVisibility(View.VISIBLE);
							if(model.getRewardInfo().getCount().equals("1")){
								tvFlag.setVisibility(View.GONE);
							}else{
								tvFlag.setVisibility(View.VISIBLE);
								tvFlag.setText(model.getRewardInfo().getCount());
							}
						}
					}
				}
				
			}
			
		}else{
			tv_old_money.setVisibility(View.GONE);
			llMoney.setVisibility(View.GONE);
		}
		
		// Clearing first removes the previous reply's thumbnails and listeners, so list positions
		// restart at 0 before the new images are added.
		clearImageViews();
		for(int i=0; i<model.getReplyImages().size(); i++){
			imageList.add(model.getReplyImages().get(i).getAccessName());
			titleList.add(model.getReplyImages().get(i).getTitle());
		}
		addImageViewList(model.getReply().getReplyType());
	}

	/**
	 * Clears imageViewList and rectList together with imageList, so positions in all three lists
	 * stay aligned from 0. Each old thumbnail's pre-draw listener is removed while the thumbnail
	 * is still attached, so it stops writing into rectList.
	 */
	private void clearImageViews()
	{
		for (int i = 0; i < imageViewList.size(); i++) {
			imageViewList.get(i).getViewTreeObserver().removeOnPreDrawListener(preDrawListenerList.get(i));
		}
		preDrawListenerList.clear();
		imageList.clear();
		imageViewList.clear();
		rectList.clear();
		titleList.clear();
		frame_image_top_linearlayout.removeAllViews();
		frame_image_bottom_linearlayout.removeAllViews();
		frame_image_linearlayout.setVisibility(View.GONE);
	}

	/**
	 * The pivot is the frame's centre, read from its current size, so the frame must already be
	 * laid out to turn about its middle. This first step lasts 300 ms with an accelerating curve.
	 * Its listener starts the second step, a Swap, when it ends.
	 */
	private void applyRotation(int position, float start, float end,
			FrameLayout mainFL, LinearLayout zero_list_a, LinearLayout zero_list_b) {
		final float centerX = mainFL.getWidth() / 2.0f;
		final float centerY = mainFL.getHeight() / 2.0f;

		Anim rotation = new Anim(start, end, centerX, centerY, 0, true);
		rotation.setDuration(300);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position, true, mainFL, zero_list_a,
				zero_list_b));

		mainFL.startAnimation(rotation);
	}

	/**
	 * Carries the Swap arguments from applyRotation to the end of the first rotation.
	 */
	private class DisplayNextView implements Animation.AnimationListener {
		private boolean b;
		private int position;
		private FrameLayout mainFL;
		private LinearLayout zero_list_a;
		private LinearLayout zero_list_b;

		public DisplayNextView(int pos, boolean b, FrameLayout mainFL,
				LinearLayout zero_list_a, LinearLayout zero_list_b) {
			this.b = b;
			position = pos;
			this.mainFL = mainFL;
			this.zero_list_a = zero_list_a;
			this.zero_list_b = zero_list_b;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// Posting runs the Swap on a later pass of the frame's message queue rather than
			// inside the animation-end callback, and only then does it start the next animation.
			mainFL.post(new Swap(position, mainFL, zero_list_a, zero_list_b));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Second half of the flip. It swaps which of the two layouts is visible and plays the closing
	 * rotation on the same frame.
	 */
	private class Swap implements Runnable {
		private int position;
		private LinearLayout zero_list_a;
		private LinearLayout zero_list_b;
		private FrameLayout mainFL;

		public Swap(int pos, FrameLayout mainFL, LinearLayout zero_list_a,
				LinearLayout zero_list_b) {
			this.position = pos;
			this.zero_list_a = zero_list_a;
			this.zero_list_b = zero_list_b;
			this.mainFL = mainFL;
		}

		/**
		 * The centre is read again when this runs, so any size change during the first step is
		 * picked up. A position above -1 hides zero_list_a, shows zero_list_b and turns from 270
		 * to 360 degrees; -1 shows zero_list_a, hides zero_list_b and turns from 90 to 0. Either
		 * way it runs for 600 ms with a decelerating curve.
		 */
		public void run() {

			final float centerX = mainFL.getWidth() / 2.0f;
			final float centerY = mainFL.getHeight() / 2.0f;

			Anim rotation;

			if (position > -1) {

				rotation = new Anim(270.0f, 360.0f, centerX, centerY, 0, false);
				zero_list_a.setVisibility(View.GONE);
				zero_list_b.setVisibility(View.VISIBLE);
			} else {
				rotation = new Anim(90.0f, 0.0f, centerX, centerY, 0, false);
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
