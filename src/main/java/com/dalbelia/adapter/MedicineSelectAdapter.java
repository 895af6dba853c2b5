/*
 * Fills each row of the medicine picker from a MedicineModel: an image loaded from the file server
 * by access name, plus the medicine name and description as stored.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.bean.MedicineModel;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;

import java.util.List;

/**
 * 药品盒选择
 */
public class MedicineSelectAdapter<T extends BaseModel> extends Adapter {

	public MedicineSelectAdapter(Context context, List dataList) {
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

		HttpImageView iv_medicine_image = ViewHolder.get(convertView,
				R.id.iv_medicine_image);
		TextView tv_medicine_name = ViewHolder.get(convertView,
				R.id.tv_medicine_name);
		TextView tv_medicine_description = ViewHolder.get(convertView,
				R.id.tv_medicine_description);

		// The access name goes into the query unencoded, so it is sent exactly as the model holds
		// it.
		iv_medicine_image.loadHttpImage("http://www.clinic-host.example/file/accessImg.api?accessName=" + model.getMedicineImageUrl());
		// Name and description are shown without decoding.
		tv_medicine_name.setText(model.getMedicineName());
		tv_medicine_description.setText(model.getMedicineDescription());

		return convertView;
	}
}
