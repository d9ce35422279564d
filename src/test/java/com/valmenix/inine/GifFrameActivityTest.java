/*
 * Tests the frame-order screen, which receives the frames as a parcelable list and returns the
 * edited list as its result. Drags are simulated by calling the adapter's DragCallback methods
 * directly, in the order a drag produces them: select, draw, clear. Completion is refused while
 * fewer than two frames remain, and the add button's picker can bring the count back up.
 */
package com.valmenix.inine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenix.inine.activity.GifFrameActivity;
import com.valmenix.inine.adapter.PickedImageAdapter;
import com.valmenix.inine.entity.GifPicModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GifFrameActivityTest {
    GifFrameActivity a;
    RecyclerView rv;
    PickedImageAdapter ad;

    /**
     * Builds PNG frames by name and starts the screen on them, keeping the list, its view and its
     * adapter for the helpers.
     */
    ArrayList<GifPicModel> start(String... names) throws Exception {
        ArrayList<GifPicModel> l = new ArrayList<>();
        for (String n : names) l.add(new GifPicModel(TestSupport.png(n), 0));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GifFrameActivity.class).putParcelableArrayListExtra("paramsImageList", l);
        a = Robolectric.buildActivity(GifFrameActivity.class, i).setup().get();
        rv = a.findViewById(R.id.recycler_gif_frame);
        ad = (PickedImageAdapter) rv.getAdapter();
        return l;
    }

    RecyclerView.ViewHolder vh(int pos) {
        TestSupport.idleFor(50);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    /**
     * Drags the frame at pos with its centre just into the delete zone, back out and in again, and
     * drops it there; the list, drawn after the zone, shows the dragged frame above it.
     */
    void dragDelete(int pos) {
        RecyclerView.ViewHolder h = vh(pos);
        // The callback is used directly, without an ItemTouchHelper, so no touch gesture is
        // needed.
        PickedImageAdapter.DragCallback cb = ad.new DragCallback();
        View zone = a.findViewById(R.id.fl_gif_frame_delete);
        ViewGroup p = (ViewGroup) zone.getParent();
        assertTrue(p.indexOfChild(zone) < p.indexOfChild(rv));
        cb.onSelectedChanged(h, ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals(View.VISIBLE, zone.getVisibility());
        TestSupport.idleFor(50);
        // An offset that puts the item's centre exactly on the zone's top edge. Plus 2 lands just
        // inside the zone and minus 2 just outside, which flips the label.
        float toZone = zone.getTop() - h.itemView.getTop() - h.itemView.getHeight() / 2f;
        for (int d : new int[]{2, -2, 2}) {
            cb.onChildDraw(new Canvas(), rv, h, 0, toZone + d, ItemTouchHelper.ACTION_STATE_DRAG, true);
            assertEquals(d > 0 ? "松手即可删除" : "拖动到此处删除", ((TextView) a.findViewById(R.id.tv_gif_frame_delete)).getText().toString());
        }
        // Clearing the view while the item sits inside the zone removes it and hides the zone
        // again.
        cb.clearView(rv, h);
        assertEquals(View.GONE, zone.getVisibility());
    }

    /**
     * Returns null when no result was set, which means completion was refused.
     */
    ArrayList<GifPicModel> complete() {
        a.findViewById(R.id.top_bar_right_image).performClick();
        Intent r = shadowOf(a).getResultIntent();
        return r == null ? null : r.getParcelableArrayListExtra("paramsImageList");
    }

    @Test
    public void reorderAndDragDeleteThenCompleteReturnsList() throws Exception {
        ArrayList<GifPicModel> l = start("a", "b", "c");
        dragDelete(1);
        // After dropping b the list is [a, c]; moving position 0 onto 1 gives [c, a].
        ad.new DragCallback().onMove(rv, vh(0), vh(1));
        assertEquals(Arrays.asList(l.get(2), l.get(0)), complete());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void fewerThanTwoRefusedUntilPickerAddsFrame() throws Exception {
        ArrayList<GifPicModel> l = start("a", "b");
        dragDelete(0);
        // Only b remains, so no result is set and a dialog explains why.
        assertNull(complete());
        assertNotNull(GifEditorActivityTest.inDialog("至少两张图片！"));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.fl_gif_frame_add).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String d = TestSupport.png("d");
        Intent data = new Intent();
        // The picker reply uses clip data with one URI, and the new frame is appended after b.
        data.setClipData(ClipData.newRawUri("", Uri.fromFile(new File(d))));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
        ArrayList<GifPicModel> r = complete();
        assertEquals(2, r.size());
        assertEquals(l.get(1), r.get(0));
        assertEquals(d, r.get(1).getPath());
    }
}
