/*
 * Base for list screens with pull-to-refresh and load-more. initializeView wires the list's item
 * and pull listeners to this activity, and both pull gestures funnel into refreshOrLoadmore with a
 * page number and a state. Subclasses override refreshOrLoadmore, call super to store both values,
 * fetch that page, and then end the indicators with stopRefreshOrLoadmore.
 */
package com.dalbelia.activity.base;

import android.view.View;
import android.widget.AdapterView;

import com.dalbelia.R;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.xlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带下拉刷新/上拉加载的列表页基类。页码从1开始，子类在 refreshOrLoadmore 中按参数页码请求。
 */
public abstract class BaseListActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener,
		RefreshListView.IXListViewListener, IListState {

	protected List<T> dataList = new ArrayList<T>();
	protected RefreshListView data_listview;
	protected int currentPageIndex = 1;
	protected STATE scrollState;

	@Override
	protected void initializeView() {
		data_listview = ViewHolder.init(this, R.id.data_listview);
		data_listview.setOnItemClickListener(this);
		data_listview.setXListViewListener(this);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		refreshOrLoadmore(1, STATE.REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the stored one, e.g. stored page 3 gives page 4. The index only
		// advances through this call.
		refreshOrLoadmore(currentPageIndex + 1, STATE.LOADMORE);
	}

	/**
	 * 记录页码与状态，子类随后请求该页
	 */
	protected void refreshOrLoadmore(int currentPageIndex, STATE scrollState) {
		// Overrides call super first so the page and state are stored before the request, and
		// scrollState lets the response handler tell a refresh from a load-more.
		this.currentPageIndex = currentPageIndex;
		this.scrollState = scrollState;
	}

	/**
	 * Stops both indicators, since one method serves whichever gesture started the request.
	 */
	protected void stopRefreshOrLoadmore() {
		data_listview.stopRefresh();
		data_listview.stopLoadMore();
	}

	/**
	 * Same as a pull-down refresh: the list goes back to page 1.
	 */
	protected void resetRefresh() {
		refreshOrLoadmore(1, STATE.REFRESH);
	}
}
