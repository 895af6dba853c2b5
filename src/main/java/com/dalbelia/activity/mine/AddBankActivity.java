/*
 * Collects a payout account and submits it to the add-extract endpoint. The account is either an
 * Alipay login (email or mobile number) or a bank card number, plus the holder's real name and ID
 * card number. The type picked in an action sheet is held in bank_index, which sets the hint,
 * keyboard, live tick and final check for the number field. bank_index also indexes BankCode.Banks
 * for the label and BankCode.Codes for the organization code sent. Two text watchers update tick
 * icons while the user types, the submit button repeats the checks in order, and a state 1
 * response returns RESULT_OK and closes the screen.
 */
package com.dalbelia.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.dalbelia.views.ActionSheetDialog.ActionSheetDialog;

import java.util.HashMap;

/**
 * 添加银行卡
 */
public class AddBankActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddBankActivity";
    private Button btn_add_bank;//添加银行卡
    private LinearLayout ll_card_bank;
    private TextView tv_card_bank;//银行卡
    /**
     * Index into both BankCode.Banks and BankCode.Codes; it starts at 0, so the number field is
     * validated in Alipay mode until another entry is chosen.
     */
    private int bank_index = 0;//当前银行卡类型，0为支付宝
    private EditText et_card_number;//卡号
    private EditText et_card_name;//姓名
    private EditText et_card_person_number;//身份证号码
    /**
     * Tick icons beside the ID card and number fields, switched between a confirmed and a paused
     * drawable by the text watchers.
     */
    private ImageView iv_card_person_right;
    private ImageView iv_card_number_right;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        // nav_title is used here, so this relies on initializeNavigation having run first, as
        // onCreate arranges.
        nav_title.setText("添加提现账号");
        //添加银行卡
        btn_add_bank = ViewHolder.init(this, R.id.btn_add_bank);
        btn_add_bank.setOnClickListener(this);
        //选择银行
        ll_card_bank = ViewHolder.init(this, R.id.ll_card_bank);
        tv_card_bank = ViewHolder.init(this, R.id.tv_card_bank);
        ll_card_bank.setOnClickListener(this);
        //卡号
        et_card_number = ViewHolder.init(this, R.id.et_card_number);
        //姓名
        et_card_name = ViewHolder.init(this, R.id.et_card_name);
        //身份证号码
        et_card_person_number = ViewHolder.init(this, R.id.et_card_person_number);
        iv_card_person_right = ViewHolder.init(this, R.id.iv_card_person_right);
        iv_card_number_right = ViewHolder.init(this,R.id.iv_card_number_right);
    }

    @Override
    protected void initializeData() {

        //身份证动态校验
        et_card_person_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-checked after every edit, so the icon always reflects the whole current text
                // rather than the last keystroke.
                if(StringUtil.isPersonCard(et_card_person_number.getText().toString())){
                    iv_card_person_right.setBackgroundResource(R.drawable.register_icon_tick);
                }else {
                    iv_card_person_right.setBackgroundResource(R.drawable.register_icon_tick_pause);
                }
            }
        });

        //银行卡及支付宝动态校验
        et_card_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The rule depends on bank_index at the moment of the edit. Index 0 accepts either
                // an email or a mobile number, and any other index requires a bank card number.
                if (bank_index == 0) {
                    if(StringUtil.isEmail(et_card_number.getText().toString()) || StringUtil.isMobile(et_card_number.getText().toString())){
                        iv_card_number_right.setBackgroundResource(R.drawable.register_icon_tick);
                    }else {
                        iv_card_number_right.setBackgroundResource(R.drawable.register_icon_tick_pause);
                    }
                } else {
                    if(StringUtil.isBankCard(et_card_number.getText().toString())){
                        iv_card_number_right.setBackgroundResource(R.drawable.register_icon_tick);
                    }else {
                        iv_card_number_right.setBackgroundResource(R.drawable.register_icon_tick_pause);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_card_bank: {//选择银行

                // The sheet lists BankCode.Banks and reports the tapped entry as a 1-based which
                // value.
                new ActionSheetDialog(context).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItemList(BankCode.Banks, ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // which is 1-based, so which - 1 indexes the list. For
                                        // example, tapping the second entry gives which 2 and
                                        // index 1, a bank card.
                                        tv_card_bank.setText(BankCode.Banks.get(which - 1));
                                        // The number is cleared only when moving between the
                                        // Alipay entry and a bank card, because the two kinds are
                                        // checked by different rules; switching from one bank to
                                        // another keeps the typed number.
                                        if (bank_index == 0) {//上次选择的是支付宝
                                            if((which - 1) != 0){//当前选择的是银行卡,则清空卡号
                                                et_card_number.setText("");
                                            }
                                        } else {
                                            if((which - 1) == 0){//当前选择的是支付宝,则清空卡号
                                                et_card_number.setText("");
                                            }

                                        }
                                        // bank_index is updated only after the clearing checks,
                                        // since those compare the new choice against the previous
                                        // one.
                                        bank_index = which - 1;
                                        //切换卡号提示
                                        if (bank_index == 0) {
                                            et_card_number.setHint("请输入支付宝账号(邮箱或手机号)");
                                            // The keyboard follows the mode: plain text for an
                                            // email or phone login, numeric for a card number.
                                            et_card_number.setInputType(InputType.TYPE_CLASS_TEXT);
                                        } else {
                                            et_card_number.setHint("请输入银行卡号");
                                            et_card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        }
                                    }
                                })
                        .show();

                break;
            }

            case R.id.btn_add_bank: {//添加银行卡

                // Values are trimmed here, and the trimmed strings are the ones checked for
                // blankness and sent to the server.
                String card_number = et_card_number.getText().toString().trim();
                String card_name = et_card_name.getText().toString().trim();
                String card_person_number = et_card_person_number.getText().toString().trim();

                // Checks run in a fixed order and stop at the first failure with a toast: number
                // present, number format for the current mode, name present, ID number present, ID
                // number format, then network.
                if(StringUtil.isBlank(card_number)){
                    dataManager.showToast("请输入卡号");
                    return;
                }
                if(bank_index==0){
                    if (!StringUtil.isEmail(et_card_number.getText().toString()) && !StringUtil.isMobile(et_card_number.getText().toString())) {
                        dataManager.showToast("请输入正确的支付宝账号");
                        return;
                    }
                }else {
                    if(!StringUtil.isBankCard(et_card_number.getText().toString())){
                        dataManager.showToast("请输入正确的银行卡号");
                        return;
                    }
                }
                if(StringUtil.isBlank(card_name)){
                    dataManager.showToast("请输入真实姓名");
                    return;
                }
                if(StringUtil.isBlank(card_person_number)){
                    dataManager.showToast("请输入身份证号码");
                    return;
                }
                if(!StringUtil.isPersonCard(card_person_number)){
                    dataManager.showToast("请输入正确的身份证号码");
                    return;
                }

                if(NetUtil.isNetworkAvailable(context)){
                    String access_token = dataManager.readTempData("access_token");
                    // BankCode.Codes is read at the same index as BankCode.Banks, so the two lists
                    // must stay aligned for the shown label to match the organization code sent;
                    // accountType is always 1 here.
                    requestPostAddBankData(access_token,card_number, BankCode.Codes.get(bank_index),card_name,1,card_person_number);
                }else {
                    Toast.makeText(context,R.string.NoSignalException,Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    private void requestPostAddBankData(String access_token,String accountNo,String organizationCode,String accountRealName,int accountType,String idCard) {
        String url = "https://www.clinic-app.example/money/context/addExtract.api";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", access_token);
        params.put("accountNo",accountNo);
        params.put("organizationCode",organizationCode);
        params.put("accountRealName", accountRealName);
        params.put("accountType",accountType + "");
        params.put("idCard",idCard);
        VolleyUtil.getIntance().httpPost(context, url, params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);

                int state = response.getIntValue("state");
                // Only state 1 counts as success, in which case the caller gets RESULT_OK and this
                // screen finishes; every other state is passed to dataManager.againLogin with the
                // server message.
                if(state == 1){
                    dataManager.showToast("添加成功");
                    setResult(RESULT_OK);
                    AddBankActivity.this.finish();
                }else {
                    dataManager.againLogin(response.getString("message"), AddBankActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        }, true);
    }
}
