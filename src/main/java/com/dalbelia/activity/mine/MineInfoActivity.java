/*
 * Profile screen where a signed-in doctor views, edits and submits for review their name, sex,
 * position, hospital, department and avatar, and can log out. initializeView loads the stored
 * hospital ids and names, then asks the server for the review state. That answer is saved and
 * initializeData runs again to refill the views and fetch the hospital list, which in turn fetches
 * the departments of the current hospital. Pickers and editor screens write into the fields and
 * views, which the submit button sends. A successful submit writes them back to dataManager. Most
 * edit entries are blocked while the stored review state is "2".
 */
package com.dalbelia.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbelia.CommonApplication;
import com.dalbelia.R;
import com.dalbelia.activity.TabHomeActivity;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.activity.login.ForgetActivity;
import com.dalbelia.activity.login.LoginActivity;
import com.dalbelia.bean.HospitalModel;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.https.internet.HttpClient;
import com.dalbelia.https.internet.PostParameter;
import com.dalbelia.https.internet.SystemException;
import com.dalbelia.utils.ImageCropUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.ActionSheetDialog.ActionSheetDialog;
import com.dalbelia.views.ActionSheetDialog.AlertDialog;
import com.dalbelia.views.image.HttpImageView;
import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * One click listener serves the avatar, the submit button, every editable row and the right nav
 * button, and onClick dispatches on the view id.
 */
