/*
 * Binds QuestionModel records to item_record rows. Each row gets a title built from mark, sick
 * name, sex and age, the digest, a line giving the name and the relative creation time, a reward
 * box and an unread badge. The reward box changes size and text depending on whether the thank
 * count is positive. The badge shows only for a positive unread count.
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
import com.dalbelia.utils.DipUtil;
import com.dalbelia.utils.Frame;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.List;

public class RecordAdapter<T extends BaseModel> extends Adapter{
	public RecordAdapter(Context context,List dataList){
		super(context,dataList);
	}
	
	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		QuestionModel model = (QuestionModel) dataList.get(position);
		 if (convertView == null) {            			
			 convertView = LayoutInflater.from(context).inflate(R.layout.item_record,null);
	     }
		 
		 TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		 TextView tv_description = ViewHolder.get(convertView, R.id.tv_description);
		 TextView tv_information = ViewHolder.get(convertView, R.id.tv_information);
		 TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
		 TextView tvNoRead = ViewHolder.get(convertView, R.id.tvNoRead);
		 // Example: mark A, sick name B, sex M and age 30 give #A#(B,M,30); a null value appears
		 // as the text null.
		 tv_title.setText("#"+model.getMark()+"#("+model.getSickName()+","+model.getSex()+","+model.getAge()+")");
		 tv_description.setText(model.getDigest());		 
		 // 来自 means "from"; the name and the time description follow, each after a single space.
		 tv_information.setText("来自 "+model.getName()+" "+StringUtil.getTimeDescription(model.getCreateDate()));
		 
		 // getRewardSize must hold a decimal integer, because Integer.parseInt throws
		 // NumberFormatException on null or non-numeric text. Both branches set the box size,
		 // since recycled rows keep the old size.
		 if(Integer.parseInt(model.getRewardSize())>0){
			 Frame.measureViewSize(tv_money, DipUtil.dipToPixels(60), DipUtil.dipToPixels(65));
			 // Two lines: the count with 人答谢 (people thanked), then ￥ and the remark limit. For
			 // example, 3 and 10 give 3人答谢 over ￥10.
			 tv_money.setText(model.getRewardSize()+"人答谢"+"\n￥"+model.getRemarkLimit());
		 }else{
			 Frame.measureViewSize(tv_money, DipUtil.dipToPixels(52), DipUtil.dipToPixels(40));
			 // 未答谢 means not thanked yet; this case uses the smaller 52 by 40 dip box.
			 tv_money.setText("未答谢");
		 }
		 // The unread count is trimmed before parsing, so surrounding spaces are allowed, but the
		 // untrimmed text is what the badge shows.
		 if(Integer.parseInt(model.getDoctorUnreadSize().trim())>0){
			 tvNoRead.setVisibility(View.VISIBLE);
			 tvNoRead.setText(model.getDoctorUnreadSize());
		 }else{
			 // INVISIBLE keeps the badge's space in the layout, so the other views in the row do
			 // not shift between rows.
			 tvNoRead.setVisibility(View.INVISIBLE);
		 }
		return convertView;
	}

}
