/*
 * Provides the search screen for typical questions. While the search box is blank it shows hot
 * words fetched from the server and a locally stored list of recent searches. Once text is entered
 * it hides those panels and posts a keyword query for up to 50 matching questions. Tapping a hot
 * word or history entry only fills the box, and the text watcher then runs the search. Tapping a
 * result saves the keyword to history, reports it to the server and opens the question detail
 * screen; history is reloaded from the DAO on every resume.
 */
package com.dalbelia.activity.typical;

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
import com.dalbelia.activity.base.BaseListActivity;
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

/***
 * 搜索典型问题
 * 
 */
public class SearchTypicalActivity extends BaseListActivity<QuestionModel> implements View.OnClickListener {

	private static final String TAG = SearchTypicalActivity.class.getSimpleName();

	private EditText et_search;

	private TextView tv_cancel;

	private Button btn_delete;

	private ListView data_history_listview;

	private LinearLayout ll_data_history;

	private ListView data_update_listview;

	private LinearLayout llNoData;

	private SearchRecordAdapter<QuestionModel> update_adapter;

	/**
	 * Backing list of update_adapter; the question-list callback clears and refills it in place so
	 * the adapter sees each change.
	 */
	private List<QuestionModel> dataUpdateList = new ArrayList<QuestionModel>();

	// 搜索热词
	private GridView gvHotWord;
	private LinearLayout llHotWord;
	/**
	 * Filled by requestPostHotWordData; gvHotWord click positions index straight into this list.
	 */
	private List<HotWordModel> hotWordModelList = new ArrayList<HotWordModel>();
	private HotWordsAdapter<HotWordModel> hotAdapter;

	/**
	 * Backing list of history_adapter, holding history newest first; only queryHistoryData
	 * rebuilds it.
	 */
	private List<SearchHistoryBean> dataHistoryList = new ArrayList<SearchHistoryBean>();

	private SearchHistoryAdapter<SearchHistoryBean> history_adapter;

