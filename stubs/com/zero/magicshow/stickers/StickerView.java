// Stand-in for the magicshow library's StickerView: not served here. It holds stickers, selects the
// touched one and drags it, and renders the sticker layer into a bitmap with createBitmap().
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    /** Called when a touch selects a sticker. */
    public interface OnCheckStickerListener {
        void onCheck(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker currentSticker;
    private OnCheckStickerListener listener;
    private boolean locked;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setOnCheckStickerListener(OnCheckStickerListener listener) {
        this.listener = listener;
    }

    /** The selected sticker, or null. */
    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Adds a sticker in the middle of the view and selects it. */
    public void addSticker(Sticker sticker) {
        sticker.x = (getWidth() - sticker.getWidth()) / 2f;
        sticker.y = (getHeight() - sticker.getHeight()) / 2f;
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    /** True when there are no stickers. */
    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    /** Removes all stickers. */
    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    /** While locked, touches are ignored and no selection box is shown. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** The stickers drawn on a transparent bitmap of the view's size. */
    public Bitmap createBitmap() {
        Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        for (Sticker sticker : stickers) {
            drawSticker(canvas, sticker);
        }
        return out;
    }

    private static void drawSticker(Canvas canvas, Sticker sticker) {
        canvas.save();
        canvas.translate(sticker.x, sticker.y);
        sticker.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) {
            drawSticker(canvas, sticker);
        }
        if (!locked && currentSticker != null) {
            canvas.drawRect(currentSticker.x, currentSticker.y, currentSticker.x + currentSticker.getWidth(),
                    currentSticker.y + currentSticker.getHeight(), borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker touched = null;
                for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        touched = stickers.get(i);
                    }
                }
                if (touched == null) {
                    // A touch outside every sticker clears the selection and passes through.
                    if (currentSticker != null) {
                        currentSticker = null;
                        invalidate();
                    }
                    return false;
                }
                // The selected sticker moves to the top.
                stickers.remove(touched);
                stickers.add(touched);
                currentSticker = touched;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onCheck(touched);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker != null) {
                    currentSticker.x += x - lastX;
                    currentSticker.y += y - lastY;
                    invalidate();
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
