/*
 * Lists articles in pages with pull-to-refresh and load-more, filtered by one of four categories
 * chosen from an action sheet, and opens a detail screen when an article is tapped. The list, page
 * index and scroll state come from BaseListActivity. requestPostQuestionListData posts the token,
 * page size, page index and category type, then replaces or appends the results and works out from
 * the total count whether more pages can load. currentType carries the chosen category into the
 * later refresh and load-more calls made through refreshOrLoadmore. The search icon in the
 * navigation bar opens the article search screen.
 */
package com.dalbelia.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseListActivity;
import com.dalbelia.adapter.ArticleAdapter;
import com.dalbelia.bean.ArticleModel;
import com.dalbelia.common.Constants;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.DipUtil;
import com.dalbelia.utils.Frame;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.ActionSheetDialog.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文章
 */
public class ArticleActivity extends BaseListActivity<ArticleModel> implements View.OnClickListener {

    private ImageView ivSwitch;
    private LinearLayout llOffice;
    private ArticleAdapter<ArticleModel> adapter;
    /**
     * Set when the category changes, so that the next successful response scrolls the list back to
     * the top once and then clears it.
     */
    private boolean hasChange;
    /**
     * Category code sent as "type"; "-1" means all, and "1", "2" and "3" follow the order of the
     * remaining entries in items.
     */
    private String currentType;
    /**
     * Labels shown in the category sheet; their order matches the which values 1 to 4 handled in
     * onClick.
     */
    private List<String> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_article_list);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("全部");
        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("");
        // The right navigation button becomes a search icon sized to 30dp square, with its text
        // cleared so only the icon shows.
        nav_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_icon_search));
        Frame.measureViewSize(nav_right, DipUtil.dipToPixels(30.0F), DipUtil.dipToPixels(30.0F));
        nav_right.setOnClickListener(this);
        currentType = "-1";
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        adapter = new ArticleAdapter<ArticleModel>(context, dataList);
        data_listview.setAdapter(adapter);
        ivSwitch = ViewHolder.init(this, R.id.ivSwitch);
        llOffice = ViewHolder.init(this, R.id.llOffice);
        llOffice.setOnClickListener(this);
        items.add("全部");
        items.add("专家讲座笔记");
        items.add("精华育儿文章");
        items.add("每周典型病例");
        // The first page of all categories is requested as soon as the views exist, using the base
        // list's currentPageIndex.
        if (NetUtil.isNetworkAvailable(context)) {
            //加载数据
            requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, "-1");
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        //点击某条目跳转至文章详情
        Bundle bundle = new Bundle();
        // position is one ahead of the dataList index, so the first article at position 1 maps to
        // dataList.get(0). Its URL, title, digest and id are passed to the detail screen.
        bundle.putString("url", dataList.get(position - 1).getUrl());
        bundle.putString("title", dataList.get(position - 1).getTitle());
        bundle.putString("dec", dataList.get(position - 1).getDigest());
        bundle.putString("id", dataList.get(position - 1).getId());
        gotoActivity(ArticleDetailActivity.class, bundle);
    }

    @Override
    protected void initializeData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llOffice://切换文章类型
                new ActionSheetDialog(context).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItemList(items, ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Any category choice restarts from page 1 and marks
                                        // hasChange. The list is emptied and redrawn before the
                                        // request, so items of the old category are not shown
                                        // while the new page loads.
                                        currentPageIndex = 1;
                                        hasChange = true;
                                        // which is 1-based: entries 1 to 4 (all, lecture notes,
                                        // parenting articles, weekly cases) map to types -1, 1, 2
                                        // and 3.
                                        switch (which) {
                                            case 1: {
                                                currentType = "-1";
                                                dataList.clear();
                                                adapter.notifyDataSetChanged();
                                                nav_title.setText("全部");
                                                //加载数据
                                                requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, currentType);
                                                break;
                                            }
                                            case 2: {
                                                currentType = "1";
                                                dataList.clear();
                                                adapter.notifyDataSetChanged();
                                                nav_title.setText("专家讲座笔记");
                                                requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, currentType);
                                                break;
                                            }
                                            case 3: {
                                                currentType = "2";
                                                dataList.clear();
                                                adapter.notifyDataSetChanged();
                                                nav_title.setText("精华育儿文章");
                                                requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, currentType);
                                                break;
                                            }
                                            case 4: {
                                                currentType = "3";
                                                dataList.clear();
                                                adapter.notifyDataSetChanged();
                                                nav_title.setText("每周典型病例");
                                                requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, currentType);
                                                break;
                                            }
                                        }
                                    }
                                })
                        .show();
                break;
            case R.id.nav_right://搜索
                gotoActivity(ArticleSearchActivity.class);
                break;
        }
    }

    /**
     * 请求文章列表信息
     */
    private void requestPostQuestionListData(String accessToken, int pageSum, final int index, String type) {
        String url = "https://www.clinic-app.example/api/context/articleList.api";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("pageSum", pageSum + "");
        params.put("index", index + "");
        params.put("type", type);
        VolleyUtil.getIntance().httpPost(this, url, params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                int state = response.getIntValue("state");
                if (state == 0) {
                    dataManager.againLogin(response.getString("message"), ArticleActivity.this);
                } else {
                    // A refresh replaces the list and other states append to it; after a category
                    // switch the list was already cleared, so appending leaves only the new
                    // category.
                    if (scrollState == STATE.REFRESH) {
                        dataList.clear();
                    }
                    dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), ArticleModel.class));
                    // The base list's refresh or load-more indicator is stopped before the adapter
                    // is told about the new rows.
                    stopRefreshOrLoadmore();
                    adapter.notifyDataSetChanged();
                    if (hasChange) {
                        data_listview.setSelection(0);
                        hasChange = false;
                    }

                    // The page count is count divided by PAGE_SIZE, rounded up. With a page size
                    // of 10 and a count of 45, the 4 full pages plus the remainder give 5 pages.
                    int totals = response.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;
                    if (response.getJSONObject("result").getIntValue("count") % Constants.PAGE_SIZE != 0) {
                        totals++;
                    }
                    // Load-more stays enabled only while the page just loaded comes before the
                    // last page; a count of 0 gives 0 pages and disables it.
                    if (index < totals) {
                        data_listview.setPullLoadEnable(true);
                    } else {
                        data_listview.setPullLoadEnable(false);
                    }
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        }, false);
    }


    @Override
    protected void refreshOrLoadmore(final int currentPageIndex, STATE enum_state) {
        super.refreshOrLoadmore(currentPageIndex, enum_state);
        if (NetUtil.isNetworkAvailable(context)) {
            //加载数据
            requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, currentType);
        } else {
            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }
    }
}
