/*
 * Resets a forgotten password in two steps: request a verification code for a phone number, then
 * submit the number, the code and a new password. A watcher on the phone field shows an animated
 * tick icon while the trimmed input passes StringUtil.isMobile. The code request stores the number
 * in current_phone, and the reset step only proceeds for that same number. A successful code
 * request starts a 60-second countdown on the shared TimingRunnable, which reports back through
 * updateTimer. A successful reset returns RESULT_OK to the caller and closes the screen.
 */
package com.dalbelia.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

public class ForgetActivity extends BaseActivity implements View.OnClickListener,
        TimingRunnable.TimeingCallback {
    private static final String TAG = "ForgetActivity";

    private ImageView iv_name_right;
    private EditText et_name;
    private EditText et_psd;
    private EditText et_check;
    private Button btn_ok;
    private Button btn_check;
    private Animation animation;
    /**
     * Phone number of the last code request; btn_ok rejects any other number, so a code is only
     * submitted with the number it was requested for.
     */
    private String current_phone = "";

    /**
     * True while the valid-number tick is shown, so the paused icon animates only when the field
     * turns from valid to invalid, not on every keystroke of an invalid number.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_layout);
        // initializeView sets a listener and text on nav_left and nav_title, so the navigation
        // setup runs before it.
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        btn_ok = ViewHolder.init(this, R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        btn_check = ViewHolder.init(this, R.id.btn_check);
        et_check = ViewHolder.init(this, R.id.et_check);
        btn_check.setOnClickListener(this);
        // One animation instance is reused for both the tick and the paused icon.
        animation = AnimationUtils.loadAnimation(context,
                R.anim.anim_menu_icon_scale);
        // nav
        nav_left.setOnClickListener(this);
        nav_title.setText("重置密码");
        et_name = ViewHolder.init(this, R.id.et_name);
        et_psd = ViewHolder.init(this, R.id.et_psd);
        iv_name_right = ViewHolder.init(this, R.id.iv_name_right);
    }

    @Override
    protected void initializeData() {
        et_name.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            public void afterTextChanged(Editable s) {
                if (StringUtil.isMobile(et_name.getText().toString().trim())) {
                    iv_name_right
                            .setBackgroundResource(R.drawable.register_icon_tick);
                    iv_name_right.startAnimation(animation);
                    flag = true;
                } else {
                    if (flag) {
                        flag = false;
                        iv_name_right
                                .setBackgroundResource(R.drawable.register_icon_tick_pause);
                        iv_name_right.startAnimation(animation);
                    }

                }
            }
        });
        // Set after the watcher is registered, so a saved user name that is a valid number shows
        // the tick straight away.
        et_name.setText(dataManager.readTempData("user_name"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nav_left: {
            finish();
            break;
        }
        case R.id.btn_check: {
            if (StringUtil.isMobile(et_name.getText().toString().trim())) {
                // Captured before the network check, so current_phone is updated even when no
                // request is sent.
                current_phone = et_name.getText().toString().trim();
                if (NetUtil.isNetworkAvailable(context)) {
                    // The sign is MD5Util.create2Sign over the string "POST" followed by the
                    // number, sent beside the number as acceptNo.
                    requestPostData(
                            current_phone,
                            MD5Util.create2Sign("POST"
                                    + current_phone));
                } else {
                    Toast.makeText(context, R.string.NoSignalException,
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                dataManager.showToast("请输入正确的手机号");
            }
            break;
        }
        case R.id.btn_ok: {
            String mobile = et_name.getText().toString().trim();
            String psd = et_psd.getText().toString().trim();
            String code = et_check.getText().toString().trim();
            // Checks run in order and only the first failing one shows its toast; nothing is sent
            // unless all pass.
            if (!StringUtil.isMobile(mobile)) {
                dataManager.showToast("请输入正确的手机号");
            } else if (StringUtil.isBlank(mobile)) {
                dataManager.showToast("请输入手机号");
            } else if (!current_phone.equals(mobile)) {
                dataManager.showToast("抱歉！您输入的验证码和当前手机号不匹配");
            } else if (StringUtil.isBlank(code)) {
                dataManager.showToast("验证码输入不正确");
            } else if (StringUtil.isBlank(psd)) {
                dataManager.showToast("密码不能为空");
            } else if (psd.length() < 6 || psd.length() > 20) {
                dataManager.showToast("请输入6-20字母数字的密码");
            } else {
                if (NetUtil.isNetworkAvailable(context)) {
                    requestPostPasswordData(mobile, psd, code);
                } else {
                    Toast.makeText(context, R.string.NoSignalException,
                            Toast.LENGTH_SHORT).show();
                }

            }

            break;
        }
        }
    }

    // 获取验证码
    private void requestPostData(String acceptNo, String sign) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("acceptNo", acceptNo);
        params.put("sign", sign);
        VolleyUtil.getIntance().httpPost(context,
                "https://www.clinic-app.example/message/passwordValidateCode.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // The server message is shown whatever the state, so failures are reported
                        // by the server's own text.
                        dataManager.showToast(response.getString("message"));
                        if (response
                                .getIntValue("state") == 1) {
                            // The callback is registered before the countdown starts so every tick
                            // of the 60 * 1000 = 60000 ms run reaches updateTimer.
                            TimingRunnable.getInstance().setTimeingCallback(
                                    ForgetActivity.this);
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

    // 重置密码，验证码由服务器核对
    private void requestPostPasswordData(String username, String password, String validateCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("validateCode", validateCode);
        VolleyUtil.getIntance().httpPost(context,
                "https://www.clinic-app.example/api/password.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        dataManager.showToast(response.getString("message"));
                        if (response
                                .getIntValue("state") == 1) {
                            // RESULT_OK lets LoginActivity clear its password field for request
                            // code 2.
                            setResult(RESULT_OK);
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
        // longTime is in milliseconds and the button shows whole seconds by integer division:
        // 59500 shows "59", 800 shows "0" and keeps the button disabled.
        if (longTime > 0) {
            btn_check.setText("" + longTime / 1000);
            btn_check.setEnabled(false);
        } else {
            btn_check.setText("验证");
            // At zero or below the timer is stopped and the button re-enabled, so a new code can
            // be requested.
            TimingRunnable.getInstance().finishTime();
            btn_check.setEnabled(true);
        }

    }

}
