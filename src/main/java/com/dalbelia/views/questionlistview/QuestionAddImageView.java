/*
 * Lays out up to eight picture slots in two rows, with slots 1 to 4 on top and 5 to 8 below, and
 * fills, replaces and deletes them. The position field is the 1-based number of the trailing empty
 * slot, or 9 once all eight hold pictures and no empty slot exists. imageViewList keeps the slots
 * in order, so slot n sits at list index n-1. A click on a slot reports position and the slot's
 * tag to the callback, and the caller answers with addImageView or deleteImage.
 */
package com.dalbelia.views.questionlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalbelia.R;
import com.dalbelia.utils.DipUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.Screen;
import com.dalbelia.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class QuestionAddImageView extends LinearLayout
{
	private final static String TAG = "QuestionAddImageView";// 类名
    private Context context;
    
    private View frame_view;
    
    //存放图片的折行视图
    private LinearLayout frame_add_top_image_view,frame_add_bottom_image_view;
    
    //存储图片的
    private List<AddLoadingImageView> imageViewList = new ArrayList<AddLoadingImageView>();
    
    //添加图片
    private int position = 1;
    
    /**
     * Must be set before any slot is clicked, because the click handlers call it without a null
     * check.
     */
    private IQuestionAddImageViewCallback callback;

    public QuestionAddImageView(Context context)
	{
		super(context);
		initializeView(context);
	}
	public QuestionAddImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeView(context);
	}
	private void initializeView(Context context)
	{
		this.context = context;
		frame_view = LayoutInflater.from(context).inflate(R.layout.view_question_add_image, this);		
		frame_add_top_image_view = ViewHolder.init(frame_view, R.id.frame_add_top_image_view);
		frame_add_bottom_image_view = ViewHolder.init(frame_view, R.id.frame_add_bottom_image_view);
		addFirstImageView();
	}
	
	
	
	public void setIQuestionAddImageViewCallback(
			IQuestionAddImageViewCallback callback)
	{
		this.callback = callback;
	}
	
	

	/**
	 * 加载首图
	 */
	private void addFirstImageView()
	{
		//屏幕宽
		int width_f = Screen.getInstance().widthPixels;
		//自身视图宽
		int view_width = width_f - DipUtil.dipToPixels(16);
		//加载图片框宽高
		int loading_image_height = view_width / 4;
		// Slots are square: the screen width minus 16 dp, split four ways. For example, on a 1080
		// px screen where 16 dp is 48 px, each side is 1032 / 4 = 258 px.
		int loading_image_width= loading_image_height;
		
		final AddLoadingImageView image = new AddLoadingImageView(context);
		image.setTag(position);
		image.getView_image().setTag(position);
		image.getView_image().setBackgroundResource(R.drawable.temp_add_medicine);
		image.getView_loading().setTag(position);
		image.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(loading_image_width, loading_image_height);
		image.setLayoutParams(layoutParams);
		image.getView_image().setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is read at click time, so it reflects any renumbering done by
				// deleteImage; position is also the field's current value.
				Integer index = (Integer) v.getTag();
				callback.onAddImage(position, index);
			}
		});
		frame_add_top_image_view.addView(image);
		imageViewList.add(image);
	}
	
	public List<AddLoadingImageView> getImageViewList()
	{
		return imageViewList;
	}

	public int getPosition()
	{
		return position;
	}
	
	/**
	 * 删除图片
	 * @param index
	 */
	public void deleteImage(int index)
	{
		// Slots below 5 live in the top row. When one is removed there and slot 5 exists, slot 5
		// (list index 4) is pulled up from the bottom row to keep four across.
		if (index < 5)
		{
			frame_add_top_image_view.removeView(imageViewList.get(index - 1));
			if (position >= 5)
			{
				frame_add_bottom_image_view.removeView(imageViewList.get(4));
				frame_add_top_image_view.addView(imageViewList.get(4));
				// Position 9 means all eight slots were filled and there was no empty slot, so one
				// is appended to the bottom row.
				if (position == 9)
				{
					addEmptyImage();
				}
			}
		}
		else
		{
			frame_add_bottom_image_view.removeView(imageViewList.get(index - 1));
			if (position == 9)
			{
				addEmptyImage();
			}
		}
		// Example: with slots 1 to 5 filled and empty slot 6 (position 6), deleting 2 moves slot 5
		// to the top row, drops list index 1 and leaves position 5, with the old slots 3 to 6
		// renumbered 2 to 5.
		imageViewList.remove(index - 1);
		position--;
		// 重置position
		for (int i = 0; i < imageViewList.size(); i++)
		{
			imageViewList.get(i).setTag((i + 1));
			imageViewList.get(i).getView_image().setTag((i + 1));
			imageViewList.get(i).getView_loading().setTag((i + 1));
		}
	}
	
	private void addEmptyImage()
	{
		//屏幕宽
		int width_f = Screen.getInstance().widthPixels;
		//自身视图宽
		int view_width = width_f - DipUtil.dipToPixels(16);
		//加载图片框宽高
		int loading_image_height = view_width / 4;
		int loading_image_width= loading_image_height;

		final AddLoadingImageView image = new AddLoadingImageView(context);
		image.setTag(position);
		image.getView_image().setTag(position);
		image.getView_loading().setTag(position);
		image.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(loading_image_width, loading_image_height);
		image.setLayoutParams(layoutParams);
		image.getView_image().setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Integer index = (Integer) v.getTag();
				callback.onAddImage(position, index);
			}
		});
		frame_add_bottom_image_view.addView(image);
		imageViewList.add(image);
		invalidate();
	}
	
	
	
	public void addImageView(Bitmap bitmap,int index)
	{
		//如果小于position则是更新操作
		if(index < position)
		{
			// Replacing: the slot already holds a picture, so only its bitmap changes and position
			// stays.
			imageViewList.get(index - 1).getView_image().setImageBitmap(bitmap);
		}
		else
		{
			//上一个已经加载要覆盖最近一个添加的图片，如果第一次加载便没有图片
			imageViewList.get(position - 1).getView_image().setImageBitmap(bitmap);
			// Filling the empty slot. For example, at position 1 the bitmap goes to list index 0,
			// position becomes 2 and a new empty slot 2 is added to the top row.
			position++;
			// At 9 all eight slots are filled, so no new empty slot is created.
			if (position != 9)
			{			//屏幕宽
				int width_f = Screen.getInstance().widthPixels;
				//自身视图宽
				int view_width = width_f - DipUtil.dipToPixels(16);
				//加载图片框宽高
				int loading_image_height = view_width / 4;
				int loading_image_width= loading_image_height;
						
								final AddLoadingImageView image = new AddLoadingImageView(context);
								image.setTag(position);
								image.getView_image().setTag(position);
								image.getView_loading().setTag(position);
								image.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
								ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(loading_image_width, loading_image_height);
								image.setLayoutParams(layoutParams);
								image.getView_image().setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										Integer index = (Integer) v.getTag();
										callback.onAddImage(position, index);
									}
								});
								if(position<5)
								{
									frame_add_top_image_view.addView(image);
								}
								else
								{
									frame_add_bottom_image_view.addView(image);
								}
								imageViewList.add(image);
			}
		}
	}

	/**
	 * 根据条件强制回收bitmap
	 * @param bitmap
	 */
	private void bitmapRecycle(Bitmap bitmap)
	{
		// Recycles only a bitmap that is present and not yet recycled, then asks the VM to collect
		// garbage.
		if (bitmap != null && !bitmap.isRecycled())
		{
			LogUtil.d("强行回收bitmap");
			bitmap.recycle();
			System.gc();
		}
	}
	
	
	public interface IQuestionAddImageViewCallback
	{
		/**
		 * Position is the current empty slot number and index is the clicked slot's tag; an index
		 * below position means a filled slot was clicked.
		 */
		void onAddImage(int position,int index);
	}
	
}
