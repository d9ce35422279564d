/*
 * Checks that each of the four tabs shows its own fragment's views and that the home and image
 * views exist only while their tab is selected.
 */
package com.valmenix.inine;

import static com.valmenix.inine.TestSupport.idle;
import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;
import com.valmenix.inine.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The launcher starts on home; each tab shows its own fragment's views and only those. */
    @Test
    public void fourTabs() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.tab_home, R.id.tab_image, R.id.tab_camera, R.id.tab_mine};
        int[][] views = {{R.id.vid, R.id.pic, R.id.gif, R.id.head, R.id.meme, R.id.list1}, {R.id.img, R.id.list1},
                {R.id.camera}, {R.id.qib_user_notice, R.id.feedback, R.id.policy, R.id.layoutPrivacy}};
        // The shared list view holds 8 samples on home and 4 on the image tab.
        int[] items = {8, 4};
        for (int t = 0; t < 4; t++) {
            if (t > 0) a.findViewById(tabs[t]).performClick();
            idle();
            for (int id : views[t]) assertTrue(a.findViewById(id).isShown());
            if (t < 2) assertEquals(items[t], ((RecyclerView) a.findViewById(R.id.list1)).getAdapter().getItemCount());
            // findViewById returning null elsewhere shows the other tabs' views are removed, not
            // merely hidden.
            assertEquals(t == 0, a.findViewById(R.id.vid) != null);
            assertEquals(t == 1, a.findViewById(R.id.img) != null);
        }
    }
}
