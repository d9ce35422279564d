/*
 * Tests the image tab: tapping a list item loads that item large in the image view, and tapping
 * the large image opens the preview library on just that item. Loading is asynchronous, so
 * loaded() polls for a new drawable.
 */
package com.valmenix.inine;

import static com.valmenix.inine.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.valmenix.inine.activity.MainActivity;
import com.valmenix.inine.entity.ImageModel;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageTabTest {
    /**
     * Polls up to 200 times at 10 ms until the view holds a drawable other than old, then returns
     * it. Passing the previous drawable detects a reload.
     */
    static Drawable loaded(ImageView img, Drawable old) throws InterruptedException {
        for (int i = 0; i < 200 && (img.getDrawable() == null || img.getDrawable() == old); i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(img.getDrawable());
        assertNotSame(old, img.getDrawable());
        return img.getDrawable();
    }

    /** A tapped item is shown large; a tap on the large image previews that item. */
    @Test
    public void itemShownLargeThenPreviewed() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_image).performClick();
        idle();
        ImageView img = a.findViewById(R.id.img);
        Drawable first = loaded(img, null);
        ((RecyclerView) a.findViewById(R.id.list1)).getChildAt(1).performClick();
        loaded(img, first);
        img.performClick();
        idle();
        Intent p = shadowOf(a).getNextStartedActivity();
        assertEquals(cc.shinichi.library.PreviewActivity.class.getName(), p.getComponent().getClassName());
        // The preview gets a one-item list holding the tapped item's entry from the second data
        // list.
        assertEquals(Collections.singletonList(ImageModel.getDatas2().get(1)), p.getStringArrayListExtra("images"));
    }
}
