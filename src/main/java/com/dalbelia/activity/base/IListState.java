package com.dalbelia.activity.base;

/**
 * 列表页的拉取状态，BaseListActivity 与 BaseListFragment 共用
 */
public interface IListState {

	enum STATE {
		REFRESH, LOADMORE
	}
}
