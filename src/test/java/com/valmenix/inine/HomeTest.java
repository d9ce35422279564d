/*
 * Tests the home tab's jobs. Each button starts a picker, and the helper answers it with file URIs
 * in clip data. The main activity then starts the matching screen with the picked paths. Video
 * conversion runs in ToGifActivity, fed by frames and a duration registered on the shadow metadata
 * retriever.
 */
package com.valmenix.inine;

import static com.valmenix.inine.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import com.valmenix.inine.activity.*;
import com.valmenix.inine.entity.GifPicModel;
import com.valmenix.inine.entity.ImageModel;
import java.io.File;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    MainActivity a;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Taps a home button, answers its picker with the files; returns the picker intent. */
    Intent pick(int button, String... paths) {
        a.findViewById(button).performClick();
        idle();
        Intent picker = shadowOf(a).getNextStartedActivity();
        // The first path seeds the clip data, and the remaining paths are added as further items.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(new File(paths[0])));
        for (int i = 1; i < paths.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(new File(paths[i]))));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, data);
        idle();
        return picker;
    }

    static void is(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    @Test
    public void videoToGif() throws Exception {
        String v = new File(a.getFilesDir(), "v.mp4").getPath();
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Two frames are registered, at 0 and 200 ms (times in microseconds), with a duration of
        // 400 ms; the editor is expected to receive two frames.
        ShadowMediaMetadataRetriever.addFrame(v, 0, frame);
        ShadowMediaMetadataRetriever.addFrame(v, 200_000, frame);
        ShadowMediaMetadataRetriever.addMetadata(v, MediaMetadataRetriever.METADATA_KEY_DURATION, "400");
        assertEquals("video/*", pick(R.id.vid, v).getType());
        Intent toGif = shadowOf(a).getNextStartedActivity();
        is(ToGifActivity.class, toGif);
        // The same intent is reused with its path replaced; the second path has nothing
        // registered, so reading fails.
        for (String path : new String[]{v, v + "x"}) {
            toGif.putExtra("PATH", path);
            ToGifActivity t = Robolectric.buildActivity(ToGifActivity.class, toGif).setup().get();
            // Conversion runs off the main thread, so the test waits up to about 2 s for the
            // activity to finish.
            for (int i = 0; i < 200 && !t.isFinishing(); i++) {
                Thread.sleep(10);
                idle();
            }
            assertTrue(t.isFinishing());
            Intent ed = shadowOf(t).getNextStartedActivity();
            if (path.equals(v)) {
                is(GifEditorActivity.class, ed);
                assertEquals(2, ed.getIntExtra("Type", 0));
                ArrayList<GifPicModel> frames = ed.getParcelableArrayListExtra("paramsImageList");
                assertEquals(2, frames.size());
                assertTrue(new File(frames.get(1).getPath()).exists());
            } else {
                assertNull(ed);
                assertEquals("视频读取失败", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** pic, gif and meme open the GIF editor with their type; head opens the avatar maker. */
    @Test
    public void pictureJobs() throws Exception {
        String p1 = png("p1"), p2 = png("p2");
        // Each case is a button, the editor type it should pass and the number of files picked for
        // it.
        int[][] cases = {{R.id.pic, 3, 2}, {R.id.gif, 2, 2}, {R.id.meme, 1, 1}};
        for (int[] c : cases) {
            pick(c[0], c[2] == 2 ? new String[]{p1, p2} : new String[]{p1});
            Intent ed = shadowOf(a).getNextStartedActivity();
            is(GifEditorActivity.class, ed);
            assertEquals(c[1], ed.getIntExtra("Type", 0));
            assertEquals(c[2], ed.getParcelableArrayListExtra("paramsImageList").size());
        }
        pick(R.id.head, p1);
        Intent h = shadowOf(a).getNextStartedActivity();
        is(AvatarMakeActivity.class, h);
        assertEquals(p1, h.getStringExtra("PICTURE"));
    }

    @Test
    public void onePictureIsNoPick() throws Exception {
        // The pictures job needs at least two files; one is refused with a toast and no screen
        // starts.
        pick(R.id.pic, png("p1"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("至少选择2项", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sampleOpensPreview() {
        ((RecyclerView) a.findViewById(R.id.list1)).getChildAt(2).performClick();
        idle();
        Intent p = shadowOf(a).getNextStartedActivity();
        is(cc.shinichi.library.PreviewActivity.class, p);
        assertEquals(2, p.getIntExtra("index", -1));
        assertEquals(ImageModel.getDatas(), p.getStringArrayListExtra("images"));
    }
}
