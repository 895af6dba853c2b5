/*
 * Places up to seven children at fixed points inside a screen-wide area 320 dp tall, each as a
 * square, and animates them in one after another. scale_max_size, layout_max_width,
 * layout_max_height and animations are indexed by child position. A child at index seven or higher
 * would read past these arrays and throw. initializeView prepares one staggered animation per
 * slot, which startAnim later pairs with child i. onMeasure and onLayout size and place each child
 * from the same slot.
 */
package com.dalbelia;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalbelia.utils.DipUtil;
import com.dalbelia.utils.Screen;

import java.util.ArrayList;
import java.util.List;

public class CustomViewGroup extends ViewGroup {
	private int WIDTH = Screen.getInstance().widthPixels;
	private int HEIGHT = DipUtil.dipToPixels(320);
	private int OFFSET = DipUtil.dipToPixels(3);

	/**
	 * Side length of child i's square as a share of screen width. With WIDTH 1080, child 0 gets
	 * (int) 280.8 = 280 px.
	 */
	private int[] scale_max_size = { (int) (WIDTH * 0.26), (int) (WIDTH * 0.18), (int) (WIDTH * 0.16), (int) (WIDTH * 0.14), (int) (WIDTH * 0.13), (int) (WIDTH * 0.11), (int) (WIDTH * 0.08) };

	/**
	 * X coordinate of each child's centre, offset from the middle by 29% of WIDTH or by OFFSET.
	 * With WIDTH 1080, child 1 sits at 540 + 313 = 853.
	 */
	private int[] layout_max_width = { WIDTH / 2, WIDTH / 2 + (int) (WIDTH * 0.29), WIDTH / 2 - (int) (WIDTH * 0.29), WIDTH / 2 - (int) (WIDTH * 0.29) + OFFSET, WIDTH / 2 + (int) (WIDTH * 0.29) - OFFSET, WIDTH / 2 + OFFSET, WIDTH / 2 - OFFSET };

	/**
	 * Y coordinate of each child's centre, offset from HEIGHT/2 by 18% or 37% of HEIGHT, with
	 * OFFSET nudges.
	 */
	private int[] layout_max_height = { HEIGHT / 2, HEIGHT / 2 - (int) (HEIGHT * 0.18), HEIGHT / 2 + (int) (HEIGHT * 0.18), HEIGHT / 2 - (int) (HEIGHT * 0.18), HEIGHT / 2 + (int) (HEIGHT * 0.18) + OFFSET * 2, HEIGHT / 2 - (int) (HEIGHT * 0.37), HEIGHT / 2 + (int) (HEIGHT * 0.37) };

	private List<Animation> animations = new ArrayList<Animation>();

	public CustomViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	public CustomViewGroup(Context context) {
		super(context);
		initializeView(context);
	}

	/**
	 * Each slot gets its own Animation instance because each needs its own start offset. Child i
	 * starts 800 + 300·i ms after startAnim: 800, 1100, 1400 … up to 2600 ms for the seventh.
	 */
	private void initializeView(Context context) {
		for (int i = 0; i < scale_max_size.length; i++) {
			animations.add(AnimationUtils.loadAnimation(context, R.anim.custom_show_scale));
			if (i == 0) {
				animations.get(i).setStartOffset(800);
			} else {
				animations.get(i).setStartOffset(i * 300 + 800);
			}
		}
	}

	/**
	 * Child i gets animations[i], so this needs at most seven children or get(i) throws
	 * IndexOutOfBoundsException.
	 */
	public void startAnim() {
		int childCount = getChildCount();
		if (childCount != 0) {
			for (int i = 0; i < childCount; i++) {
				View view = getChildAt(i);
				view.startAnimation(animations.get(i));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The group takes whatever size its parent's specs carry, regardless of spec mode.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(widthSize, heightSize);

		// Measure Child
		int childCount = getChildCount();
		if (childCount == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			for (int i = 0; i < childCount; i++) {
				View view = getChildAt(i);
				view.measure(scale_max_size[i], scale_max_size[i]);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int parentWidth = r - l;
		int parentHeight = b - t;

		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view == null) {
				break;
			}

			// Half the side, so the square is centred on (layout_max_width[i],
			// layout_max_height[i]). A 280 px child centred at x 540 spans 400 to 680. The
			// positions are absolute, computed from screen width, not from l/t/r/b.
			int width = scale_max_size[i] / 2;
			int height = scale_max_size[i] / 2;
			view.layout(layout_max_width[i] - width, layout_max_height[i] - height, layout_max_width[i] + width, layout_max_height[i] + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
