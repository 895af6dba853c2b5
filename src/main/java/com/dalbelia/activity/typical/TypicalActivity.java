/*
 * Shows a paged list of typical questions for the logged-in doctor. It reloads from page 1 on
 * every resume and adds pages through the pull list's load-more. The inherited currentPageIndex
 * and scrollState are set through super.refreshOrLoadmore before each request, and the response
 * callback reads scrollState to decide whether to replace or append rows. The nav bar's right
 * button opens the search screen.
 */
package com.dalbelia.activity.typical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseListActivity;
import com.dalbelia.adapter.TypicalAdapter;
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
 * 典型问题列表
 * 
 */
public class TypicalActivity extends BaseListActivity<QuestionModel>implements AdapterView.OnItemClickListener,View.OnClickListener {

	private static final String TAG = "QuestionAlreadyActivity";
	
	private TypicalAdapter<QuestionModel> adapter;
	
	private TextView tv_no_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_layout);
		initializeNavigation();
		initializeView();
		initializeData();
	}			
	
	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("典型");
		nav_left.setVisibility(View.GONE);
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setText("");
		nav_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_icon_search));
		// Sizes the right nav button to 25dp square so the search icon shows as its background.
		Frame.measureViewSize(nav_right, DipUtil.dipToPixels(25), DipUtil.dipToPixels(25));
		nav_right.setOnClickListener(this);
	}
	
	@Override
	protected void initializeView() {
		data_listview = ViewHolder.init(this, R.id.data_listview);
		tv_no_data = ViewHolder.init(this, R.id.tv_no_data);
		data_listview.setOnItemClickListener(this);
		data_listview.setXListViewListener(this);
		// Load-more stays off until a response shows that more pages exist.
		data_listview.setPullLoadEnable(false);
		adapter = new TypicalAdapter<QuestionModel>(this, dataList);
		data_listview.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Calls the super version so that only page index and state are reset; the override would
		// send a second request besides the one below.
		super.refreshOrLoadmore(1, STATE.REFRESH); // a resume reloads page 1 in place of the rows shown
		if(NetUtil.isNetworkAvailable(context)){
			// The arguments are in the order page size, page index, answer.
			requestPostQuestionListData(dataManager.readTempData("access_token"),dataManager.readTempData("id"), Constants.PAGE_SIZE, currentPageIndex, 1);
		}else{
			Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void initializeData() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent pushQuestionDetail = new Intent(context, TypicalDetailActivity.class);
		// The position is shifted by one to skip the list's leading header row before indexing
		// dataList.
		pushQuestionDetail.putExtra("questionId", dataList.get(position - 1).getQuestionId());
		pushQuestionDetail.putExtra("isAnswer", true);
		pushQuestionDetail.putExtra("isSelection", true);
		context.startActivity(pushQuestionDetail);
	}
	
	/***获取问题列表请求***/
	private void requestPostQuestionListData(String accessToken,String doctorId,int pageSum,int index,int answer){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("doctorId", doctorId);
		params.put("pageSum", pageSum+"");
		params.put("index", index+"");
		params.put("answer", "false");
		params.put("isTypical", "true");
		VolleyUtil.getIntance().httpPost(context, "https://www.clinic-api.example/api/context/doctorQuestionList.api", params, new HttpListener(){
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				// State 0 is handled as a login problem: the empty marker shows and the server
				// message goes to againLogin.
				if(response.getIntValue("state")==0){
					tv_no_data.setVisibility(View.VISIBLE);
					dataManager.againLogin(response.getString("message"), TypicalActivity.this);
				}else{
					tv_no_data.setVisibility(View.GONE);
					//下拉刷新时先清除以前的数据
					if(scrollState == STATE.REFRESH){
						dataList.clear();
					}
					dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), QuestionModel.class));
					stopRefreshOrLoadmore();
					adapter.notifyDataSetChanged();
					if(dataList.size() == 0){
						tv_no_data.setVisibility(View.VISIBLE);
					}else{
						tv_no_data.setVisibility(View.GONE);
					}
					// Page count is count / PAGE_SIZE rounded up: with count 23 and a page size of
					// 10 that is 2 remainder 3, so 3 pages, and load-more stays on while index <
					// 3; a count of 0 gives 0 pages and turns it off.
					int total = response.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;
					int mod = response.getJSONObject("result").getIntValue("count") % Constants.PAGE_SIZE;
					if(mod != 0){
						total = total + 1;
					}
					if(index < total){
						data_listview.setPullLoadEnable(true);
					}else{
						data_listview.setPullLoadEnable(false);
					}
				}
			}
			@Override
			public void onError(String error) {
				super.onError(error);
				// An error shows the empty marker but leaves any loaded rows in place.
				tv_no_data.setVisibility(View.VISIBLE);
			}
		},false);
	}

	@Override
	protected void refreshOrLoadmore(int currentPageIndex, STATE scrollState) {
		// The super call records the page index and state first, so the callback knows whether to
		// clear or append.
		super.refreshOrLoadmore(currentPageIndex, scrollState);
		if(NetUtil.isNetworkAvailable(context)){
			requestPostQuestionListData(dataManager.readTempData("access_token"),dataManager.readTempData("id"), Constants.PAGE_SIZE, currentPageIndex, 1);
		}else{
			Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// nav_right is the only view that registers this listener, so every click here opens the
		// search screen.
		gotoActivity(SearchTypicalActivity.class);
	}
}
