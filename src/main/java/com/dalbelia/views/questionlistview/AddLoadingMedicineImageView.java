/*
 * Wraps a fixed layout in a FrameLayout and exposes an HttpImageView and a TextView from it.
 * QuestionAddMedicineImageView creates one per slot, loads a remote picture into the image view,
 * writes a title into the text view and tags both with the slot number.
 */
package com.dalbelia.views.questionlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;

public class AddLoadingMedicineImageView extends FrameLayout
{
	private final static String TAG = "AddLoadingMedicineImageView";// 类名
    private Context context;
    
    private View frame_view;
    
    private HttpImageView view_image;
    
    private TextView tv_title;
    
    public AddLoadingMedicineImageView(Context context)
	{
		super(context);
		initializeView(context);
	}
	public AddLoadingMedicineImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeView(context);
	}
	private void initializeView(Context context)
	{
		this.context = context;
		// Passing this as the root attaches the layout as a child and makes inflate return this,
		// so frame_view and this are the same view.
		frame_view = LayoutInflater.from(context).inflate(R.layout.view_add_loading_medicine_imageview, this);		
		view_image = ViewHolder.init(frame_view, R.id.view_image);
		tv_title = ViewHolder.init(frame_view, R.id.tv_title);
	}
	public HttpImageView getView_image()
	{
		return view_image;
	}
	
	public TextView getTv_title()
	{
		return tv_title;
	}

	
	
}
