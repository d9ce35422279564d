// Stand-in for the magicshow library's sticker helpers: not served here. Each adds a sticker to a
// StickerView.
package com.zero.magicshow.stickers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public final class StickerUtils {

    /** Text size of new text stickers, in sp. */
    private static final float TEXT_SIZE_SP = 28f;

    private StickerUtils() {
    }

    /** Adds an image sticker from a resource: a raw PNG or a drawable. */
    public static void addImageSticker(StickerView view, int resId) {
        Resources res = view.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        Drawable drawable = bitmap != null
                ? new BitmapDrawable(res, bitmap)
                : res.getDrawable(resId, view.getContext().getTheme());
        addImageSticker(view, drawable);
    }

    /** Adds an image sticker, at most half the view's size. */
    public static void addImageSticker(StickerView view, Drawable drawable) {
        view.addSticker(new ImageSticker(drawable, view.getWidth() / 2, view.getHeight() / 2));
    }

    /** Adds an opaque text sticker. */
    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface) {
        addTextSticker(view, text, color, typeface, 255);
    }

    /** Adds a text sticker with alpha 0..255. */
    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface, int alpha) {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                view.getResources().getDisplayMetrics());
        view.addSticker(new TextSticker(text, color, typeface, alpha, size));
    }
}
