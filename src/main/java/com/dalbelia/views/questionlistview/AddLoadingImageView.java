/*
 * Wraps a fixed layout in a FrameLayout and exposes two of its children, an ImageView and a
 * FrameLayout, through getters. QuestionAddImageView builds one per picture slot, tags this view
 * and both children with the slot number, and listens for clicks on the image.
 */
package com.dalbelia.views.questionlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalbelia.R;
import com.dalbelia.utils.ViewHolder;

public class AddLoadingImageView extends FrameLayout
{
	private final static String TAG = "AddLoadingImageView";// 类名
    private Context context;
    
    private View frame_view;
    
    private ImageView view_image;
    
    private FrameLayout view_loading;
    
    public AddLoadingImageView(Context context)
	{
		super(context);
		initializeView(context);
	}
	public AddLoadingImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeView(context);
	}
	private void initializeView(Context context)
	{
		this.context = context;
		// With this as the root, the layout is attached as a child and inflate returns this, so
		// frame_view is the view itself.
		frame_view = LayoutInflater.from(context).inflate(R.layout.view_add_loading_imageview, this);		
		view_image = ViewHolder.init(frame_view, R.id.view_image);
		view_loading = ViewHolder.init(frame_view, R.id.view_loading);
	}
	public ImageView getView_image()
	{
		return view_image;
	}
	
	public FrameLayout getView_loading()
	{
		return view_loading;
	}
	
	
	
}
