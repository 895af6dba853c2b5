/*
 * Shows each hot search word as a single text row, taken from a HotWordModel.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.bean.HotWordModel;
import com.dalbelia.common.DataManager;
import com.dalbelia.utils.ViewHolder;

import java.util.List;

public class HotWordsAdapter<T extends BaseModel> extends Adapter {

	private DataManager dataManager;

	public HotWordsAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {

		// Each list item must be a HotWordModel, or this cast throws.
		HotWordModel model = (HotWordModel) dataList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_hot_word_item, null);
		}

		TextView tvHot = ViewHolder.get(convertView, R.id.tvHot);

		// The word is written as is, which replaces any text left from a recycled row.
		tvHot.setText(model.getWord());

		return convertView;
	}

}
