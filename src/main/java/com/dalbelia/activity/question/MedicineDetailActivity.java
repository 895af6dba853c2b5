/*
 * Displays one medicine's image, name and description, all taken from the launching Intent's
 * extras "image_url", "name" and "description". onCreate sets the title bar, binds the views, then
 * fills them. initializeData reads the extras without a null check, so the Intent must carry them.
 */
package com.dalbelia.activity.question;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.utils.UnicodeUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;

/**
 * 药品详情
 */
public class MedicineDetailActivity extends BaseActivity {

    /**
     * 药品图片
     */
    private HttpImageView iv_medicine_image;

    /**
     * 药品名称
     */
    private TextView tv_name;

    /**
     * 药品描述
     */
    private TextView tv_description;

    /**
     * 加载条
     */
    private FrameLayout view_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_detail_layout);

        // Views must be bound by initializeView before initializeData writes into them.
        initializeNavigation();
        initializeView();
        initializeData();

    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();

        nav_title.setText("药品详情");
    }

    @Override
    protected void initializeView() {
        tv_name = ViewHolder.init(this, R.id.tv_name);
        tv_description = ViewHolder.init(this, R.id.tv_description);
        iv_medicine_image = ViewHolder.init(this, R.id.iv_medicine_image);
        view_loading = ViewHolder.init(this, R.id.view_loading);
    }

    @Override
    protected void initializeData() {
        // The image_url extra is appended as the accessName query value, and HttpImageView loads
        // the resulting address.
        iv_medicine_image.loadHttpImage("http://www.health-app.example/file/accessImg.api?accessName="
                + getIntent().getExtras().getString("image_url"));
        // Both name and description are passed through UnicodeUtil.decodeString before display,
        // and the name gets a fixed label in front.
        tv_name.setText("锦囊名称：" + UnicodeUtil.decodeString(getIntent().getExtras().getString("name")));
        tv_description.setText(UnicodeUtil.decodeString(getIntent().getExtras().getString("description")));
    }

}
