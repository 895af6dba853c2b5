/*
 * Shows the user's account balance and withdrawal records, and opens the withdrawal screen. Each
 * time the screen resumes, it posts the access token with state 1 to the account-center endpoint.
 * The response refills the record list and replaces the cached account model.
 * setRequestAccountData then updates the empty-state label, the list adapter and the balance text,
 * and stores the balance under the temp key "account_money". The withdraw button needs that model,
 * so it does nothing until a response has arrived.
 */
package com.dalbelia.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.adapter.AccountMoneyAdapter;
import com.dalbelia.bean.AccountModel;
import com.dalbelia.bean.FortuneAccountLogModel;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账户中心
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AccountActivity";
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter built in initializeView keeps seeing the current records.
     */
    private List<FortuneAccountLogModel> datalist = new ArrayList<FortuneAccountLogModel>();
    private AccountMoneyAdapter<FortuneAccountLogModel> adapter;
    private ListView data_listview;//提现记录列表
    private TextView tv_no_data;//提现记录当为空的时候显示
    private Button btn_gain_money;//提现
    private TextView tv_account_limit;//账户余额
    /**
     * Stays null until the first account-center response that is not state 0; onClick checks it
     * before opening the withdrawal screen.
     */
    private AccountModel accountModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeView looks up its views, and initializeView must
        // run before initializeData writes to tv_account_limit.
        setContentView(R.layout.account_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("账户中心");
    }

    @Override
    protected void initializeView() {
        data_listview = ViewHolder.init(this, R.id.data_listview);
        tv_no_data = ViewHolder.init(this, R.id.tv_no_data);
        tv_no_data.setText("暂无提现记录");
        btn_gain_money = ViewHolder.init(this, R.id.btn_gain_money);
        btn_gain_money.setOnClickListener(this);
        adapter = new AccountMoneyAdapter<FortuneAccountLogModel>(this,datalist);
        data_listview.setAdapter(adapter);
        tv_account_limit = ViewHolder.init(this, R.id.tv_account_limit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means the records and balance are fetched again
        // whenever the screen returns to the front, including after coming back from the
        // withdrawal screen.
        if (NetUtil.isNetworkAvailable(context)) {
            String access_token = dataManager.readTempData("access_token");
            requestPostAccountListData(access_token, 1);
        } else {
            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initializeData() {
        // Placeholder balance shown until the first response replaces it.
        tv_account_limit.setText("￥0.0");
    }

    private void setRequestAccountData(){
        //提现记录显示
        if(datalist.size() == 0){
            tv_no_data.setVisibility(View.VISIBLE);
        }else {
            tv_no_data.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        //账户余额
        tv_account_limit.setText("￥" + accountModel.getAccountLimit());
        dataManager.saveTempData("account_money",accountModel.getAccountLimit());//账户余额缓存
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gain_money: {//提现
                if (accountModel == null) {// the balance has not loaded yet
                    break;
                }
                Bundle bundle = new Bundle();
                // The current balance string goes to the withdrawal screen under "accountLimit"
                // with request code 3031. onActivityResult only defers to the base class, so fresh
                // data on return comes from onResume.
                bundle.putString("accountLimit",accountModel.getAccountLimit());
                gotoActivityForResult(GainMoneyActivity.class, bundle, 3031);
                break;
            }
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取提现记录
     */
    private void requestPostAccountListData(String access_token,final int state) {
        String url = "https://www.clinic-app.example/money/context/fortuneAccountCenter.api";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", access_token);
        // onResume always passes 1 here; the listener below reads a separate state field from the
        // response body.
        params.put("state", state + "");
        VolleyUtil.getIntance().httpPost(context, url, params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);

                int state = response.getIntValue("state");
                // A response state of 0 is handed to dataManager.againLogin with the server
                // message, and any other value is treated as data and parsed.
                if(state == 0){
                    dataManager.againLogin(response.getString("message"), AccountActivity.this);
                }else{
                    datalist.clear();
                    // Both the record array and the account object are read from the "result"
                    // object, from its "fortuneAccountLogs" and "fortuneAccount" fields, and
                    // parsed by fastjson into their model classes.
                    datalist.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("fortuneAccountLogs"), FortuneAccountLogModel.class));
                    accountModel = JSON.parseObject(response.getJSONObject("result").getString("fortuneAccount"), AccountModel.class);
                    setRequestAccountData();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        }, true);
    }

}
