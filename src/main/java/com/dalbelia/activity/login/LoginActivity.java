/*
 * Logs a doctor in by phone number and password and routes to the next screen. onCreate enables
 * the push agent, then builds the views and the same tick-icon watcher used for phone validation.
 * A successful login response is parsed into user and doctor models, their fields are saved
 * through dataManager, and two background tasks register a push alias from the access token and
 * the tag "doctor". Register and forgot-password screens are started for results 1 and 2, which
 * refill or clear the form on return. Back must be pressed twice within two seconds to leave.
 */
package com.dalbelia.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.TabHomeActivity;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.activity.mine.MineInfoActivity;
import com.dalbelia.bean.DoctorModel;
import com.dalbelia.bean.UserModel;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;
import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    private Animation animation;
    private EditText et_name;
    private EditText et_psd;
    private Button btn_login;
    private TextView tv_forget_psd;
    private ImageView iv_name_right;
    /**
     * Starts at 0, so the first back press is always far more than 2000 ms later and only shows
     * the exit toast.
     */
    private long mExitTime = 0l;
    private PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        mPushAgent = PushAgent.getInstance(this);
        // Enabled here, before AddAliasTask and AddTagTask use the same mPushAgent after login.
        mPushAgent.enable();
        initializeNavigation();
        initializeView();
        initializeData();

    }

    /**
     * Tracks whether the valid-number tick is shown, so the paused icon animates only on the
     * change from valid to invalid.
     */
    private boolean flag = false;

    @Override
    protected void initializeView() {
        btn_login = ViewHolder.init(this, R.id.btn_login);
        btn_login.setOnClickListener(this);
        animation = AnimationUtils.loadAnimation(context,
                R.anim.anim_menu_icon_scale);
        // nav
        nav_left.setVisibility(View.GONE);
        nav_title.setText("登录");
        nav_right.setText("注册");
        // Fully opaque red text for the register link.
        nav_right.setTextColor(Color.argb(255, 197, 51, 54));
        nav_right.setOnClickListener(this);
        nav_right.setVisibility(View.VISIBLE);
        et_name = ViewHolder.init(this, R.id.et_name);
        et_psd = ViewHolder.init(this, R.id.et_psd);
        tv_forget_psd = ViewHolder.init(this, R.id.tv_forget_psd);
        tv_forget_psd.setOnClickListener(this);// 注册监听
        // 下面实现下划线效果
        tv_forget_psd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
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

        // Prefills only when a user name was saved; being set after the watcher, a valid saved
        // number shows the tick at once.
        if (!StringUtil.isBlank(dataManager.readTempData("user_name"))) {
            et_name.setText(dataManager.readTempData("user_name"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nav_right: {
            // Request code 1 is matched in onActivityResult to take the registered number.
            gotoActivityForResult(RegisterActivity.class, 1);
            break;
        }
        case R.id.btn_login: {
            String mobile = et_name.getText().toString().trim();
            String psd = et_psd.getText().toString().trim();
            if (!StringUtil.isMobile(mobile)) {
                dataManager.showToast("请输入正确的手机号");
            } else if (StringUtil.isBlank(mobile)) {
                dataManager.showToast("请输入手机号");
            } else if (StringUtil.isBlank(psd)) {
                dataManager.showToast("密码不能为空");
            } else {
                if (NetUtil.isNetworkAvailable(context)) {
                    // loginType is always sent as "1" from this screen.
                    requestPostData(mobile, psd, 1);
                } else {
                    Toast.makeText(context, R.string.NoSignalException,
                            Toast.LENGTH_SHORT).show();
                }

            }
            break;
        }

        case R.id.tv_forget_psd: {

            // Request code 2 is matched in onActivityResult to clear the password after a reset.
            gotoActivityForResult(ForgetActivity.class, 2);
            break;
        }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After registering, the returned intent's mobile extra fills the name field and any typed
        // password is cleared.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            et_name.setText(data.getStringExtra("mobile"));
            et_psd.setText("");
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            et_psd.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at time t shows the toast and stores t; a second press at t+1500 ms
        // finishes, while one at t+2500 ms shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            dataManager.showToast(R.string.app_exit_again);
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private void requestPostData(String mobilePhone, String password,
            int loginType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", mobilePhone);
        params.put("password", password);
        params.put("loginType", loginType + "");
        VolleyUtil.getIntance().httpPost(context,
                "https://www.clinic-app.example/api/login.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        dataManager.showToast(response.getString("message"));
                        if (response
                                .getIntValue("state") == 1) {
                            // Both models come from the result object, user from its "user" string
                            // and doctor from its "doctor" string; the token sits at
                            // result.accessToken.accessToken.
                            UserModel userModel = JSON.parseObject(response
                                    .getJSONObject(
                                            "result")
                                    .getString(
                                            "user"),
                                    UserModel.class);
                            DoctorModel doctorModel = JSON.parseObject(response
                                    .getJSONObject(
                                            "result")
                                    .getString(
                                            "doctor"),
                                    DoctorModel.class);
                            dataManager
                                    .saveTempData(
                                            "access_token",
                                            response.getJSONObject(
                                                    "result")
                                                    .getJSONObject(
                                                            "accessToken")
                                                    .getString(
                                                            "accessToken"));
                            dataManager.saveTempData("user_name",
                                    userModel.getUsername());
                            dataManager.saveTempData("real_name",
                                    userModel.getRealName());
                            dataManager.saveTempData("head_img",
                                    userModel.getHeadImg());
                            dataManager.saveTempData("id", doctorModel.getId());
                            dataManager.saveTempData("nick_name",
                                    doctorModel.getNickname());
                            dataManager.saveTempData("state",
                                    doctorModel.getState());
                            dataManager.saveTempData("sex", userModel.getSex());
                            // Hospital and office are optional on the doctor, so their name and id
                            // keys are written only when present.
                            if (doctorModel.getHospital() != null) {
                                dataManager.saveTempData("hospital",
                                        doctorModel.getHospital().getName());
                                dataManager.saveTempData("hospital_id",
                                        doctorModel.getHospital().getId());
                            }
                            if (doctorModel.getHospitalOffice() != null) {
                                dataManager.saveTempData("hospital_Office",
                                        doctorModel.getHospitalOffice()
                                                .getName());
                                dataManager.saveTempData("hospital_Office_id",
                                        doctorModel.getHospitalOffice().getId());
                            }
                            // 增加别名
                            new AddAliasTask(response.getJSONObject(
                                    "result")
                                    .getJSONObject("accessToken").getString(
                                            "accessToken"),
                                    "ANDROID_DOCTOR")
                                    .execute();
                            // 增加tag
                            new AddTagTask("doctor")
                                    .execute();

                            // A doctor state of "0" goes to MineInfoActivity and any other value
                            // to TabHomeActivity.
                            if(doctorModel.getState().equals("0")){
                                gotoActivity(MineInfoActivity.class);
                            }else{
                                gotoActivity(TabHomeActivity.class);
                            }
                            
                            // Finishing removes the login screen, so back from the next screen
                            // does not return here.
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

    /**
     * Adds one push tag off the UI thread through the outer activity's mPushAgent; the tag
     * result's text is logged only when the call succeeds.
     */
    class AddTagTask extends AsyncTask<Void, Void, String> {

        String tag;

        public AddTagTask(String tag) {
            this.tag = tag;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null if the tag call throws, so onPostExecute logs nothing.
            String s = null;
            try {
                TagManager.Result result = mPushAgent.getTagManager().add(tag);
                s = result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!StringUtil.isBlank(result)) {
                LogUtil.i("tag success:" + result);
            }
        }

    }

    /**
     * Registers a push alias and its type off the UI thread with the outer activity's mPushAgent,
     * logging only on a true result.
     */
    class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

        String alias;
        String aliasType;

        public AddAliasTask(String aliasString, String aliasTypeString) {
            this.alias = aliasString;
            this.aliasType = aliasTypeString;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Defaults to false so an exception from addAlias counts as not set.
            Boolean result = false;
            try {
                result = mPushAgent.addAlias(alias, aliasType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (Boolean.TRUE.equals(result)) {
                LogUtil.i("alias was set successfully.");
            }
        }

    }

}
