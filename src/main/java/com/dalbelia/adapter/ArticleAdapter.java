package com.dalbelia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.ArticleModel;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.common.DataManager;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;

import java.util.List;

/**
 * Shows one ArticleModel per row: title, digest, update time behind a fixed prefix, and an
 * optional cover image.
 */
public class ArticleAdapter<T extends BaseModel> extends Adapter {

    private DataManager dataManager;

    public ArticleAdapter(Context context, List dataList) {
        super(context, dataList);
        dataManager = DataManager.getInstance(context);
    }

    @Override
    public View getAdapterViewAtPosition(int position, View convertView,
                                         ViewGroup parent) {
        ArticleModel model = (ArticleModel) dataList.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_article, null);
        }

        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView tvContent = ViewHolder.get(convertView, R.id.tvContent);
        TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
        HttpImageView ivImage = ViewHolder.get(convertView, R.id.ivImage);

        tv_title.setText(model.getTitle());
        tvContent.setText(model.getDigest());
        tvTime.setText("彩虹育儿" + model.getUpdateDate());

        // Only a non-empty cover name is fetched. It is appended unencoded to the accessImg.api
        // query, so it is sent exactly as the model holds it. Without one the image is cleared, as a
        // reused row may still show another article's cover.
        if(!TextUtils.isEmpty(model.getCoverImage())){
            ivImage.loadHttpImage("http://www.clinic-host.example/file/accessImg.api?accessName=" + model.getCoverImage());
        } else {
            ivImage.loadHttpImage(null);
        }

        return convertView;
    }
}
