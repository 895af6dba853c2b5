/*
 * Shows the app's label and version name read from PackageManager, below a navigation bar with
 * this screen's title.
 */
package com.dalbelia.activity.mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.utils.ViewHolder;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutActivity extends BaseActivity {

	private TextView app_name, app_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("关于我们");
	}

	@Override
	protected void initializeView() {
		app_name = ViewHolder.init(this, R.id.app_name);
		app_version = ViewHolder.init(this, R.id.app_version);
	}

	@Override
	protected void initializeData() {
		PackageManager pm = getPackageManager();
		// The label is read from this app's own ApplicationInfo.
		app_name.setText(pm.getApplicationLabel(getApplicationInfo()));
		try {
			// The version name is shown with a V in front. If the lookup of the app's own package
			// throws, the field is left empty.
			app_version.setText("V" + pm.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			app_version.setText("");
		}
	}
}
