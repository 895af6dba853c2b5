/*
 * Shows the doctor's question list without the advert carousel: onCreateView inflates the layout,
 * sets up the bar, then the list, and fetches the first page right away. The left bar button opens
 * a drawer through an outside callback, which must be set with setIDrawerShowOrHideCallback before
 * it is tapped because onClick calls it directly; the right one starts a refresh. onResume only
 * refreshes the cached duty state while it isn't "1", and refresh or load-more go through
 * refreshOrLoadmore, which loads the requested page and makes the same duty-state check.
 */
package com.dalbelia.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseListFragment;
import com.dalbelia.adapter.HomeQuestionAdapter;
import com.dalbelia.bean.QuestionModel;
import com.dalbelia.callback.IDrawerShowOrHideCallback;
import com.dalbelia.common.Constants;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.DipUtil;
import com.dalbelia.utils.Frame;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.HashMap;

/**
 * Lists QuestionModel rows through the generic fragment list base and is both the bar's click
 * listener and the adapter's callback.
 */
public class HomeMainFragment extends BaseListFragment<QuestionModel> implements
        View.OnClickListener, HomeQuestionAdapter.IHomeQuestionCallback {
    private final static String TAG = "HomeMainFragment";
    private HomeQuestionAdapter<QuestionModel> adapter;
    private View frame_view;
    private RelativeLayout nav_refreshing;
    private IDrawerShowOrHideCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container is passed for layout params, but with attachToRoot false the fragment
        // framework attaches the view itself.
        frame_view = inflater
                .inflate(R.layout.home_main_layout, container, false);
        // Navigation is set up before the list, and both read views from frame_view, the layout
        // just inflated.
        initializeNavigation(frame_view);
        // 初始化
        initializeView(frame_view);
        return frame_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NetUtil.isNetworkAvailable(getActivity())) {
            // Only checks duty state here; the question list is not reloaded on resume, unlike in
            // HomeActivity.
            if (!dataManager.readTempData("state").equals("1")) {
                requestPostStateData(dataManager.readTempData("access_token"));
            }
        }
    }

    /**
     * 初始化通用导航栏
     */
    @Override
    protected void initializeNavigation(View frame_view) {
        super.initializeNavigation(frame_view);
        nav_title.setText("彩虹医生");
        // The left button becomes a 30dp by 30dp icon with its text cleared.
        nav_left.setBackgroundResource(R.drawable.homepage_btn_profile_normal);
        nav_left.setText("");
        Frame.measureViewSize(nav_left, DipUtil.dipToPixels(30),
                DipUtil.dipToPixels(30));
        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("刷新");

        nav_right.setOnClickListener(this);
        nav_left.setOnClickListener(this);
    }

    /**
     * 初始化组件
     */
    @Override
    protected void initializeView(View frame_view) {
        super.initializeView(frame_view);
        // 适配器
        adapter = new HomeQuestionAdapter<QuestionModel>(context, dataList);
        adapter.setIHomeQuestionCallback(this);
        data_listview.setAdapter(adapter);
        data_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        nav_refreshing = ViewHolder.init(frame_view,
                R.id.nav_refreshing);
        if (NetUtil.isNetworkAvailable(getActivity())) {
            // The first request uses currentPageIndex as the base holds it, and dataList is not
            // cleared first, so the response appends unless scrollState is REFRESH.
            requestPostQuestionListData(
                    dataManager.readTempData("access_token"),
                    dataManager.readTempData("id"), Constants.PAGE_SIZE,
                    currentPageIndex, 0);
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left: // 抽屉菜单
                // Passes 1 to the drawer callback for the profile button.
                callback.drawerShowOrHide(1);
                break;
            case R.id.nav_right: // refresh
                // Swapped for the spinner until the question-list response or error sees it
                // visible and restores the button.
                nav_refreshing.setVisibility(View.VISIBLE);
                nav_right.setVisibility(View.GONE);
                resetRefresh();
                break;
        }
    }

    public void setIDrawerShowOrHideCallback(IDrawerShowOrHideCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /** 提问列表 */
    private void requestPostQuestionListData(String accessToken,
                                             String doctorId, int pageSum, int index, int answer) {
        // All values go as strings; index is the page number and answer is always 0 from this
        // fragment's callers.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("doctorId", doctorId);
        params.put("pageSum", "" + pageSum);
        params.put("index", "" + index);
        params.put("answer", "" + answer);
        VolleyUtil.getIntance().httpPost(getActivity(),
                "https://www.service.example/api/context/doctorQuestionList.api", params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // A state of 0 sends the user to log in again; any other state counts as
                        // success.
                        if (response.getIntValue("state") == 0) {
                            dataManager.againLogin(
                                    response.getString("message"), getActivity());
                        } else {
                            // A refresh replaces the rows; otherwise the page is appended for
                            // load-more.
                            if (scrollState == STATE.REFRESH) {
                                dataList.clear();
                            }
                            dataList.addAll(JSONObject.parseArray(
                                    response.getJSONObject("result").getString(
                                            "objects"), QuestionModel.class));
                            if (dataList.size() == 0) {
                                dataManager.showToast("今天已有多个家长提出问题，问题被抢光，服务很给力。");
                            }
                            stopRefreshOrLoadmore();
                            adapter.notifyDataSetChanged();
                            // Page count rounded up: with PAGE_SIZE 10 and count 23, 2 full pages
                            // plus the remainder 3 give 3 pages.
                            int count = response.getJSONObject("result")
                                    .getIntValue("count") / Constants.PAGE_SIZE;
                            if (response.getJSONObject("result").getIntValue(
                                    "count") % Constants.PAGE_SIZE != 0) {
                                count++;
                            }
                            // Load-more stays on while the requested page is below the page count.
                            if (index < count) {
                                data_listview.setPullLoadEnable(true);
                            } else {
                                data_listview.setPullLoadEnable(false);
                            }
                            // 隐藏刷新条
                            if (nav_refreshing.getVisibility() == View.VISIBLE) {
                                nav_refreshing.setVisibility(View.GONE);
                                nav_right.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(String exception) {
                        // Failures still stop the loading state and restore the refresh button.
                        super.onError(exception);
                        dataManager.showToast(exception);
                        stopRefreshOrLoadmore();
                        // 隐藏刷新条
                        if (nav_refreshing.getVisibility() == View.VISIBLE) {
                            nav_refreshing.setVisibility(View.GONE);
                            nav_right.setVisibility(View.VISIBLE);
                        }
                    }
                }, false);
    }

    /**
     * 刷新加载更多
     */
    @Override
    protected void refreshOrLoadmore(int currentPageIndex, STATE scrollState) {
        super.refreshOrLoadmore(currentPageIndex, scrollState);
        // Without a network only the toast is shown, and neither request is made.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            requestPostQuestionListData(
                    dataManager.readTempData("access_token"),
                    dataManager.readTempData("id"), Constants.PAGE_SIZE,
                    currentPageIndex, 0);
            // Duty state is fetched again until the cached value is "1".
            if (!dataManager.readTempData("state").equals("1")) {
                requestPostStateData(dataManager.readTempData("access_token"));
            }
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    /** 获取值班状态 */
    private void requestPostStateData(String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(context, "https://www.service.example/api/context/doctorStates.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // Only a state of 1 is saved; the saved duty state is what onResume and
                        // refreshOrLoadmore compare to "1".
                        if (response.getIntValue("state") == 1) {
                            dataManager.saveTempData(
                                    "state",
                                    response.getJSONObject("result").getString(
                                            "state"));
                        }
                    }

                    @Override
                    public void onError(String exception) {
                        super.onError(exception);
                    }
                }, false);
    }

    /**
     * ADAPTER回调
     */
    @Override
    public void update() {
        // The adapter's update callback is treated as a refresh without showing the spinner.
        resetRefresh();
    }
}
