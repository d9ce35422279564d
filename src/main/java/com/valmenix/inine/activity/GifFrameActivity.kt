/*
 * Screen for reviewing and reordering the picked GIF frames. It receives them as a parcelable list
 * under "paramsImageList" and returns the edited list under the same key. It builds a 4-column
 * grid backed by PickedImageAdapter, whose drag-delete callbacks show or hide the delete zone and
 * swap its hint text. An add button launches the media picker, and picked files that still exist
 * are appended. Finishing needs at least two frames, and a missing or empty input list closes the
 * screen at once.
 */
package com.valmenix.inine.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valmenix.inine.R
import com.valmenix.inine.base.BaseActivity
import com.valmenix.inine.adapter.PickedImageAdapter
import com.valmenix.inine.entity.GifPicModel
import com.valmenix.inine.view.PickerMediaContract
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File

/**
 *GIF制作图片编辑页。
 */
class GifFrameActivity : BaseActivity(), PickedImageAdapter.DragDeleteListener{

    /**
     * Called by the adapter while a drag is in progress, to show the drop zone for deleting.
     */
    override fun onDeleteZoneVisibilityChanged(visible: Boolean) {
        findViewById<FrameLayout>(R.id.fl_gif_frame_delete).visibility = if(visible)
            View.VISIBLE else View.GONE
    }

    /**
     * Reordering needs no handling here, because the adapter's imageList is read only when
     * finishing.
     */
    override fun onDragEnded(viewHolder: RecyclerView.ViewHolder?, newList: ArrayList<GifPicModel?>?) {
    }

    /**
     * The hint switches to "release to delete" once the dragged item is over the zone.
     */
    override fun onDeleteHintChanged(releaseToDelete: Boolean) {
        findViewById<TextView>(R.id.tv_gif_frame_delete).text = if (releaseToDelete) "松手即可删除" else "拖动到此处删除"
    }

    /**
     * Assigned in initViews only when the incoming list is non-empty.
     */
    private lateinit var adapter: PickedImageAdapter
    override fun getLayoutId(): Int =
        R.layout.activity_gif_frame

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("编辑")
        findViewById<QMUITopBarLayout>(R.id.top_bar)
            .addLeftBackImageButton().setOnClickListener {
                finish()
            }
        val completeButton = findViewById<QMUITopBarLayout>(R.id.top_bar)
            .addRightImageButton(R.mipmap.ic_complete, R.id.top_bar_right_image)
        completeButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        completeButton.setOnClickListener {
            // With one frame, for example, a tip is shown and the screen stays open.
            if (adapter.itemCount >= 2) {
                val result = Intent()
                // The result reuses the input key, so the caller reads back the same kind of list
                // it sent.
                result.putExtra("paramsImageList",
                        adapter.imageList)
                setResult(RESULT_OK, result)
                finish()
            } else {
                showNoticeTip(findViewById(R.id.top_bar), "至少两张图片！")

            }
        }
        // Null or empty input skips all grid setup and goes to the error branch below.
        val images: ArrayList<GifPicModel>? = intent.getParcelableArrayListExtra("paramsImageList")
        if (images != null && !images.isEmpty()) {
            loadBanner(findViewById(R.id.fl_banner),
                    findViewById(R.id.bannerView2))
            adapter = PickedImageAdapter(this, images)
            findViewById<RecyclerView>(R.id.recycler_gif_frame).layoutManager = GridLayoutManager(this, 4)
            findViewById<RecyclerView>(R.id.recycler_gif_frame).adapter = adapter
            (findViewById<RecyclerView>(R.id.recycler_gif_frame).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter.attachToRecyclerView(findViewById(R.id.recycler_gif_frame))
            adapter.setDragDeleteListener(this)
            // The result carries isPicker and resultData, and resultData is treated as non-null
            // whenever isPicker is set.
            val launcher = registerForActivityResult(
                    PickerMediaContract()
            ) {
                if (it.isPicker) {
                    val list = mutableListOf<GifPicModel>()
                    for (media in it.resultData!!) {
                        // Skips picked paths whose file no longer exists on disk.
                        if (File(media.path).exists()) {
                            // Each frame is stamped with the current time, so frames added within
                            // one millisecond can share a value.
                            list.add(GifPicModel(media.path, System.currentTimeMillis()))
                        }
                    }
                    adapter.addImages(list)
                }
            }
            findViewById<FrameLayout>(R.id.fl_gif_frame_add).setOnClickListener(
                LaunchPickerClickListener(launcher)
            )
        } else {
            // Shows an error toast and closes, because without frames the adapter is never
            // created.
            Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

}
