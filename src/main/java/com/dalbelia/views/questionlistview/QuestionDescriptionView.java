/*
 * Shows a question's description header with text for the description, the help asked for, the
 * name, sex and age line, the sender and time, an optional video link, and up to two rows of
 * square image thumbnails. setResponseData fills the text. It then calls clearImageViews to drop
 * earlier thumbnails and state, collects the image access names into imageList, and has
 * addImageViewList build one HttpImageView per name. Each thumbnail's pre-draw listener records
 * its on-screen rect in rectList at its index. Tapping a thumbnail opens ImageShowActivity with
 * every name, those rects and the tapped index.
 */
package com.dalbelia.views.questionlistview;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.activity.home.ImageShowActivity;
import com.dalbelia.bean.PutExtraImageUrlModel;
import com.dalbelia.bean.QuestionDetailModel;
import com.dalbelia.bean.QuestionModel;
import com.dalbelia.utils.DipUtil;
import com.dalbelia.utils.Screen;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题描述view
 */
public class QuestionDescriptionView extends LinearLayout {

	private static final String TAG = "QuestionDescriptionView";

	private Context context;
	private View frame_view;
	private LinearLayout image_frame;
	private LinearLayout frame_image_linearlayout;
	private LinearLayout frame_image_top_linearlayout;
	private LinearLayout frame_image_bottom_linearlayout;
	/**
	 * These four lists share one index, the thumbnail position: imageList holds each access name,
	 * rectList its latest rect, and imageViewList and preDrawListenerList the view and its
	 * listener, so clearImageViews can detach listener i from view i.
	 */
	private List<Rect> rectList = new ArrayList<Rect>();
	private List<String> imageList = new ArrayList<String>();
	private List<HttpImageView> imageViewList = new ArrayList<HttpImageView>();
	private List<ViewTreeObserver.OnPreDrawListener> preDrawListenerList = new ArrayList<ViewTreeObserver.OnPreDrawListener>();
	private QuestionModel mQuestionModel;
	private QuestionDetailModel questionDetailModel;
	private TextView tv_description;
	private TextView tv_information;
	private TextView tvViewPlay;
	private TextView tv_help;
	private TextView tv_time;

	private HttpImageView expandedImageView;
	private Animator mCurrentAnimator;
	private int mShortAnimationDuration;

	public QuestionDescriptionView(Context context) {
		super(context);
		initializeView(context);
	}

	public QuestionDescriptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	private void initializeView(Context context) {
		this.context = context;
		mShortAnimationDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		// Passing this as the root attaches the layout's children directly to this view and
		// returns this view, so frame_view is this object.
		frame_view = LayoutInflater.from(context).inflate(
				R.layout.view_question_description, this);
		frame_image_top_linearlayout = ViewHolder.init(frame_view,
				R.id.frame_image_top_linearlayout);
		frame_image_bottom_linearlayout = ViewHolder.init(frame_view,
				R.id.frame_image_bottom_linearlayout);
		frame_image_linearlayout = ViewHolder.init(frame_view,
				R.id.frame_image_linearlayout);
		tv_description = ViewHolder.init(frame_view, R.id.tv_description);
		tv_information = ViewHolder.init(frame_view, R.id.tv_information);
		tvViewPlay = ViewHolder.init(frame_view, R.id.tvViewPlay);
		tv_help = ViewHolder.init(frame_view, R.id.tv_help);
		tv_time = ViewHolder.init(frame_view, R.id.tv_time);

	}

