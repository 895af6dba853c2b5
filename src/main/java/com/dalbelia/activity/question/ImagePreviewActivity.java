/*
 * Shows the photo held by the ImageCropUtil singleton and, once the user confirms, uploads its
 * file as a multipart POST on a background task. onCreate fills the preview and captures the file.
 * onClick starts a LoadImageUpdateTask with the stored access token. The task calls photo() off
 * the main thread. On a response whose state is 1, it returns the server's access URL to the
 * caller through setResult and finishes. A null result, a JSON parse error or any other state
 * shows a failure toast and leaves the screen open, so the user can retry or cancel.
 */
package com.dalbelia.activity.question;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.https.internet.HttpClient;
import com.dalbelia.https.internet.PostParameter;
import com.dalbelia.https.internet.SystemException;
import com.dalbelia.utils.ImageCropUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片预览并上传
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ImagePreviewActivity";

    private ImageView iv_preview_image;

    private Button btn_cancel;

    private Button btn_ok;

    /**
     * Set once in initializeData and handed to every upload task started from the OK button.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview_layout);

        // initializeView must run first, because initializeData writes into iv_preview_image,
        // which is still null before it is bound.
        initializeView();
        initializeData();

    }

    @Override
    protected void initializeView() {

        iv_preview_image = ViewHolder.init(this, R.id.iv_preview_image);
        btn_cancel = ViewHolder.init(this, R.id.btn_cancel);
        btn_ok = ViewHolder.init(this, R.id.btn_ok);

        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    protected void initializeData() {
        // The bitmap and the file both come from the crop singleton, so what is previewed and what
        // is uploaded is whatever the crop step stored there last.
        iv_preview_image.setImageBitmap(ImageCropUtil.getInstance(context).cameraBitmap);
        file = ImageCropUtil.getInstance(context).getRequestImageFile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Offline taps show a toast and create no task; each online tap starts a new task.
                if (NetUtil.isNetworkAvailable(context)) {
                    new LoadImageUpdateTask(dataManager.readTempData("access_token"), file).execute();
                } else {
                    Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * <b>上传文件</b>
     *
     * @param accessToken 用户标识token
     * @param file        上传文件
     */
    private JSONObject photo(String accessToken, File file) throws SystemException {
        // Runs on the worker thread through doInBackground. The form fields are the token, the
        // file's own name and a fixed "png" type, and the file goes in the part named "file".
        HttpClient client = new HttpClient();
        List<PostParameter> list = new ArrayList<PostParameter>();
        list.add(new PostParameter("accessToken", accessToken));
        list.add(new PostParameter("fileName", file.getName()));
        list.add(new PostParameter("fileType", "png"));
        String url = "https://www.health-app.example/file/context/uploadFile.api";
        PostParameter[] params = list.toArray(new PostParameter[list.size()]);
        return client.multPartURL("file", url, params, file).asJSONObject();
    }

    /**
     * Declared as an inner class so its callbacks can reach photo(), dataManager, setResult and
     * finish on the enclosing activity.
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

            JSONObject result = null;

            try {
                // A SystemException leaves result null, which onPostExecute reports as a failed
                // request rather than a failed upload.
                result = photo(accessToken, avatarFile);
            } catch (SystemException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            LogUtil.d("图片上传结束。。。");

            if (result != null) {

                try {

                    // getInt throws JSONException when "state" is missing or not numeric, and that
                    // lands in the catch below.
                    if (result.getInt("state") == 1) {

                        dataManager.showToast("图片上传成功");

                        LogUtil.d("图片上传成功 " + result.getJSONObject("result").getString("accessUrl"));

                        Intent data = new Intent();
                        data.putExtra("accessUrl", result.getJSONObject("result").getString("accessUrl"));
                        // The result is set before finish(), so the launching activity receives
                        // the URL under the "accessUrl" extra with RESULT_OK.
                        setResult(RESULT_OK, data);

                        finish();
                    } else {
                        dataManager.showToast("图片上传失败");

                    }

                } catch (JSONException e) {
                    LogUtil.d("图片上传失败 " + e.toString());
                    dataManager.showToast("图片上传失败");
                }

            } else {
                LogUtil.d("图片上传请求失败");
                dataManager.showToast("图片上传失败");
            }

        }

    }

}
