/*
 * Runs a doctor's home screen: a paged list of parents' questions fetched from the server, with a
 * three-page advert carousel inflated as the list's header. onCreate builds the navigation bar,
 * then the carousel, then the list, so the header view exists before the list adds it. onResume
 * resets to page 1 and reloads the questions each time the screen returns, while refreshOrLoadmore
 * requests whatever page the list base asks for and, unless the cached duty state is "1", also
 * refreshes that state. A self-reposting handler advances the carousel every 5 seconds until
 * onDestroy removes its messages.
 */
package com.dalbelia.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseListActivity;
import com.dalbelia.adapter.HomeQuestionAdapter;
import com.dalbelia.bean.AdvModel;
import com.dalbelia.bean.QuestionModel;
import com.dalbelia.callback.IDrawerShowOrHideCallback;
import com.dalbelia.common.Constants;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.DipUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows QuestionModel rows through the generic list base and acts as click listener for its own
 * buttons and as the adapter's callback, so the adapter's update() leads to resetRefresh().
 */
public class HomeActivity extends BaseListActivity<QuestionModel> implements
        View.OnClickListener, HomeQuestionAdapter.IHomeQuestionCallback {
    private final static String TAG = "HomeActivity";
    /**
     * Built over the inherited dataList itself, so the request callbacks change dataList in place
     * and then call notifyDataSetChanged instead of giving the adapter a new list.
     */
    private HomeQuestionAdapter<QuestionModel> adapter;
    private ViewPager mViewPager;
    /**
     * The three carousel pages in display order; mPagerAdapter takes its page count and each page
     * from this list.
     */
    private ArrayList<View> views;
    // 亮点底部标志
    private ImageView mPage0, mPage1, mPage2;
    // 当前页卡编号
    private int currIndex = 0;
    /**
     * Carousel layout inflated without a parent so that initializeView can add it as the list's
     * header, making it scroll away with the questions.
     */
    private View header;
    // 第一张图片
    private HttpImageView llAdvOne;
    // 第二张图片
    private HttpImageView llAdvTwo;
    // 第三张图片
    private HttpImageView llAdvThree;
    private Button btnTop;
    private RelativeLayout nav_refreshing;
    private IDrawerShowOrHideCallback callback;
    /**
     * Banner entries from the server; each page's click listener looks up its index in this list
     * when it is clicked, not when the listener is created.
     */
    private List<AdvModel> advModelList = new ArrayList<AdvModel>();
    // 广告索引
    private int advIndex = -1;
    // 5秒钟更换广告图片
    Handler advHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (advIndex >= 2) {
                advIndex = 0;
            } else {
                advIndex++;
            }
            mViewPager.setCurrentItem(advIndex);
            // Each message posts the next one, so the single send in initializeView keeps the loop
            // alive until onDestroy removes messages with what = 0.
            advHandler.sendEmptyMessageDelayed(0, 5 * 1000);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Order matters: initializeViewPager creates header and the carousel views before
        // initializeView adds header to the list.
        initializeNavigation();
        initializeViewPager();
        initializeView();
    }

    /**
     * 初始化通用导航栏
     */
    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("彩虹医生");
        // The left drawer button is hidden here, so only the right button and btnTop reach onClick
        // from this screen's own bar.
        nav_left.setVisibility(View.GONE);
        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("刷新");
        nav_right.setOnClickListener(this);
    }

    /**
     * 初始化组件
     */
    @Override
    protected void initializeView() {
        super.initializeView();
        // 适配器
        adapter = new HomeQuestionAdapter<QuestionModel>(context, dataList);
        adapter.setIHomeQuestionCallback(this);
        // The header is added before setAdapter because on older Android versions ListView does
        // not accept addHeaderView once an adapter is set.
        data_listview.addHeaderView(header);
        data_listview.setAdapter(adapter);
        data_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        nav_refreshing = ViewHolder.init(this,
                R.id.nav_refreshing);
        btnTop = ViewHolder.init(this, R.id.btnTop);
        btnTop.setOnClickListener(this);
        // The rotation starts even without a network connection; the pages then rotate their
        // placeholder images.
        advHandler.sendEmptyMessageDelayed(0, 5 * 1000);
        if (NetUtil.isNetworkAvailable(this)) {
            // Banners are requested once per creation, unlike the question list, which onResume
            // reloads every time.
            requestAdvListData(dataManager.readTempData("access_token"));
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetUtil.isNetworkAvailable(this)) {
            // 第一次读取数据页码都是1
            currentPageIndex = 1;
            // The list is emptied here rather than left to the response's REFRESH check, so coming
            // back to the screen shows page 1 on its own even if scrollState is not REFRESH.
            dataList.clear();
            adapter.notifyDataSetChanged();
            requestPostQuestionListData(
                    dataManager.readTempData("access_token"),
                    dataManager.readTempData("id"), Constants.PAGE_SIZE,
                    currentPageIndex, 0);
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }

    }

    @Override
    protected void onDestroy() {
        // Removing what = 0 messages breaks the self-reposting loop, so no further page changes
        // are posted after the screen is destroyed.
        super.onDestroy();
        // 停止更换广告，不再持有本页
        advHandler.removeMessages(0);
    }

    /**
     * 初始化滚动控件
     */
    private void initializeViewPager() {
        // A null parent is used because the view becomes a list header, not a child of an existing
        // layout.
        header = LayoutInflater.from(this).inflate(R.layout.home_adv, null);
        mViewPager = ViewHolder.init(header, R.id.book_viewpager);
        // 绑定回调
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // 底部小点的图片
        mPage0 = ViewHolder.init(header, R.id.page0);
        mPage1 = ViewHolder.init(header, R.id.page1);
        mPage2 = ViewHolder.init(header, R.id.page2);
        // 将要分页显示的View装入数组中
        LayoutInflater mLi = LayoutInflater.from(context);
        View view1 = mLi.inflate(R.layout.home_viewpager_one, null);
        View view2 = mLi.inflate(R.layout.home_viewpager_two, null);
        View view3 = mLi.inflate(R.layout.home_viewpager_three, null);
        llAdvOne = ViewHolder.init(view1, R.id.llAdvOne);
        llAdvTwo = ViewHolder.init(view2, R.id.llAdvTwo);
        llAdvThree = ViewHolder.init(view3, R.id.llAdvThree);
        // 设置广告栏宽度
        int width = dataManager.getDeviceWidth(this) - DipUtil.dipToPixels(16);
        // One LayoutParams object is shared by all three images, so they always have the same size
        // and margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                DipUtil.dipToPixels(180));
        lp.setMargins(DipUtil.dipToPixels(8), 0, DipUtil.dipToPixels(8), 0);
        llAdvOne.setLayoutParams(lp);
        llAdvTwo.setLayoutParams(lp);
        llAdvThree.setLayoutParams(lp);
        // The order of insertion is the page index; the dots mPage0 to mPage2, advIndex 0 to 2 and
        // banner indices 0 to 2 all assume view1, view2, view3 in this order.
        views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        // 设置Adapter
        mViewPager.setAdapter(mPagerAdapter);
    };

    /**
     * 初始化数据
     */
    @Override
    protected void initializeData() {
        super.initializeData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nav_left: // 抽屉菜单
            callback.drawerShowOrHide(1);
            break;
        case R.id.nav_right: // refresh
            // The button is swapped for the spinner; the question-list response and error handlers
            // swap them back when they see the spinner visible.
            nav_refreshing.setVisibility(View.VISIBLE);
            nav_right.setVisibility(View.GONE);
            resetRefresh();
            break;
        case R.id.btnTop:
            // Position 0 is the carousel header, so this scrolls to the very top of the screen.
            data_listview.smoothScrollToPosition(0);
            break;
        }
    }

    public void setIDrawerShowOrHideCallback(IDrawerShowOrHideCallback callback) {
        this.callback = callback;
    }

    /**
     * Row taps do nothing on this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    /** 提问列表 */
    private void requestPostQuestionListData(String accessToken,
            String doctorId, int pageSum, int index, int answer) {
        // All values go as strings; index is the 1-based page number, and both callers in this
        // class send answer as 0.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("doctorId", doctorId);
        params.put("pageSum", "" + pageSum);
        params.put("index", "" + index);
        params.put("answer", "" + answer);
        VolleyUtil.getIntance().httpPost(this,
                "https://www.service.example/api/context/doctorQuestionList.api", params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // A state of 0 means the server rejected the session, so the user is sent
                        // to log in again; any other state is handled as success.
                        if (response.getIntValue("state") == 0) {
                            dataManager.againLogin(
                                    response.getString("message"), HomeActivity.this);
                        } else {
                            // A refresh replaces the rows; any other state appends the page, which
                            // is how load-more builds up the list.
                            if (scrollState == STATE.REFRESH) {
                                dataList.clear();
                            }
                            dataList.addAll(JSONObject.parseArray(
                                    response.getJSONObject("result").getString(
                                            "objects"), QuestionModel.class));
                            // The toast only appears when the list is still empty after merging,
                            // not when a single later page comes back empty.
                            if (dataList.size() == 0) {
                                dataManager.showToast("今天已有多个家长提出问题，问题被抢光，服务很给力。");
                            }
                            stopRefreshOrLoadmore();
                            adapter.notifyDataSetChanged();
                            // Page count rounded up: with PAGE_SIZE 10 and count 23, 23 / 10 = 2
                            // and the remainder 3 makes it 3 pages; with count 20 it stays 2.
                            int count = response.getJSONObject("result")
                                    .getIntValue("count") / Constants.PAGE_SIZE;
                            if (response.getJSONObject("result").getIntValue(
                                    "count") % Constants.PAGE_SIZE != 0) {
                                count++;
                            }
                            // 有更多数据转菊花
                            if (index < count) {
                                // index is the page just requested, held by the inner class;
                                // load-more stays on only while it is below the page count, so
                                // after page 3 of 3 it is turned off.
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
                        // Errors also stop the list's loading state and restore the refresh
                        // button, so the screen is not left stuck waiting.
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

    /** 广告 */
    private void requestAdvListData(String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the access token is sent; the reply's result is parsed as a list of AdvModel.
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(this, "https://www.service.example/api/app_banner_config.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        if (response.getIntValue("state") == 0) {
                            dataManager.againLogin(
                                    response.getString("message"), HomeActivity.this);
                        } else {
                            // Entries are appended, not replaced, so if this ran again the first
                            // response's entries would stay at indices 0 to 2.
                            advModelList.addAll(JSONObject.parseArray(
                                    response.getString("result"),
                                    AdvModel.class));
                            // 不足三条时，缺的页卡保留占位图，点击无反应
                            if (advModelList.size() > 0) {
                                // Each page is filled only when the server sent an entry for that
                                // index; the image address is the fixed prefix plus the entry's
                                // image field.
                                llAdvOne.loadHttpImage("http://www.service.example/file/accessImg.api?accessName="
                                        + advModelList.get(0).getImage());

                                // Opens AdvDetailActivity with the banner's url under the key
                                // "url".
                                llAdvOne.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url",
                                                advModelList.get(0).getUrl());
                                        gotoActivity(AdvDetailActivity.class,
                                                bundle);
                                    }
                                });
                            }
                            if (advModelList.size() > 1) {
                                llAdvTwo.loadHttpImage("http://www.service.example/file/accessImg.api?accessName="
                                        + advModelList.get(1).getImage());

                                llAdvTwo.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url",
                                                advModelList.get(1).getUrl());
                                        gotoActivity(AdvDetailActivity.class,
                                                bundle);
                                    }
                                });
                            }
                            if (advModelList.size() > 2) {
                                llAdvThree.loadHttpImage("http://www.service.example/file/accessImg.api?accessName="
                                        + advModelList.get(2).getImage());

                                llAdvThree.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url",
                                                advModelList.get(2).getUrl());
                                        gotoActivity(AdvDetailActivity.class,
                                                bundle);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String exception) {
                        // Failures are ignored, leaving the placeholder images and no click
                        // listeners.
                        super.onError(exception);
                    }
                }, false);
    }

    /**
     * Removes every double quote and square bracket, so ["a.png"] becomes a.png.
     */
    private String advFormat(String text) {
        return text.replaceAll("\"", "").replaceAll("\\[", "")
                .replaceAll("\\]", "");
    }

    /**
     * 刷新加载更多
     */
    @Override
    protected void refreshOrLoadmore(int currentPageIndex, STATE scrollState) {
        super.refreshOrLoadmore(currentPageIndex, scrollState);
        // Called by the list base with the page to load and its scroll state; without a network
        // only the toast is shown.
        if (NetUtil.isNetworkAvailable(this)) {
            requestPostQuestionListData(
                    dataManager.readTempData("access_token"),
                    dataManager.readTempData("id"), Constants.PAGE_SIZE,
                    currentPageIndex, 0);
            // Once the cached duty state is "1", no more state requests are made from here.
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
                        // Only a state of 1 is saved; this endpoint treats 1 as success, unlike
                        // the list calls, which only test for 0.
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
        // The adapter calls this when its rows need reloading, so it is handled like a tap on the
        // refresh button, minus the spinner.
        resetRefresh();
    }

    /**
     * Serves the fixed pages from views: instantiateItem adds the prebuilt view and returns that
     * same view as the key, which is why isViewFromObject can compare by identity.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        // 获得当前界面数
        @Override
        public int getCount() {
            return views.size();
        }

        // 判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        // 销毁position位置的界面
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        // 初始化position位置的界面
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

    };

    /**
     * Keeps the dot under the current carousel page highlighted; only positions 0 to 2 exist, and
     * each case marks one dot as page_now and the other two as page.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * state滑动中的状态 有三种状态（0，1，2）
         * 1：手势滑动，开始滑动的时候
         * 2：界面切换中
         * 0：手势滑动结束
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * position当前页面，及你点击滑动的页面
         * positionOffset:当前页面滑动比例，如果页面向右翻动，这个值不断变大，最后在趋近1的情况后突变为0。如果页面向左翻，这个值不断变小，最后变为0。
         * positionOffsetPixels：当前页面滑动像素，变化情况和positionOffset一致
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * 滑动页的唯一标志
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    break;
                case 1:
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    break;
                case 2:
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    break;
            }

            // currIndex is only written here; the timer keeps its own advIndex.
            currIndex = position;
        }

    }
}
