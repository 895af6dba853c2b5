/*
 * Screen for writing an answer to a question, with optional pictures. The question id comes from
 * the launching intent. Tapping an image slot calls onAddImage, which stores the 1-based slot in
 * index and opens a camera/album chooser through ImageCropUtil. onActivityResult compresses the
 * chosen picture, and LoadImageUpdateTask uploads it on a background thread. On success the slot
 * shows the picture and its returned URL goes into images. Submitting checks the text, then posts
 * it with the comma-joined URLs and closes with RESULT_OK when the server reports statusCode 1.
 */
package com.dalbelia.activity.question;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.https.ZnzHttpClient;
import com.dalbelia.https.ZnzHttpResponse;
import com.dalbelia.https.internet.HttpClient;
import com.dalbelia.https.internet.PostParameter;
import com.dalbelia.https.internet.SystemException;
import com.dalbelia.utils.BitmapUtil;
import com.dalbelia.utils.ImageCompress;
import com.dalbelia.utils.ImageCropUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.UnicodeUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.LoadingProgressDialog;
import com.dalbelia.views.questionlistview.AddLoadingImageView;
import com.dalbelia.views.questionlistview.QuestionAddImageView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 写回答页面
 */
public class AnswerWriteActivity extends BaseActivity implements View.OnClickListener,
		QuestionAddImageView.IQuestionAddImageViewCallback, ImageCropUtil.RemoveImageViewCallback {
	private final static String TAG = "AnswerWriteActivity";

	private QuestionAddImageView add_image_view;
	private EditText et_description;

	private String questionId;

	/**
	 * Uploaded picture URLs; position i belongs to slot i+1.
	 */
	private List<String> images = new ArrayList<>();

	/**
	 * 1-based slot number from onAddImage; the image list and the slot views are read at index - 1
	 * by every later step.
	 */
	private int index; // 上传图片的位置

	private LoadingProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initializeNavigation();
		initializeView();
		initializeData();
	}

	protected int getLayoutId() {
		return R.layout.answer_write_layout;
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("添加回答");
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setText("提交");
		nav_right.setOnClickListener(this);
	}

	@Override
	protected void initializeView() {
		// Needs extras on the launching intent; with none, getExtras() returns null and this line
		// throws.
		questionId = getIntent().getExtras().getString("questionId"); // 接收问题id
		LogUtil.d("当前要回复的问题id：" + questionId);

		add_image_view = ViewHolder.init(this, R.id.add_image_view);
		add_image_view.setIQuestionAddImageViewCallback(this);

		// After et_description is found, inputable is posted with a 300 ms delay, so showSoftInput
		// runs only after onCreate has returned.
		et_description = ViewHolder.init(this, R.id.et_description);
		// 软键盘弹起
		new Handler().postDelayed(inputable, 300);

		// These replace the instances made by the field initialisers further down.
		compress = new ImageCompress();
		options = new ImageCompress.CompressOptions();

		// 删除图片回调
		ImageCropUtil.getInstance(context).setRemoveImageViewCallback(this);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_right:
			// The checks run in order: blank text, then emoji, then network. Each failure shows a
			// toast and sends nothing. Answers are always posted with replyType 1.
			if (StringUtil.isBlank(et_description.getText().toString().trim())) {
				dataManager.showToast("请填写回复内容");
			} else {
				// 判断描述表情符
				if (StringUtil.containsEmoji(et_description.getText().toString().trim())) {
					dataManager.showToast("不支持emoji表情");
				} else {
					// 提交回复的当前内容
					if (NetUtil.isNetworkAvailable(this)) {
						// The dialog is opened before the request, and both callbacks dismiss it.
						showPd(context);
						requestPostQuestionData(questionId, 1, et_description.getText().toString().trim(), images,
								dataManager.readTempData("access_token"));
					} else {
						dataManager.showToast(R.string.NoSignalException);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored, so the slot and the images list stay unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ImageCropUtil.PHOTO_PICKED_WITH_DATA: // 不需要裁剪的相册选择
				// This is to set GALLERY's pick photo as our image

				imageUri = data.getData();
				// Gallery pick: the compressed output goes to a file of the same name in the cache
				// directory. If uri2File returns null, destFile is null and the task then shows
				// the cloud-image toast.
				options.uri = imageUri;
				File picked = ImageCropUtil.getInstance(context).uri2File(imageUri); // compress a copy, not the gallery's file
				options.destFile = picked == null ? null : new File(getCacheDir(), picked.getName());
				options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
				options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
				compress.compressFromUri(this, options);
				// 更新图片 ———— 加载中
				AddLoadingImageView v = add_image_view.getImageViewList().get(index - 1);
				// Shows the chosen slot's loading overlay; onPostExecute hides it again.
				v.getView_loading().setVisibility(View.VISIBLE);

				if (NetUtil.isNetworkAvailable(context)) {
					new LoadImageUpdateTask(dataManager.readTempData("access_token"), options.destFile)
							.execute((Void) null);
				} else {
					v.getView_loading().setVisibility(View.GONE);
					dataManager.showToast(R.string.NoSignalException);
				}
				break;
			case ImageCropUtil.PHOTO_CROPPED:
				// This is to set the picture taken by camera
				ImageCropUtil.getInstance(context).cameraBitmap = data.getParcelableExtra("data");
				// The cropped bitmap is stored on ImageCropUtil, and the crop file is uploaded as
				// it is, without compression. imageUri points at that file so onPostExecute can
				// decode it for display.
				if (NetUtil.isNetworkAvailable(context)) {
					File cropFile = ImageCropUtil.getInstance(context).getRequestImageFile();
					imageUri = cropFile == null ? null : Uri.fromFile(cropFile); // shown once uploaded
					new LoadImageUpdateTask(dataManager.readTempData("access_token"), cropFile).execute((Void) null);
				} else {
					Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
				}
				break;
			case ImageCropUtil.CAMERA_WITH_DATA:

				// Camera result: destFile is the captured file itself, so compression writes back
				// over it before it is uploaded.
				imageUri = Uri.fromFile(ImageCropUtil.getInstance(context).getmCurrentPhotoFile());
				options.uri = imageUri;
				options.destFile = ImageCropUtil.getInstance(context).getmCurrentPhotoFile();
				options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
				options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
				compress.compressFromUri(this, options);

				// 更新图片 ———— 加载中
				AddLoadingImageView v3 = add_image_view.getImageViewList().get(index - 1);
				v3.getView_loading().setVisibility(View.VISIBLE);

				if (NetUtil.isNetworkAvailable(context)) {
					new LoadImageUpdateTask(dataManager.readTempData("access_token"), options.destFile)
							.execute((Void) null);
				} else {
					v3.getView_loading().setVisibility(View.GONE);
					dataManager.showToast(R.string.NoSignalException);
				}
				break;
			case 6:
				LogUtil.d("嘿嘿，我是药箱返回更行");
				break;
			}
		}
	}

	@Override
	public void onAddImage(int position, int index) {
		// If the slot is already filled, the chooser also offers delete. For example, with two
		// uploaded images, index 2 gets the delete option and index 3 gets only camera or album.
		this.index = index;
		// 图片更新
		if (index <= images.size()) {
			ImageCropUtil.getInstance(context).showPhotoGraphOrAlbumOrDelete(this);
		} else {
			ImageCropUtil.getInstance(context).showPhotoGraphOrAlbum(this);
		}
	}

	/**
	 * 提交回复信息
	 * 
	 * @param questionId
	 *            问题id
	 * @param replyType
	 *            回复类型：(1 普通回复 2 结论 3 纠错 4 酬谢)
	 * @param content
	 *            描述
	 * @param images
	 *            图片
	 * @param accessToken
	 *            访问令牌
	 */
	private void requestPostQuestionData(String questionId, int replyType, String content, List<String> images,
			String accessToken) {
		// The content is encoded with UnicodeUtil, and the images field is the comma-joined URL
		// list.
		RequestParams params = new RequestParams();
		params.put("accessToken", accessToken);
		params.put("questionId", questionId);
		params.put("replyType", replyType + "");
		params.put("content", UnicodeUtil.encodeString(content));
		putImagesParams(params, images);

		ZnzHttpClient.post(this, "https://www.appserver.example/api/context/reply.api", params, new ZnzHttpResponse() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				super.onSuccess(statusCode, headers, bytes);
				// this.content is the ZnzHttpResponse field, not the method's content parameter,
				// and it is read after super.onSuccess has run.
				JSONObject response = JSON.parseObject(this.content);
				int returnStatusCode = response.getIntValue("statusCode");
				cancelProgressDialog();
				if (returnStatusCode == 1) {
					LogUtil.d("问题回复成功");
					setResult(RESULT_OK);
					finish();
				} else {
					// When statusCode is not 1, a result state of "3" is saved and the server's
					// message is shown; any other state goes to againLogin with the top-level
					// message.
					if (response.getJSONObject("result").getString("state").equals("3")) {// 医生状态为3
						dataManager.saveTempData("state", "3");
						dataManager.showToast(response.getJSONObject("result").getString("message"));
					} else {
						dataManager.againLogin(response.getString("message"), AnswerWriteActivity.this);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				super.onFailure(statusCode, headers, bytes, throwable);
				cancelProgressDialog();
				dataManager.showToast("请求失败");
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private void showPd(Context context) {
		// Each submit creates a new dialog; createDialog also assigns pd itself.
		pd = createDialog(context);
		pd.show();
	}

	private LoadingProgressDialog createDialog(Context context) {
		pd = new LoadingProgressDialog(context);
		return pd;
	}

	private void cancelProgressDialog() {
		// Does nothing when no dialog was created or it is already dismissed.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	Uri imageUri;
	/**
	 * Set by the task when it has no file to send. onPostExecute reads it to choose the toast and
	 * then clears it.
	 */
	private boolean isCloudAlbum; // 判断图片上传是否为云相册上传失败
	ImageCompress compress = new ImageCompress();
	ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();

	/**
	 * 图片上传异步
	 */
	class LoadImageUpdateTask extends AsyncTask<Void, Void, org.json.JSONObject> {
		/**
		 * doInBackground runs photo() off the main thread and returns the parsed JSON, or null.
		 * onPostExecute then updates the slot on the UI thread.
		 */
		private File avatarFile;
		private String accessToken;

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
		protected org.json.JSONObject doInBackground(Void... params) {
			try {
				// A null file sends no request. Both this case and a SystemException give a null
				// result.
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
		protected void onPostExecute(org.json.JSONObject result) {
			super.onPostExecute(result);
			LogUtil.d("图片上传结束。。。");
			// Uses index as it is when the upload ends, hiding that slot's overlay before the
			// result is checked.
			AddLoadingImageView v = add_image_view.getImageViewList().get(index - 1);
			v.getView_loading().setVisibility(View.GONE);
			if (result != null) {
				try {
					// State 1 means success. The picture is shown from imageUri, decoded by
					// BitmapUtil, not from the returned URL.
					if (result.getInt("state") == 1) {
						LogUtil.d("图片上传成功 " + result.getJSONObject("result").getString("accessUrl"));
						// 显示出来
						add_image_view.addImageView(BitmapUtil.uriToBitmap(imageUri, context), index);
						// 记录下来
						if (index <= images.size()) {
							// A filled slot replaces its URL, and a new slot appends one. For
							// example, with two URLs, index 2 sets position 1 and index 3 adds a
							// third.
							images.set(index - 1, result.getJSONObject("result").getString("accessUrl"));
						} else {
							images.add(result.getJSONObject("result").getString("accessUrl"));
						}
					} else {
						// Any other state is passed to againLogin with the server's message.
						dataManager.againLogin(result.getString("message"), AnswerWriteActivity.this);
					}
				} catch (JSONException e) {
					// A missing key or wrong type in the response lands here and only shows a
					// toast.
					LogUtil.d("图片上传失败 " + e.toString());
					dataManager.showToast("图片上传失败");
				}
			} else {
				LogUtil.d("图片上传请求失败");
				// The flag tells a missing local file apart from a failed upload.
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
	 * Volley upload that only logs the reply and shows a toast. It does not change images or any
	 * slot.
	 */
	private void requestPostImageData(String accessToken, File file) {
		VolleyUtil.getIntance().httpPostFile(context, "https://www.appserver.example/file/context/uploadFile.api",
				accessToken, file, new HttpListener() {

					@Override
					public void onResponseJson(JSONObject response) {
						super.onResponseJson(response);

						dataManager.showToast("成功");
						LogUtil.d("图片上传返回 " + response.getString("message"));
						LogUtil.d("图片上传返回 " + response.getString("state"));
					}

					@Override
					public void onError(String error) {
						super.onError(error);
						LogUtil.d("error : " + error);
						dataManager.showToast("失败");
					}
				}, true);
	}

	@Override
	public void removeImageUpdate() {
		// The slot view is removed by its 1-based index and the URL at index - 1. For example,
		// index 1 drops the first URL, and the later URLs shift down by one.
		add_image_view.deleteImage(index);
		images.remove(index - 1);
	}

	/**
	 * 图片上传
	 * 
	 * @param accessToken
	 *            访问令牌
	 * @param file
	 *            文件
	 * @return
	 * @throws SystemException
	 */
	private org.json.JSONObject photo(String accessToken, File file) throws SystemException {
		// Blocking multipart upload, called from doInBackground. It sends the file under "file"
		// with the token, the file name and a fixed "jpeg" type, and parses the reply as JSON.
		HttpClient hc = new HttpClient();
		List<PostParameter> list = new ArrayList<PostParameter>();
		list.add(new PostParameter("accessToken", accessToken));
		list.add(new PostParameter("fileName", file.getName()));
		list.add(new PostParameter("fileType", "jpeg"));
		return hc.multPartURL("file", "https://www.appserver.example/file/context/uploadFile.api",
				list.toArray(new PostParameter[list.size()]), file).asJSONObject();
	}

	/**
	 * 回复的图片参数
	 */
	protected void putImagesParams(RequestParams params, List<String> images) {
		// The server receives every URL in one "images" field.
		params.put("images", getImagesString(images));
	}

	protected String getImagesString(List<String> images) {
		// Joins the URLs with commas and then cuts the trailing comma. For example, ["a","b"]
		// gives "a,b,", which becomes "a,b"; an empty list gives "".
		String result = "";
		if (images.size() == 0) {
			result = "";
		} else {
			for (int i = 0; i < images.size(); i++) {
				result = result + images.get(i) + ",";
			}
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 弹出软键盘Runnable
	 */
	Runnable inputable = new Runnable() {
		@Override
		public void run() {
			// Asks the input method to show the keyboard for et_description, using the context of
			// the text field.
			InputMethodManager inputManager = (InputMethodManager) et_description.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_description, 0);
		}
	};

}
