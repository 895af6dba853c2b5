/*
 * Robolectric tests for the question detail screen, run on a 2000 dp tall screen so whole reply
 * lists are laid out without scrolling. The public static helpers rowOf, open and tap log doctor 1
 * in, switch to a tab, open a question found by a snippet of its text and press buttons in the
 * latest dialog. open returns only after the loading view is gone. The tests cover answering with
 * a gallery or camera photo, held questions with rewards, the image viewer and giving up a claim.
 * A further test checks that pre-draw listeners do not pile up when replies are bound again.
 */
package com.dalbelia.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.medicinebox.AnswerWriteMedicineActivity;
import com.dalbelia.views.questionlistview.QuestionAddImageView;
import com.dalbelia.views.questionlistview.QuestionAnswerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // whole lists fit on screen
public class QuestionDetailActivityTest {

    /** The list row (or view under root) holding the shown text, once it shows. */
    public static View rowOf(Host host, View root, String text) {
        // The snippet is the assertion message, so a failure names the text that never appeared.
        assertTrue(text, host.waitFor(() -> Host.find(root, text) != null));
        View row = Host.find(root, text);
        while (!(row.getParent() instanceof AdapterView) && row.getParent() instanceof View) row = (View) row.getParent();
        // The loop stops when the parent is an AdapterView, giving the row, or is not a View,
        // giving the top view for text outside a list.
        return row;
    }

    /**
     * Logs in as doctor 1, opens the tab and the question shown there with that digest: claims it when the row offers
     * the claim button, else taps the row; returns the loaded detail.
     */
    public static QuestionDetailActivity open(Host host, int tab, String digest) {
        host.login("13800000001", "123456");
        host.click(host.top().findViewById(tab));
        View row = rowOf(host, host.current().getWindow().getDecorView(), digest);
        // When the row holds btn_response that is clicked, otherwise the row itself, as for
        // answered or held questions.
        View claim = Host.find(row, "btn_response");
        host.click(claim != null ? claim : row);
        assertTrue(host.waitFor(() -> host.top() instanceof QuestionDetailActivity));
        QuestionDetailActivity detail = (QuestionDetailActivity) host.top();
        // Waiting for view_loading to be gone means callers get a detail whose content is already
        // loaded.
        assertTrue(host.waitFor(() -> detail.findViewById(R.id.view_loading).getVisibility() == View.GONE));
        return detail;
    }

    public static void tap(Host host, String text) {
        // Needs a dialog to have been shown; it clicks the view with that text in the most recent
        // one.
        host.click(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    @Test
    public void answerClaimedQuestionWithTextAndGalleryPhoto() throws Exception {
        Host host = new Host();
        QuestionDetailActivity detail = open(host, R.id.rbHome, "夜里咳嗽厉害");
        host.click(detail.findViewById(R.id.btn_answer_medicine));
        AnswerWriteMedicineActivity answer = (AnswerWriteMedicineActivity) host.top();
        // The answer screen must show the full question text, longer than the snippet used to open
        // it.
        assertEquals("夜里咳嗽厉害，有痰，白天好一些。", ((TextView) answer.findViewById(R.id.tvQuestion)).getText().toString());

        QuestionAddImageView photos = answer.findViewById(R.id.add_image_view);
        host.click(photos.getImageViewList().get(0).getView_image());
        tap(host, "相册");
        // The last external intent that host recorded is the gallery pick; its caller and
        // requestCode carry the result back.
        Host.External pick = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 40x30 PNG is written to a temp file so the app has a decodable file to upload;
        // width 40 is checked again on the reply.
        File png = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.deliver(pick.caller, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(host.waitFor(() -> photos.getPosition() == 2)); // uploaded and shown, a new empty slot follows

        ((EditText) answer.findViewById(R.id.et_description)).setText("多喝温水，观察两天");
        // nav_right sends the answer; the detail must come back on top with the new reply among
        // its rows.
        host.click(answer.findViewById(R.id.nav_right));
        assertTrue(host.waitFor(() -> host.top() == detail));
        QuestionAnswerView reply = (QuestionAnswerView) rowOf(host, detail.findViewById(R.id.data_listview), "多喝温水，观察两天")
                .findViewById(R.id.answer_view);
        // The reply row must name the answering doctor with the clinic-and-name label.
        assertEquals("示例诊所-张明", ((TextView) reply.findViewById(R.id.tv_name)).getText().toString());
        ImageView image = reply.findViewById(R.id.view_image);
        assertTrue(host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null)); // a cleared view holds an empty one
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // the uploaded photo, served back
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_yes_answer_show).getVisibility());
        host.back(); // answered: back closes without giving up the claim
        assertTrue(detail.isFinishing());
    }

