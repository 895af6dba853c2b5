/*
 * Lets the user create an image entry. Tapping the image view opens a camera-or-album chooser, and
 * the result comes back in onActivityResult. There the picture is compressed into
 * options.destFile, and LoadImageUpdateTask uploads that file through photo() on a background
 * thread. A successful upload stores the returned accessUrl in medicine_image_url and shows a
 * preview. The submit button only posts the name and that URL once a name has been entered and an
 * upload has succeeded. A state of 1 from the server then sets RESULT_OK and finishes, which hands
 * control back to the caller.
 */
package com.dalbelia.activity.medicinebox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.https.internet.HttpClient;
import com.dalbelia.https.internet.PostParameter;
import com.dalbelia.https.internet.SystemException;
import com.dalbelia.utils.BitmapUtil;
import com.dalbelia.utils.ImageCompress;
import com.dalbelia.utils.ImageCropUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicineAddActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MedicineAddActivity";

	private TextView et_input_name;
	private ImageView view_image;
	private FrameLayout view_loading;

	/**
	 * Last picked or photographed image; onPostExecute decodes the preview from this Uri, not from
	 * the compressed file that was uploaded.
	 */
	Uri imageUri;
	/**
	 * Shared by both pick branches; each result overwrites the same options fields before
	 * compressing. initializeView assigns fresh instances again.
	 */
	ImageCompress compress = new ImageCompress();
	ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();

	private String medicine_name;
	/**
	 * Stays null until an upload returns state 1; submit is refused while it is blank, so an image
	 * must be uploaded before the entry can be added.
	 */
	private String medicine_image_url;
	/**
	 * Set by the upload task when the picked Uri could not be turned into a file, so the failure
	 * toast asks for a local image instead; reset after that toast is shown.
	 */
	private boolean isCloudAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_add_layout);
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("添加锦囊");
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setText("提交");
		nav_right.setOnClickListener(this);
	}

	@Override
	protected void initializeView() {
		et_input_name = ViewHolder.init(this, R.id.et_input_name);
		view_image = ViewHolder.init(this, R.id.view_image);
		view_loading = ViewHolder.init(this, R.id.view_loading);

		view_image.setOnClickListener(this);
		compress = new ImageCompress();
		options = new ImageCompress.CompressOptions();
	}

	@Override
	protected void initializeData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_right:
				// Trimmed first, so a name of only spaces fails the blank check below.
				medicine_name = et_input_name.getText().toString().trim();
				if (StringUtil.isBlank(medicine_name)) {
					dataManager.showToast("请输入锦囊名称");
					return;
				}
				// Counts UTF-16 chars: a 10-char name passes, an 11-char name is rejected.
				if (medicine_name.length() > 10) {
					dataManager.showToast("锦囊名称不能超过10个字");
					return;
				}
				if (StringUtil.isBlank(medicine_image_url)) {
					dataManager.showToast("请上传锦囊图片");
					return;
				}

				if (NetUtil.isNetworkAvailable(context)) {
					requestPostAddMedicineData(dataManager.readTempData("access_token"), medicine_name, medicine_image_url);
				} else {
					Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.view_image:
				// The choice comes back through onActivityResult with CAMERA_WITH_DATA or
				// PHOTO_PICKED_WITH_DATA as the request code.
				ImageCropUtil.getInstance(context).showPhotoGraphOrAlbum(MedicineAddActivity.this);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored, so an earlier uploaded image URL stays in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				/** 图片拍照 */
				case ImageCropUtil.CAMERA_WITH_DATA:
					// The camera writes to ImageCropUtil's current photo file, and destFile is
					// that same file, so the upload sends the compressed version in place of the
					// original.
					imageUri = Uri.fromFile(ImageCropUtil.getInstance(context).getmCurrentPhotoFile());
					options.uri = imageUri;
					options.destFile = ImageCropUtil.getInstance(context).getmCurrentPhotoFile();
					// Compression is bounded by the screen's width and height.
					options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
					options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
					compress.compressFromUri(this, options);
					// The overlay is hidden again in onPostExecute, or right away when there is no
					// network.
					view_loading.setVisibility(View.VISIBLE);
					if (NetUtil.isNetworkAvailable(context)) {
						new LoadImageUpdateTask(dataManager.readTempData("access_token"), options.destFile).execute();
					} else {
						view_loading.setVisibility(View.GONE);
						dataManager.showToast(R.string.NoSignalException);
					}
					break;

				/** 图片相册 */
				case ImageCropUtil.PHOTO_PICKED_WITH_DATA:
					imageUri = data.getData();
					options.uri = imageUri;
					File picked = ImageCropUtil.getInstance(context).uri2File(imageUri); // compress a copy, not the gallery's file
					// When uri2File returns null, destFile is null, and the task then takes the
					// isCloudAlbum branch instead of uploading.
					options.destFile = picked == null ? null : new File(getCacheDir(), picked.getName());
					options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
					options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
					compress.compressFromUri(this, options);
					view_loading.setVisibility(View.VISIBLE);
					if (NetUtil.isNetworkAvailable(context)) {
						new LoadImageUpdateTask(dataManager.readTempData("access_token"), options.destFile).execute();
					} else {
						view_loading.setVisibility(View.GONE);
						dataManager.showToast(R.string.NoSignalException);
					}
					break;

			}
		}
	}

	/**
	 * doInBackground does the blocking upload off the main thread; onPostExecute runs on the main
	 * thread and is the only place that sets medicine_image_url.
	 */
	class LoadImageUpdateTask extends AsyncTask<Void, Void, JSONObject> {
		private String accessToken;
		private File avatarFile;

		public LoadImageUpdateTask(String accessToken, File avatarFile) {
			this.accessToken = accessToken;
			this.avatarFile = avatarFile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.d("图片正在上传。。。");
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// A null file means the album Uri had no local file; the flag is set and null is
				// returned, which routes onPostExecute to the cloud-image toast.
				if (avatarFile != null) {
					return photo(accessToken, avatarFile);
				} else {
					isCloudAlbum = true;
				}
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			LogUtil.d("图片上传结束。。。");
			view_loading.setVisibility(View.GONE);
			if (result != null) {
				try {
					// Any state other than 1 hands the server message to dataManager.againLogin
					// instead of showing an upload error.
					if (result.getInt("state") == 1) {
						LogUtil.d("图片上传成功 " + result.getJSONObject("result").getString("accessUrl"));
						view_image.setImageBitmap(BitmapUtil.uriToBitmap(imageUri, context));
						medicine_image_url = result.getJSONObject("result").getString("accessUrl");
					} else {
						dataManager.againLogin(result.getString("message"), MedicineAddActivity.this);
					}
				} catch (JSONException e) {
					LogUtil.d("图片上传失败 " + e.toString());
					dataManager.showToast("图片上传失败");
				}
			} else {
				LogUtil.d("图片上传请求失败");
				if (isCloudAlbum) {
					dataManager.showToast("无法使用云端图片，请使用本地图片");
					isCloudAlbum = false;
				} else {
					dataManager.showToast("图片上传失败");
				}
			}
		}
	}

	/**
	 * Sends a multipart POST with the file under the form field "file", plus the token, the file
	 * name and a fixed "jpeg" type, and parses the body as JSON. It blocks, so it is called only
	 * from doInBackground.
	 */
	private JSONObject photo(String accessToken, File file) throws SystemException {
		HttpClient httpClient = new HttpClient();
		List<PostParameter> params = new ArrayList<>();
		params.add(new PostParameter("accessToken", accessToken));
		params.add(new PostParameter("fileName", file.getName()));
		params.add(new PostParameter("fileType", "jpeg"));
		return httpClient.multPartURL("file", "https://www.clinic-app.example/file/context/uploadFile.api",
				params.toArray(new PostParameter[params.size()]), file).asJSONObject();
	}

	/**
	 * The server message is always shown. Only state 1 sets RESULT_OK and finishes, which makes
	 * MedicineBoxShowActivity reload its list for request code 6.
	 */
	private void requestPostAddMedicineData(String accessToken, String medicineName, String medicineImage) {
		HashMap<String, String> params = new HashMap<>();
		params.put("accessToken", accessToken);
		params.put("medicineName", medicineName);
		params.put("medicineImage", medicineImage);
		VolleyUtil.getIntance().httpPost(context, "https://www.clinic-app.example/api/context/addMedicine.api", params, new HttpListener() {
			@Override
			public void onResponseJson(com.alibaba.fastjson.JSONObject response) {
				super.onResponseJson(response);
				dataManager.showToast(response.getString("message"));
				if (response.getIntValue("state") == 1) {
					dataManager.showToast("添加成功");
					setResult(Activity.RESULT_OK);
					finish();
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				dataManager.showToast("请求失败");
			}
		}, true);
	}
}
