// Stand-in for the magicshow library's MagicImageView: not served here. The original renders with GL;
// this ImageView keeps the bitmap, previews the filter and the adjust values with a ColorMatrix on
// the displayed image, bakes them into the bitmap with applyFilter() and drops them with
// cancelFilter().
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.EnumMap;
import java.util.Map;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

/**
 * Shows a picture with a preview filter. Adjust values come as callers pass them, each neutral at
 * its default: CONTRAST 0..4 (1), BRIGHTNESS -0.5..0.5 (0), EXPOSURE -2..2 (0, in stops),
 * HUE 0..360 degrees (0), SATURATION 0..2 (1), SHARPEN -4..4 (0, approximated by contrast).
 */
public class MagicImageView extends AppCompatImageView {

    private Bitmap bitmap;
    private Bitmap originBitmap;
    private MagicFilterType filter = MagicFilterType.NONE;
    private final Map<MagicFilterType, Float> adjustValues = new EnumMap<>(MagicFilterType.class);

    public MagicImageView(Context context) {
        super(context);
    }

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The original is a surface view; nothing to order here. */
    public void setZOrderOnTop(boolean onTop) {
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        originBitmap = bm;
        super.setImageBitmap(bm);
    }

    /** Refreshes the display: the stored bitmap with the current preview. */
    public void refresh() {
        super.setImageBitmap(bitmap);
        updatePreview();
    }

    /** The stored bitmap; after applyFilter() it holds the baked preview. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The bitmap as set, or as baked by applyFilter(). */
    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    public MagicFilterType getFilter() {
        return filter;
    }

    public void setFilter(MagicFilterType type) {
        filter = type;
        updatePreview();
    }

    /** The current filter; NONE when no filter is active. */
    public MagicFilterType getFilterType() {
        return filter;
    }

    /** Sets the adjust value of {@code type} and previews it, whatever the current filter. */
    public void adjust(float value, MagicFilterType type) {
        adjustValues.put(type, value);
        updatePreview();
    }

    /** Bakes the preview into the stored bitmap and originBitmap, then drops the preview. */
    public void applyFilter() {
        ColorMatrix matrix = previewMatrix();
        if (matrix != null) {
            Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(out).drawBitmap(bitmap, 0f, 0f, paint);
            bitmap = out;
            originBitmap = out;
        }
        cancelFilter();
    }

    /** Drops the preview filter and adjust values and shows the stored bitmap. */
    public void cancelFilter() {
        filter = MagicFilterType.NONE;
        adjustValues.clear();
        refresh();
    }

    private void updatePreview() {
        ColorMatrix matrix = previewMatrix();
        setColorFilter(matrix == null ? null : new ColorMatrixColorFilter(matrix));
    }

    /** The named filter followed by the adjust values, or null when there is nothing to preview. */
    private ColorMatrix previewMatrix() {
        ColorMatrix named = filterMatrix(filter);
        if (named == null && adjustValues.isEmpty()) {
            return null;
        }
        ColorMatrix matrix = named == null ? new ColorMatrix() : named;
        for (Map.Entry<MagicFilterType, Float> entry : adjustValues.entrySet()) {
            ColorMatrix step = adjustMatrix(entry.getKey(), entry.getValue());
            if (step != null) {
                matrix.postConcat(step);
            }
        }
        return matrix;
    }

    private static ColorMatrix filterMatrix(MagicFilterType type) {
        ColorMatrix m = new ColorMatrix();
        switch (type) {
            case GRAY:
                m.setSaturation(0f);
                return m;
            case SEPIA:
                m.set(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                return m;
            case INVERT:
                m.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                return m;
            case VINTAGE:
                // Faded colours with a warm tint.
                m.setSaturation(0.5f);
                m.postConcat(new ColorMatrix(new float[]{
                        0.9f, 0, 0, 0, 30,
                        0, 0.85f, 0, 0, 20,
                        0, 0, 0.7f, 0, 10,
                        0, 0, 0, 1, 0}));
                return m;
            default:
                return null;
        }
    }

    private static ColorMatrix adjustMatrix(MagicFilterType type, float value) {
        switch (type) {
            case CONTRAST:
                return contrast(value);
            case BRIGHTNESS:
                return scaleAndShift(1f, 255f * value);
            case EXPOSURE:
                return scaleAndShift((float) Math.pow(2, value), 0f);
            case HUE:
                return hue(value);
            case SATURATION:
                ColorMatrix m = new ColorMatrix();
                m.setSaturation(value);
                return m;
            case SHARPEN:
                // No convolution here: sharpening is approximated by a mild contrast change.
                return contrast(1f + value / 8f);
            default:
                return null;
        }
    }

    private static ColorMatrix contrast(float c) {
        return scaleAndShift(c, 127.5f * (1f - c));
    }

    private static ColorMatrix scaleAndShift(float scale, float shift) {
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0});
    }

    /** Rotates the hue by {@code degrees}, keeping luminance. */
    private static ColorMatrix hue(float degrees) {
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float lr = 0.213f;
        float lg = 0.715f;
        float lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * (-lb) + sin * (-0.283f), 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }
}
