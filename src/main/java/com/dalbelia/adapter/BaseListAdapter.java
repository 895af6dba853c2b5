/*
 * Shows a list of questions, writing only each QuestionModel's name into a simple text row.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.QuestionModel;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;

import java.util.List;

public class BaseListAdapter extends Adapter {
    public BaseListAdapter(Context context, List<?> dataList) {
        super(context, dataList);
    }

    @Override
    public View getAdapterViewAtPosition(int position, View convertView, ViewGroup parent) {
        // Every list item must be a QuestionModel, or this cast fails.
        QuestionModel model = (QuestionModel) dataList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_text, null);
        }
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        HttpImageView imageView = ViewHolder.get(convertView, R.id.http_image);
        // Only the name is bound; the row's image view is left as inflated or recycled.
        tv_name.setText(model.getName());
        return convertView;
    }
}
