package com.dalbelia.views.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * An ImageView that shows the image at a URL through a Volley ImageLoader, with a default image
 * while it loads and an error image if it fails. The load starts once the view has a size, is
 * dropped when the view leaves the window, and is reported to the IHttpImageCallbak.
 */
public class NetworkImageView extends ImageView
{
	/** Reported to the IHttpImageCallbak once the bitmap is shown. */
	public static final int IMAGE_LOADED = 1;
	/** Reported to the IHttpImageCallbak when the image could not be fetched. */
	public static final int IMAGE_FAILED = -1;

	private String mUrl;
	private int mDefaultImageId;
	private int mErrorImageId;
	private ImageLoader mImageLoader;
	private ImageContainer mImageContainer;
	private IHttpImageCallbak mIHttpImageCallbak;

	public NetworkImageView(Context context)
	{
		this(context, null);
	}

	public NetworkImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url, ImageLoader imageLoader)
	{
		mUrl = url;
		mImageLoader = imageLoader;
		loadImageIfNecessary(false);
	}

	public void setDefaultImageResId(int defaultImage)
	{
		mDefaultImageId = defaultImage;
	}

	public void setErrorImageResId(int errorImage)
	{
		mErrorImageId = errorImage;
	}

	public void setIHttpImageCallbak(IHttpImageCallbak callback)
	{
		mIHttpImageCallbak = callback;
	}

	/**
	 * Starts a request for mUrl unless one for it is already running or done.
	 * 
	 * @param isInLayoutPass true when called from onLayout, where a cached result must be set
	 *            later rather than during the layout
	 */
	void loadImageIfNecessary(final boolean isInLayoutPass)
	{
		int width = getWidth();
		int height = getHeight();
		LayoutParams params = getLayoutParams();
		boolean wrapWidth = params != null && params.width == LayoutParams.WRAP_CONTENT;
		boolean wrapHeight = params != null && params.height == LayoutParams.WRAP_CONTENT;
		// Without a size the request waits for the layout pass, unless the view only wraps its image.
		if (width == 0 && height == 0 && !(wrapWidth && wrapHeight))
		{
			return;
		}
		if (TextUtils.isEmpty(mUrl))
		{
			cancelRequest();
			showDefaultImage();
			return;
		}
		if (mImageContainer != null && mUrl.equals(mImageContainer.getRequestUrl()))
		{
			return;
		}
		cancelRequest();
		showDefaultImage();
		mImageContainer = mImageLoader.get(mUrl, new ImageListener()
		{
			@Override
			public void onResponse(final ImageContainer response, boolean isImmediate)
			{
				if (isImmediate && isInLayoutPass)
				{
					post(new Runnable()
					{
						@Override
						public void run()
						{
							onResponse(response, false);
						}
					});
					return;
				}
				if (response.getBitmap() != null)
				{
					setImageBitmap(response.getBitmap());
					notifyState(IMAGE_LOADED);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (mErrorImageId != 0)
				{
					setImageResource(mErrorImageId);
				}
				notifyState(IMAGE_FAILED);
			}
		}, wrapWidth ? 0 : width, wrapHeight ? 0 : height, getScaleType());
	}

	private void cancelRequest()
	{
		if (mImageContainer != null)
		{
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
	}

	private void showDefaultImage()
	{
		if (mDefaultImageId != 0)
		{
			setImageResource(mDefaultImageId);
		} else
		{
			setImageBitmap(null);
		}
	}

	private void notifyState(int state)
	{
		if (mIHttpImageCallbak != null)
		{
			mIHttpImageCallbak.httpImageStatedChange(state);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (mImageContainer != null)
		{
			// Forget the request so the image loads again if the view is attached again.
			cancelRequest();
			setImageBitmap(null);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		invalidate();
	}
}
