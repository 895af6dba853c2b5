/*
 * Collects a free-text feedback message and posts it together with the stored access token and
 * user name. The submit button checks, in order, for blank text, for emoji and for a network
 * connection, and it stops at the first check that fails with a toast. A reply with state 1 shows
 * a thank-you toast and closes the screen; any other state goes to againLogin with the server
 * message. A request error shows a generic failure toast.
 */
package com.dalbelia.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.HashMap;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedbackActivity";

    private EditText et_description;
    private Button btn_apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("吐槽有赏");
    }

    @Override
    protected void initializeView() {
        btn_apply = ViewHolder.init(this, R.id.btn_apply);
        et_description = ViewHolder.init(this, R.id.et_description);
        btn_apply.setOnClickListener(this);
    }

    @Override
    protected void initializeData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                // Each check trims the text again, so leading and trailing spaces never reach the
                // server and text made only of spaces counts as empty.
                if (StringUtil.isBlank(et_description.getText().toString().trim())) {
                    dataManager.showToast("请输入反馈内容");
                } else {
                    if (StringUtil.containsEmoji(et_description.getText().toString().trim())) {
                        dataManager.showToast("不支持emoji表情");
                    } else {
                        if (NetUtil.isNetworkAvailable(context)) {
                            // The content is trimmed once more at send time, so it matches what
                            // the checks above tested.
                            requestPostData(dataManager.readTempData("access_token"), et_description.getText().toString().trim(), dataManager.readTempData("user_name"));
                        } else {
                            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 请求意见反馈
     *
     * @param token
     * @param content
     * @param username
     */
    private void requestPostData(String token, String content, String username) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        params.put("content", content);
        params.put("username", username);
        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/context/feedback.api", params, new HttpListener() {

            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // The server message is shown for every reply before the state is checked, so a
                // success shows it followed by the thank-you toast.
                dataManager.showToast(response.getString("message"));
                if (response.getIntValue("state") == 1) {
                    dataManager.showToast("非常感谢您的反馈，我们将在将来的工作中采纳您的意见，也希望您能继续支持晴空诊所。");
                    finish();
                } else {
                    // Every state other than 1, not only an expired login, is handed to againLogin
                    // along with the message.
                    dataManager.againLogin(response.getString("message"), FeedbackActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dataManager.showToast("请求失败");
            }
        }, true);
    }
}