    @Test
    public void answerPhotoTakenWithTheCameraIsShownOnceUploaded() throws Exception {
        Host host = new Host();
        QuestionDetailActivity detail = open(host, R.id.rbHome, "夜里咳嗽厉害");
        host.click(detail.findViewById(R.id.btn_answer_medicine));
        QuestionAddImageView photos = host.top().findViewById(R.id.add_image_view);
        host.click(photos.getImageViewList().get(0).getView_image());
        tap(host, "拍照");
        Host.External camera = host.external.get(host.external.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent carries EXTRA_OUTPUT; with no camera running, the test writes a 36x24
        // JPEG to that uri itself, then delivers a null data intent.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = host.top().getContentResolver().openOutputStream(output)) { // the camera's shot
            Bitmap.createBitmap(36, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.deliver(camera.caller, camera.requestCode, Activity.RESULT_OK, null);
        assertTrue(host.waitFor(() -> photos.getPosition() == 2)); // the server took it, a new empty slot follows
        ImageView shown = photos.getImageViewList().get(0).getView_image();
        // Width 36 shows the first slot holds the written shot rather than a placeholder.
        assertEquals(36, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void heldQuestionShowsRepliesWithTitledImagesRewardsAndGifts() {
        Host host = new Host();
        QuestionDetailActivity detail = open(host, R.id.rbRecord, "脸上湿疹反复");
        // The flower and flag counts, 2 and 1, come from the seeded held question.
        assertEquals("2", ((TextView) detail.findViewById(R.id.tvFlower)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tvFlag)).getText().toString());
        View list = detail.findViewById(R.id.data_listview);
        View doctorReply = rowOf(host, list, "保持皮肤湿润，洗澡水温不要太高，可以外用弱效激素药膏。");
        // A doctor reply carrying a titled image shows that title in tv_title.
        assertEquals("湿疹药膏", ((TextView) doctorReply.findViewById(R.id.tv_title)).getText().toString());
        View thanks = rowOf(host, list, "谢谢医生，已经好多了。");
        // The reward shows with the yuan sign and one decimal place, so 20 reads "￥20.0", and the
        // flower area is visible.
        assertEquals("￥20.0", ((TextView) thanks.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(View.VISIBLE, thanks.findViewById(R.id.llFlower).getVisibility());
    }

    @Test
    public void tapOnDescriptionImageOpensViewerAtThatImage() {
        Host host = new Host();
        QuestionDetailActivity detail = open(host, R.id.rbHome, "孩子发烧两天，最高39度");
        // Finds the container of the description's thumbnails inside the reply list.
        ViewGroup thumbnails = Host.find(detail.findViewById(R.id.data_listview), "frame_image_top_linearlayout");
        // Tapping the second thumbnail, index 1, must open the viewer with the 1-based label 2/2
        // and the 0-based pager item 1.
        host.click(thumbnails.getChildAt(1));
        assertTrue(host.top() instanceof ImageShowActivity);
        assertEquals("2/2", ((TextView) host.top().findViewById(R.id.tv_page_number)).getText().toString());
        assertEquals(1, ((ViewPager) host.top().findViewById(R.id.mViewPager)).getCurrentItem());
    }

    @Test
    public void leavingAnUnansweredClaimFreesTheQuestion() {
        Host host = new Host();
        QuestionDetailActivity detail = open(host, R.id.rbHome, "夜里咳嗽厉害");
        // The first back only asks for confirmation; cancelling keeps the detail open.
        host.back();
        tap(host, "取消"); // keeps the claim
        assertFalse(detail.isFinishing());
        host.back();
        // Confirming releases the claim, finishes the detail and toasts success.
        tap(host, "确定");
        assertTrue(host.waitFor(detail::isFinishing));
        assertEquals("放弃抢答成功", ShadowToast.getTextOfLatestToast());
        host.login("13800000002", "123456"); // another doctor now finds it open in the feed
        rowOf(host, host.current().getWindow().getDecorView(), "夜里咳嗽厉害");
    }

    @Test
    public void thankedReplyWithGiftsShowsItsPhoto() {
        Host host = new Host();
        QuestionDetailActivity detail = open(host, R.id.rbRecord, "脸上湿疹反复");
        View thanks = rowOf(host, detail.findViewById(R.id.data_listview), "谢谢医生，已经好多了。");
        assertEquals(View.VISIBLE, thanks.findViewById(R.id.frame_image_linearlayout).getVisibility());
        // The thanked reply has exactly one thumbnail in its image row.
        assertEquals(1, ((ViewGroup) thanks.findViewById(R.id.frame_image_top_linearlayout)).getChildCount());
    }

    /** The pre-draw listeners that the window holding the view runs before each frame. */
    private static int preDrawListeners(View view) {
        // Reads ViewTreeObserver's private mOnPreDrawListeners by reflection; a null field is
        // counted as 0.
        Object listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnPreDrawListeners");
        return listeners == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    @Test
    public void repliesShownAgainAfterAnAnswerDropTheirOldThumbnailsListeners() {
        Host host = new Host();
        QuestionDetailActivity detail = open(host, R.id.rbRecord, "脸上湿疹反复"); // a titled and a plain thumbnail
        // Drawing first lets the thumbnails register their listeners before the count is taken.
        host.draw();
        int before = preDrawListeners(detail.findViewById(R.id.data_listview));
        host.click(detail.findViewById(R.id.btn_answer_medicine));
        ((EditText) host.top().findViewById(R.id.et_description)).setText("再观察一周");
        host.click(host.top().findViewById(R.id.nav_right));
        assertTrue(host.waitFor(() -> host.top() == detail));
        rowOf(host, detail.findViewById(R.id.data_listview), "再观察一周"); // the replies are bound again
        host.draw();
        assertEquals(before, preDrawListeners(detail.findViewById(R.id.data_listview)));
    }
}
