/*
 * Shows one consultation question to a doctor. It fetches the question's detail by id, fills in
 * the reward, flower and pennant counts and the reply list, and shows the top area in either an
 * answering or an answered state. While the question is unanswered and not assigned, leaving
 * through the back key, the navigation button or the cancel button first asks for confirmation,
 * then posts a cancel request, and finishes only when the server reports state 1. The answer
 * button opens an answer-writing screen under request code 4; when that screen returns OK, this
 * page switches to the answered state and fetches the detail again. The doctor's avatar is
 * revealed by a two-stage flip that starts when its image finishes loading: DisplayNextView queues
 * a Swap, which changes the visible layout and runs the second turn.
 */
package com.dalbelia.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.activity.medicinebox.AnswerWriteMedicineActivity;
import com.dalbelia.adapter.QuestionDetailAdapter;
import com.dalbelia.bean.QuestionDetailModel;
import com.dalbelia.bean.RepliesModel;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.ActionSheetDialog.AlertDialog;
import com.dalbelia.views.DoctorStateTextView;
import com.dalbelia.views.image.HttpImageView;
import com.dalbelia.views.image.IHttpImageCallbak;
import com.dalbelia.views.questionlistview.Anim;
import com.dalbelia.views.questionlistview.QuestionDetailListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问询详情页面
 */
public class QuestionDetailActivity extends BaseActivity implements OnClickListener
{

    private static final String TAG = "QuestionDetailActivity";

    private QuestionDetailListView data_listview;
    /**
     * The adapter is built on this same list instance, so clearing and refilling it and then
     * calling notifyDataSetChanged is how the reply rows are updated.
     */
    private List<RepliesModel> dataList = new ArrayList<RepliesModel>();
    private QuestionDetailAdapter<RepliesModel> adapter;

    private TextView tv_reward_person; // 多少人已答谢
    private TextView tv_reward_money; // 问题赏金多少

    private LinearLayout llFlower, llFlag, llAnswer; // 鲜花 和 锦旗的 整个布局
    private TextView tvFlag, tvFlower; // 锦旗 鲜花
    private LinearLayout ll_yes_answer_show;
    private LinearLayout ll_no_answer_show; // 不同状态下的上方布局

    private Button btn_cancel; // 取消抢答
    private Button btn_answer_medicine; // 抢答药方

    private boolean isAnswer = false; // 是否已作答，已作答时 back 和 取消 按钮都只结束当前页面
    /**
     * When true, each successful detail load scrolls the list to the last reply. It is set from
     * the intent and also after an answer is submitted.
     */
    private boolean isSelection = false;
    /**
     * When true, the state text and cancel button are hidden, and every exit path finishes
     * directly instead of asking to cancel.
     */
    private boolean isAssign;
    /**
     * When true, the answer area is shown even if the server says the question is not the current
     * user's.
     */
    private boolean isRush;

    private HttpImageView iv_doctor_avar;
    private TextView tv_doctor_name;
    private DoctorStateTextView tv_doctor_state; // 当前状态

    private LinearLayout ll_avar;
    private LinearLayout ll_avar_loading;
    private FrameLayout fl_avar;

