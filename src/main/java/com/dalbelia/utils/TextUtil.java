package com.dalbelia.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Some basic excution about TextView.
 *
 */
public class TextUtil {

	/**
	 * Set custom TypeFace for TextView.
	 * @param mContext
	 * @return
	 */
	public static Typeface getTypeFace(Context mContext) {
		// Creates a new Typeface from assets on every call; callers using it repeatedly can keep
		// the result.
		return Typeface.createFromAsset(mContext.getAssets(),
				"fonts/DroidSansFallback.ttf");
	}

	/**
	 * Set the max line number of TextView. If the content of TextView is more than max line
	 * number, the rest of content will be as format "...".
	 * @param mTextView
	 * @param line
	 */
	public static void setMaxLine(TextView mTextView, int line) {
		mTextView.setMaxLines(line);
		// END ellipsizing adds the trailing "..." only once the text exceeds the line count above.
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * Set shadow layers for TextView.
	 * @param mTextView
	 */
	public static void setShadow(TextView mTextView) {
		// Blur radius 3, offset 5 right and 3 down.
		mTextView.setShadowLayer(3F, 5F, 3F, Color.RED);
	}
}
