// Stand-in for the magicshow library's image sticker: not served here. A Drawable drawn at a size that
// fits the given box, keeping its aspect ratio.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageSticker extends Sticker {

    private final Drawable drawable;

    /** Fits the drawable into maxWidth x maxHeight (no limit when they are 0); it is never enlarged. */
    public ImageSticker(Drawable drawable, int maxWidth, int maxHeight) {
        this.drawable = drawable;
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : maxWidth;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : maxHeight;
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
        }
        width = Math.max(1, Math.round(w * scale));
        height = Math.max(1, Math.round(h * scale));
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
    }
}
