/*
 * Binds QuestionModel search results to item_search_record rows. Each row shows a title built from
 * mark, sick name, sex and age, the digest, a line giving the name and the relative creation time,
 * and a reward box. The size and text of the reward box depend on the thank count.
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

public class SearchRecordAdapter<T extends BaseModel> extends Adapter{
	public SearchRecordAdapter(Context context,List dataList){
		super(context,dataList);
	}
	
	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		QuestionModel model = (QuestionModel) dataList.get(position);
		 if (convertView == null) {            			
			 convertView = LayoutInflater.from(context).inflate(R.layout.item_search_record,null);
	     }
		 
		 TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		 TextView tv_description = ViewHolder.get(convertView, R.id.tv_description);
		 TextView tv_information = ViewHolder.get(convertView, R.id.tv_information);
		 TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
		 TextView tvNoRead = ViewHolder.get(convertView, R.id.tvNoRead);
		 // The title follows the pattern #mark#(sickName,sex,age), and any null value appears
		 // inside it as the text null.
		 tv_title.setText("#"+model.getMark()+"#("+model.getSickName()+","+model.getSex()+","+model.getAge()+")");
		 tv_description.setText(model.getDigest());		 
		 tv_information.setText("来自 "+model.getName()+" "+StringUtil.getTimeDescription(model.getCreateDate()));
		 
		 // The reward count must parse as an integer. A positive count gives a 60 by 65 dip box
		 // for two lines of text; zero or a negative count gives 52 by 40 dip and 未答谢 (not
		 // thanked).
		 if(Integer.parseInt(model.getRewardSize())>0){
			 Frame.measureViewSize(tv_money, DipUtil.dipToPixels(60), DipUtil.dipToPixels(65));
			 // The newline splits the text into the count with 人答谢 (people thanked) and a ￥ amount
			 // from getRemarkLimit. For example, 2 and 5 give 2人答谢 over ￥5.
			 tv_money.setText(model.getRewardSize()+"人答谢"+"\n￥"+model.getRemarkLimit());
		 }else{
			 Frame.measureViewSize(tv_money, DipUtil.dipToPixels(52), DipUtil.dipToPixels(40));
			 tv_money.setText("未答谢");
		 }
		return convertView;
	}

}
