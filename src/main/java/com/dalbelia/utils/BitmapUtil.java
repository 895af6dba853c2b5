/*
 * Reads images through the ContentResolver and writes them to files, closing each stream in
 * finally. uriToBitmap is the only public entry; it logs a read failure and returns null for it,
 * while the package-private helpers let IOException propagate.
 */
package com.dalbelia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Decodes the image behind the Uri, or returns null when it cannot be read.
	 */
	public static Bitmap uriToBitmap(Uri uri, Context context) {
		try {
			return decode(context, uri, null);
		} catch (IOException e) {
			LogUtil.e("BitmapUtil", e.toString());
			return null;
		}
	}

	static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		// Throws FileNotFoundException, an IOException, when the Uri cannot be opened, which
		// uriToBitmap catches.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			// decodeStream returns null instead of throwing when the data is not a decodable
			// image, so uriToBitmap can return null that way too.
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	static void save(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// quality runs from 0 to 100 and is ignored by lossless formats such as PNG.
			bitmap.compress(format, quality, out);
		} finally {
			out.close();
		}
	}
}
