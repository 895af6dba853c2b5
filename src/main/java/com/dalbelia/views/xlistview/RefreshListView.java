/*
 * Tracks the header's visible height through touch moves. Finger travel becomes header height,
 * which decides between the normal, ready and refreshing looks. The mPullRefreshing and
 * mPullLoading flags keep a second refresh or load from starting while one runs, and only the
 * owner's stop calls clear them. A refresh also blocks load-more, but a running load does not
 * block a pull refresh.
 */
package com.dalbelia.views.xlistview;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.R;

/**
 * A ListView with pull-down-to-refresh and load-more. It always holds one header row (the pull
 * area), so adapter positions arrive shifted by 1, and one footer row that only shows while load
 * more is enabled. Pulling the header past its full height and letting go calls onRefresh; a click
 * on the footer, or scrolling to it, calls onLoadMore. The owner ends each with stopRefresh or
 * stopLoadMore.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final float OFFSET_RADIO = 1.8f; // the header follows the finger at this fraction
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no gesture is being tracked; a down event or the first event of a gesture sets it.
	 */
	private float mLastY = -1;

	private View mHeaderView;
	private View mHeaderContainer; // its height is the visible part of the header
	private ImageView mHeaderArrow;
	private View mHeaderProgressBar;
	private TextView mHeaderHintText;
	private TextView mHeaderTime;
	/**
	 * The threshold a release must pass to start a refresh, and also the height the header holds
	 * while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHintText;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public RefreshListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = mHeaderView.findViewById(R.id.layout);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintText = mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = mHeaderView.findViewById(R.id.xlistview_header_time);
		// Taken from the layout params rather than a measurement, so it is the height the header
		// layout declares.
		mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintText = mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden until setPullLoadEnable(true). The footer row itself stays in the list and only
		// its content collapses.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);

		// The list listens to its own scrolling. Any later setOnScrollListener call would replace
		// this listener and stop scroll-triggered loading.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling again clears a running load and resets the footer to its hint.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintText.setVisibility(View.VISIBLE);
			mFooterHintText.setText(R.string.xlistview_footer_hint_normal);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		// Calling this when no refresh is running does nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintText.setVisibility(View.VISIBLE);
		}
	}

	private void startLoadMore() {
		// At most one of refresh and load-more runs at a time, and none runs while load-more is
		// disabled.
		if (mPullLoading || mPullRefreshing || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterHintText.setVisibility(View.GONE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights clamp to 0, so pushing back up stops with the header fully hidden.
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		mHeaderContainer.requestLayout();
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow flips 180 degrees while a release would start a refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_NORMAL) {
			mHeaderHintText.setText(R.string.xlistview_header_hint_normal);
		} else if (state == STATE_READY) {
			mHeaderHintText.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHintText.setText(R.string.xlistview_header_hint_loading);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down event never reached this view, so the first move does not
		// measure from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only while the list is at its top and no refresh runs, either
			// because it is already showing or because the finger moves down. setSelection(0)
			// keeps the header pinned in place as it grows.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// The header follows the finger at 1/1.8 of its travel. For example, 90 px of
				// finger movement adds 50 px of header.
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				// With a threshold of 60, a height of 60 is still normal and 61 is ready.
				setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
			}
			break;
		// On release, a header past the threshold starts the refresh and snaps to full height. A
		// shorter one hides again.
		default: // up or cancel
			mLastY = -1;
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				if (getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					setHeaderVisibleHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		// The event always goes on to the ListView, so ordinary scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a scroll the user made loads more, so a short list does not page itself in.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so this fires when the footer is the
			// last row on screen.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Implemented by the screen that owns the list.
	 */
	public interface IXListViewListener {
		/**
		 * Called on release past the threshold. The header shows the refreshing look until
		 * stopRefresh.
		 */
		void onRefresh();

		/**
		 * Called once per load. No further one starts until stopLoadMore or
		 * setPullLoadEnable(true).
		 */
		void onLoadMore();
	}
}
