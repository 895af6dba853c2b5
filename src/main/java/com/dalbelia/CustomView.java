/*
 * Draws one filled circle in one of seven colours with a matching white label centred on it. The
 * colour index chosen through setColor picks the same entry from the colors, texts and text_sizes
 * arrays. On every onDraw, draw paints the circle and label into a new bitmap the size of the
 * view. onDraw then copies that bitmap onto the view's canvas at the origin.
 */
package com.dalbelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalbelia.utils.DipUtil;
import com.dalbelia.utils.Screen;

public class CustomView extends View {
	private final static String TAG = "CustomView";
	private final static int CANVAS_WIDTH = Screen.getInstance().widthPixels;
	private final static int CANVAS_HEIGHT = Screen.getInstance().widthPixels;
	private final static int POINT_XY = Screen.getInstance().widthPixels / 2;
	/**
	 * colors, texts and text_sizes are parallel arrays of seven entries each, all read with the
	 * same index.
	 */
	private final static int[] colors = { Color.argb(255, 33, 143, 83), Color.argb(255, 57, 196, 130), Color.argb(255, 53, 200, 0), Color.argb(255, 115, 167, 99), Color.argb(255, 99, 224, 169), Color.argb(255, 89, 151, 125), Color.argb(255, 149, 227, 134) };
	private final static String[] texts = { "儿童", "启蒙", "亲子", "成长", "安全", "幽默", "乐观" };
	private final static int[] text_sizes = { DipUtil.spToPixels(21), DipUtil.spToPixels(20), DipUtil.spToPixels(19), DipUtil.spToPixels(17), DipUtil.spToPixels(16), DipUtil.spToPixels(14), DipUtil.spToPixels(11) };
	private Context context;

	/**
	 * Must stay in 0–6: draw indexes all three arrays with it, and any other value throws
	 * ArrayIndexOutOfBoundsException during drawing.
	 */
	private int color_index = 0;

	private Paint paint;
	private Paint text_paint;

	private Canvas bg_canvas;
	private Bitmap bg_bitmap;

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	public CustomView(Context context) {
		super(context);
		initializeView(context);
	}

	private void initializeView(Context context) {
		this.context = context;

		paint = new Paint();
		text_paint = new Paint();

		paint.setStrokeWidth(1.0f);
		paint.setAntiAlias(true);

		text_paint.setStrokeWidth(1.0f);
		text_paint.setAntiAlias(true);
		// The text is drawn with this paint, which has anti-aliasing and device kerning. CENTER
		// alignment makes drawText's x the horizontal middle of the string.
		text_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		text_paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * No range check here, so a bad index only fails at the next onDraw that invalidate()
	 * schedules.
	 */
	public void setColor(int index) {
		color_index = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		draw(bg_canvas, color_index);
		canvas.save();
		canvas.drawBitmap(bg_bitmap, 0, 0, null);
		canvas.restore();
	}

	/**
	 * Allocates a fresh bitmap from the current getWidth/getHeight on each call and draws through
	 * a canvas over that bitmap. For a 200×200 view the circle is centred at (100,100) with radius
	 * 100. A zero width or height makes Bitmap.createBitmap throw.
	 */
	private void draw(Canvas canvas, int color_index) {
		int width = getWidth(), height = getHeight();
		paint.setColor(colors[color_index]);
		bg_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas bitmap_canvas = new Canvas(bg_bitmap);
		bitmap_canvas.drawCircle(width / 2, height / 2, width / 2, paint);
		text_paint.setTextSize(text_sizes[color_index]);
		text_paint.setColor(Color.WHITE);
		this.drawCenterText(bitmap_canvas, texts[color_index], width / 2, width / 2, text_paint);
	}

	/**
	 * drawText's y is the baseline, so half the measured text height is added to centre the text
	 * vertically. If the bounds run from top −30 to bottom 0, the height is 30 and the baseline
	 * sits at centerY + 15.
	 */
	private void drawCenterText(Canvas canvas, String text, float centerX, float centerY, Paint paint) {
		Rect bounds_text = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds_text);
		final int height = bounds_text.bottom - bounds_text.top;
		canvas.drawText(text, centerX, centerY + height / 2, paint);
	}
}
