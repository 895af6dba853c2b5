/*
 * Shows an image fetched over HTTP by passing a URL and a Volley ImageLoader to the inherited
 * setImageUrl. Each loadHttpImage call builds a new loader from the request queue VolleyUtil
 * supplies for this view and a cache from HttpImageCache.newInstance. The two-argument form
 * registers an IHttpImageCallbak before the load starts.
 */
package com.dalbelia.views.image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.dalbelia.https.VolleyUtil;

public class HttpImageView extends NetworkImageView
{
	private final static String TAG = "HttpImageView";// 类名
    private Context context;
    private ImageLoader mImageLoader;
    private int default_image = 0;
    private int error_image = 0;
    public HttpImageView(Context context)
	{
		super(context);
		initialize(context);
	}
	public HttpImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}
	private void initialize(Context context)
	{
		this.context = context;
		setDefaultImageResId(default_image);
		setErrorImageResId(error_image);
	}
	
	public void loadHttpImage(String url_image)
	{
		// Uses the context stored by initialize, which both constructors run first.
		mImageLoader = new ImageLoader(VolleyUtil.getHttpImageViewQueue(context), HttpImageCache.newInstance());
		setImageUrl(url_image, mImageLoader);
	}
	
	public void loadHttpImage(String url_image,IHttpImageCallbak mIHttpImageCallbak)
	{
		setIHttpImageCallbak(mIHttpImageCallbak);
		loadHttpImage(url_image);
	}
	

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
}
