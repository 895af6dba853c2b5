/*
 * Fragment counterpart of BaseListActivity: onAttach takes the host activity as context and gets
 * the DataManager instance. initializeNavigation and initializeView find the bar and the list
 * inside a given root view, and both pull gestures go through refreshOrLoadmore. Nothing here
 * calls the two init methods, so the subclass must call them with its inflated root. It also
 * overrides refreshOrLoadmore to fetch the stored page.
 */
package com.dalbelia.activity.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.common.DataManager;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.xlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表 Fragment 基类，与 BaseListActivity 相同的刷新/加载逻辑；context 为宿主 Activity。
 */
public abstract class BaseListFragment<T> extends Fragment implements AdapterView.OnItemClickListener,
		RefreshListView.IXListViewListener, IListState {

	protected Context context;
	protected DataManager dataManager;
	protected TextView nav_left, nav_title, nav_right;
	protected List<T> dataList = new ArrayList<T>();
	protected RefreshListView data_listview;
	protected int currentPageIndex = 1;
	protected STATE scrollState;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set in onAttach, so context and dataManager are null before the fragment is attached.
		context = activity;
		dataManager = DataManager.getInstance(activity);
	}

	/**
	 * 初始化通用导航栏，右键默认隐藏
	 */
	protected void initializeNavigation(View frame_view) {
		// Unlike the activity version, this method puts no back action on nav_left.
		nav_left = ViewHolder.init(frame_view, R.id.nav_left);
		nav_title = ViewHolder.init(frame_view, R.id.nav_title);
		nav_right = ViewHolder.init(frame_view, R.id.nav_right);
		nav_right.setVisibility(View.GONE);
	}

	protected void initializeView(View frame_view) {
		// The list must have the id data_listview inside frame_view. Its item clicks go to
		// onItemClick, which the subclass must supply.
		data_listview = ViewHolder.init(frame_view, R.id.data_listview);
		data_listview.setOnItemClickListener(this);
		data_listview.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		refreshOrLoadmore(1, STATE.REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Requests the page after the stored index, e.g. 1 becomes 2.
		refreshOrLoadmore(currentPageIndex + 1, STATE.LOADMORE);
	}

	/**
	 * Overrides call super first to keep the page and state for the response handler.
	 */
	protected void refreshOrLoadmore(int currentPageIndex, STATE scrollState) {
		this.currentPageIndex = currentPageIndex;
		this.scrollState = scrollState;
	}

	/**
	 * Both indicators are stopped, since one call ends either gesture.
	 */
	protected void stopRefreshOrLoadmore() {
		data_listview.stopRefresh();
		data_listview.stopLoadMore();
	}

	protected void resetRefresh() {
		refreshOrLoadmore(1, STATE.REFRESH);
	}
}
