// Stand-in for the magicshow library's text sticker: not served here. Text in a colour, typeface and
// alpha; one line per '\n'.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class TextSticker extends Sticker {

    private final String[] lines;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private int color;
    private int alpha;
    private Typeface typeface;

    public TextSticker(String text, int color, Typeface typeface, int alpha, float textSize) {
        this.lines = text.split("\n", -1);
        this.color = color;
        this.alpha = alpha;
        this.typeface = typeface;
        this.padding = textSize / 4f;
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        measure();
    }

    /** Alpha, 0..255. */
    public int getAlpha() {
        return alpha;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** Text colour. */
    public int getTextColor() {
        return color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
    }

    /** Re-measures the text (after a typeface change), keeping the sticker's centre. */
    public void resizeText() {
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        measure();
        x = cx - width / 2f;
        y = cy - height / 2f;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setTextColor(int color) {
        this.color = color;
    }

    private void measure() {
        float textWidth = 0f;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        width = (int) Math.ceil(textWidth + 2 * padding);
        height = (int) Math.ceil(lineHeight() * lines.length + 2 * padding);
    }

    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);
        paint.setAlpha(alpha);
        float baseline = padding - paint.getFontMetrics().ascent;
        for (String line : lines) {
            canvas.drawText(line, padding, baseline, paint);
            baseline += lineHeight();
        }
    }
}
