/*
 * Shows the medicines in a doctor's answer using the medicine selection row layout. Each row loads
 * the medicine image from the file server by its access name and shows the name and description
 * after passing them through UnicodeUtil.decodeString. Every row also gets the item_selector
 * background.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.bean.MedicineModel;
import com.dalbelia.utils.UnicodeUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;

import java.util.List;

/**
 * 医生回答界面药品盒展示
 */
public class MedicineAnswerShowAdapter<T extends BaseModel> extends Adapter {

    public MedicineAnswerShowAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    @Override
    public View getAdapterViewAtPosition(int position, View convertView,
                                         ViewGroup parent) {

        MedicineModel model = (MedicineModel) dataList.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_medicine_select_item,
                    null);
        }

        RelativeLayout rl_container = ViewHolder.get(convertView,
                R.id.rl_container);
        HttpImageView iv_medicine_image = ViewHolder.get(convertView,
                R.id.iv_medicine_image);
        TextView tv_medicine_name = ViewHolder.get(convertView,
                R.id.tv_medicine_name);
        TextView tv_medicine_description = ViewHolder.get(convertView,
                R.id.tv_medicine_description);

        // The background is set on every bind, so recycled and new rows look the same.
        rl_container.setBackgroundResource(R.drawable.item_selector);

        // The image name is appended unencoded, and a null name becomes the literal text "null" in
        // the query.
        iv_medicine_image.loadHttpImage("http://www.clinic-host.example/file/accessImg.api?accessName=" + model.getMedicineImageUrl());
        // The stored name and description are decoded before display, unlike the plain text shown
        // by the selection list.
        tv_medicine_name.setText(UnicodeUtil.decodeString(model.getMedicineName()));
        tv_medicine_description.setText(UnicodeUtil.decodeString(model.getMedicineDescription()));

        return convertView;
    }
}
