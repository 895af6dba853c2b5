/*
 * Searches articles by title as the user types and lists the matches. Each edit that leaves
 * non-blank text sends a list request with that text. The callback refills dataUpdateList, which
 * the ArticleAdapter draws, and shows or hides the no-data view. Blank text hides the list, the
 * no-data view and the clear button, and the clear button empties the box. Tapping a row opens
 * ArticleDetailActivity with that article's url, title, digest and id. A reply with state 0 goes
 * to the base class's againLogin handling instead of the list.
 */
package com.dalbelia.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseListActivity;
import com.dalbelia.adapter.ArticleAdapter;
import com.dalbelia.bean.ArticleModel;
import com.dalbelia.common.Constants;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleSearchActivity extends BaseListActivity<ArticleModel> implements View.OnClickListener {

    private static final String TAG = "ArticleSearchActivity";

    private EditText et_search;
    private Button btn_delete;
    private TextView tv_cancel;
    private LinearLayout llNoData;

    // listview数据
    private List<ArticleModel> dataUpdateList = new ArrayList<ArticleModel>();
    private ListView data_update_listview;
    private ArticleAdapter<ArticleModel> update_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_search_layout);
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        tv_cancel = ViewHolder.init(this, R.id.tv_cancel);
        et_search = ViewHolder.init(this, R.id.et_search);
        btn_delete = ViewHolder.init(this, R.id.btn_delete);
        llNoData = ViewHolder.init(this, R.id.llNoData);
        tv_cancel.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        data_update_listview = ViewHolder.init(this, R.id.data_update_listview);
        update_adapter = new ArticleAdapter<ArticleModel>(this, dataUpdateList);
        data_update_listview.setAdapter(update_adapter);
        // The activity's own onItemClick receives the taps and filters them by the list's id.
        data_update_listview.setOnItemClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means text made only of spaces counts as blank, so typing spaces hides
                // the list and sends no request.
                if (!StringUtil.isBlank(et_search.getText().toString().trim())) {
                    if (llNoData.getVisibility() == View.VISIBLE) {
                        llNoData.setVisibility(View.GONE);
                    }
                    data_update_listview.setVisibility(View.VISIBLE);
                    // One request per keystroke, with type "-1" and the currentPageIndex kept by
                    // BaseListActivity. Only a response for the text still in the box replaces
                    // the list, so a late answer to earlier text is dropped.
                    requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, "-1",et_search.getText().toString().trim());
                    btn_delete.setVisibility(View.VISIBLE);
                } else {
                    // Blank text hides the list but keeps dataUpdateList as it was; the next
                    // non-blank search replaces it when its reply arrives.
                    data_update_listview.setVisibility(View.GONE);
                    llNoData.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initializeData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                // Setting empty text fires afterTextChanged with blank text, which hides the list
                // and this button.
                et_search.setText("");
                if (llNoData.getVisibility() == View.VISIBLE) {
                    llNoData.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.data_update_listview:
                Bundle bundle = new Bundle();
                bundle.putString("url", dataUpdateList.get(position).getUrl());
                bundle.putString("title", dataUpdateList.get(position).getTitle());
                // The digest travels under the key dec, which ArticleDetailActivity reads and
                // passes on as the share description.
                bundle.putString("dec", dataUpdateList.get(position).getDigest());
                bundle.putString("id", dataUpdateList.get(position).getId());
                gotoActivity(ArticleDetailActivity.class, bundle);
                break;
        }
    }

    /**
     * 获取文章列表
     *
     * @param accessToken
     * @param pageSum
     * @param index
     * @param type
     * @param title
     */
    private void requestPostQuestionListData(String accessToken, int pageSum, int index, String type,String title) {
        // Every value is sent as a string, so the page size and index are turned into text; an
        // index of 1 becomes "1".
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("pageSum", pageSum + "");
        params.put("index", index + "");
        params.put("type", type);
        params.put("title",title);
        VolleyUtil.getIntance().httpPost(this, "https://www.medapp.example/api/context/articleList.api", params, new HttpListener() {

            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // State 0 is checked before the stale-text test, so a logged-out reply is acted on
                // even for text that is no longer in the box.
                if (response.getIntValue("state") == 0) {
                    dataManager.againLogin(response.getString("message"), ArticleSearchActivity.this);
                } else if (title.equals(et_search.getText().toString().trim())) {
                    if (dataUpdateList.size() > 0) {
                        dataUpdateList.clear();
                    }
                    // For any state other than 0 or 1 the list stays cleared and is only redrawn,
                    // so a failed search shows an empty list without the no-data view.
                    if (response.getIntValue("state") == 1) {
                        // The articles arrive as a JSON array string under result.objects and are
                        // parsed directly into ArticleModel objects.
                        dataUpdateList.addAll(JSON.parseArray(response.getJSONObject("result").getString("objects"), ArticleModel.class));
                        if (dataUpdateList.size() == 0) {
                            llNoData.setVisibility(View.VISIBLE);
                        } else {
                            llNoData.setVisibility(View.GONE);
                        }
                    }
                    update_adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // On failure the list is emptied only when the request's text still matches the
                // box, the same staleness test the success path uses.
                if (dataUpdateList.size() > 0 && title.equals(et_search.getText().toString().trim())) {
                    dataUpdateList.clear();
                    update_adapter.notifyDataSetChanged();
                }
            }
        }, false);
    }
}
