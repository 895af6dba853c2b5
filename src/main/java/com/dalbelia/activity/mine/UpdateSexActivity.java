/*
 * Lets the user pick one of two sex options and returns the choice to the calling activity.
 * onCreate adds a save button to the navigation bar, finds the two option rows with their icons
 * and labels, and selects option 1. Tapping a row calls selectSex, which updates the highlight and
 * stores the choice in type. Tapping save puts type, as a string, under "sex" in the result intent
 * with RESULT_OK and closes the screen.
 */
package com.dalbelia.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.utils.ViewHolder;

/**
 * 编辑性别
 */
public class UpdateSexActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout ll_man;
	private LinearLayout ll_woman;
	
	private ImageView iv_man;
	private ImageView iv_woman;
	private TextView tv_man;
	private TextView tv_woman;
	
	/**
	 * Holds the current choice, 1 or 2. initializeData always resets it to 1 when the screen is
	 * created, so any earlier value from the caller is not shown.
	 */
	private int type = 1;// 男

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_sex_layout);
		// The views are looked up only after setContentView has set the layout. initializeData
		// must come after initializeView because selectSex uses the icon and label views.
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setText("保存");
		nav_right.setOnClickListener(this);
	}

	@Override
	protected void initializeView() {
		ll_man = ViewHolder.init(this, R.id.ll_man);
		ll_woman = ViewHolder.init(this, R.id.ll_woman);
		ll_man.setOnClickListener(this);
		ll_woman.setOnClickListener(this);
		
		iv_man = ViewHolder.init(this, R.id.iv_man);
		iv_woman = ViewHolder.init(this, R.id.iv_woman);
		tv_man = ViewHolder.init(this, R.id.tv_man);
		tv_woman = ViewHolder.init(this, R.id.tv_woman);
	}

	@Override
	protected void initializeData() {
		selectSex(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_right:
			Intent data = new Intent();
			// The value goes back as a string; for example, "2" after the second row was tapped.
			data.putExtra("sex", type + "");
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.ll_man:
			selectSex(1);
			break;
		case R.id.ll_woman:
			selectSex(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Any value other than 1 selects the second option. The chosen side gets its pressed drawable
	 * and the pink label colour, and the other side gets its normal drawable and light grey, so
	 * only one row looks selected at a time.
	 */
	private void selectSex(int type) {
		if (type == 1) {
			iv_man.setBackgroundResource(R.drawable.sexuality_btn_male_pressed);
			iv_woman.setBackgroundResource(R.drawable.sexuality_btn_female_normal);
			tv_man.setTextColor(Color.argb(255, 240, 63, 131));
			tv_woman.setTextColor(Color.argb(255, 223, 223, 223));
		} else {
			iv_man.setBackgroundResource(R.drawable.sexuality_btn_male_normal);
			iv_woman.setBackgroundResource(R.drawable.sexuality_btn_female_pressed);
			tv_woman.setTextColor(Color.argb(255, 240, 63, 131));
			tv_man.setTextColor(Color.argb(255, 223, 223, 223));
		}
		
		this.type = type;
	}
}
