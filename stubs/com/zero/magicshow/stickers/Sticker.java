// Stand-in for the magicshow library's base sticker type: not served here. A sticker has a size and a
// position (its top-left corner in the sticker view) and draws itself at the origin.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;

public abstract class Sticker {

    /** Top-left corner in the sticker view's coordinates. */
    float x;
    float y;

    /** Size in pixels, set by the subclass when it measures itself. */
    int width;
    int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Draws the sticker with its top-left corner at (0, 0). */
    public abstract void draw(Canvas canvas);

    boolean contains(float px, float py) {
        return px >= x && px <= x + getWidth() && py >= y && py <= y + getHeight();
    }
}
