/*
 * Lets the user withdraw part of an available balance to a stored bank account. initializeData
 * takes the balance from the accountLimit extra. When a bank account number is stored, it shows
 * the bank name, type, image and last digits, using the stored bank_index as a position in the
 * BankCode lists. Tapping the bank row opens SelectBankActivity with request code 3031, and an OK
 * result reruns initializeData to show the new choice. The confirm button checks the amount
 * against the balance and the stored account before posting the withdrawal. A reply with state 1
 * returns RESULT_OK to the caller.
 */
package com.dalbelia.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.common.BankCode;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.HashMap;

/**
 * @描述 提现
 */
public class GainMoneyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GainMoneyActivity";

    private TextView tv_no_cache_bank;
    private LinearLayout ll_select_bank;
    private ImageView iv_bank_image;
    private TextView tv_bank_name;
    private TextView tv_bank_information;
    private Button btn_ok;
    private EditText et_account_limit;
    private TextView tv_account_limit;

    /**
     * Holds the balance parsed from the intent; the confirm check compares each entered amount
     * against it.
     */
    private Double accountLimit = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gain_money_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        nav_title.setText("账户提现");
        // The back arrow is routed to onClick, whose nav_left case finishes the screen.
        nav_left.setOnClickListener(this);
        btn_ok = ViewHolder.init(this, R.id.btn_ok);
        et_account_limit = ViewHolder.init(this, R.id.et_account_limit);
        tv_account_limit = ViewHolder.init(this, R.id.tv_account_limit);
        tv_no_cache_bank = ViewHolder.init(this, R.id.tv_no_cache_bank);
        ll_select_bank = ViewHolder.init(this, R.id.ll_select_bank);
        iv_bank_image = ViewHolder.init(this, R.id.iv_bank_image);
        tv_bank_name = ViewHolder.init(this, R.id.tv_bank_name);
        tv_bank_information = ViewHolder.init(this, R.id.tv_bank_information);
        btn_ok.setOnClickListener(this);
        ll_select_bank.setOnClickListener(this);
    }

    @Override
    protected void initializeData() {
        // The extra must be a numeric string; "120.5" gives 120.5, and the label reads
        // 可提现余额：120.5元.
        accountLimit = Double.parseDouble(getIntent().getExtras().getString("accountLimit"));
        tv_account_limit.setText("可提现余额：" + accountLimit + "元");
        // The stored account number decides which view shows: with one, the bank details are
        // filled in and the no-account hint is hidden; without one, only the hint is made visible.
        if (!StringUtil.isBlank(dataManager.readTempData("bank_account_no"))) {
            tv_no_cache_bank.setVisibility(View.GONE);
            tv_bank_name.setText(BankCode.Banks.get(Integer.parseInt(dataManager.readTempData("bank_index"))));
            // Shows the last three characters of the stored number, so "12345678" gives 尾号678,
            // followed by the account type at the same bank index.
            tv_bank_information.setText("尾号" + dataManager.readTempData("bank_account_no").substring(dataManager.readTempData("bank_account_no").length() - 3, dataManager.readTempData("bank_account_no").length()) + " " + BankCode.Types.get(Integer.parseInt(dataManager.readTempData("bank_index"))));
            iv_bank_image.setBackgroundResource(BankCode.Images.get(Integer.parseInt(dataManager.readTempData("bank_index"))));
        } else {
            tv_no_cache_bank.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left:
                finish();
                break;
            case R.id.btn_ok:
                // Blank text and a lone "." are rejected here because Double.parseDouble throws on
                // both in the checks below.
                if (StringUtil.isBlank(et_account_limit.getText().toString().trim()) || et_account_limit.getText().toString().trim().equals(".")) {
                    dataManager.showToast("请输入提现金额");
                } else {
                    // Zero and negative amounts share one message; the next test lets an amount
                    // equal to the balance through, so 50 passes against 50.0.
                    if (Double.parseDouble(et_account_limit.getText().toString().trim()) == 0 || Double.parseDouble(et_account_limit.getText().toString().trim()) < 0) {
                        dataManager.showToast("提现金额不能小于0");
                    } else if (Double.parseDouble(et_account_limit.getText().toString().trim()) > accountLimit) {
                        dataManager.showToast("提现金额大于当前余额");
                    } else if (StringUtil.isBlank(dataManager.readTempData("bank_account_no"))) {
                        dataManager.showToast("请选择提现账号");
                    } else {
                        if (NetUtil.isNetworkAvailable(context)) {
                            // The amount is sent as the trimmed text the user typed, not the
                            // parsed number, and bank_index is mapped to its institution code
                            // through BankCode.Codes.
                            requestPostAddBankData(dataManager.readTempData("access_token"), dataManager.readTempData("bank_account_no"), BankCode.Codes.get(Integer.parseInt(dataManager.readTempData("bank_index"))), et_account_limit.getText().toString().trim());
                        } else {
                            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.ll_select_bank:
                // 3031 ties this request to onActivityResult below; any other request code or a
                // result that is not OK leaves the screen unchanged.
                gotoActivityForResult(SelectBankActivity.class, 3031);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 3031) {
            resultUpdate();
        }
    }

    /**
     * 回调更新
     */
    private void resultUpdate() {
        // Rereads the extra and the stored bank fields, so the balance label is rebuilt along with
        // the bank details.
        initializeData();
    }

    /**
     * 请求账户提现
     *
     * @param accessToken
     * @param accountNo   --银行账号
     * @param code        --机构代码
     * @param limit       --提现金额
     */
    private void requestPostAddBankData(String accessToken, String accountNo, String code, String limit) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("accountNo", accountNo);
        params.put("organizationCode", code);
        params.put("limit", limit);
        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/money/context/extract.api", params, new HttpListener() {

            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    dataManager.showToast("提现成功，请等待审核！");
                    // RESULT_OK tells the caller the withdrawal was accepted before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Any state other than 1 is handed to againLogin with the server message.
                    dataManager.againLogin(response.getString("message"), GainMoneyActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                // Errors go only to the base listener; the screen stays open with the typed amount
                // still in place.
                super.onError(error);
            }
        }, true);
    }
}
