/*
 * Runs on the UI thread, posted by PreviewLoopRunnable, and loads one frame into the dialog's
 * iv_gif with Glide. The drawable already shown serves as the placeholder while the next frame
 * loads.
 */
package com.valmenix.inine.activity

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.valmenix.inine.R
import com.valmenix.inine.entity.GifPicModel

class GifPreviewLoader(private val model: GifPicModel,
                       private val loop: PreviewLoopRunnable): Runnable {
    override fun run() {
        //图片预览。
        Glide.with(loop.activity)
            .load(model.path)
            .placeholder(loop.dialog.findViewById<ImageView>(R.id.iv_gif).drawable)
            .into(loop.dialog.findViewById<ImageView>(R.id.iv_gif))
    }
}
