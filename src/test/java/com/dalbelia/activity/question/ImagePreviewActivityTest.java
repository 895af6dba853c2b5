/*
 * Checks that confirming an image in ImagePreviewActivity uploads it and finishes with RESULT_OK
 * and the server's stored name in the accessUrl extra. The test then fetches that name from
 * ApiServer's accessImg.api and compares the bytes with ImageCropUtil's request image file. This
 * means the stored upload must be exactly that file.
 */
package com.dalbelia.activity.question;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.utils.ImageCropUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @Test
    public void uploadReturnsTheStoredName() throws Exception {
        Host host = new Host();
        host.login("13800000001", "123456");
        // This is set before the activity starts, since the preview takes its image from this
        // shared ImageCropUtil instance.
        ImageCropUtil.getInstance(RuntimeEnvironment.getApplication()).cameraBitmap =
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ImagePreviewActivity preview = host.start(ImagePreviewActivity.class);
        File file = ImageCropUtil.getInstance(preview).getRequestImageFile();
        host.click(preview.findViewById(R.id.btn_ok));
        assertTrue(host.waitFor(preview::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent data = shadowOf(preview).getResultIntent();
        // Plain http on port 80 works here: ApiServer answers accessImg.api over http without a
        // token, while its API routes demand https.
        HttpURLConnection stored = (HttpURLConnection) new URL("http://127.0.0.1/file/accessImg.api?accessName="
                + data.getStringExtra("accessUrl")).openConnection();
        assertEquals(200, stored.getResponseCode());
        try (InputStream in = stored.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }
}
