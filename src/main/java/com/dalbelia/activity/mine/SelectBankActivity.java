/*
 * Lets the user pick a withdrawal account from a list fetched from the server. Picking a row
 * writes the account number and a bank index into dataManager temp data, returns RESULT_OK and
 * closes the screen, so the caller reads the choice from that storage rather than from an intent.
 * The add button opens AddBankActivity with request code 3031, and an OK result from it re-fetches
 * the list.
 */
package com.dalbelia.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.adapter.BankSelectAdapter;
import com.dalbelia.bean.BankModel;
import com.dalbelia.common.BankCode;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectBankActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private final static String TAG = "SelectBankActivity";
	private Button btn_add_bank;
	/**
	 * Backs the adapter; it is emptied and refilled in place so the adapter keeps the same list
	 * instance.
	 */
	private List<BankModel> dataList = new ArrayList<BankModel>();
	private BankSelectAdapter<BankModel> adapter;
	private ListView data_listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_bank_layout);
		initializeNavigation();
		initializeView();
		initializeData();
	}
	
	@Override
	protected void initializeView() {
		nav_title.setText("提现账号");
		nav_left.setOnClickListener(this);
		btn_add_bank = ViewHolder.init(this, R.id.btn_add_bank);
		btn_add_bank.setOnClickListener(this);
		data_listview = ViewHolder.init(this, R.id.data_listview);
		data_listview.setOnItemClickListener(this);
		adapter = new BankSelectAdapter<BankModel>(this, dataList);
		data_listview.setAdapter(adapter);
	}

	@Override
	protected void initializeData() {
		if(NetUtil.isNetworkAvailable(context)){
			requestPostBankListData(dataManager.readTempData("access_token"));
		}else{
			Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			finish();
			break;
		case R.id.btn_add_bank:
			// Request code 3031 is matched in onActivityResult to reload the list.
			gotoActivityForResult(AddBankActivity.class, 3031);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position indexes dataList directly; this screen adds no header rows.
		dataManager.saveTempData("bank_account_no", dataList.get(position).getAccountNo());
		// The bank index is stored as a string, derived from the account's organization code
		// through BankCode.getBankIndex.
		dataManager.saveTempData("bank_index", "" + BankCode.getBankIndex(dataList.get(position).getOrganizationCode()));
		
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when AddBankActivity returns OK for request 3031; a cancelled add
		// keeps the current list.
		if(resultCode == Activity.RESULT_OK && requestCode == 3031){
			if(NetUtil.isNetworkAvailable(context)){
				requestPostBankListData(dataManager.readTempData("access_token"));
			}else{
				Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void requestPostBankListData(String accessToken){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		VolleyUtil.getIntance().httpPost(context, "https://www.healthapp.example/money/context/extractAccountList.api", params, new HttpListener() {
			
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				if(response.getIntValue("state") == 1){
					// Replaces the whole list on state 1. Any other state, or an error, leaves the
					// current rows in place.
					dataList.clear();
					dataList.addAll(JSONObject.parseArray(response.getString("result"), BankModel.class));
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError(String error) {
				super.onError(error);
			}
		}, true);
	}
}
