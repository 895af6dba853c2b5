/*
 * Edit screen for a name that returns the typed text to the caller. Save puts the trimmed text
 * under "name" with RESULT_OK and finishes; the delete button only clears the field. Since
 * initializeData does nothing, the field starts empty, and saving without typing returns an empty
 * string.
 */
package com.dalbelia.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.utils.ViewHolder;

/**
 * 修改姓名
 */
public class UpdateTextActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "UpdateTextActivity";

	private EditText et_update_name;
	private Button btn_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_text_layout);
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("姓名");
		// Only nav_right and btn_delete are given this activity as click listener; nav_left is
		// only relabelled here.
		nav_left.setText("取消");
		nav_right.setText("保存");
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setOnClickListener(this);
	}

	@Override
	protected void initializeView() {
		et_update_name = ViewHolder.init(this, R.id.et_update_name);
		btn_delete = ViewHolder.init(this, R.id.btn_delete);
		btn_delete.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_right:
			Intent data = new Intent();
			// Surrounding spaces are trimmed; for example, "  Li  " becomes "Li", and input made
			// only of spaces becomes "".
			data.putExtra("name", et_update_name.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.btn_delete:
			et_update_name.setText("");
			break;
		default:
			break;
		}
	}
}
