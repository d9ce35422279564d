// Stand-in for the magicshow library's effects overlay view (the view behind special_effects_view):
// not served here. A transparent ImageView over the picture whose effect image fills the view.
package com.zero.magicshow.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class EffectsView extends AppCompatImageView {

    public EffectsView(Context context) {
        super(context);
    }

    public EffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Resets the effect image's transform so that it fills the whole view. */
    public void resetTransform() {
        setImageMatrix(null);
        setScaleType(ScaleType.FIT_XY);
        invalidate();
    }
}
