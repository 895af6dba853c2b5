/*
 * Builds the doctor's question list rows and runs the grab-to-answer flow. Each row shows either a
 * response button or an answered marker, and answered rows open QuestionDetailActivity when
 * tapped. Pressing the button checks the stored account state and the network, then posts the
 * stored access token, question id and doctor id to responder.api. The reply decides whether to
 * open the detail screen, store a new account state, show a dialog whose refresh button calls the
 * registered IHomeQuestionCallback, or ask the user to log in again. The datamanager field, set in
 * the constructor, is shared by all of these handlers.
 */
package com.dalbelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.home.QuestionDetailActivity;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.bean.QuestionModel;
import com.dalbelia.common.DataManager;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.ActionSheetDialog.AlertDialog;

import java.util.HashMap;
import java.util.List;

public class HomeQuestionAdapter<T extends BaseModel> extends Adapter {

    public HomeQuestionAdapter(Context context, List dataList) {
        super(context, dataList);
        // Assigned here because the click handlers and the request callback all read it.
        datamanager = DataManager.getInstance(context);
    }

    @Override
    public View getAdapterViewAtPosition(int position, View convertView, ViewGroup parent) {
        final QuestionModel model = (QuestionModel) dataList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_home_question_item, null);
        }
        Button btn_response = ViewHolder.get(convertView, R.id.btn_response);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView tv_description = ViewHolder.get(convertView, R.id.tv_description);
        TextView tv_information = ViewHolder.get(convertView, R.id.tv_information);
        ImageView ivAlready = ViewHolder.get(convertView, R.id.ivAlready);
        LinearLayout layout = ViewHolder.get(convertView, R.id.ll_item_frame);
        RelativeLayout rl_frame = ViewHolder.get(convertView, R.id.rl_frame);
        // 当前医生还未解答此问题
        if (model.getResponderState().equals("0")) {
            ivAlready.setVisibility(View.GONE);
            btn_response.setVisibility(View.VISIBLE);
            // Disabling the frame stops the click listener that answerAlready may have left on a
            // recycled row.
            rl_frame.setEnabled(false);
            // 已经解答过此问题
        } else {
            answerAlready(model, btn_response, ivAlready, rl_frame);
        }
        // This block runs after the responder-state check and overwrites its result, so the row's
        // final look depends only on the reply count. For example, state "0" with size "2" ends up
        // answered, and state "1" with size "0" ends up with the button shown. The size must parse
        // as an integer.
        if (Integer.parseInt(model.getDoctorReplySize()) > 0) {
            answerAlready(model, btn_response, ivAlready, rl_frame);
        } else {
            ivAlready.setVisibility(View.GONE);
            btn_response.setVisibility(View.VISIBLE);
            rl_frame.setEnabled(false);
        }

        // A blank isAssign leaves the button's text as the recycled row had it. "true" with zero
        // replies gives the two-line assigned label, and any other value gives the plain label.
        if (!StringUtil.isBlank(model.getIsAssign())) {
            if (model.getIsAssign().equals("true")
                    && Integer.parseInt(model.getDoctorReplySize()) == 0) {
                btn_response.setText("指定\n请诊");
            } else {
                btn_response.setText("请诊");
            }
        }

        // The position is kept in the tag so the click handler can find its item again in
        // dataList.
        btn_response.setTag(position);
        btn_response.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a stored state of "1" may grab a question; any other value, such as "3"
                // saved after a refused grab, shows the not-yet-approved toast.
                if (datamanager.readTempData("state").equals("1")) {
                    Integer index = (Integer) v.getTag();
                    if (NetUtil.isNetworkAvailable(context)) { // 网络通着的，可以抢答
                        // The index is checked against the current list size, since the list may
                        // have shrunk after this row was bound.
                        if (dataList != null && dataList.size() > index) {
                            // 发送抢答请求
                            requestPostResponderData(
                                    datamanager.readTempData("access_token"),
                                    ((QuestionModel) dataList.get(index)).getQuestionId(),
                                    datamanager.readTempData("id"),
                                    (QuestionModel) dataList.get(index),
                                    model.getIsAssign(),
                                    model.getDoctorReplySize());
                        }
                    } else {
                        Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 还不是通过状态时弹出
                    datamanager.showToast("抱歉！您的账号还未通过审核！");
                }
            }
        });
        // With mark M, name S, sex F and age 3 this gives "#M#(S,F,3)".
        tv_title.setText("#" + model.getMark() + "#"
                + "(" + model.getSickName()
                + "," + model.getSex()
                + "," + model.getAge() + ")");
        tv_description.setText(model.getDigest());
        // The sender's name is followed by a relative time built from the creation date.
        tv_information.setText("来自 " + model.getName() + " "
                + StringUtil.getTimeDescription(model.getCreateDate()));
        return convertView;
    }

    /**
     * Set once in the constructor and used by later clicks and network callbacks.
     */
    private DataManager datamanager;

    /** 已经请过诊 */
    private void answerAlready(final QuestionModel model, Button btn_response,
                               ImageView ivAlready, RelativeLayout rl_frame) {
        // This marks the row as answered: it shows the marker, hides the button, and enables the
        // frame so that a tap opens the question's detail screen.
        ivAlready.setVisibility(View.VISIBLE);
        btn_response.setVisibility(View.GONE);
        rl_frame.setEnabled(true);
        rl_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        QuestionDetailActivity.class);
                // The context may not be an Activity, and this flag lets startActivity work from
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isAnswer", true);
                intent.putExtra("isSelection", true);
                intent.putExtra("questionId", model.getQuestionId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sends the grab request as form parameters. questionId and isAssign are final so the response
     * callback can read them.
     */
    private void requestPostResponderData(String access_token, final String questionId,
                                          String doctorId,
                                          final QuestionModel questionModel,
                                          final String isAssign,
                                          String size) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", access_token);
        params.put("questionId", questionId);
        params.put("doctorId", doctorId);
        VolleyUtil.getIntance().httpPost(context, "https://www.clinic-host.example/api/context/responder.api", params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject result) {
                        super.onResponseJson(result);
                        // 抢答成功
                        if (result.getIntValue("state") == 1) {
                            datamanager.showToast("抢答成功");
                            Intent pushQuestionDetail = new Intent(context,
                                    QuestionDetailActivity.class);
                            pushQuestionDetail.putExtra("questionId", questionId);
                            pushQuestionDetail.putExtra("isSelection", false);
                            pushQuestionDetail.putExtra("isAnswer", false);
                            pushQuestionDetail.putExtra("isAssign", false);
                            pushQuestionDetail.putExtra("isRush", true);
                            context.startActivity(pushQuestionDetail);
                        } else {
                            // Any message other than the two access-token errors is handled here.
                            // Those two errors go to againLogin, which needs the adapter's context
                            // to be an Activity.
                            if (!result.getString("message").equals("accessToken不存在")
                                    && !result.getString("message").equals(
                                    "accessToken已经过期，请更新accessToken")) { // 是否登录超时
                                // A nested result state of "3" is saved as the account state.
                                // Later taps then fail the "1" check before any request is sent.
                                if (result.getJSONObject("result").getString("state").equals("3")) {
                                    datamanager.saveTempData("state", "3");
                                    datamanager.showToast(result
                                            .getJSONObject("result")
                                            .getString("message"));

                                    // 已经被别人抢答
                                } else if (result.getString("message").equals("问题已经被抢答了")) {
                                    // 已经被指定接诊
                                    if (isAssign.equals("true")) {
                                        // A question already assigned to this doctor still opens
                                        // the detail screen, with isAssign true.
                                        Intent pushQuestionDetail = new Intent(
                                                context,
                                                QuestionDetailActivity.class);
                                        pushQuestionDetail.putExtra("questionId", questionId);
                                        pushQuestionDetail.putExtra("isSelection", false);
                                        pushQuestionDetail.putExtra("isAnswer", false);
                                        pushQuestionDetail.putExtra("isAssign", true);
                                        pushQuestionDetail.putExtra("isRush", true);
                                        context.startActivity(pushQuestionDetail);
                                    } else {
                                        // The cancel button only closes the dialog. The refresh
                                        // button asks the owner to reload the list.
                                        new AlertDialog(context)
                                                .builder()
                                                .setMsg("抱歉！该问题已经被抢答！！！")
                                                .setNegativeButton("取消",
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                            }
                                                        })
                                                .setPositiveButton("刷新最新问题",
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Registering a callback is optional, so the
                                                                // dialog's refresh button does nothing without one.
                                                                if (callback != null) {
                                                                    callback.update();
                                                                }
                                                            }
                                                        }).show();
                                    }
                                }
                            } else {
                                datamanager.againLogin(result.getString("message"),
                                        (Activity) context);
                            }
                        }
                    }

                    @Override
                    public void onError(String result) {
                        super.onError(result);
                        // A failed request is only logged, and the user sees no message.
                        LogUtil.d("抢答请求失败：" + result);
                    }
                }, false
        );
    }

    /**
     * The listener that reloads the list, called from the "already grabbed" dialog. It may be
     * null.
     */
    private IHomeQuestionCallback callback;

    public void setIHomeQuestionCallback(IHomeQuestionCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the list's owner to fetch the latest questions again.
     */
    public interface IHomeQuestionCallback {
        void update();
    }
}
