package com.dalbelia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Shrinks a picture before upload: the image at options.uri is decoded at a power-of-two scale that
 * fits within maxWidth x maxHeight and, when options.destFile is set, written there as a JPEG.
 */
public class ImageCompress {
	private static final int JPEG_QUALITY = 80;

	public static class CompressOptions {
		public Uri uri;
		public File destFile;
		public int maxWidth;
		public int maxHeight;
	}

	/**
	 * Returns the scaled bitmap, or null when the image cannot be read.
	 */
	public Bitmap compressFromUri(Context context, CompressOptions options) {
		try {
			BitmapFactory.Options decode = new BitmapFactory.Options();
			decode.inJustDecodeBounds = true;
			BitmapUtil.decode(context, options.uri, decode);
			decode.inSampleSize = 1;
			while (decode.outWidth / decode.inSampleSize > options.maxWidth
					|| decode.outHeight / decode.inSampleSize > options.maxHeight) {
				decode.inSampleSize *= 2;
			}
			decode.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapUtil.decode(context, options.uri, decode);
			if (bitmap != null && options.destFile != null) {
				BitmapUtil.save(bitmap, Bitmap.CompressFormat.JPEG, JPEG_QUALITY, options.destFile);
			}
			return bitmap;
		} catch (IOException e) {
			LogUtil.e("ImageCompress", e.toString());
			return null;
		}
	}
}
