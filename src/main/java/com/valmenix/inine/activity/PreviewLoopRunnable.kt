/*
 * Background loop for the preview dialog. It posts a GifPreviewLoader to the UI thread for each
 * gifAdapter frame in turn and repeats until the shared stop flag is set.
 */
package com.valmenix.inine.activity

import android.app.Dialog
import android.widget.SeekBar
import com.valmenix.inine.R
import kotlin.jvm.internal.Ref

class PreviewLoopRunnable(internal val activity: GifEditorActivity,
                          internal val stop: Ref.BooleanRef,
                          internal val dialog: Dialog): Runnable{
    override fun run() {
        // The flag is checked only between full passes, so a dismissal lets the current pass
        // finish.
        while (!stop.element) {
            for (media in activity.gifAdapter.data)  {
                //切换预览图，要在UI线程。
                val loader = GifPreviewLoader(media, this)
                activity.runOnUiThread(loader)
                val progress = activity.findViewById<SeekBar>(R.id.sb_editor).progress
                // The frame delay is 50 ms plus the seek bar progress; a progress of 100, for
                // example, gives 150 ms per frame.
                Thread.sleep((50 + progress).toLong())
            }

        }
    }
}