	private SearchHistoryDao searchHistoryDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_typicle_layout);
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeView() {
		// 问题列表
		data_update_listview = ViewHolder.init(this, R.id.data_update_listview);
		update_adapter = new SearchRecordAdapter<QuestionModel>(this, dataUpdateList);
		data_update_listview.setAdapter(update_adapter);
		data_update_listview.setOnItemClickListener(this);
		// 搜索记录
		searchHistoryDao = new SearchHistoryDao(this);
		data_history_listview = ViewHolder.init(this, R.id.data_history_listview);
		ll_data_history = ViewHolder.init(this, R.id.ll_data_history);
		data_update_listview = ViewHolder.init(this, R.id.data_update_listview);
		et_search = ViewHolder.init(this, R.id.et_search);
		tv_cancel = ViewHolder.init(this, R.id.tv_cancel);
		btn_delete = ViewHolder.init(this, R.id.btn_delete);
		gvHotWord = ViewHolder.init(this, R.id.gvHotWord);
		llNoData = ViewHolder.init(this, R.id.llNoData);
		llHotWord = ViewHolder.init(this, R.id.llHotWord);
		tv_cancel.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		gvHotWord.setOnItemClickListener(this);
		history_adapter = new SearchHistoryAdapter<SearchHistoryBean>(this, dataHistoryList);
		data_history_listview.setAdapter(history_adapter);
		data_history_listview.setOnItemClickListener(this);
		// 首先加载热词
		if (NetUtil.isNetworkAvailable(this)) {
			requestPostHotWordData(dataManager.readTempData("access_token"));
		} else {
			dataManager.showToast(R.string.NoSignalException);
		}
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the setText calls made by hot-word and history
				// taps, so those taps start a search too; text that is blank after trimming
				// restores the hot-word and history panels instead.
				if (!StringUtil.isBlank(et_search.getText().toString().trim())) {
					if (llNoData.getVisibility() == View.VISIBLE) {
						llNoData.setVisibility(View.GONE);
					}
					llHotWord.setVisibility(View.GONE);
					ll_data_history.setVisibility(View.GONE);
					data_update_listview.setVisibility(View.VISIBLE);
					// Each keystroke sends a new request for page 1 with 50 rows, so responses can
					// arrive out of order; the callback drops any whose keyword no longer matches
					// the box.
					requestPostQuestionListData(dataManager.readTempData("access_token"),
							dataManager.readTempData("id"), et_search.getText().toString().trim(), 1,
							50);
					btn_delete.setVisibility(View.VISIBLE);
				} else {
					llHotWord.setVisibility(View.VISIBLE);
					ll_data_history.setVisibility(View.VISIBLE);
					data_update_listview.setVisibility(View.GONE);
					// Redraws the history list as it becomes visible again; its contents change
					// only when onResume reloads them.
					history_adapter.notifyDataSetChanged();
					btn_delete.setVisibility(View.GONE); // Gone
					if (llNoData.getVisibility() == View.VISIBLE) {
						llNoData.setVisibility(View.GONE);
					}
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
			// Clearing the text triggers the blank branch of afterTextChanged, which shows the
			// panels again and hides this button.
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
			// 查询数据记录,如果有了就删除之前的记录,再进行存储最近搜索的记录,搜索词作为主键
			insertHistoryData(et_search.getText().toString().trim());
			requestPostSearchConfirmData(dataManager.readTempData("access_token"),
					et_search.getText().toString().trim());
			Intent pushQuestionDetail = new Intent(context, TypicalDetailActivity.class);
			pushQuestionDetail.putExtra("questionId", dataUpdateList.get(position).getQuestionId());
			pushQuestionDetail.putExtra("isAnswer", true);
			pushQuestionDetail.putExtra("isSelection", true);
			startActivity(pushQuestionDetail);
			break;
		case R.id.gvHotWord:
			// setText fires afterTextChanged and starts the search; moving the selection to the
			// end puts the cursor after the inserted word.
			et_search.setText(hotWordModelList.get(position).getWord());
			CharSequence text = et_search.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		case R.id.data_history_listview:
			// Same as a hot-word tap: the stored word fills the box, which runs the search.
			et_search.setText(dataHistoryList.get(position).getWord());
			CharSequence text1 = et_search.getText();
			if (text1 instanceof Spannable) {
				Spannable spanText = (Spannable) text1;
				Selection.setSelection(spanText, text1.length());
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes a keyword saved just before opening the detail screen appear on
		// return.
		queryHistoryData();// 查询最近搜索内容
	}

	/**
	 * 存储历史数据
	 * 
	 * @param word
	 */
	private void insertHistoryData(String word) {
		SearchHistoryBean dataBean = new SearchHistoryBean();
		// The word is also the id, so each keyword is stored at most once and the id lookups below
		// find it.
		dataBean.setId(word);
		dataBean.setWord(word);
		try {
			// A repeated keyword is deleted and saved again, which moves it to the end of the
			// stored order; for stored [a, b, c], searching a gives [b, c, a], shown as a, c, b.
			if (searchHistoryDao.isExist("id", dataBean.getId())) {
				searchHistoryDao.deleteById("id", dataBean.getId());
				searchHistoryDao.save(dataBean);
			} else {
				// 如果超过10条数据，则默认删除第一个数据
				if (searchHistoryDao.countOf() >= 10) {
					searchHistoryDao.delete(searchHistoryDao.queryAll().get(0));
				}
				searchHistoryDao.save(dataBean);
			}
			LogUtil.d("数据库长度：" + searchHistoryDao.countOf());
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e("db sql exception", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("db exception", e.toString());
		}
	}

	/***
	 * 查询最近搜索记录
	 * 
	 */
	private void queryHistoryData() {
		// Clearing before refilling keeps repeated resumes from duplicating entries.
		if (dataHistoryList.size() > 0) {
			dataHistoryList.clear();
		}
		List<SearchHistoryBean> tempList = searchHistoryDao.queryAll();
		// 数据库取出来的数据默认是按初始输入顺序排列
		if (tempList.size() > 0) {
			// 逆序(即按照时间查询排列)
			for (int i = tempList.size() - 1; i >= 0; i--) {
				dataHistoryList.add(tempList.get(i));
			}
		}
		history_adapter.notifyDataSetChanged();
	}

	/**** 查询确认请求 ***/
	private void requestPostSearchConfirmData(String accessToken, String word) {
		// Reports the chosen keyword to the server; the response is only logged and nothing
		// depends on it.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("word", word);
		VolleyUtil.getIntance().httpPost(context, "https://www.clinic-api.example/api/context/searchConfirm.api", params,
				new HttpListener() {
					@Override
					public void onResponseJson(JSONObject response) {
						super.onResponseJson(response);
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
	 * 获取热词请求
	 * 
	 * @param accessToken
	 */
	private void requestPostHotWordData(String accessToken) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		VolleyUtil.getIntance().httpPost(this, "https://www.clinic-api.example/api/context/searchHotWord.api", params,
				new HttpListener() {
					@Override
					public void onResponseJson(JSONObject response) {
						super.onResponseJson(response);
						if (response.getIntValue("state") == 1) {
							if (hotWordModelList.size() > 0) {
								hotWordModelList.clear();
							}
							// The result field is parsed as an array of HotWordModel and replaces
							// the previous words.
							hotWordModelList.addAll(JSON.parseArray(response.getString("result"),
									HotWordModel.class));
							// A new adapter is built and attached after each successful response.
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
		hotAdapter = new HotWordsAdapter<HotWordModel>(this, hotWordModelList);
		gvHotWord.setAdapter(hotAdapter);
	}

	/**
	 * 搜索问题请求
	 * 
	 * @param accessToken
	 */
	private void requestPostQuestionListData(String accessToken, String doctorId, String keyword, int index, int pageSum) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("doctorId", doctorId);
		params.put("pageSum", pageSum + "");
		params.put("index", index + "");
		params.put("answer", "false");
		params.put("isTypical", "true");
		params.put("keyword", keyword);
		VolleyUtil.getIntance().httpPost(context, "https://www.clinic-api.example/api/context/doctorQuestionList.api", params,
				new HttpListener() {
					@Override
					public void onResponseJson(JSONObject response) {
						super.onResponseJson(response);
						// 输入框已换了词,丢弃旧词的结果
						if (!keyword.equals(et_search.getText().toString().trim())) {
							return;
						}
						// 先清除以前的数据
						if (dataUpdateList.size() > 0) {
							dataUpdateList.clear();
						}
						if (response.getIntValue("state") == 1) {
							dataUpdateList.addAll(JSON.parseArray(response.getJSONObject("result").getString(
									"objects"), QuestionModel.class));
							// The no-data panel appears only for a successful reply with zero
							// objects.
							if (dataUpdateList.size() == 0) {
								llNoData.setVisibility(View.VISIBLE);
							} else {
								llNoData.setVisibility(View.GONE);
							}
						}
						update_adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(String error) {
						super.onError(error);
						// On error the rows are cleared only if they still belong to the current
						// keyword.
						if (dataUpdateList.size() > 0 && keyword.equals(et_search.getText().toString().trim())) {
							dataUpdateList.clear();
							update_adapter.notifyDataSetChanged();
						}
					}
				}, false);
	}
}
