package com.valmenix.inine.util.gif

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import com.squareup.gifencoder.GifEncoder
import com.squareup.gifencoder.ImageOptions
import com.valmenix.inine.App
import com.valmenix.inine.entity.GifPicModel
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.math.min

/** Encodes the GIF editor's frames into a looping GIF file (com.squareup:gifencoder). */
object GifExporter {

    /**
     * Draws each frame's image scaled to fit and centred on a [width] x [height] canvas filled
     * with [backgroundColor], [frame] (if any) over it at full size, and encodes them with
     * [delayMs] per frame. Returns the GIF's path in App's temp dir, or null on any failure.
     */
    fun export(
        frames: List<GifPicModel>,
        frame: Bitmap?,
        delayMs: Int,
        backgroundColor: Int,
        width: Int,
        height: Int
    ): String? {
        return try {
            val dir = File(App.getContext().getTempDir())
            dir.mkdirs()
            val file = File.createTempFile("export_", ".gif", dir)
            val canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(canvasBitmap)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            val full = Rect(0, 0, width, height)
            val pixels = IntArray(width * height)
            val options = ImageOptions().setDelay(delayMs.toLong(), TimeUnit.MILLISECONDS)
            FileOutputStream(file).use { out ->
                val encoder = GifEncoder(out, width, height, 0)
                for (model in frames) {
                    val image = BitmapFactory.decodeFile(model.path)
                        ?: throw IllegalStateException("Unreadable frame: " + model.path)
                    val fit = min(width.toFloat() / image.width, height.toFloat() / image.height)
                    val w = image.width * fit
                    val h = image.height * fit
                    val left = (width - w) / 2f
                    val top = (height - h) / 2f
                    canvas.drawColor(backgroundColor, PorterDuff.Mode.SRC)
                    canvas.drawBitmap(image, null, RectF(left, top, left + w, top + h), paint)
                    if (frame != null) canvas.drawBitmap(frame, null, full, paint)
                    image.recycle()
                    canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                    encoder.addImage(pixels, width, options)
                }
                encoder.finishEncoding()
            }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
