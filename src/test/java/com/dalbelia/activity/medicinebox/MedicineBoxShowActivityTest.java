/*
 * Tests the medicine box that doctor 1 opens from the Mine tab. The tests cover adding text and
 * image kits, editing and deleting one's own kits, and refusing system kits and overlong names.
 * They also cover camera and gallery picture picks, both offline and online. openBox logs in and
 * waits for the seeded kits. The other helpers act on whatever screen is on top or whatever dialog
 * was shown last. Kits are found in the grid by the text they show, and action-sheet items by
 * their label.
 */
package com.dalbelia.activity.medicinebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dalbelia.Host;
import com.dalbelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicineBoxShowActivityTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own Host
     * through this field.
     */
    private final Host host = new Host();

    /** Logs in as doctor 1 and opens the medicine box from the Mine tab, its four seeded kits shown. */
    private GridView openBox() {
        // Logs in as doctor 1, whose box holds the four seeded kits, one of them the system kit
        // 退热贴.
        host.login("13800000001", "123456");
        host.click(host.top().findViewById(R.id.rbMine));
        host.click(host.current().findViewById(R.id.llFMa));
        assertTrue(host.top() instanceof MedicineBoxShowActivity);
        GridView grid = host.top().findViewById(R.id.gv_data_list);
        // The grid fills after the screen opens; waiting for one known seeded kit marks the load
        // as done.
        assertTrue(host.waitFor(() -> kit(grid, "湿疹药膏") != null));
        return grid;
    }

    /** The grid cell that shows the kit of that name. */
    private static View kit(GridView grid, String name) {
        // Only children currently laid out are searched, so a kit scrolled out of view would read
        // as absent.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Host.find(grid.getChildAt(i), name) != null) return grid.getChildAt(i);
        }
        return null;
    }

    /**
     * Clicks the item with that label in the latest dialog, so the action sheet must already be
     * showing.
     */
    private void sheet(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        host.click(Host.find(dialog.getWindow().getDecorView(), item));
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    /** Writes a small PNG to out and closes it: the picture a gallery or a camera keeps. */
    private static void picture(OutputStream out) throws Exception {
        // Try-with-resources closes the stream even if compress throws, so the file is complete
        // before the screen reads it.
        try (OutputStream o = out) {
            // An 8x8 ARGB bitmap is enough for a decodable PNG; PNG is lossless, so the quality
            // argument has no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Taps the screen's image, takes a photo with the camera, then picks one from the gallery; both offline. */
    private void photoAndGalleryPickOffline(Activity screen, int imageId) throws Exception {
        // Going offline first means both picks below should stop at the network check.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        host.click(screen.findViewById(imageId));
        sheet("拍照");
        // The camera intent carries EXTRA_OUTPUT, the URI where the screen expects the photo. The
        // test writes the picture there itself before delivering RESULT_OK.
        Host.External camera = host.external.get(host.external.size() - 1);
        picture(screen.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The data intent is null, as with a camera that saves to EXTRA_OUTPUT; the screen must
        // read the photo from the URI it handed out.
        host.deliver(camera.caller, camera.requestCode, Activity.RESULT_OK, null);
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // The loading overlay must be hidden after the refused upload.
        assertEquals(View.GONE, screen.findViewById(R.id.view_loading).getVisibility());
        // The same image view is tapped again, so the sheet opens a second time for the gallery
        // path.
        host.click(screen.findViewById(imageId));
        sheet("相册");
        File png = File.createTempFile("gallery", ".png");
        // picture closes this stream itself.
        picture(new FileOutputStream(png));
        Host.External pick = host.external.get(host.external.size() - 1);
        host.deliver(pick.caller, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Only the overlay is checked here: the offline toast would read the same as the camera's,
        // so it could not tell the two picks apart.
        assertEquals(View.GONE, screen.findViewById(R.id.view_loading).getVisibility());
    }

    @Test
    public void imageKitPhotoOrGalleryPickOfflineLeavesNoLoadingOverlay() throws Exception {
        openBox();
        // nav_right on the box opens the add sheet, where image and text kits are offered.
        host.click(host.top().findViewById(R.id.nav_right));
        sheet("添加图片锦囊");
        // The new image kit's picture slot is view_image.
        photoAndGalleryPickOffline(host.top(), R.id.view_image);
    }

    @Test
    public void editedKitPhotoOrGalleryPickOfflineLeavesNoLoadingOverlay() throws Exception {
        GridView grid = openBox();
        // Tapping one of doctor 1's own kits opens an action sheet with "编辑" and "删除".
        host.click(kit(grid, "湿疹药膏"));
        sheet("编辑");
        // On the edit screen the picture is iv_medicine_image instead.
        photoAndGalleryPickOffline(host.top(), R.id.iv_medicine_image);
    }

    @Test
    public void uploadingAGalleryPictureLeavesTheGalleryFileAsItWas() throws Exception {
        openBox();
        host.click(host.top().findViewById(R.id.nav_right));
        sheet("添加图片锦囊");
        Activity add = host.top();
        host.click(add.findViewById(R.id.view_image));
        sheet("相册");
        File png = File.createTempFile("gallery", ".png");
        picture(new FileOutputStream(png));
        // The bytes are read before delivery, so any rewrite of the source file during the upload
        // shows up as a difference.
        byte[] before = Files.readAllBytes(png.toPath());
        Host.External pick = host.external.get(host.external.size() - 1);
        host.deliver(pick.caller, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The loading overlay turning GONE marks the upload as finished.
        assertTrue(host.waitFor(() -> add.findViewById(R.id.view_loading).getVisibility() == View.GONE));
        assertArrayEquals(before, Files.readAllBytes(png.toPath()));
    }

    @Test
    public void addTextAndImageKitsShowsBothInBox() throws Exception {
        GridView grid = openBox();
        host.click(host.top().findViewById(R.id.nav_right));
        sheet("添加文字锦囊");
        assertTrue(host.top() instanceof MedicineTextAddActivity);
        type(R.id.et_input_name, "睡前护理");
        type(R.id.etContent, "睡前少喝水");
        host.click(host.top().findViewById(R.id.nav_right));
        // The new kit must appear in the same grid instance, so the box screen is refreshed rather
        // than replaced.
        assertTrue(host.waitFor(() -> kit(grid, "睡前护理") != null));
        // The text kit's cell also shows its content.
        assertNotNull(Host.find(kit(grid, "睡前护理"), "睡前少喝水"));

        host.click(host.top().findViewById(R.id.nav_right));
        sheet("添加图片锦囊");
        Activity add = host.top();
        assertTrue(add instanceof MedicineAddActivity);
        host.click(add.findViewById(R.id.view_image));
        sheet("相册");
        Host.External pick = host.external.get(host.external.size() - 1);
        // The gallery option must launch an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The file sits in the app's cache directory and is handed over as a file URI.
        File png = new File(add.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.deliver(pick.caller, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(host.waitFor(() -> add.findViewById(R.id.view_loading).getVisibility() == View.GONE));
        type(R.id.et_input_name, "止咳糖浆");
        host.click(add.findViewById(R.id.nav_right));
        assertTrue(host.waitFor(() -> kit(grid, "止咳糖浆") != null));
        // An image kit's cell shows its picture view.
        assertEquals(View.VISIBLE, kit(grid, "止咳糖浆").findViewById(R.id.iv_medicine_image).getVisibility());
        // The four seeded kits plus the two just added make 6.
        assertEquals(6, grid.getCount());
    }

    @Test
    public void editRenamesOwnTextAndImageKitsAndDeleteRemovesOne() {
        GridView grid = openBox();
        host.click(kit(grid, "护理要点"));
        sheet("编辑");
        // An own text kit is edited in MedicineTextUpdateActivity, and an image kit in
        // MedicineUpdateActivity below.
        assertTrue(host.top() instanceof MedicineTextUpdateActivity);
        type(R.id.et_input_name, "护理须知");
        host.click(host.top().findViewById(R.id.nav_right));
        assertTrue(host.waitFor(() -> kit(grid, "护理须知") != null));
        // The rename replaces the old name; it does not add a second kit.
        assertNull(kit(grid, "护理要点"));

        host.click(kit(grid, "湿疹药膏"));
        sheet("编辑");
        assertTrue(host.top() instanceof MedicineUpdateActivity);
        type(R.id.et_input_name, "湿疹软膏");
        host.click(host.top().findViewById(R.id.nav_right));
        assertTrue(host.waitFor(() -> kit(grid, "湿疹软膏") != null));

        host.click(kit(grid, "湿疹软膏"));
        sheet("删除");
        // Delete needs no confirmation step beyond the sheet item; the kit disappears from the
        // grid.
        assertTrue(host.waitFor(() -> kit(grid, "湿疹软膏") == null));
        // 4 seeded kits minus the one deleted leaves 3; the two renames did not change the count.
        assertEquals(3, grid.getCount());
    }

    @Test
    public void systemKitAndOverlongNameAreRefused() {
        GridView grid = openBox();
        // The dialog before the tap is kept, so the test can show that no action sheet opened for
        // the system kit.
        Dialog before = ShadowDialog.getLatestDialog();
        host.click(kit(grid, "退热贴"));
        assertEquals("系统锦囊无法编辑", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());

        host.click(host.top().findViewById(R.id.nav_right));
        sheet("添加文字锦囊");
        // Eleven characters, one more than the 10-character limit named in the toast.
        type(R.id.et_input_name, "一二三四五六七八九十一");
        type(R.id.etContent, "内容");
        host.click(host.top().findViewById(R.id.nav_right));
        // The pause gives time for any request; the add screen must still be on top, so nothing
        // was saved.
        host.pause(300);
        assertEquals("锦囊名称不能超过10个字", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MedicineTextAddActivity);
    }
}
