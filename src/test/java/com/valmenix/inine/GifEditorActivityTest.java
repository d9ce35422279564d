/*
 * Exercises the GIF editor on three small PNG frames, started through the companion start method
 * as type 2. Loading, filters and export finish off the main thread, so tests let the looper run
 * and poll with await. Edits are checked by pixel. shown() reads the centre of the preview's
 * bitmap, and edited() waits for the selected frame's path to change before decoding the new file.
 * Dialog buttons and messages are found by their exact text in the latest dialog.
 */
package com.valmenix.inine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmenix.inine.activity.GifEditorActivity;
import com.valmenix.inine.activity.GifFrameActivity;
import com.valmenix.inine.adapter.GifAdapter;
import com.valmenix.inine.entity.GifPicModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.stickers.StickerView;
import com.zero.magicshow.widget.GraffitiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Native graphics give bitmaps real pixels, so frames and edits can be compared by colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEditorActivityTest {
    /**
     * Colour of the first frame; its red and blue channels differ, which the filter test relies
     * on.
     */
    static final int C0 = 0xFF336699;
    final ArrayList<GifPicModel> list = new ArrayList<>();
    GifEditorActivity a;
    GifAdapter g;

    @Before
    public void start() throws Exception {
        ShadowEnvironment.addExternalDir("sd"); // isExternalStorageManager() needs one; the app op is allowed
        int[] c = {C0, Color.GREEN, Color.BLUE};
        // Frames alternate in shape: i=0 and i=2 give 40x30, and i=1 gives 30x40 (40 - 10 by 30 +
        // 10). They are coloured C0, green and blue.
        for (int i = 0; i < 3; i++) list.add(new GifPicModel(TestSupport.png("f" + i, 40 - i % 2 * 10, 30 + i % 2 * 10, c[i]), 0));
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        GifEditorActivity.Companion.start(host, list, 2);
        Intent i = shadowOf(host).getNextStartedActivity();
        a = Robolectric.buildActivity(GifEditorActivity.class, i).setup().get();
        g = (GifAdapter) ((RecyclerView) v(R.id.recycler_gif)).getAdapter();
        // The first frame is selected and shown once loading finishes, so every test starts with
        // C0 in the preview.
        await(() -> shown() == C0);
    }

    <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    /**
     * Returns 0 while no bitmap is set, so await can poll before loading ends without failing.
     */
    int shown() {
        Bitmap b = ((MagicImageView) v(R.id.magic_image_view)).getOriginBitmap();
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    String sel() {
        return g.getItem(g.getSelectedPosition()).getPath();
    }

    /**
     * Polls up to 300 times, idling and sleeping 20 ms each round (about 6 s), then asserts, so a
     * timeout fails the test.
     */
    static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
            TestSupport.idle();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * The 50 ms idle lets the list lay out and bind the holder; an unbound position gives a null
     * holder and the click throws.
     */
    void tap(int recycler, int pos) {
        TestSupport.idleFor(50);
        ((RecyclerView) v(recycler)).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View f = find(((ViewGroup) root).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Null when no dialog was shown or the latest one was dismissed, so callers can wait for one
     * to appear.
     */
    static View inDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
    }

    /** Waits for the selected frame to be replaced by a new file and returns its centre pixel. */
    int edited() throws Exception {
        // An edit writes a new file and swaps the path in the adapter. A path that differs from
        // the one first passed in at that position marks the edit as done.
        await(() -> !sel().equals(list.get(g.getSelectedPosition()).getPath()));
        Bitmap b = BitmapFactory.decodeFile(sel());
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void typeSetsTitleAndHidesControls() {
        // {type, title, visibility of the frame-order button, the delay row, the tool row}
        Object[][] cases = {{2, "gif制作", View.VISIBLE, View.VISIBLE, View.VISIBLE},
                {1, "表情diy", View.GONE, View.GONE, View.VISIBLE}, {3, "图片转gif", View.VISIBLE, View.VISIBLE, View.GONE}};
        for (Object[] c : cases) {
            Activity host = Robolectric.buildActivity(Activity.class).create().get();
            GifEditorActivity.Companion.start(host, list, (int) c[0]);
            a = Robolectric.buildActivity(GifEditorActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            assertEquals(c[1], ((QMUITopBarLayout) v(R.id.topBar)).getTitleView().getText().toString());
            assertEquals(c[2], v(R.id.qib_editor_gif).getVisibility());
            assertEquals(c[3], v(R.id.ll_editor_fps).getVisibility());
            assertEquals(c[4], v(R.id.ll_edit).getVisibility());
        }
    }

    @Test
    public void selectingFrameShowsIt() throws Exception {
        tap(R.id.recycler_gif, 1);
        await(() -> shown() == Color.GREEN);
        assertEquals(1, g.getSelectedPosition());
    }

    @Test
    public void delayLabelFollowsSeekBar() {
        TextView t = v(R.id.tv_editor);
        // The label shows the frame count and the total time. Three frames at the starting 0.1 s
        // read 0.3 s; progress 150 gives 0.2 s each, 0.6 s in all.
        assertEquals("3张/0.3s", t.getText().toString());
        ((SeekBar) v(R.id.sb_editor)).setProgress(150);
        assertEquals("3张/0.6s", t.getText().toString());
    }

    /**
     * Samples pixel (20, 15), the centre of the 40x30 frames, every 10 ms and collects each
     * distinct colour.
     */
    static Set<Integer> colours(ImageView iv, long ms) throws InterruptedException {
        Set<Integer> s = new HashSet<>();
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            TestSupport.idle();
            if (iv.getDrawable() instanceof BitmapDrawable) s.add(((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(20, 15));
        }
        return s;
    }

    @Test
    public void previewCyclesFramesUntilDismissed() throws Exception {
        v(R.id.btn_preview).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ImageView iv = d.findViewById(R.id.iv_gif);
        assertEquals(3, colours(iv, 3000).size());
        d.dismiss();
        // The first 400 ms after dismissal are discarded so a pending frame change can land. After
        // that only one colour may appear, meaning the cycling stopped.
        colours(iv, 400);
        assertEquals(1, colours(iv, 600).size());
    }

    @Test
    public void frameOrderRoundTrip() throws Exception {
        v(R.id.qib_editor_gif).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GifFrameActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(list, i.getParcelableArrayListExtra("paramsImageList"));
        ArrayList<GifPicModel> back = new ArrayList<>(Arrays.asList(list.get(2), list.get(0)));
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("paramsImageList", back));
        await(() -> shown() == Color.BLUE);
        assertEquals(back, g.getData());
        // Two frames at 0.1 s give 0.2 s, so the label follows the returned list.
        assertEquals("2张/0.2s", ((TextView) v(R.id.tv_editor)).getText().toString());
    }

    @Test
    public void canvasBackgroundFrameAndSquareCrop() throws Exception {
        v(R.id.btn_canvas).performClick();
        v(R.id.rb_canvas2).performClick();
        tap(R.id.recycler_canvas_bg, 7);
        assertEquals(Color.BLUE, ((ColorDrawable) v(R.id.fl_editor_img).getBackground()).getColor());
        v(R.id.rb_canvas3).performClick();
        tap(R.id.recycler_canvas_frame, 1);
        assertEquals(View.VISIBLE, v(R.id.v_frame).getVisibility());
        assertNotNull(v(R.id.v_frame).getBackground());
        v(R.id.rb_canvas1).performClick();
        // Crop item 1 is a square crop: the 40x30 first frame becomes 30x30, its shorter side.
        tap(R.id.recycler_canvas_crop, 1);
        v(R.id.btn_apply_canvas).performClick();
        Bitmap b = BitmapFactory.decodeFile(sel());
        assertEquals(30, b.getWidth());
        assertEquals(30, b.getHeight());
    }

    @Test
    public void filterChangesFrame() throws Exception {
        v(R.id.btn_filter).performClick();
        tap(R.id.recycler_filter, 1);
        v(R.id.btn_apply_filter).performClick();
        int p = edited();
        assertNotEquals(C0, p);
        // C0 has red 0x33 and blue 0x99, so equal channels show the filter rewrote the colour.
        assertEquals(Color.red(p), Color.blue(p));
    }

    @Test
    public void adjustChangesFrame() throws Exception {
        v(R.id.btn_adjust).performClick();
        TestSupport.idleFor(50);
        View s = v(R.id.two_line_seek_bar);
        // The idle first lets the panel lay out, so getWidth is not 0 when the press lands at the
        // bar's right end.
        touch(s, MotionEvent.ACTION_DOWN, s.getWidth() - 1);
        v(R.id.btn_apply_adjust).performClick();
        assertNotEquals(C0, edited());
    }

    /** On the 30x40 frame, shown narrower than the 40x30 canvas, a stroke across the shown picture spans the frame. */
    @Test
    public void graffitiStrokeChangesFrame() throws Exception {
        tap(R.id.recycler_gif, 1);
        await(() -> shown() == Color.GREEN);
        v(R.id.btn_graffiti).performClick();
        TestSupport.idleFor(50);
        View gv = v(R.id.graffiti_view), mv = v(R.id.magic_image_view);
        // The image view's left and right edges serve as x positions in the graffiti view, so the
        // stroke spans just inside the shown picture.
        touch(gv, MotionEvent.ACTION_DOWN, mv.getLeft() + 1);
        touch(gv, MotionEvent.ACTION_MOVE, mv.getRight() - 1);
        touch(gv, MotionEvent.ACTION_UP, mv.getRight() - 1);
        assertTrue(((GraffitiView) gv).hasDrawing());
        v(R.id.btn_apply_graffiti).performClick();
        int p = edited();
        Bitmap b = BitmapFactory.decodeFile(sel());
        // The saved frame keeps its 30x40 size, and the pixels near both side edges at mid height
        // match the centre. This shows the stroke was mapped across the frame's whole width.
        assertArrayEquals(new int[]{30, 40, p, p}, new int[]{b.getWidth(), b.getHeight(), b.getPixel(1, 20), b.getPixel(28, 20)});
        assertNotEquals(Color.GREEN, p);
    }

    /** Opening the next panel asks whether to apply the added sticker; applying merges it into the frame. */
    void mergeSticker() throws Exception {
        // A pending sticker is merged only when another tool opens and the apply button on the
        // dialog is pressed. edited() then waits for the new frame file, and the sticker view ends
        // up empty.
        StickerView sv = v(R.id.sticker_view);
        assertFalse(sv.isNoneSticker());
        v(R.id.btn_filter).performClick();
        inDialog("应用").performClick();
        edited();
        assertTrue(sv.isNoneSticker());
    }

    @Test
    public void textStickerNeedsTextThenMerges() throws Exception {
        v(R.id.btnTextSize).performClick();
        EditText et = v(R.id.et_editor_text);
        // Applying with an empty field is refused with a prompt dialog. Once text is set, the same
        // button adds the sticker that mergeSticker then merges.
        v(R.id.btnApplyText).performClick();
        assertNotNull(inDialog("请输入文字"));
        et.setText("Hi");
        v(R.id.btnApplyText).performClick();
        mergeSticker();
    }

    @Test
    public void stickerMergesIntoFrame() throws Exception {
        v(R.id.btn_stickers).performClick();
        tap(R.id.recycler_sticker, 0);
        v(R.id.btnApplyStickers).performClick();
        mergeSticker();
    }

    static File gallery() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "inine");
    }

    /** Image count and delay (1/100 s) of a GIF, walking its blocks. */
    static int[] gif(byte[] b) {
        // Follows the GIF layout: a 13-byte header with the screen descriptor, then a global
        // colour table when bit 0x80 of byte 10 is set. The table holds 3 * 2^(n+1) bytes, n being
        // the low three bits; for n = 7 that is 3 << 8 = 768.
        int p = 13 + ((b[10] & 0x80) != 0 ? 3 << ((b[10] & 7) + 1) : 0), n = 0, delay = -1;
        // 0x3B is the trailer; before it come extensions (0x21) and image descriptors (0x2C).
        while (b[p] != 0x3B) {
            if (b[p] == 0x21) {
                // A graphic control extension holds the delay little-endian at offsets 4 and 5,
                // and the last one read wins. Skipping two bytes leaves p on the first sub-block
                // size.
                if ((b[p + 1] & 0xFF) == 0xF9) delay = (b[p + 4] & 0xFF) | (b[p + 5] & 0xFF) << 8;
                p += 2;
            } else {
                assertEquals(0x2C, b[p]);
                n++;
                // An image descriptor is 10 bytes, plus its own colour table when bit 0x80 of byte
                // 9 is set, plus the one-byte LZW code size. That puts p on the data sub-blocks.
                p += 11 + ((b[p + 9] & 0x80) != 0 ? 3 << ((b[p + 9] & 7) + 1) : 0);
            }
            while (b[p] != 0) p += (b[p] & 0xFF) + 1;
            p++;
        }
        return new int[]{n, delay};
    }

    @Test
    public void exportWritesGifWithFramesAndDelay() throws Exception {
        ((SeekBar) v(R.id.sb_editor)).setProgress(150);
        v(R.id.top_bar_right_image).performClick();
        await(a::isFinishing);
        File[] f = gallery().listFiles();
        assertEquals(1, f.length);
        // Three frames with a delay of 20 hundredths of a second, the 0.2 s per frame that
        // progress 150 gives.
        assertArrayEquals(new int[]{3, 20}, gif(Files.readAllBytes(f[0].toPath())));
    }

    @Test
    public void exportFailureShowsErrorAndWritesNothing() throws Exception {
        // With the middle frame's file deleted, export fails. The editor stays open with an error
        // dialog and writes nothing to the gallery.
        new File(list.get(1).getPath()).delete();
        v(R.id.top_bar_right_image).performClick();
        await(() -> inDialog("导出失败，请检查图片是否异常！") != null);
        assertFalse(a.isFinishing());
        File[] f = gallery().listFiles();
        assertTrue(f == null || f.length == 0);
    }

    @Test
    public void backAsksBeforeLeaving() {
        a.onBackPressed();
        assertNotNull(inDialog("确定退出编辑？"));
        inDialog("确定").performClick();
        assertTrue(a.isFinishing());
    }
}
