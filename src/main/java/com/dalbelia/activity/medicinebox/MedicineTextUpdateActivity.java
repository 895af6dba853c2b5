/*
 * Lets the user edit the name and text content of an existing record and save it to the server.
 * The launching Intent supplies the record's id, name and content. onCreate sets up the navigation
 * bar, binds the two inputs, then copies the Intent's name and content into them. Tapping the
 * right navigation button validates the trimmed inputs and, when a network is available, posts
 * them with the stored access token. A response with state 1 returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.dalbelia.activity.medicinebox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.ImageCropUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.HashMap;

public class MedicineTextUpdateActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MedicineUpdateActivity";

    private EditText et_input_name;
    private EditText etContent;

    /**
     * These start as the Intent's values and are overwritten with the trimmed input on each save
     * tap; id is never edited and is sent back as received.
     */
    private String medicine_name;
    private String content;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_text_update_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("锦囊编辑");
        nav_right.setText("保存");
        nav_right.setOnClickListener(this);
        nav_right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initializeView() {
        et_input_name = ViewHolder.init(this, R.id.et_input_name);
        etContent = ViewHolder.init(this, R.id.etContent);
    }

    @Override
    protected void initializeData() {
        // getExtras() returns null when the Intent carries no extras, so this screen must be
        // started with the "name", "content" and "id" extras.
        medicine_name = this.getIntent().getExtras().getString("name");
        content = this.getIntent().getExtras().getString("content");
        id = this.getIntent().getExtras().getString("id");
        et_input_name.setText(medicine_name);
        etContent.setText(content);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right:
                medicine_name = et_input_name.getText().toString().trim();
                content = etContent.getText().toString().trim();
                // Checks run in order and stop at the first failure, each showing one toast: blank
                // name, then a name over 10 chars counted after trimming (10 letters pass, 11
                // fail), then blank content, then emoji in the content.
                if (StringUtil.isBlank(medicine_name)) {
                    dataManager.showToast("请输入锦囊名称");
                } else if (medicine_name.length() > 10) {
                    dataManager.showToast("锦囊名称不能超过10个字");
                } else if (StringUtil.isBlank(content)) {
                    dataManager.showToast("请输入锦囊内容");
                } else if (StringUtil.containsEmoji(content)) {
                    dataManager.showToast("不支持emoji表情");
                } else {
                    // The request is sent only with a connection; otherwise a no-signal toast is
                    // shown and the typed text stays in the fields for another try.
                    if (NetUtil.isNetworkAvailable(context)) {
                        requestPostUpdateMedicineData(dataManager
                                        .readTempData("access_token"),
                                medicine_name, content, id);
                    } else {
                        Toast.makeText(context, R.string.NoSignalException,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_medicine_image:
                ImageCropUtil.getInstance(context).showPhotoGraphOrAlbum(this);
                break;
        }
    }


    private void requestPostUpdateMedicineData(String accessToken, String medicineName, String content, String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("medicineName", medicineName);
        params.put("content", content);
        params.put("id", id);
        VolleyUtil.getIntance().httpPost(context, "https://www.medbox.example/api/context/updateMedicine.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // The server's message is shown on every response. Only state 1 also shows
                // success, reports RESULT_OK to the launching activity and finishes, so any other
                // state leaves the screen open for further edits.
                dataManager.showToast(response.getString("message"));
                if (response.getIntValue("state") == 1) {
                    dataManager.showToast("修改成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // A failed request only shows a generic toast; the screen and its inputs stay as
                // they are.
                dataManager.showToast("请求失败");
            }
        }, true);
    }

}