    /**
     * Holds a value only after a successful detail response, so the answer button depends on a
     * detail load having completed first.
     */
    private QuestionDetailModel questionDetailModel;
    private String questionId; // 由 Intent 传入的问题 id
    /**
     * The description from the last detail response; it is forwarded to the answer-writing screen.
     */
    private String questionDec;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_detail_layout);

        // These two flags are read before initializeView because initializeView checks isAssign to
        // hide the state text and cancel button.
        isAssign = getIntent().getBooleanExtra("isAssign", false);
        isRush = getIntent().getBooleanExtra("isRush", false);

        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView()
    {
        questionId = getIntent().getStringExtra("questionId");
        isAnswer = getIntent().getBooleanExtra("isAnswer", false);
        isSelection = getIntent().getBooleanExtra("isSelection", false);
        view_loading = ViewHolder.init(QuestionDetailActivity.this, R.id.view_loading);
        nav_title.setText("咨询详情");
        // Follows the same three-way exit rule as onBackPressed and the cancel button: confirm
        // cancellation only when the question is neither answered nor assigned.
        nav_left.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (!isAnswer)
                {
                    if (!isAssign)
                    {
                        cancelAnswer();
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
            }
        });

        data_listview = ViewHolder.init(QuestionDetailActivity.this, R.id.data_listview);
        tv_reward_person = ViewHolder.init(QuestionDetailActivity.this, R.id.tv_reward_person);
        tv_reward_money = ViewHolder.init(QuestionDetailActivity.this, R.id.tv_reward_money);
        ll_yes_answer_show = ViewHolder.init(this, R.id.ll_yes_answer_show);
        ll_no_answer_show = ViewHolder.init(this, R.id.ll_no_answer_show);
        llFlower = ViewHolder.init(this, R.id.llFlower);
        llFlag = ViewHolder.init(this, R.id.llFlag);
        llAnswer = ViewHolder.init(this, R.id.llAnswer);
        tvFlag = ViewHolder.init(this, R.id.tvFlag);
        tvFlower = ViewHolder.init(this, R.id.tvFlower);
        btn_answer_medicine = ViewHolder.init(this, R.id.btn_answer_medicine);
        btn_answer_medicine.setOnClickListener(this);
        // The adapter and list view must be connected before the first response arrives, because
        // setResponseData only refills dataList and notifies the adapter.
        adapter = new QuestionDetailAdapter<RepliesModel>(this, dataList);
        data_listview.setAdapter(adapter);
        ll_avar_loading = ViewHolder.init(this, R.id.ll_avar_loading);
        ll_avar = ViewHolder.init(this, R.id.ll_avar);
        fl_avar = ViewHolder.init(this, R.id.fl_avar);
        iv_doctor_avar = ViewHolder.init(this, R.id.iv_doctor_avar);
        tv_doctor_name = ViewHolder.init(this, R.id.tv_doctor_name);
        tv_doctor_state = ViewHolder.init(this, R.id.tv_doctor_state);

        btn_cancel = ViewHolder.init(QuestionDetailActivity.this, R.id.btn_cancel);
        btn_cancel.setOnClickListener(QuestionDetailActivity.this);

        // Uses the flag from the intent. setResponseData calls this again with the current flag,
        // so the top area can switch to the answered layout later.
        initializeTop(isAnswer);

        if (isAssign)
        {
            tv_doctor_state.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the two top layouts. In the unanswered case, each call also reloads the
     * avatar, sets the name and starts the state text, so this runs again on every detail load
     * while unanswered.
     */
    private void initializeTop(Boolean isAnswer)
    {
        if (!isAnswer)
        {
            ll_yes_answer_show.setVisibility(View.GONE);
            ll_no_answer_show.setVisibility(View.VISIBLE);

            // The image address is built by appending the head_img temp value to a fixed address.
            // Only the IMAGE_LOADED state starts the flip; any other state leaves the loading
            // layout in place.
            iv_doctor_avar.loadHttpImage(
                    "http://www.clinicapp.example/file/accessImg.api?accessName=" + dataManager.readTempData("head_img"),
                    new IHttpImageCallbak()
                    {
                        @Override
                        public void httpImageStatedChange(int httpImageState)
                        {
                            if (httpImageState == HttpImageView.IMAGE_LOADED)
                                applyRotation(-1, 360, 270, fl_avar, ll_avar, ll_avar_loading);
                        }
                    });

            tv_doctor_name.setText("示例诊所-" + dataManager.readTempData("nick_name"));
            tv_doctor_state.start();
        }
        else
        {
            ll_yes_answer_show.setVisibility(View.VISIBLE);
            ll_no_answer_show.setVisibility(View.GONE);
        }
    }

    /**
     * The back key uses the same rule as the cancel button: unanswered and unassigned opens the
     * confirmation dialog, and every other case finishes.
     */
    @Override
    public void onBackPressed()
    {
        if (!isAnswer)
        {
            if (!isAssign)
            {
                cancelAnswer();
            }
            else
            {
                finish();
            }
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void initializeData()
    {
        // Without a network, only a toast is shown and view_loading stays visible, because it is
        // hidden only after a successful response.
        if (NetUtil.isNetworkAvailable(QuestionDetailActivity.this))
        {
            // 获取问题详情
            requestPostQuestionDetailData(dataManager.readTempData("access_token"), questionId);
        }
        else
        {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                if (!isAnswer)
                {
                    if (!isAssign)
                    {
                        cancelAnswer();
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
                break;
            case R.id.btn_answer_medicine:
                Bundle bundleMedicine = new Bundle();
                bundleMedicine.putString("questionId", questionId);
                bundleMedicine.putString("questionDec", questionDec);
                bundleMedicine.putString("questionHelp", questionDetailModel.getHelp());
                // Request code 4 must match the case in onActivityResult; otherwise the page would
                // not refresh after the answer is written.
                gotoActivityForResult(AnswerWriteMedicineActivity.class, bundleMedicine, 4);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as the user backing out of the answer screen, leave
        // the page unchanged.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 4:
                    // Setting both flags before refetching makes the next setResponseData show the
                    // answered layout and scroll to the newest reply. The state text is cancelled
                    // because it was started only in the unanswered layout.
                    isAnswer = true;
                    isSelection = true;
                    tv_doctor_state.cancel();
                    if (NetUtil.isNetworkAvailable(context))
                        requestPostQuestionDetailData(dataManager.readTempData("access_token"), questionId);
                    else
                        Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 取消抢答的操作
     */
    private void cancelAnswer()
    {
        // The negative button has an empty handler, so "取消" does nothing beyond what the dialog
        // itself does on a button press, and the page stays open.
        new AlertDialog(QuestionDetailActivity.this).builder()
                .setMsg("您当前正在抢答问题中，确定要放弃抢答吗?").setNegativeButton("取消", new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                }).setPositiveButton("确定", new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (NetUtil.isNetworkAvailable(context))
                            requestPostCancelResponderData(
                                    dataManager.readTempData("access_token"), questionId,
                                    dataManager.readTempData("id"));
                        else
                            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * 取消抢答数据
     * 
     * @param accessToken
     * @param questionId
     * @param doctorId
     */
    private void requestPostCancelResponderData(String accessToken, String questionId, String doctorId)
    {
        // The doctor id comes from the id temp value, not from the question, so the cancellation
        // applies to the signed-in doctor.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("accessToken", accessToken);
        param.put("questionId", questionId);
        param.put("doctorId", doctorId);

        VolleyUtil.getIntance().httpPost(context, "https://www.clinicapp.example/api/context/cancelResponder.api", param,
                new HttpListener()
        {

            @Override
            public void onResponseJson(JSONObject object)
            {
                super.onResponseJson(object);
                // Only state 1 finishes the page. Any other state passes the server message to
                // againLogin, with this activity as the context.
                if (object.getIntValue("state") == 1)
                {
                    dataManager.showToast("放弃抢答成功");
                    finish();
                }
                else
                {
                    dataManager.againLogin(object.getString("message"),
                            QuestionDetailActivity.this);
                }
            }

            @Override
            public void onError(String errorString)
            {
                super.onError(errorString);
                // On a network error the failure is only logged and the page stays open, so the
                // user can try again.
                LogUtil.d("取消抢答请求失败：" + errorString);
            }
        }, false);
    }

    /**
     * 获取问询详情数据
     * 
     * @param accessToken
     * @param questionId
     */
    private void requestPostQuestionDetailData(String accessToken, String questionId)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("questionId", questionId);

        VolleyUtil.getIntance().httpPost(context, "https://www.clinicapp.example/api/context/userQuestionView.api", params,
                new HttpListener()
        {

            @Override
            public void onResponseJson(JSONObject json)
            {
                super.onResponseJson(json);
                LogUtil.d("咨询详情请求:" + json);
                // A non-1 state leaves view_loading visible and the previous data on screen, and
                // passes the message to againLogin.
                if (json.getIntValue("state") == 1)
                {
                    view_loading.setVisibility(View.GONE);
                    // The result field is parsed separately from the outer JSON into a
                    // QuestionDetailModel, which is stored for the answer button and then
                    // rendered.
                    questionDetailModel = JSON.parseObject(json.getString("result"),
                            QuestionDetailModel.class);
                    setResponseData(questionDetailModel);
                }
                else
                {
                    dataManager.againLogin(json.getString("message"),
                            QuestionDetailActivity.this);
                }
            }

            @Override
            public void onError(String errorString)
            {
                super.onError(errorString);
                LogUtil.d("咨询详情请求失败：" + errorString);
                dataManager.showToast(errorString);
            }
        }, false);
    }

    /**
     * 初始化加载信息
     * 
     * @param responseData
     */
    public void setResponseData(QuestionDetailModel responseData)
    {
        // Called first so the top layout matches isAnswer, which may have changed since the page
        // was created.
        initializeTop(isAnswer);

        questionDec = responseData.getDescription();
        tv_reward_person.setText(responseData.getRewardSize() + "人已答谢");
        tv_reward_money.setText("￥" + responseData.getRewardLimit());

        // Flowers arrive as text; trim strips surrounding whitespace before parsing, and the text
        // must hold a decimal integer. A value such as " 3" shows the row with "3" untrimmed,
        // while "0" hides it.
        if (Integer.parseInt(responseData.getFlowers().trim()) > 0)
        {
            llFlower.setVisibility(View.VISIBLE);
            tvFlower.setText(responseData.getFlowers());
        }
        else
        {
            llFlower.setVisibility(View.GONE);
        }

        // Pennants follow the same rule as flowers: a count above zero shows the row with the raw
        // text, otherwise the row is hidden.
        if (Integer.parseInt(responseData.getPennants().trim()) > 0)
        {
            llFlag.setVisibility(View.VISIBLE);
            tvFlag.setText(responseData.getPennants());
        }
        else
        {
            llFlag.setVisibility(View.GONE);
        }

        data_listview.setResponseData(responseData);

        // If the response has no replies, the list is not cleared, so rows from an earlier load
        // remain on screen.
        if (responseData.getReplies().size() > 0)
        {
            dataList.clear();
            dataList.addAll(responseData.getReplies());
            adapter.notifyDataSetChanged();

            if (isSelection)
                data_listview.setSelection(dataList.size() - 1);
        }

        // isMine is compared as the exact string "true"; any other text hides the answer area
        // unless isRush is set.
        if (responseData.getIsMine().equals("true") || isRush)
        {
            llAnswer.setVisibility(View.VISIBLE);
        }
        else
        {
            llAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * 动画
     * 
     * @param position
     * @param start
     * @param end
     */
    private void applyRotation(int position, float start, float end, FrameLayout mainFL,
            final LinearLayout zero_list_a, final LinearLayout zero_list_b)
    {
        // 计算中心点
        float centerX = mainFL.getWidth() / 2.0f;
        // The center is read from the frame's current size, so a frame that has not been laid out
        // yet turns around point 0,0.
        float centerY = mainFL.getHeight() / 2.0f;

        // The first half uses 300 ms with an accelerating interpolator. fillAfter is false, so the
        // frame does not keep the end pose, and the listener continues with the second half.
        final Anim rotation = new Anim(start, end, centerX, centerY, 0.0f, true);
        rotation.setDuration(300);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position, true, mainFL, zero_list_a, zero_list_b));

        mainFL.startAnimation(rotation);
    }

    /**
     * Connects the two halves of the flip: when the first animation ends, it hands the same
     * position and layouts to a Swap.
     */
    private class DisplayNextView implements Animation.AnimationListener
    {
        private boolean flag;
        private int position;
        private FrameLayout mainFL;
        private LinearLayout zero_list_a;
        private LinearLayout zero_list_b;

        public DisplayNextView(int pos, boolean flag, FrameLayout mainFL, final LinearLayout zero_list_a,
                final LinearLayout zero_list_b)
        {
            this.flag = flag;
            this.position = pos;
            this.mainFL = mainFL;
            this.zero_list_a = zero_list_a;
            this.zero_list_b = zero_list_b;
        }

        public void onAnimationStart(Animation animation)
        {
        }

        public void onAnimationEnd(Animation animation)
        {
            // Posting queues the Swap on the frame's message queue, so the visibility change and
            // the new animation run after this end callback returns instead of inside it.
            mainFL.post(new Swap(position, mainFL, zero_list_a, zero_list_b));
        }

        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    /**
     * Runs the second half of the flip. The sign of position chooses which of the two layouts
     * becomes visible and which angle range is used.
     */
    private class Swap implements Runnable
    {
        private int position;
        private FrameLayout mainFL;
        private LinearLayout zero_list_a;
        private LinearLayout zero_list_b;

        public Swap(int pos, FrameLayout mainFL, final LinearLayout zero_list_a, final LinearLayout zero_list_b)
        {
            this.position = pos;
            this.zero_list_a = zero_list_a;
            this.zero_list_b = zero_list_b;
            this.mainFL = mainFL;
        }

        public void run()
        {
            // The center is recomputed here because the frame may have been resized since the
            // first half started.
            final float centerX = mainFL.getWidth() / 2.0f;
            final float centerY = mainFL.getHeight() / 2.0f;
            Anim rotation = null;
            // Zero and above hides zero_list_a, shows zero_list_b and turns 270 to 360. Negative
            // values, such as the -1 from initializeTop, show zero_list_a, hide zero_list_b and
            // turn 90 to 0.
            if (position > -1)
            {
                rotation = new Anim(270, 360, centerX, centerY, 0.0f, false);
                zero_list_a.setVisibility(View.GONE);
                zero_list_b.setVisibility(View.VISIBLE);
            }
            else
            {
                rotation = new Anim(90, 0, centerX, centerY, 0.0f, false);
                zero_list_a.setVisibility(View.VISIBLE);
                zero_list_b.setVisibility(View.GONE);
            }
            // The second half lasts 600 ms with a decelerating interpolator, twice as long as the
            // first half.
            rotation.setDuration(600);
            rotation.setFillAfter(false);
            rotation.setInterpolator(new DecelerateInterpolator());
            mainFL.startAnimation(rotation);
        }
    }
}
