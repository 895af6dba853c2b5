/*
 * Registration screen: the user enters a phone number, requests a verification code, then submits
 * a password and the code. A tick icon tracks whether the typed number is valid, and the code
 * button counts down for 60 seconds through the shared TimingRunnable. Registration is allowed
 * only for the number the code was last requested for. On success the number goes back to the
 * caller as the mobile result extra and the screen closes.
 */
package com.dalbelia.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.MD5Util;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.TimingRunnable;

import java.util.HashMap;

/**
 * 注册：手机号获取验证码，以手机号、密码和验证码注册（验证码由服务器核对），成功后把手机号带回登录页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        TimingRunnable.TimeingCallback {

    private ImageView iv_name_right;
    private EditText et_name, et_psd, et_check;
    private Button btn_check;
    private Animation animation;
    /**
     * Holds the number last used for a code request. It is set when the request is sent, whether
     * or not it succeeds, and stays empty until then, so registration is refused before any code
     * request.
     */
    private String current_phone = "";
    /**
     * Records whether the icon currently shows the valid state, so the icon only changes when the
     * number switches into or out of valid.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        ViewHolder.init(this, R.id.btn_register).setOnClickListener(this);
        btn_check = ViewHolder.init(this, R.id.btn_check);
        btn_check.setOnClickListener(this);
        et_check = ViewHolder.init(this, R.id.et_check);
        et_name = ViewHolder.init(this, R.id.et_name);
        et_psd = ViewHolder.init(this, R.id.et_psd);
        iv_name_right = ViewHolder.init(this, R.id.iv_name_right);
        // One animation object is reused for every icon change.
        animation = AnimationUtils.loadAnimation(context, R.anim.anim_menu_icon_scale);
        nav_title.setText("注册");
    }

    @Override
    protected void initializeData() {
        // 手机号合法时打勾，由合法变为不合法时取消
        et_name.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                boolean mobile = StringUtil.isMobile(et_name.getText().toString().trim());
                // The icon updates only when the number is valid now or was valid before. Going
                // from invalid to valid shows the tick and sets flag, and an edit that makes it
                // invalid again shows the paused icon and clears flag. Further invalid edits
                // change nothing.
                if (mobile || flag) {
                    flag = mobile;
                    iv_name_right.setBackgroundResource(mobile ? R.drawable.register_icon_tick
                            : R.drawable.register_icon_tick_pause);
                    iv_name_right.startAnimation(animation);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler, so the number and network checks run first for either
        // of them.
        String mobile = et_name.getText().toString().trim();
        if (!StringUtil.isMobile(mobile)) {
            dataManager.showToast("请输入正确的手机号");
            return;
        }
        if (!NetUtil.isNetworkAvailable(context)) {
            dataManager.showToast(R.string.NoSignalException);
            return;
        }
        // The number is recorded before sending, so the later registration compares against it
        // even if this request fails.
        if (v.getId() == R.id.btn_check) {
            current_phone = mobile;
            // The sign argument is computed by MD5Util from the text POST followed by the number.
            requestPostCodeData(current_phone, MD5Util.create2Sign("POST" + current_phone));
            return;
        }
        String psd = et_psd.getText().toString().trim();
        String code = et_check.getText().toString().trim();
        // Checks run in this order and stop at the first failure: the number matches the last code
        // request, a code is present, a password is present, then the password length.
        if (!current_phone.equals(mobile)) {
            dataManager.showToast("抱歉！您输入的验证码和当前手机号不匹配");
        } else if (StringUtil.isBlank(code)) {
            dataManager.showToast("验证码输入不正确");
        } else if (StringUtil.isBlank(psd)) {
            dataManager.showToast("密码不能为空");
        } else if (psd.length() < 6 || psd.length() > 20) {
            dataManager.showToast("请输入6-20字母数字的密码");
        } else {
            requestPostRegisterData(mobile, psd, code);
        }
    }

    // 获取验证码
    private void requestPostCodeData(String acceptNo, String sign) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("acceptNo", acceptNo);
        params.put("sign", sign);
        VolleyUtil.getIntance().httpPost(context,
                "https://www.clinic-app.example/message/registerValidateCode.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        dataManager.showToast(response.getString("message"));
                        // The server message is shown either way, and only state 1 starts the
                        // countdown.
                        if (response.getIntValue("state") == 1) {
                            TimingRunnable.getInstance().setTimeingCallback(RegisterActivity.this);
                            // Registers this screen as the shared timer's callback, then starts a
                            // countdown of 60000 ms.
                            TimingRunnable.getInstance().startTime(60 * 1000);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        dataManager.showToast("请求失败");
                    }
                }, true);
    }

    // 注册，验证码由服务器核对
    private void requestPostRegisterData(final String username, String password, String validateCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("validateCode", validateCode);
        VolleyUtil.getIntance().httpPost(context,
                "https://www.clinic-app.example/api/register.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        dataManager.showToast(response.getString("message"));
                        if (response.getIntValue("state") == 1) {
                            // Returns the registered number to the caller, but not the password.
                            setResult(RESULT_OK, new Intent().putExtra("mobile", username));
                            finish();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        dataManager.showToast("请求失败");
                    }
                }, true);
    }

    @Override
    public void updateTimer(long longTime) {
        if (longTime > 0) {
            // Shows the remaining value divided by 1000 with integer division, e.g. 59500 shows
            // 59, and keeps the button disabled.
            btn_check.setText("" + longTime / 1000);
            btn_check.setEnabled(false);
        } else {
            // At 0 or below, the shared timer is finished and the button is enabled again.
            btn_check.setText("验证");
            TimingRunnable.getInstance().finishTime();
            btn_check.setEnabled(true);
        }
    }
}
