/*
 * Shows one medicine reply: the replier's name, time and avatar, and a list of medicines parsed
 * from the reply content. The avatar's load callback starts a flip on fl_avar: applyRotation plays
 * the first half, DisplayNextView posts a Swap when it ends, and Swap switches which of ll_avar
 * and ll_avar_loading shows and plays the second half. The content is split into parallel id,
 * name, description and image lists, which become MedicineModel entries. setListViewHeight then
 * sizes lv_medicine to fit every row. Tapping a row opens MedicineDetailActivity with that
 * medicine's name, description and image.
 */
package com.dalbelia.views.questionlistview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.activity.question.MedicineDetailActivity;
import com.dalbelia.adapter.MedicineAnswerShowAdapter;
import com.dalbelia.bean.MedicineModel;
import com.dalbelia.bean.RepliesModel;
import com.dalbelia.bean.ReplyModel;
import com.dalbelia.common.DataManager;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;
import com.dalbelia.views.image.IHttpImageCallbak;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题用药方案view
 */
public class QuestionMedicineAnswerView extends LinearLayout implements ListView.OnItemClickListener {

	private Context context;
	private View container;
	private FrameLayout fl_avar;
	private ListView lv_medicine;
	private TextView tv_name;
	private LinearLayout ll_avar;
	private LinearLayout ll_avar_loading;
	private HttpImageView iv_avar;
	private TextView tv_time;
	private List<MedicineModel> dataList = new ArrayList<MedicineModel>();
	private MedicineAnswerShowAdapter<MedicineModel> adapter;
	private ReplyModel replyModel;
	private DataManager dataManager;

	public QuestionMedicineAnswerView(Context context) {
		super(context);
		initializeView(context);
	}

	public QuestionMedicineAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	private void initializeView(Context context) {
		this.context = context;
		container = LayoutInflater.from(context).inflate(R.layout.view_question_medicine_answer, this);
		lv_medicine = ViewHolder.init(container, R.id.lv_medicine);
		// The adapter is built on dataList itself, so setResponseData refills that list and calls
		// notifyDataSetChanged rather than replacing the adapter.
		adapter = new MedicineAnswerShowAdapter<MedicineModel>(context, dataList);
		lv_medicine.setOnItemClickListener(this);
		lv_medicine.setAdapter(adapter);
		dataManager = DataManager.getInstance(context);
		tv_name = ViewHolder.init(container, R.id.tv_name);
		tv_time = ViewHolder.init(container, R.id.tv_time);
		ll_avar_loading = ViewHolder.init(container, R.id.ll_avar_loading);
		ll_avar = ViewHolder.init(container, R.id.ll_avar);
		fl_avar = ViewHolder.init(container, R.id.fl_avar);
		iv_avar = ViewHolder.init(container, R.id.iv_avar);
	}

	public void setResponseData(RepliesModel model) {
		tv_name.setText("示例医疗-" + model.getReply().getName());
		tv_time.setText(model.getReply().getCreateDate());
		iv_avar.loadHttpImage("http://www.clinic.example/file/accessImg.api?accessName="
				+ model.getReply().getHeadImg(), new IHttpImageCallbak() {
					@Override
					public void httpImageStatedChange(int imageStated) {
						// Only a loaded image starts the flip. Passing -1 makes Swap finish with
						// ll_avar shown and ll_avar_loading hidden.
						if (imageStated == HttpImageView.IMAGE_LOADED) {
							applyRotation(-1, 360, 270, fl_avar, ll_avar,
									ll_avar_loading);
						}
					}
				});

		// Clearing first makes each call replace the medicine list rather than extend it.
		dataList.clear();
		replyModel = model.getReply();
		// 内容格式：id列表&名称列表&简介列表&图片列表，各列表以逗号分隔
		// A limit of -1 keeps trailing empty parts, such as an empty image list or a last medicine
		// without an image.
		String[] contentParts = replyModel.getContent().split("&", -1);
		// Ids are split without a limit, so trailing empty ids are dropped and the id count sets
		// how many medicines are built; the content needs at least four '&'-separated parts, and
		// each other list needs at least that many entries. Example: "1,2&A,B&x,y&p.png," gives
		// ids [1,2], names [A,B], descriptions [x,y] and images [p.png, ""], so the second
		// medicine gets an empty image URL.
		String[] medicineIds = contentParts[0].split(",");
		String[] medicineNames = contentParts[1].split(",", -1);
		String[] medicineJianjies = contentParts[2].split(",", -1);
		String[] medicineImages = contentParts[3].split(",", -1);
		for (int i = 0; i < medicineIds.length; i++) {
			MedicineModel medicineModel = new MedicineModel();
			medicineModel.setMedicineId(medicineIds[i]);
			medicineModel.setMedicineName(medicineNames[i]);
			medicineModel.setMedicineDescription(medicineJianjies[i]);
			medicineModel.setMedicineImageUrl(medicineImages[i]);
			dataList.add(medicineModel);
		}
		// Notification comes before measuring because setListViewHeight asks the adapter for each
		// row.
		adapter.notifyDataSetChanged();
		setListViewHeight();
	}
	