	private void addImageViewList() {
		// With no images the method returns before making frame_image_linearlayout visible, so it
		// stays hidden as clearImageViews left it.
		if (imageList.size() == 0)
			return;
		frame_image_linearlayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < imageList.size(); i++) {
			addImageView(imageList.size(), i);
		}
	}

	/**
	 * Builds one thumbnail for image index position. The first four go in the top row and the rest
	 * go in the bottom row. With max_width 1000 px: 1 image gives 500, 3 images give 333 each, and
	 * 5 or more give 250 each in both rows.
	 */
	private void addImageView(int size, final int position) {
		// Row width is the screen width less 16 dp, and each cell is square, so the computed width
		// is also its height.
		int max_width = Screen.getInstance().widthPixels - DipUtil.dipToPixels(16);
		final HttpImageView image = new HttpImageView(context);
		image.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4),
				DipUtil.dipToPixels(4));

		image.loadHttpImage("http://www.clinic.example/file/accessImg.api?accessName=" + imageList.get(position));
		// 前四张放在上排，其余放在下排
		if (position < 4) {
			int width = 0;
			if (size == 1) {
				width = max_width / 2;
			} else if (size < 5) {
				// Two to four images share the row evenly; with max_width 1000 px, 2 images give
				// 500 each and 4 give 250.
				width = max_width / size;
			} else {
				width = max_width / 4;
			}

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
			image.setLayoutParams(layoutParams);
			frame_image_top_linearlayout.addView(image);
		} else {
			// Bottom-row cells are always a quarter of the row, the same size the top row uses
			// once there are five or more images.
			int width2 = max_width / 4;
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width2, width2);
			image.setLayoutParams(layoutParams);
			frame_image_bottom_linearlayout.addView(image);
		}

		// The tag carries the position so the click listener and the pre-draw listener read the
		// index from the view itself.
		image.setTag(position);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Integer index = (Integer) view.getTag();
				Intent pushImageShow = new Intent(context,
						ImageShowActivity.class);
				// The viewer receives every access name, the recorded rects and the tapped index;
				// passing 0, 0 to overridePendingTransition turns off the window switch animation.
				pushImageShow.putExtra("image_urls",
						new PutExtraImageUrlModel(imageList, rectList, index));
				context.startActivity(pushImageShow);
				((Activity) context).overridePendingTransition(0, 0);
			}
		});

		// 记录每张图片在屏幕上的位置
		ViewTreeObserver.OnPreDrawListener preDrawListener =
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// An index below the list size updates the stored rect in place; otherwise
						// a new rect is appended; getGlobalVisibleRect fills it in root
						// coordinates.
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
		preDrawListenerList.add(preDrawListener);
		// 总模块list
		imageViewList.add(image);
	}

	public void setImage_frame(LinearLayout image_frame) {
		this.image_frame = image_frame;
	}

	public void setExpandedImageView(HttpImageView expandedImageView) {
		this.expandedImageView = expandedImageView;
	}

	public void setResponseData(final QuestionDetailModel responseData) {
		tv_description.setText("症状描述：" + responseData.getDescription());
		if (!StringUtil.isBlank(responseData.getHelp())) {
			tv_help.setText("所需帮助：" + responseData.getHelp());
		} else {
			// A blank help field falls back to pointing the reader at the symptom description.
			tv_help.setText("所需帮助：见症状描述");
		}
		if (!StringUtil.isBlank(responseData.getVideo())) {
			// The play link shows only when a video address is present; tapping it sends an
			// ACTION_VIEW intent typed video/mp4 so another app handles playback.
			tvViewPlay.setVisibility(View.VISIBLE);
			tvViewPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Uri uri = Uri.parse(responseData.getVideo());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/mp4");
					context.startActivity(intent);
				}
			});
		} else {
			tvViewPlay.setVisibility(View.GONE);
		}
		tv_information.setText("(" + responseData.getSickName() + "," + responseData.getSex() + ","
				+ responseData.getAge() + ")");
		// A blank real name is replaced by a fixed sender label; either way the creation date goes
		// through StringUtil.getTimeDescription.
		if (StringUtil.isBlank(responseData.getUserRealName())) {
			tv_time.setText("来自 示例医疗-用户 "
					+ StringUtil.getTimeDescription(responseData.getCreateDate()));
		} else {
			tv_time.setText("来自 " + responseData.getUserRealName() + " "
					+ StringUtil.getTimeDescription(responseData.getCreateDate()));
		}
		// Old thumbnails and lists are cleared before new names are collected, so repeated calls
		// replace the images instead of adding to them.
		clearImageViews();
		for (int i = 0; i < responseData.getQuestionImages().size(); i++) {
			imageList.add(responseData.getQuestionImages().get(i).getAccessName());
		}
		addImageViewList();
	}

	private void clearImageViews() {
		// Old thumbnails' pre-draw listeners go while the thumbnails are still attached.
		for (int i = 0; i < imageViewList.size(); i++) {
			imageViewList.get(i).getViewTreeObserver().removeOnPreDrawListener(preDrawListenerList.get(i));
		}
		// All four lists are cleared together to keep their shared index, and the rows are emptied
		// and the frame hidden until addImageViewList shows it again.
		preDrawListenerList.clear();
		imageList.clear();
		imageViewList.clear();
		rectList.clear();
		frame_image_top_linearlayout.removeAllViews();
		frame_image_bottom_linearlayout.removeAllViews();
		frame_image_linearlayout.setVisibility(View.GONE);
	}
}
