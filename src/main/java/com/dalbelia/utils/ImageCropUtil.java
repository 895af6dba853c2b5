package com.dalbelia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalbelia.views.ActionSheetDialog.ActionSheetDialog;

import java.io.File;
import java.io.IOException;

/**
 * Getting a picture from the camera or the gallery, cropping it and preparing it for upload. The
 * results come back to the screen's onActivityResult: PHOTO_PICKED_WITH_DATA gallery pick
 * (data.getData()), CAMERA_WITH_DATA camera shot (in getmCurrentPhotoFile()), PHOTO_CROPPED crop
 * (Bitmap extra "data").
 * One shared instance keeps the camera file and cameraBitmap between those calls; it works on
 * the context of the latest getInstance or show call, which must be an Activity.
 */
public class ImageCropUtil {
	public static final int PHOTO_PICKED_WITH_DATA = 3020;
	public static final int PHOTO_CROPPED = 3021;
	public static final int CAMERA_WITH_DATA = 3023;
	private static final int CROP_SIZE = 300;

	private static ImageCropUtil instance;

	private Context context;
	private File mCurrentPhotoFile;
	private RemoveImageViewCallback removeImageViewCallback;

	/**
	 * The picture being handled: the crop result, or the round avatar made from it.
	 */
	public Bitmap cameraBitmap;

	public interface RemoveImageViewCallback {
		void removeImageUpdate();
	}

	public static synchronized ImageCropUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCropUtil();
		}
		instance.context = context;
		return instance;
	}

	public void setRemoveImageViewCallback(RemoveImageViewCallback callback) {
		this.removeImageViewCallback = callback;
	}

	/**
	 * A sheet offering 拍照 (camera) and 相册 (gallery).
	 */
	public void showPhotoGraphOrAlbum(Activity activity) {
		photoSheet(activity).show();
	}

	/**
	 * The same sheet plus 删除, which asks the RemoveImageViewCallback to drop the picture.
	 */
	public void showPhotoGraphOrAlbumOrDelete(Activity activity) {
		photoSheet(activity).addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						removeImageViewCallback.removeImageUpdate();
					}
				}).show();
	}

	private ActionSheetDialog photoSheet(final Activity activity) {
		this.context = activity;
		return new ActionSheetDialog(activity).builder().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getmCurrentPhotoFile()));
								activity.startActivityForResult(intent, CAMERA_WITH_DATA);
							}
						})
				.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
							}
						});
	}

	/**
	 * Opens the system crop screen on a square; the result returns as the Bitmap extra "data".
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		((Activity) context).startActivityForResult(intent, PHOTO_CROPPED);
	}

	/**
	 * Where the camera saves its shot, in the app's external cache directory.
	 */
	public File getmCurrentPhotoFile() {
		if (mCurrentPhotoFile == null) {
			mCurrentPhotoFile = new File(context.getExternalCacheDir(), "camera_photo.jpg");
		}
		return mCurrentPhotoFile;
	}

	/**
	 * The local file behind a file:// or MediaStore content:// Uri, or null when the picture has
	 * no local file (e.g. a cloud image).
	 */
	public File uri2File(Uri uri) {
		String path = null;
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path != null && new File(path).exists() ? new File(path) : null;
	}

	/**
	 * Writes cameraBitmap to a PNG file for upload; null when it cannot be written.
	 */
	public File getRequestImageFile() {
		File file = new File(context.getCacheDir(), "upload_image.png");
		try {
			BitmapUtil.save(cameraBitmap, Bitmap.CompressFormat.PNG, 100, file);
			return file;
		} catch (IOException e) {
			LogUtil.e("ImageCropUtil", e.toString());
			return null;
		}
	}

	/**
	 * The largest centred circle of the bitmap, transparent outside it.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, -(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f, paint);
		return output;
	}
}