	/**
	 * 根据所有子项的高度计算并设置listview的高度
	 */
	public void setListViewHeight() {
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each row is built fresh with no recycled view and measured with 0, 0, an
				// unspecified size on both axes, so it reports its natural height.
				View listItem = adapter.getView(i, null, lv_medicine);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lv_medicine.getLayoutParams();
			// Example: three rows of 120 px and a 2 px divider give 360 + 2 × 2 = 364 px, enough
			// to show every row at once.
			params.height = totalHeight
					+ (lv_medicine.getDividerHeight() * (adapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(20, 10, 20, 10);
			lv_medicine.setLayoutParams(params);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// No header is added to lv_medicine here, so position indexes dataList directly.
		bundle.putString("name", dataList.get(position).getMedicineName());
		bundle.putString("description", dataList.get(position).getMedicineDescription());
		bundle.putString("image_url", dataList.get(position).getMedicineImageUrl());
		((BaseActivity) context).gotoActivity(MedicineDetailActivity.class, bundle);
	}
	
	/**
	 * Starts the first half of the flip on mainFL, building an Anim from start, end and the
	 * container's current center. DisplayNextView then queues a Swap, which receives position to
	 * choose which layout ends up shown.
	 */
	private void applyRotation(int position, float start, float end,
			FrameLayout mainFL, LinearLayout zero_list_a,
			LinearLayout zero_list_b) {
		// Find the center of the container
		final float centerX = mainFL.getWidth() / 2.0f;
		final float centerY = mainFL.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Anim rotation = new Anim(start, end, centerX, centerY, 0.0f, true);
		rotation.setDuration(300);
		// The first half runs 300 ms with acceleration and drops its transform when it ends, after
		// which Swap starts the next animation on the same view.
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position, true,
				mainFL, zero_list_a, zero_list_b));
		mainFL.startAnimation(rotation);
	}

	private class DisplayNextView implements Animation.AnimationListener {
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
			// Posting runs Swap on a later pass of the view's message queue instead of inside the
			// animation's end callback.
			mainFL.post(new Swap(this.position, this.mainFL, this.zero_list_a,
					this.zero_list_b));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	// 旋转的后半段：切换显示的布局并完成动画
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

		@Override
		public void run() {
			// Find the center of the container
			final float centerX = mainFL.getWidth() / 2.0f;
			final float centerY = mainFL.getHeight() / 2.0f;
			final Anim rotation;
			// A position of 0 or more shows zero_list_b and uses angles 270 to 360; the -1 sent
			// from setResponseData takes the other branch, showing zero_list_a (ll_avar) with
			// angles 90 to 0. Visibility changes before the second half starts, so the new layout
			// is the one that turns in.
			if (position > -1) {
				rotation = new Anim(270, 360, centerX, centerY, 0.0f, false);
				zero_list_a.setVisibility(View.GONE);
				zero_list_b.setVisibility(View.VISIBLE);
			} else {
				rotation = new Anim(90, 0, centerX, centerY, 0.0f, false);
				zero_list_a.setVisibility(View.VISIBLE);
				zero_list_b.setVisibility(View.GONE);
			}

			// The second half runs twice as long as the first, 600 ms against 300, and
			// decelerates.
			rotation.setDuration(600);
			rotation.setFillAfter(false);
			rotation.setInterpolator(new DecelerateInterpolator());
			mainFL.startAnimation(rotation);
		}
	}

}
