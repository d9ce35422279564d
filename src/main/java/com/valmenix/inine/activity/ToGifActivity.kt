/*
 * Turns a video file into GIF frames. start passes the path and title as extras, and initViews
 * runs extractFrames on a background thread behind a loading tip. It then returns to the UI thread
 * to toast a failure or pass the frames to GifEditorActivity, and finishes in both cases.
 */
package com.valmenix.inine.activity

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valmenix.inine.App
import com.valmenix.inine.R
import com.valmenix.inine.base.BaseActivity
import com.valmenix.inine.entity.GifPicModel
import com.valmenix.inine.util.BitmapUtils
import kotlin.concurrent.thread

/**
 * 视频转GIF: takes one frame each 200 ms (at most 100) from the video at "PATH" into App's temp
 * dir, then opens the GIF editor on those frames (type 2) and closes.
 */
class ToGifActivity : BaseActivity() {

    companion object {
        fun start(context: Context, path: String, title: String) {
            context.startActivity(
                Intent(context, ToGifActivity::class.java)
                    .putExtra("PATH", path)
                    .putExtra("TITLE", title)
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_to_gif

    override fun initViews() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(intent.getStringExtra("TITLE") ?: "")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        val path = intent.getStringExtra("PATH") ?: ""
        showLoading("正在提取视频帧")
        // Reading the video and saving bitmaps block, so they run off the UI thread. Dialog, toast
        // and navigation work is posted back through runOnUiThread.
        thread {
            val frames = extractFrames(path)
            runOnUiThread {
                dismissLoading()
                if (frames.isEmpty()) {
                    Toast.makeText(this, "视频读取失败", Toast.LENGTH_SHORT).show()
                } else {
                    GifEditorActivity.start(this, frames, 2)
                }
                finish()
            }
        }
    }

    /** Frames at 0, 200, 400 … ms before the end of the video; a path that cannot be read gives none. */
    private fun extractFrames(path: String): ArrayList<GifPicModel> {
        val frames = ArrayList<GifPicModel>()
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            // A missing or unparsable duration becomes 0, so the loop breaks on its first pass and
            // no frames are returned.
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0L
            val tempDir = App.getContext().getTempDir()
            for (i in 0 until 100) {
                // A 3100 ms video gives times 0 to 3000, which is 16 frames. A 30 s video stops at
                // the cap of 100 frames, the last at 19800 ms. getFrameAtTime takes microseconds,
                // hence timeMs * 1000.
                val timeMs = i * 200L
                if (timeMs >= duration) break
                val bitmap = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    ?: continue
                frames.add(GifPicModel(BitmapUtils.saveBitmap(this, bitmap, tempDir), System.currentTimeMillis()))
            }
        } catch (e: Exception) {
            // Any exception empties the list, even after some frames were added. A partial read
            // therefore counts as a failure and the caller shows the toast.
            frames.clear()
        } finally {
            retriever.release()
        }
        return frames
    }
}
