/*
 * Search screen for the questions a doctor has answered. While the search box is blank it shows a
 * hot-word grid and the local search history; typing swaps both for a result list that a network
 * query fills, and clearing the box swaps them back. Hot words are fetched once, when the views
 * are set up, and the history is reloaded from the local DAO on every resume, newest first.
 * Tapping a result saves the box's text to the history (capped at ten entries), reports the word
 * to the server and opens the question detail screen. Tapping a hot word or a history entry only
 * fills the box, and the text watcher then runs the search.
 */
package com.dalbelia.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.activity.home.QuestionDetailActivity;
import com.dalbelia.adapter.HotWordsAdapter;
import com.dalbelia.adapter.SearchHistoryAdapter;
import com.dalbelia.adapter.SearchRecordAdapter;
import com.dalbelia.bean.HotWordModel;
import com.dalbelia.bean.QuestionModel;
import com.dalbelia.dao.SearchHistoryBean;
import com.dalbelia.dao.SearchHistoryDao;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索记录页面
 */
public class SearchRecordActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "SearchRecordActivity";
    private ListView data_update_listview;
    /**
     * Backing list shared with update_adapter; callbacks clear and refill this same instance, so
     * the adapter sees changes once notifyDataSetChanged is called.
     */
    private List<QuestionModel> dataUpdateList = new ArrayList<QuestionModel>();
    private SearchRecordAdapter<QuestionModel> update_adapter;
    private EditText et_search;
    private TextView tv_cancel;
    private Button btn_delete;
    private GridView gvHotWord;
    private ListView data_history_listview;
    private LinearLayout ll_data_history, llNoData, llHotWord;
    /**
     * Filled in place by the hot-word response; a tap position in gvHotWord indexes straight into
     * this list.
     */
    private List<HotWordModel> hotWordModelList = new ArrayList<HotWordModel>();

    /**
     * Holds history in the reverse of queryAll order; tap positions in data_history_listview index
     * into it.
     */
    private List<SearchHistoryBean> dataHistoryList = new ArrayList<SearchHistoryBean>();
    private SearchHistoryAdapter<SearchHistoryBean> history_adapter;
    /**
     * Created in initializeView from onCreate, which runs before the onResume that first uses it
     * through queryHistoryData.
     */
    private SearchHistoryDao searchHistoryDao;
    private HotWordsAdapter<HotWordModel> hotAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initializeView looks up views in it.
        setContentView(R.layout.search_record_layout);
        this.initializeView();
        this.initializeData();
    }

    @Override
    protected void initializeView() {
        this.data_update_listview = ViewHolder.init(this,
                R.id.data_update_listview);
        this.update_adapter = new SearchRecordAdapter<QuestionModel>(this,
                this.dataUpdateList);
        this.data_update_listview.setAdapter(this.update_adapter);
        // The two list views and the grid share this activity as item listener; onItemClick tells
        // them apart by the parent's id.
        this.data_update_listview.setOnItemClickListener(this);
        /* 数据库初始化 */
        this.searchHistoryDao = new SearchHistoryDao(this);

        this.data_history_listview = ViewHolder.init(this,
                R.id.data_history_listview);
        this.ll_data_history = ViewHolder.init(this,
                R.id.ll_data_history);
        this.data_update_listview = ViewHolder.init(this,
                R.id.data_update_listview);
        this.et_search = ViewHolder.init(this, R.id.et_search);
        this.tv_cancel = ViewHolder.init(this, R.id.tv_cancel);
        this.btn_delete = ViewHolder.init(this, R.id.btn_delete);
        this.gvHotWord = ViewHolder.init(this, R.id.gvHotWord);
        this.llNoData = ViewHolder.init(this, R.id.llNoData);
        this.llHotWord = ViewHolder.init(this, R.id.llHotWord);
        this.tv_cancel.setOnClickListener(this);
        this.btn_delete.setOnClickListener(this);
        this.gvHotWord.setOnItemClickListener(this);
        // 历史数据
        this.history_adapter = new SearchHistoryAdapter<SearchHistoryBean>(
                this, this.dataHistoryList);
        this.data_history_listview.setAdapter(this.history_adapter);
        this.data_history_listview.setOnItemClickListener(this);
        // 请求热词
        if (NetUtil.isNetworkAvailable(this)) {
            // 初始化热词
            requestPostHotWordData(dataManager.readTempData("access_token"));
        } else {
            // Without a network here, hot words are never requested, and the grid stays empty for
            // the life of this screen.
            dataManager.showToast(R.string.NoSignalException);
        }
        /** 搜索框输入监听 */
        this.et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Blank or whitespace-only text restores the idle view of
                // hot words and history.
                if (StringUtil.isBlank(SearchRecordActivity.this.et_search
                        .getText().toString().trim())) {
                    llHotWord.setVisibility(View.VISIBLE);
                    ll_data_history.setVisibility(View.VISIBLE);
                    data_update_listview.setVisibility(View.GONE);
                    history_adapter.notifyDataSetChanged();
                    btn_delete.setVisibility(View.GONE);
                    if (llNoData.getVisibility() == View.VISIBLE) {
                        llNoData.setVisibility(View.GONE);
                    }
                } else {
                    if (llNoData.getVisibility() == View.VISIBLE) {
                        llNoData.setVisibility(View.GONE);
                    }
                    llHotWord.setVisibility(View.GONE);
                    ll_data_history.setVisibility(View.GONE);
                    data_update_listview.setVisibility(View.VISIBLE);
                    // Each non-blank edit fires a new request for page 1 with up to 50 rows.
                    // Responses can arrive out of order, so the callback checks its keyword
                    // against the box before using the data.
                    requestPostQuestionListData(
                            dataManager.readTempData("access_token"),
                            dataManager.readTempData("id"),
                            SearchRecordActivity.this.et_search.getText()
                                    .toString().trim(), 1, 50);
                    // The delete button is visible only while there is text to clear.
                    btn_delete.setVisibility(View.VISIBLE);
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
        case R.id.tv_cancel:
            finish();
            break;
        case R.id.btn_delete:
            // Setting empty text runs afterTextChanged with blank input, which brings back hot
            // words and history and hides this button.
            et_search.setText("");
            if (llNoData.getVisibility() == View.VISIBLE) {
                llNoData.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (parent.getId()) {
        case R.id.data_update_listview:
            // The box's trimmed text, not the tapped question, is what goes into history and is
            // sent as the confirmed word.
            this.insertHistoryData(et_search.getText().toString().trim());
            this.requestPostSearchConfirmData(
                    dataManager.readTempData("access_token"), et_search
                            .getText().toString().trim());
            // 跳转到问题详情
            Intent pushQuestionDetail = new Intent(context,
                    QuestionDetailActivity.class);
            pushQuestionDetail.putExtra("questionId",
                    dataUpdateList.get(position).getQuestionId());
            pushQuestionDetail.putExtra("isAnswer", true);
            pushQuestionDetail.putExtra("isSelection", true);
            startActivity(pushQuestionDetail);
            break;
        case R.id.gvHotWord: // 热词
            // setText runs afterTextChanged, which starts a search for the word. The caret is then
            // moved to the end so further typing appends to it.
            et_search.setText(hotWordModelList.get(position).getWord());
            Editable etexts = et_search.getText();
            if (etexts instanceof Spannable) {
                Spannable spanText = (Spannable) etexts;
                Selection.setSelection(spanText, etexts.length());
            }
            break;
        case R.id.data_history_listview:
            // Same flow as a hot word: filling the box runs the search, and history is not
            // reordered until a result is tapped.
            et_search.setText(dataHistoryList.get(position).getWord());
            Editable etext = et_search.getText();
            if (etext instanceof Spannable) {
                Spannable spanText = (Spannable) etext;
                Selection.setSelection(spanText, etext.length());
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes a word saved just before opening the detail screen show
        // up when the user comes back.
        this.queryHistoryData();
    }

    /**
     * 插入数据
     */
    private void insertHistoryData(String word) {
        SearchHistoryBean dataBean = new SearchHistoryBean();
        // The word doubles as the id, so searching the same word twice maps to one row.
        dataBean.setId(word);
        dataBean.setWord(word);

        try {
            // An existing word is deleted and saved again so it moves to the newest position.
            // Example: stored a,b,c and b is confirmed, so storage becomes a,c,b and the list
            // shows b,c,a.
            if (this.searchHistoryDao.isExist("id", dataBean.getId())) {
                this.searchHistoryDao.deleteById("id", dataBean.getId());
                this.searchHistoryDao.save(dataBean);
            } else {
                // With ten rows stored, the first row from queryAll, which queryHistoryData treats
                // as the oldest, is removed before a new word is saved, so the count stays at ten.
                if (this.searchHistoryDao.countOf() >= 10) {
                    this.searchHistoryDao.delete(this.searchHistoryDao
                            .queryAll().get(0));
                }
                this.searchHistoryDao.save(dataBean);
            }
            LogUtil.d("数据库长度：" + this.searchHistoryDao.countOf());
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e("db sql exception", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("db exception", e.toString());
        }
    }

    /**
     * 查找数据
     */
    private void queryHistoryData() {
        // Clearing before the refill keeps repeated resumes from duplicating entries.
        if (this.dataHistoryList.size() > 0) {
            this.dataHistoryList.clear();
        }
        List<SearchHistoryBean> tempList = this.searchHistoryDao.queryAll();
        if (tempList.size() > 0) {
            // Copies in reverse, so queryAll order a,b,c is shown as c,b,a, latest first.
            for (int i = (tempList.size() - 1); i >= 0; i--) {
                this.dataHistoryList.add(tempList.get(i));
            }
        }
        // Needed because the list was changed in place behind the adapter.
        this.history_adapter.notifyDataSetChanged();
    }

    /**
     * Function : 提交搜索确认
     * 
     * @param accessToken
     *            口令标示
     * @param word
     *            搜索关键字
     */
    private void requestPostSearchConfirmData(String accessToken, String word) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("word", word);
        // The response is only logged. Errors and other states are ignored, so a failed report
        // does not affect navigation.
        VolleyUtil.getIntance().httpPost(this.context,
                "https://www.clinic.example/api/context/searchConfirm.api",
                params, new HttpListener() {

                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // A state of 1 is treated as success.
                        if (response.getIntValue("state") == 1) {
                            LogUtil.d("成功提交一次搜索热词");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }
                }, false);
    }

    /**
     * 
     * Function : 请求热词数据
     * 
     */
    private void requestPostHotWordData(String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(this,
                "https://www.clinic.example/api/context/searchHotWord.api",
                params, new HttpListener() {

                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // Only a state of 1 replaces the list; result holds a JSON array string
                        // parsed into HotWordModel items.
                        if (response.getIntValue("state") == 1) {
                            if (hotWordModelList.size() > 0) {
                                hotWordModelList.clear();
                            }
                            hotWordModelList.addAll(JSON.parseArray(
                                    response.getString("result"),
                                    HotWordModel.class));
                            // 刷新热词
                            initHotWord();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }
                }, false);
    }

    private void initHotWord() {
        // Builds a new adapter on each successful response rather than notifying one; hotAdapter
        // stays null until the first such response.
        hotAdapter = new HotWordsAdapter<HotWordModel>(this, hotWordModelList);
        gvHotWord.setAdapter(hotAdapter);
    }

    /**
     * 按关键字搜索医生已回答的问题
     * 
     * @param accessToken
     *            口令
     * @param doctorId
     * @param keyword
     *            搜索关键字
     * @param index
     *            当前页
     * @param pageSum
     *            页面数量
     */
    private void requestPostQuestionListData(String accessToken, String doctorId,
            String keyword, int index, int pageSum) {
        // Every value goes in as a string, because the params map holds only strings.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("doctorId", doctorId);
        params.put("pageSum", pageSum + "");
        params.put("index", index + "");
        // Asks for answered questions only, matching the search described above.
        params.put("answer", "true");
        params.put("keyword", keyword);
        VolleyUtil.getIntance().httpPost(
                context,
                "https://www.clinic.example/api/context/doctorQuestionList.api",
                params, new HttpListener() {

                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // 输入框已换了词,丢弃旧词的结果
                        if (!keyword.equals(et_search.getText().toString().trim())) {
                            // A stale response for an earlier keyword leaves the list as it is for
                            // the current one.
                            return;
                        }
                        // The list is cleared before the state check, so a non-1 state leaves it
                        // empty while llNoData keeps its current visibility.
                        if (dataUpdateList.size() > 0) {
                            dataUpdateList.clear();
                        }
                        if (response.getIntValue("state") == 1) {
                            // The rows sit under result.objects as a JSON array string.
                            dataUpdateList.addAll(JSON.parseArray(response
                                    .getJSONObject("result").getString(
                                            "objects"), QuestionModel.class));
                            // An empty successful result shows the no-data panel; a non-empty one
                            // hides it.
                            if (dataUpdateList.size() == 0) {
                                llNoData.setVisibility(View.VISIBLE);
                            } else {
                                llNoData.setVisibility(View.GONE);
                            }
                        }
                        // Called on every state, so a cleared list is redrawn too.
                        update_adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        // Clears the results only while the keyword is still the box's text, so a
                        // late error from an older keyword cannot wipe newer results.
                        if (dataUpdateList.size() > 0 && keyword.equals(et_search.getText().toString().trim())) {
                            dataUpdateList.clear();
                            update_adapter.notifyDataSetChanged();
                        }
                    }
                }, false);
    }

}
