/*
 * Lists, page by page, the questions the logged-in user has answered, and shows a reward panel
 * with limit, pennant and flower counts. onResume resets to page 1 in refresh mode and fires both
 * the award request and the list request. Pull gestures arrive through refreshOrLoadmore, which
 * lets the base class record the page and state before requesting that page. The list callback
 * clears dataList only when scrollState is REFRESH, then appends the parsed page. It enables
 * load-more while the requested index is below the page count. Tapping a row opens
 * QuestionDetailActivity, and the title bar's right button opens SearchRecordActivity.
 */
package com.dalbelia.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseListActivity;
import com.dalbelia.activity.home.QuestionDetailActivity;
import com.dalbelia.adapter.RecordAdapter;
import com.dalbelia.bean.DoctorAwardModel;
import com.dalbelia.bean.QuestionModel;
import com.dalbelia.common.Constants;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.DipUtil;
import com.dalbelia.utils.Frame;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.xlistview.RefreshListView;

import java.util.HashMap;

/**
 * 我的帮助回答页面
 */
public class RecordActivity extends BaseListActivity<QuestionModel> implements AdapterView.OnItemClickListener, View
        .OnClickListener {

    private static final String TAG = "QuestionAlreadyActivity";

    private RecordAdapter<QuestionModel> adapter;

    /**
     * 没数据显示提示
     */
    private TextView tv_no_data;

    /**
     * 状态
     */
    private TextView tv_sub_remark_limit;

    /**
     * 战旗
     */
    private TextView tvFlagCount;

    /**
     * 鲜花
     */
    private TextView tvFlowerCount;

    /**
     * 数据
     */
    private DoctorAwardModel doctorAwardModel;

    /**
     * 奖励
     */
    private LinearLayout llReward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_layout);

        initializeNavigation();
        initializeView();
        initializeData();

    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();

        nav_title.setText("记录");

        nav_left.setVisibility(View.GONE);

        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("");
        nav_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_icon_search));
        // Fixes the search icon to 25dp square, converted to pixels for the current screen
        // density.
        Frame.measureViewSize(nav_right, DipUtil.dipToPixels(25), DipUtil.dipToPixels(25));
        nav_right.setOnClickListener(this);
    }

    @Override
    protected void initializeView() {

        data_listview = ViewHolder.init(this, R.id.data_listview);
        tv_no_data = ViewHolder.init(this, R.id.tv_no_data);
        tv_sub_remark_limit = ViewHolder.init(this, R.id.tv_sub_remark_limit);
        tvFlagCount = ViewHolder.init(this, R.id.tvFlagCount);
        tvFlowerCount = ViewHolder.init(this, R.id.tvFlowerCount);
        llReward = ViewHolder.init(this, R.id.llReward);

        data_listview.setOnItemClickListener(this);
        data_listview.setXListViewListener(this);
        // Load-more stays off until a list response shows that more pages exist.
        data_listview.setPullLoadEnable(false);

        // Bound to the same dataList that the response callback clears and appends to before
        // calling notifyDataSetChanged.
        adapter = new RecordAdapter<QuestionModel>(this, dataList);

        data_listview.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The base method is called directly, not this class's override, because the override
        // would also send a list request and duplicate the one below.
        super.refreshOrLoadmore(1, STATE.REFRESH); // a resume reloads page 1 in place of the rows shown

        // When offline, only a toast appears, and the rows already shown stay in place.
        if (NetUtil.isNetworkAvailable(context)) {
            requestDoctorAwardsData(dataManager.readTempData("access_token"));

            requestPostQuestionListData(dataManager.readTempData("access_token"), dataManager.readTempData("id"),
                    Constants.PAGE_SIZE, currentPageIndex, 1);
        } else {
            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent pushQuestionDetail = new Intent(context, QuestionDetailActivity.class);
        // List positions run one ahead of dataList, so list position 1 maps to the first question.
        pushQuestionDetail.putExtra("questionId", dataList.get(position - 1).getQuestionId());
        pushQuestionDetail.putExtra("isAnswer", true);
        pushQuestionDetail.putExtra("isSelection", true);
        context.startActivity(pushQuestionDetail);
    }

    /**
     * @Description:根据标识符等传参
     */
    private void requestPostQuestionListData(String accessToken, String doctorId, int pageSum, final int index, int
            answer) {

        // Every field is sent as a string, and both callers pass answer as 1.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("doctorId", doctorId);
        params.put("pageSum", pageSum + "");
        params.put("index", index + "");
        params.put("answer", answer + "");

        VolleyUtil.getIntance().httpPost(context, "https://www.health-app.example/api/context/doctorQuestionList.api",
                params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject responseObj) {
                super.onResponseJson(responseObj);
                // A state of 0 is treated as a session problem: the server message goes to
                // againLogin. Every other state value takes the success branch.
                if (responseObj.getIntValue("state") == 0) {
                    tv_no_data.setVisibility(View.VISIBLE);
                    dataManager.againLogin(responseObj.getString("message"), RecordActivity.this);
                } else {

                    tv_no_data.setVisibility(View.GONE);

                    // Refresh replaces the rows with the new page, while load-more keeps them and
                    // appends.
                    if (scrollState == STATE.REFRESH) {
                        dataList.clear();
                    }

                    dataList.addAll(JSONObject.parseArray(responseObj.getJSONObject("result").getString("objects"),
                            QuestionModel.class));

                    // The pull indicator is stopped only in this branch. A state of 0 and onError
                    // leave it to other code.
                    stopRefreshOrLoadmore();

                    adapter.notifyDataSetChanged();

                    if (dataList.size() == 0) {
                        tv_no_data.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.GONE);
                    }

                    // 翻页控制
                    int totalPage = responseObj.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;

                    // Rounds the page count up. For example, with a page size of 10 and a count of
                    // 25: 25 / 10 gives 2, and the remainder of 5 raises it to 3 pages.
                    if (responseObj.getJSONObject("result").getIntValue("count") % Constants.PAGE_SIZE != 0) {
                        totalPage++;
                    }

                    // index is the page just requested. With 3 pages, index 2 keeps load-more on
                    // and index 3 turns it off. A count of 0 gives 0 pages and also turns it off.
                    if (index < totalPage) {
                        data_listview.setPullLoadEnable(true);
                    } else {
                        data_listview.setPullLoadEnable(false);
                    }
                }
            }

            @Override
            public void onError(String exception) {
                super.onError(exception);
                // A transport error only reveals the no-data hint; the rows already in dataList
                // remain.
                tv_no_data.setVisibility(View.VISIBLE);
            }
        }, false);

    }

    @Override
    protected void refreshOrLoadmore(int currentPageIndex, STATE state) {
        // The base call runs first so that the page and state are recorded before the response
        // callback reads scrollState.
        super.refreshOrLoadmore(currentPageIndex, state);

        if (NetUtil.isNetworkAvailable(context)) {

            requestPostQuestionListData(dataManager.readTempData("access_token"), dataManager.readTempData("id"),
                    Constants.PAGE_SIZE, currentPageIndex, 1);

        } else {
            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * @Description:根据标识符等传参
     */
    private void requestDoctorAwardsData(String accessToken) {

        // The award request carries only the token and is independent of paging.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);

        VolleyUtil.getIntance().httpPost(context, "https://www.health-app.example/api/context/doctorAwardInfo.api",
                params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject responseObj) {
                super.onResponseJson(responseObj);
                // Any state other than 1 leaves the reward panel and its texts as they were.
                if (responseObj.getIntValue("state") == 1) {
                    doctorAwardModel = JSON.parseObject(responseObj.getString("result"), DoctorAwardModel.class);

                    llReward.setVisibility(View.VISIBLE);

                    tv_sub_remark_limit.setText(doctorAwardModel.getAccountLimit());

                    tvFlagCount.setText(doctorAwardModel.getPennants());
                    tvFlowerCount.setText(doctorAwardModel.getFlowers());

                }
            }

            @Override
            public void onError(String exception) {
                super.onError(exception);
            }
        }, false);

    }

    @Override
    public void onClick(View v) {
        // nav_right is the view registered with this listener, so the view id is not checked here.
        gotoActivity(SearchRecordActivity.class);
    }

}
