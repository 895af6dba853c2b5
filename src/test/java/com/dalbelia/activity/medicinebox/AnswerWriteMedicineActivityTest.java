/*
 * Exercises the medicine-answer screen reached from a question's detail page. The tests cover
 * picking kits from the medicine box in pick mode, refusing blank or emoji text, a failed reply
 * request and an offline gallery pick. The helpers open, rowOf and tap come from
 * QuestionDetailActivityTest, so each test opens a question under one of the home tabs. It then
 * reaches the answer screen through answerScreen. Every test runs on a 2000dp-tall screen.
 */
package com.dalbelia.activity.medicinebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.home.QuestionDetailActivity;
import com.dalbelia.views.questionlistview.QuestionAddImageView;
import com.dalbelia.views.questionlistview.QuestionAddMedicineImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import static com.dalbelia.activity.home.QuestionDetailActivityTest.open;
import static com.dalbelia.activity.home.QuestionDetailActivityTest.rowOf;
import static com.dalbelia.activity.home.QuestionDetailActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AnswerWriteMedicineActivityTest {

    /**
     * Taps the detail screen's answer-with-medicine button and returns whatever is pushed; the
     * cast fails the test if another screen came up.
     */
    private static AnswerWriteMedicineActivity answerScreen(Host host, QuestionDetailActivity detail) {
        host.click(detail.findViewById(R.id.btn_answer_medicine));
        return (AnswerWriteMedicineActivity) host.top();
    }

    /** Picks the kit with that name from the medicine box opened in pick mode. */
    private static void pickKit(Host host, AnswerWriteMedicineActivity answer, String name) {
        // The answer screen's own btn_answer_medicine opens the box; tapping a kit row is then
        // expected to return straight to this answer instance.
        host.click(answer.findViewById(R.id.btn_answer_medicine));
        MedicineBoxShowActivity box = (MedicineBoxShowActivity) host.top();
        host.click(rowOf(host, box.findViewById(R.id.gv_data_list), name));
        // assertSame rather than instanceof: the pick must finish the box and return to the
        // existing answer screen, not start a fresh one.
        assertSame(answer, host.top());
    }

    @Test
    public void answerWithPickedKitsShowsTitledKitImage() {
        Host host = new Host();
        QuestionDetailActivity detail = open(host, R.id.rbRecord, "退烧后出疹子");
        AnswerWriteMedicineActivity answer = answerScreen(host, detail);
        pickKit(host, answer, "护理要点"); // a text kit goes into the answer text
        pickKit(host, answer, "湿疹药膏"); // an image kit asks for a usage note
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_description)).setText("每天两次");
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply));
        QuestionAddMedicineImageView kits = answer.findViewById(R.id.answer_medicine_view);
        // Only the image kit appears in the kit view, so index 0 is 湿疹药膏. The text kit's body is
        // merged into the answer instead, as the expected string shows: its content, a newline,
        // then name, "：", note.
        assertEquals("湿疹药膏", kits.getImageViewList().get(0).getTv_title().getText().toString());
        String text = "多喝水，注意休息，体温超过38.5度可服退烧药。\n湿疹药膏：每天两次";
        assertEquals(text, ((EditText) answer.findViewById(R.id.et_description)).getText().toString());

        // nav_right submits the reply; on success the detail screen must be back on top.
        host.click(answer.findViewById(R.id.nav_right));
        assertTrue(host.waitFor(() -> host.top() == detail));
        // The new reply row is found by its full text, and it must carry the image kit's title, so
        // the kit travels with the reply.
        View reply = rowOf(host, detail.findViewById(R.id.data_listview), text);
        assertEquals("湿疹药膏", ((TextView) reply.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void blankOrEmojiAnswerIsRefused() {
        Host host = new Host();
        AnswerWriteMedicineActivity answer = answerScreen(host, open(host, R.id.rbRecord, "退烧后出疹子"));
        EditText text = answer.findViewById(R.id.et_description);
        // Whitespace alone counts as blank and draws the fill-in toast.
        text.setText("   ");
        host.click(answer.findViewById(R.id.nav_right));
        assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast());
        // The escaped surrogate pair forms one emoji code point, which is enough for the emoji
        // refusal.
        text.setText("注意休息\uD83D\uDE00");
        host.click(answer.findViewById(R.id.nav_right));
        assertEquals("不支持emoji表情", ShadowToast.getTextOfLatestToast());
        // After the pause the answer screen must still be on top, showing that neither refusal
        // submitted anything.
        host.pause(300);
        assertSame(answer, host.top());
    }

    @Test
    public void failedReplyClosesLoadingDialogAndKeepsTheAnswer() throws Exception {
        Host host = new Host();
        AnswerWriteMedicineActivity answer = answerScreen(host, open(host, R.id.rbHome, "夜里咳嗽厉害"));
        // Host.fail makes later requests to the reply endpoint fail, before the submit below.
        Host.fail("/api/context/reply.api");
        ((EditText) answer.findViewById(R.id.et_description)).setText("多喝温水，观察两天");
        host.click(answer.findViewById(R.id.nav_right));
        assertTrue(host.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast())));
        // The loading dialog raised for the request must be dismissed on failure, and the answer
        // screen with its text stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSame(answer, host.top());
    }

    @Test
    public void galleryPickOfflineLeavesNoLoadingOnThePhoto() throws Exception {
        Host host = new Host();
        AnswerWriteMedicineActivity answer = answerScreen(host, open(host, R.id.rbHome, "夜里咳嗽厉害"));
        // With no active network info, the app's connectivity check sees the device as offline.
        shadowOf(answer.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        QuestionAddImageView photos = answer.findViewById(R.id.add_image_view);
        // The first photo slot opens the source sheet; tap then picks "相册", the gallery.
        host.click(photos.getImageViewList().get(0).getView_image());
        tap(host, "相册");
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Host records outgoing external intents, and the last one is the gallery pick. deliver
        // feeds its result back to the caller with the PNG's file URI as data.
        Host.External pick = host.external.get(host.external.size() - 1);
        host.deliver(pick.caller, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // The offline toast must show, and the slot's loading view must be GONE rather than left
        // visible.
        assertEquals(View.GONE, photos.getImageViewList().get(0).getView_loading().getVisibility());
    }
}
