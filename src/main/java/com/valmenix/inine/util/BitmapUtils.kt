package com.valmenix.inine.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Bitmap helpers of the editors: blur, merge, capture, frame and saving. */
object BitmapUtils {

    /**
     * A box-blurred copy of [bitmap]: scaled by [scale] first (the result keeps that size), then
     * blurred over [radius] pixels along rows and columns.
     */
    fun blur(context: Context, bitmap: Bitmap, radius: Int, scale: Float): Bitmap {
        val w = max(1, (bitmap.width * scale).roundToInt())
        val h = max(1, (bitmap.height * scale).roundToInt())
        val scaled = Bitmap.createScaledBitmap(bitmap, w, h, true)
        val pixels = IntArray(w * h)
        scaled.getPixels(pixels, 0, w, 0, 0, w, h)
        val rows = IntArray(pixels.size)
        val out = IntArray(pixels.size)
        blurLines(pixels, rows, w, h, 1, w, radius)
        blurLines(rows, out, h, w, w, 1, radius)
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }

    /**
     * A running-sum box blur over [lines] lines of [len] pixels each: pixel i of a line sits at
     * line * [stride] + i * [step]. Edge pixels are repeated past the ends.
     */
    private fun blurLines(src: IntArray, dst: IntArray, len: Int, lines: Int, step: Int, stride: Int, r: Int) {
        val div = 2 * r + 1
        for (line in 0 until lines) {
            val base = line * stride
            var a = 0
            var red = 0
            var g = 0
            var b = 0
            for (i in -r..r) {
                val p = src[base + i.coerceIn(0, len - 1) * step]
                a += p ushr 24
                red += (p shr 16) and 0xff
                g += (p shr 8) and 0xff
                b += p and 0xff
            }
            for (i in 0 until len) {
                dst[base + i * step] = ((a / div) shl 24) or ((red / div) shl 16) or ((g / div) shl 8) or (b / div)
                val add = src[base + (i + r + 1).coerceAtMost(len - 1) * step]
                val rem = src[base + (i - r).coerceAtLeast(0) * step]
                a += (add ushr 24) - (rem ushr 24)
                red += ((add shr 16) and 0xff) - ((rem shr 16) and 0xff)
                g += ((add shr 8) and 0xff) - ((rem shr 8) and 0xff)
                b += (add and 0xff) - (rem and 0xff)
            }
        }
    }

    /** Saves [bitmap] as a PNG into the gallery (Pictures/inine) and returns its path. */
    fun saveToAlbum(context: Context, bitmap: Bitmap): String {
        val file = MediaUtils.newGalleryFile(".png")
        writePng(bitmap, file)
        MediaUtils.scan(context, file.absolutePath)
        return file.absolutePath
    }

    /** The final save of the photo editor: the same as [saveToAlbum]. */
    fun saveBitmap(context: Context, bitmap: Bitmap): String = saveToAlbum(context, bitmap)

    /** Writes [bitmap] as a PNG with a new unique name into [dir] and returns its path. */
    fun saveBitmap(context: Context, bitmap: Bitmap?, dir: String): String {
        val folder = File(dir)
        folder.mkdirs()
        val file = File.createTempFile("img_", ".png", folder)
        writePng(bitmap, file)
        return file.absolutePath
    }

    private fun writePng(bitmap: Bitmap?, file: File) {
        FileOutputStream(file).use { bitmap?.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * A new bitmap of [bg]'s size filled with [bgColor], [bg] drawn on it and over it the centred
     * part of [fg] with [bg]'s aspect ratio (the part of an overlay that lies over [bg] shown fitted
     * and centred in it), scaled to the same size. Without [bg], [fg]'s size is used.
     */
    fun mergeBitmap(bg: Bitmap?, fg: Bitmap?, bgColor: Int = Color.TRANSPARENT): Bitmap {
        val base = bg ?: fg
        val w = base?.width ?: 1
        val h = base?.height ?: 1
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(bgColor)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        val full = Rect(0, 0, w, h)
        if (bg != null) canvas.drawBitmap(bg, null, full, paint)
        if (fg != null) {
            val scale = min(fg.width.toFloat() / w, fg.height.toFloat() / h)
            val left = (fg.width - (w * scale).roundToInt()) / 2
            val top = (fg.height - (h * scale).roundToInt()) / 2
            canvas.drawBitmap(fg, Rect(left, top, fg.width - left, fg.height - top), full, paint)
        }
        return result
    }

    /** Draws [view] into a bitmap of its size (at least 1x1). */
    fun getViewBitmap(view: View): Bitmap {
        val result = Bitmap.createBitmap(max(1, view.width), max(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(result))
        return result
    }

    /**
     * A [width] x [height] bitmap: [picture] at its own size in the centre, [frame] scaled to the
     * whole size over it, so the frame's margin surrounds the picture.
     */
    fun addFrame(frame: Bitmap, picture: Bitmap, width: Int, height: Int): Bitmap {
        val result = Bitmap.createBitmap(max(1, width), max(1, height), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        canvas.drawBitmap(
            picture,
            (width - picture.width) / 2f,
            (height - picture.height) / 2f,
            paint
        )
        canvas.drawBitmap(frame, null, Rect(0, 0, width, height), paint)
        return result
    }

    /** A small blurred copy of [bitmap], shown stretched behind the frame panel. */
    fun getBackgroundBitmap(context: Context, bitmap: Bitmap): Bitmap = blur(context, bitmap, 8, 0.1f)
}
