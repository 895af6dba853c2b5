/*
 * Robolectric tests of the doctor's profile screen, run against ApiServer. They cover editing
 * name, sex and position through their editor screens, picking hospital and office from sheets the
 * server fills, uploading an avatar, and submitting for review. Three helpers drive the UI through
 * Host: edit opens a row's editor and saves, choose retries a sheet until the item has arrived,
 * and profile reaches the screen from the Mine tab. Two tests then clear the local DataManager
 * data and log in again, so the values they assert can only have come back from the server.
 */
package com.dalbelia.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.TabHomeActivity;
import com.dalbelia.activity.login.ForgetActivity;
import com.dalbelia.common.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MineInfoActivityTest {

    /** Opens an editor row, types into it and saves. */
    private static void edit(Host host, Activity info, int row, String text) {
        host.click(info.findViewById(row));
        // Read after the click, so top() is the editor that this row just opened over the profile.
        Activity editor = host.top();
        ((EditText) editor.findViewById(R.id.et_update_name)).setText(text);
        host.click(editor.findViewById(R.id.nav_right));
    }

    /** Clicks a sheet item, once the list behind the sheet has come from the server. */
    private static void choose(Host host, Activity info, int row, String item) {
        // Each attempt reopens the sheet and, when the item is not there yet, dismisses it before
        // returning false, so repeated attempts never leave sheets stacked on one another.
        assertTrue(host.waitFor(() -> {
            host.click(info.findViewById(row));
            Dialog sheet = ShadowDialog.getLatestDialog();
            View v = Host.find(sheet.getWindow().getDecorView(), item);
            if (v == null) sheet.dismiss();
            else host.click(v);
            return v != null;
        }));
    }

    /** Logs in an approved doctor and opens the profile from the Mine tab. */
    private static Activity profile(Host host, String phone) {
        host.click(host.login(phone, "123456").findViewById(R.id.rbMine));
        host.click(host.current().findViewById(R.id.llMineInfo));
        return host.top();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newDoctorSubmitsProfileForReview() {
        Host host = new Host();
        // 13800000003 is a doctor not yet approved, so login lands on this profile form instead of
        // the tabs, as the next line asserts.
        Activity info = host.login("13800000003", "123456");
        assertTrue(info instanceof MineInfoActivity);
        host.pause(500); // the hospital list loads on open and again after the state; neither finds offices, as no hospital is saved
        edit(host, info, R.id.rl_name, "王芳");
        // Sex is chosen on its own screen: ll_woman, then nav_right to save. The later login reads
        // this choice back as sex "2".
        host.click(info.findViewById(R.id.rl_sex));
        host.click(host.top().findViewById(R.id.ll_woman));
        host.click(host.top().findViewById(R.id.nav_right));
        edit(host, info, R.id.rl_select_position, "主治医师");
        // The hospital has to come before the office, because ApiServer's hospitalOfficeList
        // answers with the offices of the given hospitalId only.
        choose(host, info, R.id.rl_select_hospital, "示例妇幼保健院");
        choose(host, info, R.id.rl_select_unit, "新生儿科");
        assertEquals("主治医师", text(info, R.id.tv_select_position)); // login does not return the position

        // ApiServer's updateDoctor copies the sent fields onto the doctor and moves any state
        // other than "1" to "2", under review, which the button text then shows.
        host.click(info.findViewById(R.id.btn_apply));
        assertTrue(host.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("提交审核中...", text(info, R.id.btn_apply));
        host.click(info.findViewById(R.id.rl_name)); // under review: no more edits
        assertEquals("抱歉！您的资料正在审核中，暂不能修改", ShadowToast.getTextOfLatestToast());
        // Confirming the dialog left after submission leads back to the tabs.
        host.click(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(host.top() instanceof TabHomeActivity);

        DataManager data = DataManager.getInstance(info);
        data.clearData(); // a fresh login must get everything from the server
        assertTrue(host.login("13800000003", "123456") instanceof TabHomeActivity);
        // "2" is the state updateDoctor stored for this unapproved doctor, and sex "2" is the
        // woman choice made above.
        assertEquals("2", data.readTempData("state"));
        assertEquals("王芳", data.readTempData("real_name"));
        assertEquals("2", data.readTempData("sex"));
        assertEquals("示例妇幼保健院", data.readTempData("hospital"));
        assertEquals("新生儿科", data.readTempData("hospital_Office"));
    }

    @Test
    public void pickedAndCroppedAvatarIsUploadedAndSubmitted() {
        Host host = new Host();
        Activity info = profile(host, "13800000002");
        // The avatar opens a chooser dialog, and 相册 takes the album path.
        host.click(info.findViewById(R.id.iv_logo));
        host.click(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
        // This delivers the album result under request code 3020. The activity is expected to
        // answer by starting the crop screen as request 3021, which is the last entry of
        // host.external.
        host.deliver(info, 3020, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(3021, host.external.get(host.external.size() - 1).requestCode); // the crop screen
        // The crop result carries the bitmap in the data extra. After the upload, currentImageUrl
        // must move off head2.png, this doctor's avatar before the change.
        host.deliver(info, 3021, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        assertTrue(host.waitFor(() -> !"head2.png".equals(ReflectionHelpers.getField(info, "currentImageUrl"))));
        host.click(info.findViewById(R.id.btn_apply));
        assertTrue(host.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        DataManager data = DataManager.getInstance(info);
        // Kept so that the fresh login below must bring back the uploaded name from the server
        // rather than from local data.
        String head = data.readTempData("head_img");
        data.clearData();
        host.login("13800000002", "123456");
        assertEquals(head, data.readTempData("head_img"));
        assertEquals("1", data.readTempData("state")); // an approved doctor stays approved
    }

    @Test
    public void changePasswordOpensResetForOwnPhone() {
        Host host = new Host();
        // The password row opens ForgetActivity with this doctor's phone filled in, so changing
        // the password goes through the SMS reset flow.
        host.click(profile(host, "13800000001").findViewById(R.id.rl_update_psd));
        assertTrue(host.top() instanceof ForgetActivity);
        assertEquals("13800000001", text(host.top(), R.id.et_name));
    }

    @Test
    public void profileRefusesSubmitWithoutOffice() {
        Host host = new Host();
        Activity info = host.login("13800000003", "123456");
        host.pause(500); // the state answer refills the form, so it comes before the edits
        host.click(info.findViewById(R.id.btn_apply));
        // The toasts are read without waiting, so each field check must run at once on click: name
        // first, then hospital, then office.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        edit(host, info, R.id.rl_name, "王芳");
        host.click(info.findViewById(R.id.btn_apply));
        assertEquals("请选择所在医院", ShadowToast.getTextOfLatestToast());
        // A hospital alone passes the hospital check but leaves the office empty, so the third
        // refusal names the office.
        choose(host, info, R.id.rl_select_hospital, "示例第一医院");
        host.click(info.findViewById(R.id.btn_apply));
        assertEquals("请选择所在科室", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void officePickerOffersTheSavedHospitalsOffices() {
        Host host = new Host();
        Activity info = profile(host, "13800000001");
        choose(host, info, R.id.rl_select_hospital, "示例妇幼保健院"); // not the first hospital
        choose(host, info, R.id.rl_select_unit, "新生儿科");
        host.click(info.findViewById(R.id.btn_apply));
        assertTrue(host.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        // After confirming the success dialog, the profile is reopened from the Mine tab as a new
        // activity, loaded with what was just saved.
        host.click(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        host.click(host.top().findViewById(R.id.rbMine));
        host.click(host.current().findViewById(R.id.llMineInfo));
        Activity again = host.top();
        // 儿童保健科 can only appear if this sheet lists the offices of the saved hospital; any other
        // list leaves the item missing and the wait fails.
        choose(host, again, R.id.rl_select_unit, "儿童保健科");
        assertEquals("儿童保健科", text(again, R.id.tv_select_unit));
    }
}
