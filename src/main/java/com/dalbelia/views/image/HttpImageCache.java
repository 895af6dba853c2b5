/*
 * Keeps decoded bitmaps for Volley's ImageLoader, keyed by URL, in one lazily created instance.
 * When the byte budget is passed, the least recently used entries are dropped first.
 */
package com.dalbelia.views.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The in-memory bitmap cache shared by every HttpImageView, limited to an eighth of the heap.
 */
public class HttpImageCache implements ImageLoader.ImageCache
{
	private static HttpImageCache instance;
	private final LruCache<String, Bitmap> cache;

	private HttpImageCache()
	{
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8))
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Entries are weighed in bytes to match the byte limit. For example, a 64 MB heap
				// gives an 8 MB budget.
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized HttpImageCache newInstance()
	{
		if (instance == null)
		{
			instance = new HttpImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url)
	{
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap)
	{
		cache.put(url, bitmap);
	}
}
