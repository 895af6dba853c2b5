/*
 * Lists past search words: the word of each SearchHistoryBean in dataList fills the single tv_word
 * text of an adapter_search_history_item row. The row is inflated only when there is none to
 * reuse.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.dao.SearchHistoryBean;
import com.dalbelia.utils.ViewHolder;

import java.util.List;

public class SearchHistoryAdapter<T extends BaseModel> extends Adapter {	
	public SearchHistoryAdapter(Context context,List dataList){
		super(context,dataList);
	}
	
	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// Elements must be SearchHistoryBean instances, or this cast throws.
		SearchHistoryBean model = (SearchHistoryBean) dataList.get(position);
		 if (convertView == null) {            			
			 convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_history_item,null);
	     }
		 
		 TextView tv_word = ViewHolder.get(convertView, R.id.tv_word);
		 tv_word.setText(model.getWord());
		
		return convertView;
	}
	
}
