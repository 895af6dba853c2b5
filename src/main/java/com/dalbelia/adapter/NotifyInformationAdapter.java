/*
 * Shows notifications in a list. Each row takes the NotifyModel at its position and shows the
 * title, the content after UnicodeUtil.decodeString, and the notice time as a time description.
 * The row view is inflated only when the list has none to reuse. A NOTIFY_TYPE field records which
 * kind of notification is shown; updateNotifyType replaces it and redraws the list, and getType
 * reads it back.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.bean.NotifyModel;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.UnicodeUtil;
import com.dalbelia.utils.ViewHolder;

import java.util.List;

public class NotifyInformationAdapter<T extends BaseModel> extends Adapter {
	/**
	 * Starts as QUESTION, so a list that is never switched keeps the question kind.
	 */
	private  NOTIFY_TYPE type = NOTIFY_TYPE.QUESTION;
	
	public NotifyInformationAdapter(Context context,List dataList){
		super(context,dataList);
	}
	
	/**
	 * notifyDataSetChanged comes after the assignment so that rows bound again already see the new
	 * type.
	 */
	public void updateNotifyType(NOTIFY_TYPE type){
		this.type = type;		
		notifyDataSetChanged();
	}
	
	public NOTIFY_TYPE getType(){
		return type;
	}
	
	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// Every element of dataList must be a NotifyModel, or this cast throws ClassCastException.
		NotifyModel model = (NotifyModel) dataList.get(position);
		 // A reused row keeps its old text until the setters below overwrite it, so each shown
		 // field must be set on every call.
		 if (convertView == null) {            			
			 convertView = LayoutInflater.from(context).inflate(R.layout.adapter_notify_information_item,null);
	     }
		 
		 TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		 TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		 TextView tv_description = ViewHolder.get(convertView, R.id.tv_description);
		 if(type == NOTIFY_TYPE.QUESTION){
			 tv_title.setText(model.getTitle());
			 tv_description.setText(UnicodeUtil.decodeString(model.getContent()));
		 }else{
			 tv_title.setText(model.getTitle());
			 tv_description.setText(UnicodeUtil.decodeString(model.getContent()));
		 }
		 // The raw notice time is never shown; only the text that StringUtil.getTimeDescription
		 // builds from it.
		 tv_time.setText(StringUtil.getTimeDescription(model.getNoticeTime()));
		return convertView;
	}

	public static enum NOTIFY_TYPE{
		QUESTION,SYSTEM
	}
}