public class MineInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MineActivity";
    private HttpImageView iv_logo;
    private Button btn_apply;
    private RelativeLayout rl_select_hospital, rl_select_unit, rl_name,rl_select_position,rl_update_psd,rl_sex;
    private TextView tv_select_hospital, tv_select_unit, tv_name,tv_select_position,tv_sex;
    /**
     * Sent as the "sex" parameter. A stored or returned sex of "1" gives 1, and any other value
     * gives 2.
     */
    private int sexType = 1;
    /**
     * Replaced as a whole by each successful hospital list response. Picker callbacks index it
     * with which - 1.
     */
    private List<HospitalModel> hospitalList = new ArrayList<>();
    /**
     * Departments of the hospital last requested. Only a response whose hospital id still matches
     * the current hospitalId replaces it.
     */
    private List<HospitalModel> unitList = new ArrayList<>();
    /**
     * Access name of the avatar, not a full URL; the image endpoint is prefixed when loading. It
     * stays empty unless a non-blank head_img is stored or an upload succeeds. It is submitted as
     * headImg and saved as head_img only after a successful update.
     */
    private String currentImageUrl = "";
    /**
     * The ids are what submit checks and sends: an empty id means nothing chosen and submit stops.
     * The names are only shown and saved back after a successful update.
     */
    private String hospitalId = "", hospitalOfficeId = "", hospital = "", hospitalOffice = "";

    //友盟推送
    private PushAgent mPushAgent;

    /**
     * The layout must be set before initializeView looks up views. initializeView must run before
     * initializeData, which shows the hospital and hospitalOffice fields that initializeView
     * loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_layout);

        mPushAgent = PushAgent.getInstance(this);

        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("性别");
        nav_right.setVisibility(View.VISIBLE);
        // Turns the right nav button into the logout action handled under R.id.nav_right.
        nav_right.setText("退出");
        nav_right.setTextColor(getResources().getColor(R.color.red));
        nav_right.setOnClickListener(this);
        nav_title.setText("个人资料");
    }

    @Override
    protected void initializeView() {
        iv_logo = ViewHolder.init(this, R.id.iv_logo);
        btn_apply = ViewHolder.init(this, R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        iv_logo.setOnClickListener(this);

        rl_select_hospital = ViewHolder.init(this, R.id.rl_select_hospital);
        rl_select_unit = ViewHolder.init(this, R.id.rl_select_unit);
        rl_select_hospital.setOnClickListener(this);
        rl_select_unit.setOnClickListener(this);
        tv_select_hospital = ViewHolder.init(this, R.id.tv_select_hospital);
        tv_select_unit = ViewHolder.init(this, R.id.tv_select_unit);
        rl_name = ViewHolder.init(this, R.id.rl_name);
        tv_name = ViewHolder.init(this, R.id.tv_name);
        rl_select_position = ViewHolder.init(this, R.id.rl_select_position);
        rl_name.setOnClickListener(this);
        rl_select_position.setOnClickListener(this);

        rl_update_psd = ViewHolder.init(this,R.id.rl_update_psd);
        rl_update_psd.setOnClickListener(this);

        rl_sex = ViewHolder.init(this,R.id.rl_sex);
        tv_select_position = ViewHolder.init(this, R.id.tv_select_position);
        rl_sex.setOnClickListener(this);
        tv_sex = ViewHolder.init(this,R.id.tv_sex);

        // Loading the saved ids lets a submit succeed without reopening the pickers.
        hospitalId = dataManager.readTempData("hospital_id");
        hospitalOfficeId = dataManager.readTempData("hospital_Office_id");
        hospital = dataManager.readTempData("hospital");
        hospitalOffice = dataManager.readTempData("hospital_Office");
        // A blank stored head_img leaves currentImageUrl empty rather than overwriting it.
        if (!StringUtil.isBlank(dataManager.readTempData("head_img"))) {
            currentImageUrl = dataManager.readTempData("head_img");
        }
        // Runs asynchronously. On success the new state is stored and initializeData runs again,
        // so the screen is filled first from the stored state and then from the server state.
        requestPostStateData(dataManager.readTempData("access_token"));
    }

    @Override
    protected void initializeData() {
        tv_name.setText(dataManager.readTempData("real_name"));
        tv_select_hospital.setText(hospital);
        tv_select_unit.setText(hospitalOffice);
        tv_select_position.setText(dataManager.readTempData("position"));
        // Only "1" shows male. Any other stored value shows female and sets sexType to 2.
        if (dataManager.readTempData("sex").equals("1"))
        {
            tv_sex.setText("男");
            sexType = 1;
        }
        else
        {
            tv_sex.setText("女");
            sexType = 2;
        }
        // The button label follows the stored state. A value outside 2, 1, 0 and -1, such as the
        // "3" that onClick treats as locked, leaves the label as it was.
        switch (Integer.parseInt(dataManager.readTempData("state"))) {
            case 2:
                btn_apply.setText("提交审核中...");
                break;
            case 1:
                btn_apply.setText("审核已通过，修改资料");
                break;
            case 0:
                btn_apply.setText("提交审核");
                break;
            case -1:
                btn_apply.setText("审核失败，再次提交");
                break;
        }
        // The stored access name is appended to the image endpoint. With no stored name the view
        // keeps its layout default.
        if (!StringUtil.isBlank(dataManager.readTempData("head_img"))) {
            iv_logo.loadHttpImage("http://www.medapp.example/file/accessImg.api?accessName=" + dataManager.readTempData("head_img"));

        }
        // Because initializeData runs again after the state response, the hospital list, and the
        // department list it chains to, can each be requested twice.
        requestPostHospitalData(dataManager.readTempData("access_token"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_logo:
                // A stored state of "2" means under review. Every edit entry except the password
                // row returns here with a toast before opening anything.
                if (dataManager.readTempData("state").equals("2")) {
                    dataManager.showToast("抱歉！您的资料正在审核中，暂不能修改");
                    return;
                }
                // The chosen album picture or camera shot comes back through onActivityResult as
                // PHOTO_PICKED_WITH_DATA or CAMERA_WITH_DATA.
                ImageCropUtil.getInstance(context).showPhotoGraphOrAlbum(MineInfoActivity.this);
                break;
            case R.id.nav_right:
                new AlertDialog(MineInfoActivity.this).builder().setMsg("确定要退出吗?")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataManager.showToast("退出成功");
                        // The user name is read before clearData and saved again right after, so
                        // it survives the logout.
                        String userName = dataManager.readTempData("user_name");
                        // Both tasks receive their values now, before clearData runs. The alias is
                        // the stored access token and the alias type is a fixed string.
                        new RemoveAliasTask(dataManager.readTempData("access_token"), "ANDROID_DOCTOR").execute();
                        new RemoveTagTask("doctor").execute();
                        dataManager.clearData();
                        dataManager.saveTempData("user_name", userName);
                        ((CommonApplication) getApplication()).clearActivity();
                        // Activities are cleared before the login screen starts, so back
                        // navigation cannot return to this profile.
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);

                    }
                }).show();
                break;
            case R.id.btn_apply:
                //提交审核
                if (dataManager.readTempData("state").equals("2")) {
                    dataManager.showToast("抱歉！您的资料正在审核中，暂不能修改");
                    return;
                }

                // Checks run in this order: under review, blank name, locked state "3", no
                // hospital, no department. The position may be blank.
                String tv_name_str = tv_name.getText().toString().trim();
                if (StringUtil.isBlank(tv_name_str)) {
                    dataManager.showToast("请输入姓名");
                    return;
                }

                String tv_select_position_str = tv_select_position.getText().toString().trim();

                if (dataManager.readTempData("state").equals("3")) {
                    dataManager.showToast("抱歉！您的账户已被锁定，暂时不能修改资料！");
                    return;
                }

                if (TextUtils.isEmpty(hospitalId)) {
                    dataManager.showToast("请选择所在医院");
                    return;
                }
                if (TextUtils.isEmpty(hospitalOfficeId)) {
                    dataManager.showToast("请选择所在科室");
                    return;
                }
                // The chosen ids are saved first and then read back from storage as request
                // parameters, so the request carries the same ids just checked.
                dataManager.saveTempData("hospital_id",hospitalId);
                dataManager.saveTempData("hospital_Office_id",hospitalOfficeId);

                LogUtil.d("hospitalOfficeId："+hospitalOfficeId);
                LogUtil.d("hospitalId："+hospitalId);

                // Without a network only a toast is shown. Nothing is sent and stored data keeps
                // the ids saved above.
                if (NetUtil.isNetworkAvailable(context)) {
                    //网络可用
                    requestPostUpdateData(dataManager.readTempData("access_token"),
                            dataManager.readTempData("id"),
                            dataManager.readTempData("hospital_Office_id"),
                            dataManager.readTempData("hospital_id"),
                            currentImageUrl,
                            tv_name_str,
                            sexType,
                            tv_select_position_str
                    );

                } else {
                    //网络不可用
                    Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_select_hospital:
                if (dataManager.readTempData("state").equals("2")) {
                    dataManager.showToast("抱歉！您的资料正在审核中，暂不能修改");
                    return;
                }
                // The sheet reports a 1-based position: tapping the first hospital gives which =
                // 1, so index 0. Picking a hospital empties the department view, id and name, so
                // an old department cannot be submitted with the new hospital. The department list
                // is then fetched for the new id.
                new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false).
                        addSheetHospitalItemList(hospitalList, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_select_hospital.setText(hospitalList.get(which - 1).getName());
                                hospitalId = hospitalList.get(which - 1).getId();
                                hospital = hospitalList.get(which - 1).getName();

                                tv_select_unit.setText("");
                                hospitalOfficeId = "";
                                hospitalOffice = "";
                                requestPostHospitalOfficeData(dataManager.readTempData("access_token"), hospitalId);

                            }
                        }).show();
                break;
            case R.id.rl_select_unit:
                if (dataManager.readTempData("state").equals("2")) {
                    dataManager.showToast("抱歉！您的资料正在审核中，暂不能修改");
                    return;
                }
                // Shows whatever unitList holds at click time. If the department request for a
                // newly picked hospital has not answered yet, the list still holds the earlier
                // hospital's departments or none.
                new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false).
                        addSheetHospitalItemList(unitList, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_select_unit.setText(unitList.get(which - 1).getName());
                                hospitalOfficeId = unitList.get(which - 1).getId();
                                hospitalOffice = unitList.get(which - 1).getName();
                            }
                        }).show();
                break;
            case R.id.rl_name:
                if (dataManager.readTempData("state").equals("2")) {
                    dataManager.showToast("抱歉！您的资料正在审核中，暂不能修改");
                    return;
                }
                // The name and sex editors both use request code 3. Case 3 in onActivityResult
                // checks both the "name" and "sex" extras, so either result is applied.
                gotoActivityForResult(UpdateTextActivity.class, 3);
                break;
            case R.id.rl_select_position:
                if (dataManager.readTempData("state").equals("2")) {
                    dataManager.showToast("抱歉！您的资料正在审核中，暂不能修改");
                    return;
                }
                // Request code 7 returns the new position under the extra key "positon".
                gotoActivityForResult(UpdatePositionActivity.class, 7);
                break;
            case R.id.rl_update_psd:
                // Password change opens with no review-state check, unlike the other rows.
                gotoActivity(ForgetActivity.class);
                break;
            case R.id.rl_sex:
                if (dataManager.readTempData("state").equals("2")) {
                    dataManager.showToast("抱歉！您的资料正在审核中，暂不能修改");
                    return;
                }
                // Shares code 3 with the name editor; see case 3 in onActivityResult.
                gotoActivityForResult(UpdateSexActivity.class, 3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK is handled. A cancelled editor or picker leaves views and fields
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:

                    // A blank returned value is ignored, so the shown value stays as it was.
                    if (!StringUtil.isBlank(intent.getStringExtra("name"))) {
                        tv_name.setText(intent.getStringExtra("name"));
                    }
                    if (!StringUtil.isBlank(intent.getStringExtra("sex")))
                    {
                        // Same mapping as initializeData: "1" gives male and sexType 1, and any
                        // other non-blank value gives female and 2.
                        if (intent.getStringExtra("sex").equals("1"))
                        {
                            tv_sex.setText("男");
                            sexType = 1;
                        }
                        else
                        {
                            tv_sex.setText("女");
                            sexType = 2;
                        }
                    }
                    break;
                case 7:
                    // The extra key is spelled "positon", and must match what the position editor
                    // puts.
                    if (!StringUtil.isBlank(intent.getStringExtra("positon"))) {
                        tv_select_position.setText(intent.getStringExtra("positon"));
                    }
                    break;
                // An album pick hands its content Uri to the crop step.
                case ImageCropUtil.PHOTO_PICKED_WITH_DATA:
                    // 对图片进行裁剪
                    ImageCropUtil.getInstance(context).startPhotoZoom(intent.getData());
                    break;
                case ImageCropUtil.CAMERA_WITH_DATA:
                    // A camera shot is read from the file ImageCropUtil wrote, then cropped.
                    Uri photoUri = Uri.fromFile(ImageCropUtil.getInstance(context).getmCurrentPhotoFile());
                    // 对图片进行裁剪
                    ImageCropUtil.getInstance(context).startPhotoZoom(photoUri);
                    break;
                // The crop result is stored on the shared ImageCropUtil as a round bitmap. The
                // file from getRequestImageFile is what gets uploaded.
                case ImageCropUtil.PHOTO_CROPPED:
                    // 获取裁剪返回的数据，并转换为圆形Bitmap图片
                    ImageCropUtil.getInstance(context).cameraBitmap = intent.getParcelableExtra("data");
                    ImageCropUtil.getInstance(context).cameraBitmap = ImageCropUtil.toRoundBitmap(ImageCropUtil.getInstance(context).cameraBitmap);
                    // Without a network it returns before starting the upload, though the round
                    // bitmap is already stored.
                    if (!(NetUtil.isNetworkAvailable(context))) {
                        Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new LoadImageUpdateTask(dataManager.readTempData("access_token"), ImageCropUtil.getInstance(context).getRequestImageFile()).execute();
                    break;
            }
        }
    }

    //更新个人资料
    private void requestPostUpdateData(final String accessToken, String doctorId, String hospitalOfficeId, String hospitalId, String headImg, final String realName,final int sex,String position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("doctorId", doctorId);
        params.put("hospitalOfficeId", hospitalOfficeId);
        params.put("hospitalId", hospitalId);
        params.put("sex", "" + sex);
        params.put("headImg", headImg);
        params.put("realName", realName);
        params.put("position", position);

        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/context/updateDoctor.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // The server message is shown whether or not the update succeeded.
                dataManager.showToast(response.getString("message"));
                if (response.getIntValue("state") == 1) {
                    dataManager.saveTempData("real_name", realName);
                    dataManager.saveTempData("head_img", currentImageUrl);
                    dataManager.saveTempData("hospital", hospital);
                    dataManager.saveTempData("hospital_id", hospitalId);
                    dataManager.saveTempData("hospital_Office", hospitalOffice);
                    dataManager.saveTempData("hospital_Office_id", hospitalOfficeId);
                    dataManager.saveTempData("sex",""+sex);
                    dataManager.saveTempData("position", position);

                    // Marks the profile as edited for other screens that read this key.
                    dataManager.saveTempData("is_edited_info", "true");

                    // An approved account, "1", stays approved. Any other state, such as "0" or
                    // "-1", becomes "2" locally, which blocks further edits here until a state
                    // fetch says otherwise.
                    if (dataManager.readTempData("state").equals("1")) {
                        btn_apply.setText("审核已通过，修改资料");
                    } else {
                        dataManager.saveTempData("state", "2");
                        btn_apply.setText("提交审核中...");
                    }

                    new AlertDialog(context).builder().setMsg("个人信息已提交，后台会及时审核").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CommonApplication) getApplication()).clearActivity();
                            Intent intent = new Intent(context, TabHomeActivity.class);
                            startActivity(intent);
                        }
                    }).show();

                } else {
                    // Any other response state goes to againLogin with the server message.
                    dataManager.againLogin(response.getString("message"), MineInfoActivity.this);
                }
            }

            @Override
            public void onError(String response) {
                super.onError(response);
                dataManager.showToast("请求失败");
            }
        }, true);
    }
    //获取医院
    private void requestPostHospitalData(final String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);

        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/context/hospitalList.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    hospitalList = JSON.parseArray(response.getString("result"), HospitalModel.class);
                    requestPostHospitalOfficeData(accessToken, hospitalId);
                }
            }

            @Override
            public void onError(String response) {
                super.onError(response);
                dataManager.showToast("请求失败");
            }
        }, false);
    }
    //获取科室
    private void requestPostHospitalOfficeData(final String accessToken, final String hospitalId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("hospitalId", hospitalId);

        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/context/hospitalOfficeList.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // An answer for a hospital that is no longer the chosen one is dropped.
                if (response.getIntValue("state") == 1 && hospitalId.equals(MineInfoActivity.this.hospitalId)) {
                    unitList = JSON.parseArray(response.getString("result"), HospitalModel.class);
                }
            }

            @Override
            public void onError(String response) {
                super.onError(response);
                dataManager.showToast("请求失败");
            }
        }, false);
    }

    //获取审核状态
    private void requestPostStateData(final String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);

        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/context/doctorStates.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    dataManager.saveTempData("state", response.getJSONObject("result").getString("state"));
                    initializeData();
                } else {
                    dataManager.againLogin(response.getString("message"), MineInfoActivity.this);
                }
            }

            @Override
            public void onError(String response) {
                super.onError(response);
            }
        }, false);
    }

    /**
     * Uploads the cropped avatar off the main thread. The new access name lives only in
     * currentImageUrl and is stored as head_img only when a profile submit succeeds.
     */
    class LoadImageUpdateTask extends AsyncTask<Void, Void, org.json.JSONObject> {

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
        protected org.json.JSONObject doInBackground(Void... params) {
            // A SystemException from the upload leaves result null, which onPostExecute reports as
            // a failed upload.
            org.json.JSONObject result = null;
            try {
                result = photo(accessToken, avatarFile);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(org.json.JSONObject result) {
            super.onPostExecute(result);
            LogUtil.d("图片上传结束。。。" + result);
            if (result != null) {
                try {
                    // Any state other than 1 goes to againLogin with the server message.
                    if (result.getInt("state") == 1) {
                        //请求成功
                        LogUtil.d("图片上传成功 " + result.getJSONObject("result").getString("accessUrl"));
                        // The server returns an access name, which the view loads by prefixing the
                        // image endpoint, as initializeData does.
                        currentImageUrl = result.getJSONObject("result").getString("accessUrl");
                        iv_logo.loadHttpImage("http://www.medapp.example/file/accessImg.api?accessName=" + currentImageUrl);
                    } else {
                        dataManager.againLogin(result.getString("message"), MineInfoActivity.this);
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

    /**
     * Sends a blocking multipart request: the image under the form field "file", plus the token,
     * the file's own name and a fixed "png" type. It must not run on the main thread, so it is
     * only called from doInBackground. The response body is parsed to an org.json object.
     */
    private org.json.JSONObject photo(String accessToken, File img) throws SystemException {
        HttpClient httpClient = new HttpClient();
        List<PostParameter> postParameters = new ArrayList<PostParameter>();
        postParameters.add(new PostParameter("accessToken", accessToken));
        postParameters.add(new PostParameter("fileName", img.getName()));
        postParameters.add(new PostParameter("fileType", "png"));
        return httpClient.multPartURL("file", "https://www.medapp.example/file/context/uploadFile.api", postParameters.toArray(new PostParameter[postParameters.size()]),
                img).asJSONObject();
    }

    /////////////////////////////////////友盟推送tag和alias/////////////////////////////////////////////////

    class RemoveTagTask extends AsyncTask<Void, Void, String> {
        /**
         * Push tag to delete; logout passes "doctor".
         */
        String tag;

        public RemoveTagTask(String tag) {
            this.tag = tag;
        }

        /**
         * Any exception is printed and null is returned, which onPostExecute skips.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            try {
                TagManager.Result result = mPushAgent.getTagManager().delete(tag);
                return result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a non-blank result is logged. Failures produce no message to the user.
            if (!StringUtil.isBlank(result))
                LogUtil.i("tag delete:" + result);
        }
    }

    /**
     * Removes the push alias registered for this user. Logout passes the access token value as the
     * alias with a fixed alias type.
     */
    class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {
        String alias, aliasType;

        public RemoveAliasTask(String alias, String aliasType) {
            this.alias = alias;
            this.aliasType = aliasType;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception is printed and false is returned instead.
                return mPushAgent.removeAlias(alias, aliasType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Boolean.TRUE.equals also handles a null result, logging only when removal reported
            // true.
            if (Boolean.TRUE.equals(result))
                LogUtil.i("alias was remove successfully.");
        }
    }
}
