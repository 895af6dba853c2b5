/*
 * A view group that creates three solid-colour LinearLayout children and arranges them in a
 * horizontal row. Each child is one full screen in size, taken from Screen.getInstance() rather
 * than from the size given to the group. The group measures itself to whatever size its parent
 * offers. Layout places each child one screen width to the right of the one before. computeScroll
 * only delegates to the superclass.
 */
package com.dalbelia.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.Screen;

public class ScrollerViewGroup extends ViewGroup {

	private static final String TAG = "ScrollerViewGroup";
	private Context context;
	
	public ScrollerViewGroup(Context context) {
		super(context);
		this.context = context;
		initializeView(context);
	}
	
	public ScrollerViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initializeView(context);
	}
	
	private void initializeView(Context context) {
		// The children are added in the order red, yellow, blue, and layout places them left to
		// right in that order.
		LinearLayout l1 = new LinearLayout(context);
		l1.setBackgroundColor(Color.RED);
		
		LinearLayout l2 = new LinearLayout(context);
		l2.setBackgroundColor(Color.YELLOW);
		
		LinearLayout l3 = new LinearLayout(context);
		l3.setBackgroundColor(Color.BLUE);
		
		
		addView(l1);
		addView(l2);
		addView(l3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		LogUtil.d(TAG, "--------- start onMeasure ---------");
		// Get the maximal width which will be occupied of the current mobile's screen.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Get the maximal height available to this view.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// The group uses the parent's offered sizes whatever the spec mode is, so a wrap_content
		// spec still fills the available space.
		setMeasuredDimension(width, height);
		
		int childCount = this.getChildCount();
		
		LogUtil.d(TAG, "--------- onMeasure child size " + childCount + " ---------");
		for(int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			// Each child is forced to exactly the full screen size, not the size measured for this
			// group.
			child.measure(MeasureSpec.makeMeasureSpec(Screen.getInstance().widthPixels, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Screen.getInstance().heightPixels, MeasureSpec.EXACTLY));
		}			
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		LogUtil.d(TAG, "--------- start onLayout ---------");
		int startLeft = 0;
		int startTop = 0;
		
		int childCount = this.getChildCount();
		
		LogUtil.d(TAG, "--------- onLayout child size " + childCount + " ---------");
		for(int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			// Every child starts at top 0 and is one screen wide. With a 1080-pixel screen the
			// left edges are 0, 1080 and 2160, so in a screen-wide group the later children sit
			// beyond its right edge.
			child.layout(startLeft, startTop, startLeft + Screen.getInstance().widthPixels, startTop + Screen.getInstance().heightPixels);
			
			startLeft = startLeft + Screen.getInstance().widthPixels;
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}
	
}
