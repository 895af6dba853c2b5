/*
 * Shows the items of a medicine box in the user's answer screen. Each row shows either a medicine
 * image or a text note, depending on whether the model has content, with the medicine name shown
 * in both cases.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.bean.MedicineBoxModel;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;

import java.util.List;

/**
 * 用户回答界面药品盒展示
 */
public class MedicineShowAdapter<T extends BaseModel> extends Adapter {

	public MedicineShowAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {

		MedicineBoxModel model = (MedicineBoxModel) dataList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_medicine_box_item, null);
		}

		HttpImageView iv_medicine_image = ViewHolder.get(convertView,
				R.id.iv_medicine_image);
		TextView tv_medicine_name = ViewHolder.get(convertView, R.id.tv_medicine_name);
		TextView tvContent = ViewHolder.get(convertView, R.id.tvContent);
		ImageView ivMedicineSelect = ViewHolder.get(convertView, R.id.iv_medicine_select);

		// Empty or null content shows the image loaded by its access name. Any other content shows
		// the text and hides the image. Both views' visibility is set each time, since a recycled
		// row may come from the other case.
		if(TextUtils.isEmpty(model.getContent())){
			tvContent.setVisibility(View.GONE);
			iv_medicine_image.setVisibility(View.VISIBLE);
			iv_medicine_image.loadHttpImage("http://www.clinic-host.example/file/accessImg.api?accessName=" + model.getMedicineImage());
		}else{
			tvContent.setVisibility(View.VISIBLE);
			iv_medicine_image.setVisibility(View.GONE);
			tvContent.setText(model.getContent());
		}

		// The name is set in both branches, so it always replaces the recycled row's text.
		tv_medicine_name.setText(model.getName());

		return convertView;
	}
}
