/*
 * Drives the avatar maker under Robolectric. open() launches it from a plain host activity through
 * AvatarMakeActivity.Companion.start, replays the recorded intent into a real AvatarMakeActivity
 * and polls until the picture shows. The tests then move sliders, switch tabs, tap grid items and
 * corner buttons, save and press back. They check views, toast texts and the files in
 * Pictures/inine. Pixel checks compare only the top-left pixel of a shown bitmap with that of a
 * decoded resource, so they assume pictures whose corner pixel tells them apart.
 */
package com.valmenix.inine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.valmenix.inine.activity.AvatarMakeActivity;
import com.valmenix.inine.util.ThisUtils;
import com.valmenix.inine.view.RoundImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AvatarMakeActivityTest {
    private AvatarMakeActivity a;

    /** Opens the screen as HomeFrament does, on a blue picture, and waits for it to load. */
    private void open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        AvatarMakeActivity.Companion.start(host, TestSupport.png("p", 40, 30, Color.BLUE));
        start(shadowOf(host).getNextStartedActivity());
        // Loading is not done when setup returns, so this polls up to 100 times, 20 ms apart, for
        // about 2 s. If the picture never loads, the loop just ends and the next assertions fail.
        for (int i = 0; i < 100 && img(R.id.iv_image).getDrawable() == null; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and are
        // attached.
        a = Robolectric.buildActivity(AvatarMakeActivity.class, intent).setup().get();
        TestSupport.idle();
    }

    private ImageView img(int id) {
        return a.findViewById(id);
    }

    private SeekBar bar(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        TestSupport.idleFor(100);
    }

    private static void touch(View v) {
        // Sends only a down event at the centre, with no up; that is enough to reach the screen's
        // touch checks on the sliders.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    private static int px(ImageView v) {
        // Throws ClassCastException if the view shows anything but a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private int res(int id) {
        return BitmapFactory.decodeResource(a.getResources(), id).getPixel(0, 0);
    }

    /**
     * findViewHolderForAdapterPosition returns null for an item that is not laid out, so pos must
     * be on screen.
     */
    private void tapItem(int recycler, int pos) {
        ((RecyclerView) a.findViewById(recycler)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        TestSupport.idleFor(100);
    }

    private static File[] saved() {
        // listFiles() gives null while the folder does not exist, which the save test relies on.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "inine").listFiles();
    }

    /** The corner radius (px) the picture is clipped to; legacy graphics can't render the clip. */
    private float radius() throws Exception {
        // Read by reflection because the clip can't be checked from pixels; renaming radiusPx
        // breaks this.
        Field f = RoundImageView.class.getDeclaredField("radiusPx");
        f.setAccessible(true);
        return f.getFloat(img(R.id.iv_image));
    }

    private static String toast() {
        TextView t = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return t.getText().toString();
    }

    @Test
    public void pictureLoadsAndSlidersZoomAndRound() throws Exception {
        open();
        assertEquals(Color.BLUE, px(img(R.id.iv_image)));
        touch(bar(R.id.seekBarRound));
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(bar(R.id.seekBarRound).isEnabled());

        bar(R.id.seekBarZoom).setProgress(50);
        // The labels fit a bar range of 125: 50/125 is 40% here and 100/125 is 80% below.
        assertEquals("40%", text(R.id.tv_zoom_rate));
        assertEquals(50, ((FrameLayout.LayoutParams) img(R.id.iv_image).getLayoutParams()).leftMargin);

        bar(R.id.seekBarRound).setProgress(100);
        assertEquals("80%", text(R.id.tv_round_rate));
        // At Robolectric's default density of 1, 100 px is also 100 dp.
        assertEquals(100f, radius(), 0);
    }

    @Test
    public void saveWritesTheAvatarAndCloses() throws Exception {
        open();
        // Null means the gallery folder is absent, so nothing was saved before the click.
        assertNull(saved());
        click(R.id.top_bar_right_text);
        File[] files = saved();
        assertEquals(1, files.length);
        Bitmap out = BitmapFactory.decodeFile(files[0].getPath());
        // The avatar is written at the width of the fl_image container.
        assertEquals(a.findViewById(R.id.fl_image).getWidth(), out.getWidth());
        assertEquals("保存成功", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void slidersRefuseBeforeAPicture() {
        // A bare intent, so no picture is loaded.
        start(new Intent(RuntimeEnvironment.getApplication(), AvatarMakeActivity.class));
        SeekBar zoom = bar(R.id.seekBarZoom);
        touch(zoom);
        assertEquals("请先选择图片", toast());
        assertFalse(zoom.isEnabled());
        click(R.id.iv_background);
        click(R.id.tv_4);
        touch(bar(R.id.seekBarFuzzy));
        // Three toasts have been shown by now, the zoom and fuzzy touches among them.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("0%", text(R.id.tv_fuzzy_rate));
    }

    @Test
    public void backgroundGridsAndBlur() throws Exception {
        open();
        click(R.id.iv_background);
        click(R.id.tv_3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.recycler_view_3).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recycler_view_1).getVisibility());
        tapItem(R.id.recycler_view_3, 1);
        // Third-list backgrounds are shown as decoded, unblurred.
        assertEquals(res(ThisUtils.getThirdBackgroundList().get(1)), px(img(R.id.iv_image_bg)));

        click(R.id.tv_1);
        // The fuzzy slider is hidden under tv_1 and shown again under tv_4.
        assertEquals(View.GONE, a.findViewById(R.id.seekBarFuzzy).getVisibility());
        tapItem(R.id.recycler_view_1, 1);
        int blur = ThisUtils.getBlurBackgroundList().get(1);
        assertNotEquals(res(blur), px(img(R.id.iv_image_bg))); // the texture's word blurs into its corner
        // The cover keeps the unblurred texture over the blurred background.
        assertEquals(res(blur), px(img(R.id.iv_image_cover)));
        click(R.id.tv_4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.seekBarFuzzy).getVisibility());
        bar(R.id.seekBarFuzzy).setProgress(51);
        // Fits a 0–255 bar: 51 is 20% of 255, and the cover alpha is 255 − 51 = 204.
        assertEquals("20%", text(R.id.tv_fuzzy_rate));
        assertEquals(204, img(R.id.iv_image_cover).getImageAlpha());
    }

    @Test
    public void cornerOrnamentShowsAtTheChosenCorner() throws Exception {
        open();
        click(R.id.iv_angle);
        tapItem(R.id.recycler_view_4, 2);
        click(R.id.iv_angle_pos_2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_angle_2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_angle_1).getVisibility());
        assertEquals(res(ThisUtils.getAnglePosList().get(2)), px(img(R.id.iv_angle_2)));
        click(R.id.iv_angle_pos_4);
        // Picking another corner moves the ornament and hides the earlier one.
        assertEquals(View.GONE, a.findViewById(R.id.iv_angle_2).getVisibility());
        // Tapping the same corner again hides it.
        click(R.id.iv_angle_pos_4);
        assertEquals(View.GONE, a.findViewById(R.id.iv_angle_4).getVisibility());
    }

    private void press(String action) {
        a.onBackPressed();
        TestSupport.idle();
        ArrayList<View> found = new ArrayList<>();
        // Looks for the button by its text in the latest dialog; get(0) throws if no view carries
        // that text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, action, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        TestSupport.idle();
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        open();
        // The first choice keeps the screen open, the second closes it.
        press("取消");
        assertFalse(a.isFinishing());
        press("确定");
        assertTrue(a.isFinishing());
    }
}
