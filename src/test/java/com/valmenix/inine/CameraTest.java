/*
 * Drives the camera flow: the main screen's camera tab and button start CameraActivity, which
 * launches the image-capture intent at once. The same start intent is replayed twice, and the
 * capture is answered once with a result and once with a cancel.
 */
package com.valmenix.inine;

import static com.valmenix.inine.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import com.valmenix.inine.activity.*;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /** The camera tab starts CameraActivity; a photo opens the photo editor on it, a cancel just closes. */
    @Test
    public void photoOpensEditorCancelCloses() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_camera).performClick();
        idle();
        a.findViewById(R.id.camera).performClick();
        idle();
        Intent start = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), start.getComponent().getClassName());
        // Each result code gets a fresh CameraActivity, because each run ends with the activity
        // finishing. The reply carries a small bitmap under the capture thumbnail extra.
        for (int code : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            CameraActivity c = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
            ShadowActivity s = shadowOf(c);
            Intent take = s.getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
            s.receiveResult(take, code, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            Intent ed = s.getNextStartedActivity();
            if (code == Activity.RESULT_OK) {
                assertEquals(PictureEditActivity.class.getName(), ed.getComponent().getClassName());
                // On success the editor receives a path to a file that the camera activity wrote,
                // not the bitmap itself.
                assertTrue(new File(ed.getStringExtra("PICTURE")).isFile());
            } else {
                assertNull(ed);
            }
            assertTrue(c.isFinishing());
        }
    }
}
