/*
 * Shows each reply of a question as one list row by passing the RepliesModel at that position to
 * the row's QuestionAnswerView, which fills its own content. The row layout also holds a
 * QuestionMedicineAnswerView, and this adapter always hides it.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbelia.R;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.bean.RepliesModel;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.questionlistview.QuestionAnswerView;
import com.dalbelia.views.questionlistview.QuestionMedicineAnswerView;

import java.util.List;

public class QuestionDetailAdapter<T extends BaseModel> extends Adapter {	
	public QuestionDetailAdapter(Context context,List dataList){
		super(context,dataList);
	}
	
	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// Every element of dataList must be a RepliesModel, or this cast throws.
		RepliesModel model = (RepliesModel) dataList.get(position);
		 if (convertView == null) {            			
			 convertView = LayoutInflater.from(context).inflate(R.layout.adapter_question_detail_item,null);
	     } 
		 
		 QuestionAnswerView answer_view = ViewHolder.get(convertView, R.id.answer_view);//回复
		 QuestionMedicineAnswerView answer_medicine_view = ViewHolder.get(convertView, R.id.answer_medicine_view);//开处方
		 
		 // Both visibilities are set on every bind because a recycled row keeps whatever
		 // visibility it had before.
		 answer_medicine_view.setVisibility(View.GONE);
		 answer_view.setVisibility(View.VISIBLE);
		 answer_view.setResponseData(model);

		return convertView;
	}
	
}
