/*
 * Exercises the single-picture editor on a blue 200x150 PNG, started through the companion start
 * method. Tools are chosen by position in the tool strip. Opening another tool, or saving, raises
 * a dialog that offers to apply the pending edit, and press answers it by button text. Results are
 * read by centre pixel from the editor's bitmap. save waits for the activity to finish and decodes
 * the single file written under Pictures.
 */
package com.valmenix.inine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmenix.inine.activity.PictureEditActivity;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.stickers.StickerView;
import com.zero.magicshow.stickers.TextSticker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Native graphics: the edits are canvas draws, checked by their pixels. 480dp: the seven tools fit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditActivityTest {
    private static final int TOOLS = R.id.recycler_picture_edit; // 0 filter ... 6 text
    private PictureEditActivity a;

    /** Starts the editor as CameraActivity does, on the picture at {@code path}. */
    private void open(String path) {
        ShadowEnvironment.addExternalDir("sd"); // Environment.isExternalStorageManager() reads it
        Activity c = Robolectric.buildActivity(Activity.class).create().get();
        PictureEditActivity.Companion.start(c, path);
        Intent i = shadowOf(c).getNextStartedActivity();
        a = Robolectric.buildActivity(PictureEditActivity.class, i).setup().get();
    }

    /** Opens the editor on a blue 200x150 PNG and waits for it to load. */
    private void open() throws Exception {
        open(TestSupport.png("p", 200, 150, Color.BLUE));
        // The image view gets its drawable only after loading, so each test starts from a loaded
        // picture.
        waitFor(() -> ((ImageView) v(R.id.iv_image)).getDrawable() != null);
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling each round, then asserts, so a timeout
     * fails instead of hanging.
     */
    private static void waitFor(BooleanSupplier ok) throws Exception {
        for (int n = 0; n < 500 && !ok.getAsBoolean(); n++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    /** Clicks item i of a list (the tool strip, colours, fonts...). */
    private void item(int list, int i) {
        // getChildAt counts only attached children, so item i must be laid out. The row's qib_item
        // child, when it has one, takes the click.
        View row = ((RecyclerView) v(list)).getChildAt(i);
        View child = row.findViewById(R.id.qib_item);
        (child != null ? child : row).performClick();
        TestSupport.idle();
    }

    /** Clicks the last view labelled {@code text} on the latest dialog (its button). */
    private static void press(String text) {
        ArrayList<View> out = new ArrayList<>();
        // findViewsWithText collects every view whose text contains the label, in tree order, and
        // the last match is taken.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        out.get(out.size() - 1).performClick();
        TestSupport.idle();
    }

    /** The first view of class c under v. */
    private static View find(View v, Class<?> c) {
        // Depth-first. The loop does not descend once v itself matches, and the method returns
        // null when nothing under v is of class c.
        for (int i = 0; !c.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), c);
            if (f != null) return f;
        }
        return c.isInstance(v) ? v : null;
    }

    private Bitmap pic() {
        // The editor's current bitmap, which the tests see change after apply, undo and redo.
        return ((MagicImageView) v(R.id.magic_image)).getBitmap();
    }

    private static int mid(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private void click(int id) {
        v(id).performClick();
        TestSupport.idle();
    }

    /** Presses save (and {@code answer} on the dialog it brings) and returns the one picture written. */
    private Bitmap save(String... answer) throws Exception {
        click(R.id.top_bar_right_image);
        for (String s : answer) press(s);
        waitFor(a::isFinishing);
        Thread.sleep(100); // a second save thread, if any, has written by now
        // Saves go to the inine folder under public Pictures; exactly one file there proves a
        // single write.
        File[] f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "inine").listFiles();
        assertEquals(1, f.length);
        byte[] b = Files.readAllBytes(f[0].toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Answers the picker that the screen started with the PNG at {@code png}. */
    private void pick(String png) {
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, i.getAction());
        // The reply carries the picture as a file URI in the data field, not as clip data.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(png))));
    }

    @Test
    public void eachToolOpensItsPanelAndBackClosesIt() throws Exception {
        open();
        int[] panels = {R.id.cl_filter, R.id.cl_graffiti, R.id.cl_sticker, R.id.cl_special_effects,
                R.id.cl_adjust, R.id.cl_frame, R.id.cl_txt};
        // Panels are in tool order, 0 filter to 6 text, and back closes an open panel instead of
        // leaving.
        for (int i = 0; i < 7; i++) {
            item(TOOLS, i);
            assertEquals(View.VISIBLE, v(panels[i]).getVisibility());
            a.onBackPressed();
            assertEquals(View.GONE, v(panels[i]).getVisibility());
        }
    }

    @Test
    public void filterAppliesThenUndoRedoAndSaveWritesIt() throws Exception {
        open();
        int blue = mid(pic());
        item(TOOLS, 0);
        item(R.id.recycler_picture_filter, 0);
        item(TOOLS, 1); // leaving the filter tool offers to apply it
        press("应用");
        // The filter lands after a delay, so the looper runs for a second before the pixel is
        // read.
        TestSupport.idleFor(1000);
        int filtered = mid(pic());
        assertNotEquals(blue, filtered);
        click(R.id.qib_redo); // steps back
        assertEquals(blue, mid(pic()));
        click(R.id.qib_undo);
        // The other control brings the filtered picture back, and save writes that state.
        assertEquals(filtered, mid(pic()));
        assertEquals(filtered, mid(save()));
    }

    @Test
    public void graffitiStrokeIsApplied() throws Exception {
        open();
        int blue = mid(pic());
        item(TOOLS, 1);
        // Colour item 1 is expected to draw black. The stroke crosses the full width at mid
        // height, so the centre turns black and the corner stays blue.
        item(R.id.recycler_graffiti_color, 1);
        View g = v(R.id.graffiti_view);
        float y = g.getHeight() / 2f;
        touch(g, MotionEvent.ACTION_DOWN, 0, y);
        touch(g, MotionEvent.ACTION_MOVE, g.getWidth(), y);
        touch(g, MotionEvent.ACTION_UP, g.getWidth(), y);
        item(TOOLS, 0);
        press("应用");
        assertEquals(Color.BLACK, mid(pic()));
        assertEquals(blue, pic().getPixel(0, 0));
    }

    @Test
    public void stickerGroupsSwitchAndStickersAreAddedAndApplied() throws Exception {
        open();
        int blue = mid(pic());
        item(TOOLS, 2);
        click(R.id.qib_sticker2);
        assertEquals(13, ((RecyclerView) v(R.id.recycler_sticker)).getAdapter().getItemCount());
        StickerView sv = (StickerView) v(R.id.sticker_view);
        click(R.id.qib_sticker_upload);
        // The uploaded picture becomes the current sticker once decoded; a list sticker added
        // afterwards takes its place as current.
        pick(TestSupport.png("s", 20, 20, Color.GREEN));
        waitFor(() -> sv.getCurrentSticker() != null);
        Object uploaded = sv.getCurrentSticker();
        item(R.id.recycler_sticker, 0);
        assertNotSame(uploaded, sv.getCurrentSticker());
        // Back closes the sticker panel, then opening the filter tool offers to merge the
        // stickers. After that the sticker view is empty.
        a.onBackPressed();
        item(TOOLS, 0);
        press("应用");
        assertNotEquals(blue, mid(pic()));
        assertTrue(sv.isNoneSticker());
    }

    @Test
    public void effectIsShownAndApplied() throws Exception {
        open();
        int blue = mid(pic());
        item(TOOLS, 3);
        click(R.id.rb_special_effects2);
        // The second effects group lists 15 effects; choosing one shows the effect overlay before
        // it is applied.
        assertEquals(15, ((RecyclerView) v(R.id.recycler_special_effects)).getAdapter().getItemCount());
        item(R.id.recycler_special_effects, 0);
        assertEquals(View.VISIBLE, v(R.id.special_effects_view).getVisibility());
        item(TOOLS, 0);
        press("应用");
        assertNotEquals(blue, mid(pic()));
    }

    @Test
    public void adjustAppliesAndASaveAfterACancelledOneWritesOneFile() throws Exception {
        open();
        int blue = mid(pic());
        item(TOOLS, 4);
        View bar = v(R.id.two_line_seek_bar);
        // Touching the bar's right end at y=1 sets the value to 100, as the label shows.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth(), 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), 1);
        assertEquals("100", ((TextView) v(R.id.tv_adjust)).getText().toString());
        a.onBackPressed();
        item(TOOLS, 0);
        press("应用");
        TestSupport.idleFor(1000);
        int adjusted = mid(pic());
        assertNotEquals(blue, adjusted);
        item(TOOLS, 4);
        // A touch at the left end starts a new adjustment that is not applied, for save to offer.
        touch(bar, MotionEvent.ACTION_DOWN, 0, 1);
        // save offers the new adjustment; cancelling it still saves, once
        assertEquals(adjusted, mid(save("取消")));
    }

    @Test
    public void frameFromListAndPickerAndSaveAfterClosingThePanel() throws Exception {
        open();
        item(TOOLS, 5);
        item(R.id.recycler_frame, 1);
        click(R.id.qib_frame_sure);
        Bitmap framed = pic();
        // List frame 1 adds a border, so the framed picture is wider than the original 200 px.
        assertTrue(framed.getWidth() > 200);
        item(TOOLS, 5);
        item(R.id.recycler_frame, 0);
        // Frame 0 opens a picker instead, and the picked green picture appears only in the frame
        // preview.
        pick(TestSupport.png("f", 50, 50, Color.GREEN));
        ImageView frame = (ImageView) v(R.id.iv_frame);
        waitFor(() -> frame.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(0, 0) == Color.GREEN);
        click(R.id.qib_frame_cancel); // save with the frame panel closed
        // Cancelling the panel drops the picked frame, so the saved picture keeps the width of the
        // earlier framed one.
        assertEquals(framed.getWidth(), save().getWidth());
    }

    @Test
    public void textTakesColourTypefaceAndAlphaAndEmptyTextIsRefused() throws Exception {
        open();
        item(TOOLS, 6);
        StickerView sv = (StickerView) v(R.id.sticker_view);
        // With no text entered, confirm adds no sticker and leaves the panel open.
        click(R.id.qib_txt_sure);
        assertTrue(sv.isNoneSticker());
        assertEquals(View.VISIBLE, v(R.id.cl_txt).getVisibility());
        click(R.id.tv_content);
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("Hi");
        press("确定");
        item(R.id.recycler_txt_color, 3);
        // The typeface list fills asynchronously, so the test waits for its two entries before
        // choosing the second.
        waitFor(() -> ((RecyclerView) v(R.id.recycler_txt_typeface)).getChildCount() == 2);
        item(R.id.recycler_txt_typeface, 1);
        ((SeekBar) v(R.id.sb_txt_alpha)).setProgress(55);
        click(R.id.qib_txt_sure);
        TextSticker t = (TextSticker) sv.getCurrentSticker();
        assertEquals(Color.RED, t.getTextColor());
        // Colour item 3 is expected to be red and alpha progress 55 to give sticker alpha 200. The
        // second typeface is not the default one.
        assertEquals(200, t.getAlpha());
        assertNotEquals(Typeface.DEFAULT, t.getTypeface());
        assertEquals(View.GONE, v(R.id.cl_txt).getVisibility());
    }

    @Test
    public void backAsksBeforeLeavingAndNoPictureClosesTheEditor() throws Exception {
        open();
        a.onBackPressed();
        press("取消");
        assertFalse(a.isFinishing());
        a.onBackPressed();
        press("确定");
        assertTrue(a.isFinishing());
        // An empty path closes the editor at once. A missing file closes it only after the load
        // fails, with an error toast.
        open("");
        assertTrue(a.isFinishing());
        open(new File(a.getFilesDir(), "none.png").getPath());
        waitFor(a::isFinishing);
        assertEquals("图片错误", ShadowToast.getTextOfLatestToast());
    }
}
