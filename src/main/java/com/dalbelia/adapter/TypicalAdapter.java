/*
 * Binds QuestionModel entries to adapter_typical_item rows as text only: a title built from mark,
 * sick name, sex and age, the digest, and a line giving the name and the relative creation time.
 * It reads no reward or unread fields, so no number parsing can fail while binding.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.bean.QuestionModel;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.List;

public class TypicalAdapter<T extends BaseModel> extends Adapter{
	public TypicalAdapter(Context context,List dataList){
		super(context,dataList);
	}
	
	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		QuestionModel model = (QuestionModel) dataList.get(position);
		 if (convertView == null) {            			
			 convertView = LayoutInflater.from(context).inflate(R.layout.adapter_typical_item,null);
	     }
		 
		 TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		 TextView tv_description = ViewHolder.get(convertView, R.id.tv_description);
		 TextView tv_information = ViewHolder.get(convertView, R.id.tv_information);
		 tv_title.setText("#"+model.getMark()+"#("+model.getSickName()+","+model.getSex()+","+model.getAge()+")");
		 tv_description.setText(model.getDigest());
		 // 来自 means "from". The creation date is passed through StringUtil.getTimeDescription, as
		 // in the other question lists.
		 tv_information.setText("来自 "+model.getName()+" "+StringUtil.getTimeDescription(model.getCreateDate()));
		 
		return convertView;
	}

}
