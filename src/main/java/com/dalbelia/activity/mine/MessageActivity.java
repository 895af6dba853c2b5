/*
 * Shows a paged list of notifications in two tabs, question replies (type 1) and system notices
 * (type 2), picked with a radio group. Changing the tab clears the shared dataList, resets the
 * page index to 1 and posts a new request. Pull-to-refresh and load-more go through
 * refreshOrLoadmore, which posts the same request for the page the base list supplies. A reply is
 * merged only if its type still matches the selected tab, so a late reply for the other tab is
 * dropped. Tapping a row opens the question detail only while the adapter is in question mode.
 */
package com.dalbelia.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseListActivity;
import com.dalbelia.activity.home.QuestionDetailActivity;
import com.dalbelia.adapter.NotifyInformationAdapter;
import com.dalbelia.adapter.NotifyInformationAdapter.NOTIFY_TYPE;
import com.dalbelia.bean.NotifyModel;
import com.dalbelia.common.Constants;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.HashMap;

public class MessageActivity extends BaseListActivity<NotifyModel> implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener{

	private NotifyInformationAdapter<NotifyModel> adapter;
	private TextView tv_no_data;
	private RadioGroup rg_select;
	private RadioButton rb_question, rb_systom;
	/**
	 * Sent as the "type" request parameter and compared against each reply's captured type, so it
	 * must be updated before a new request is posted for a tab.
	 */
	private int type = 1;	//1是问题回复通知,2是系统通知

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_information_layout);
		initializeNavigation();
		initializeView();
		initializeData();
	}
	
	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("消息中心");
	}
	
	@Override
	protected void initializeView() {
		super.initializeView();
		tv_no_data = ViewHolder.init(this, R.id.tv_no_data);
		tv_no_data.setText("暂无消息记录");
		adapter = new NotifyInformationAdapter<NotifyModel>(this, dataList);
		data_listview.setAdapter(adapter);
		rg_select = ViewHolder.init(this, R.id.rg_select);
		rb_question = ViewHolder.init(this, R.id.rb_question);
		rb_systom = ViewHolder.init(this, R.id.rb_systom);
		rg_select.setOnCheckedChangeListener(this);
		// Highlights the question tab as the default, matching type starting at 1.
		rb_question.setSelected(true);
		rb_question.setTextColor(Color.RED);
		
		// The first page is requested here, before initializeData may switch tabs. If a tab is
		// then checked, onCheckedChanged posts its own request, and any reply for the other type
		// is discarded by the type check in the callback.
		if(NetUtil.isNetworkAvailable(context)){
			requestPostQuestionListData(dataManager.readTempData("access_token"),
					Constants.PAGE_SIZE, currentPageIndex, type);
		}else{
			Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void initializeData() {
		
		// A push_type_id of "1" selects the question tab and any other non-blank value selects the
		// system tab. Checking a button fires onCheckedChanged, which reloads the list. A blank or
		// missing extra keeps the default tab.
		if(!StringUtil.isBlank(getIntent().getStringExtra("push_type_id"))){
			if(getIntent().getStringExtra("push_type_id").equals("1")){
				rb_question.setChecked(true);
			}else{
				rb_systom.setChecked(true);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows open a detail screen only in question mode. The index is shifted by one, so list
		// position 1 reads dataList.get(0).
		if(adapter.getType() == NOTIFY_TYPE.QUESTION){
			Intent pushQuestionDetail = new Intent(context, QuestionDetailActivity.class);
			pushQuestionDetail.putExtra("questionId", dataList.get(position - 1).getQuestionId());
			pushQuestionDetail.putExtra("isAnswer", true);
			startActivity(pushQuestionDetail);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group's checked id rather than checkedId. The two branches run the same reset
		// and differ only in type and text colours.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.rb_question:
			rb_question.setTextColor(Color.RED);
			rb_systom.setTextColor(Color.BLACK);
			// Empties the list before the request so rows from the previous tab are not shown
			// while the new page loads.
			dataList.clear();
			adapter.notifyDataSetChanged();
			// Page 1 is requested because the list was just emptied; later pages come through
			// refreshOrLoadmore.
			currentPageIndex = 1;
			type = 1;
			if(NetUtil.isNetworkAvailable(context)){
				requestPostQuestionListData(dataManager.readTempData("access_token"),
						Constants.PAGE_SIZE, currentPageIndex, type);
			}else{
				Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
			}
			// Scrolls back to the top so the new tab starts at its first row.
			data_listview.setSelection(0);
			break;
		case R.id.rb_systom:
			rb_question.setTextColor(Color.BLACK);
			rb_systom.setTextColor(Color.RED);
			type = 2;
			dataList.clear();
			adapter.notifyDataSetChanged();
			currentPageIndex = 1;
			if(NetUtil.isNetworkAvailable(context)){
				requestPostQuestionListData(dataManager.readTempData("access_token"),
						Constants.PAGE_SIZE, currentPageIndex, type);
			}else{
				Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
			}
			data_listview.setSelection(0);
			break;

		default:
			break;
		}
	}
	
	/**
	 * index and type are final so the callback compares and pages against the values of this
	 * request, not the activity's current ones.
	 */
	private void requestPostQuestionListData(String accessToken, int pageSum, final int index, final int type){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("pageSum", ""+pageSum);
		params.put("index", ""+index);
		params.put("type", ""+type);
		VolleyUtil.getIntance().httpPost(context, "https://www.healthapp.example/api/context/notificationList.api", params, new HttpListener() {
			
			@Override
			public void onResponseJson(JSONObject response) {
				
				super.onResponseJson(response);
				// A state of 0 hands the server message to dataManager.againLogin and leaves the
				// list as it is.
				if(response.getIntValue("state") == 0){
					dataManager.againLogin(response.getString("message"), MessageActivity.this);
				}else if(type == MessageActivity.this.type){
					// A refresh replaces the list; load-more appends the new page to it.
					if(scrollState == STATE.REFRESH){
						dataList.clear();
					}
					dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), NotifyModel.class));
					if(dataList.size() == 0){
						tv_no_data.setVisibility(View.VISIBLE);
					}else{
						tv_no_data.setVisibility(View.GONE);
					}
					stopRefreshOrLoadmore();
					
					// The adapter mode follows the reply's type; onItemClick relies on it to
					// decide whether rows are clickable.
					if(type == 1){
						adapter.updateNotifyType(NOTIFY_TYPE.QUESTION);
					}else{
						adapter.updateNotifyType(NOTIFY_TYPE.SYSTEM);
					}
					
					// Ceiling division of the total count by the page size. With a page size of 10
					// and a count of 25: 25 / 10 = 2, the remainder 5 is not 0, so pageSum is 3.
					int pageSum = response.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;
					if (response.getJSONObject("result").getIntValue("count") % Constants.PAGE_SIZE != 0) {
						pageSum++;
					}

					// Load-more stays on only while the page just loaded is before the last one.
					// With pageSum 3, index 2 enables it and index 3 disables it; a count of 0
					// gives pageSum 0, which disables it.
					if (index < pageSum) {
						data_listview.setPullLoadEnable(true);
					} else {
						data_listview.setPullLoadEnable(false);
					}
				}
			}
			
			@Override
			public void onError(String error) {
				super.onError(error);
				// Stops the refresh or load-more indicator so the list does not stay in its
				// loading state; the list contents are untouched.
				stopRefreshOrLoadmore();
			}
		}, false);
	}

	
	@Override
	protected void refreshOrLoadmore(int currentPageIndex, STATE scrollState) {
		// Requests the page the base list passes in, for whichever tab is currently selected.
		super.refreshOrLoadmore(currentPageIndex, scrollState);
		if(NetUtil.isNetworkAvailable(context)){
			requestPostQuestionListData(dataManager.readTempData("access_token"),
					Constants.PAGE_SIZE, currentPageIndex, type);
		}else{
			Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}
}
