/*
 * Lets the user create a text entry. The submit button trims and checks the name and the content,
 * then posts them to the same add endpoint the image form uses, sending "content" where that form
 * sends "medicineImage". A state of 1 from the server sets RESULT_OK and finishes, so the list
 * screen reloads.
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
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.HashMap;

public class MedicineTextAddActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MedicineAddActivity";

	private EditText et_input_name,etContent;

	private String medicine_name,content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_text_add_layout);
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("添加文字锦囊");
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setText("提交");
		nav_right.setOnClickListener(this);
	}

	@Override
	protected void initializeView() {
		et_input_name = ViewHolder.init(this, R.id.et_input_name);
		etContent = ViewHolder.init(this, R.id.etContent);
	}

	@Override
	protected void initializeData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_right:
				// Both fields are trimmed before checking, so input of only whitespace counts as
				// blank.
				medicine_name = et_input_name.getText().toString().trim();
				content = etContent.getText().toString().trim();
				if (StringUtil.isBlank(medicine_name)) {
					dataManager.showToast("请输入锦囊名称");
					return;
				}
				// The limit is 10 UTF-16 chars, as in the image form.
				if (medicine_name.length() > 10) {
					dataManager.showToast("锦囊名称不能超过10个字");
					return;
				}
				if (StringUtil.isBlank(content)) {
					dataManager.showToast("请输入锦囊内容");
					return;
				}
				// Content with emoji is rejected locally, before any request is made.
				if (StringUtil.containsEmoji(content)){
					dataManager.showToast("不支持emoji表情");
					return;
				}


				if (NetUtil.isNetworkAvailable(context)) {
					requestPostAddMedicineData(dataManager.readTempData("access_token"), medicine_name, content);
				} else {
					Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}


	/**
	 * The server message is always shown first. Only state 1 adds the success toast, sets
	 * RESULT_OK and finishes; on failure the form stays open with its input kept.
	 */
	private void requestPostAddMedicineData(String accessToken, String medicineName, String content) {
		HashMap<String, String> params = new HashMap<>();
		params.put("accessToken", accessToken);
		params.put("medicineName", medicineName);
		params.put("content", content);
		VolleyUtil.getIntance().httpPost(context, "https://www.clinic-app.example/api/context/addMedicine.api", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				dataManager.showToast(response.getString("message"));
				if (response.getIntValue("state") == 1) {
					dataManager.showToast("添加成功");
					setResult(Activity.RESULT_OK);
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
}
