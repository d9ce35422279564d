/*
 * Edits a list of image frames one at a time and exports them as an animated GIF. The frames live
 * in gifAdapter, and the selected frame is shown in the MagicImageView, with the CropImageView
 * mirroring the same bitmap and size. Each edit panel opens through showPanel, which first runs
 * confirmApply so that pending stickers are flattened or dropped. Every applied edit saves a new
 * bitmap into the app's temp dir, replaces the selected adapter item with it and reloads it.
 * Export reads the per-frame delay, background colour, overlay frame and first-frame size, and
 * onDestroy deletes the temp dir.
 */
package com.valmenix.inine.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valmenix.inine.App
import com.valmenix.inine.R
import com.valmenix.inine.adapter.CanvasCropAdapter
import com.valmenix.inine.adapter.CanvasFrameAdapter
import com.valmenix.inine.adapter.ColorAdapter
import com.valmenix.inine.adapter.FilterAdapter
import com.valmenix.inine.adapter.GifAdapter
import com.valmenix.inine.adapter.StickerAdapter
import com.valmenix.inine.adapter.TypefaceAdapter
import com.valmenix.inine.base.BaseActivity
import com.valmenix.inine.entity.GifPicModel
import com.valmenix.inine.entity.RefreshMainEvent
import com.valmenix.inine.util.BitmapUtils
import com.valmenix.inine.util.FileUtils
import com.valmenix.inine.util.MediaUtils
import com.valmenix.inine.util.PermissionUtils
import com.valmenix.inine.util.gif.GifExporter
import com.valmenix.inine.view.EditorApplyCallback
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.zero.magicshow.core.filter.utils.MagicFilterList
import com.zero.magicshow.core.filter.utils.MagicFilterType
import com.zero.magicshow.core.widget.MagicImageView
import com.zero.magicshow.core.widget.TwoLineSeekBar
import com.zero.magicshow.crop.CropImageView
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.widget.GraffitiView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import kotlin.math.roundToInt

/**
 * gif编辑
 */
class GifEditorActivity : BaseActivity() {

    /**
     * Pixel size of the first frame, overwritten each time loadFirstImage succeeds; exportGif and
     * the preview dialog use it whichever frame is selected, and 500x500 holds only until that
     * first load completes.
     */
    private var imageWidth = 500
    private var imageHeight = 500

    /**
     * Canvas fill colour chosen in the background picker; it paints fl_editor_img, fills the merge
     * in confirmApply and graffiti apply, and is passed to the exporter and the preview.
     */
    private var backgroundColor = Color.BLACK
    /**
     * Drawable id of the chosen decorative frame, read only while v_frame is visible; it stays 0
     * until a frame other than position 0 is picked.
     */
    private var frameResource = 0

    /**
     * Raw seek-bar values for each adjustment, kept per option so that switching radio buttons
     * restores them. -50 is the contrast baseline and maps to filter value 1.0, since ((-50 + 100)
     * / 2) = 25 and 25 scaled onto 0..4 gives 1.0; hasEdits and resetAllAdjustments use the same
     * baselines.
     */
    private var contrast = -50f
    private var saturation = 0f
    private var sharpness = 0f
    private var brightness = 0f
    private var hue = 0f
    /**
     * Adjustment filter chosen by the rg_adjust radio group and passed with every live adjust()
     * call; resetAllAdjustments sets it to NONE.
     */
    private var filterType = MagicFilterType.NONE

    /**
     * Top-bar save button; showPanel makes it INVISIBLE while a panel is open, and
     * hidePanelAnimated shows it again.
     */
    internal lateinit var exportBtn: QMUIAlphaImageButton
    /**
     * Holds the frame list and the selected index; every apply step calls replaceSelectedItem on
     * it, and export and preview read its data in order.
     */
    internal lateinit var gifAdapter: GifAdapter

    // receives the reordered frame list from GifFrameActivity
    private val frameLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            // Uses the same extra key as start() and the frame-editor launch below. An empty or
            // missing list leaves the current frames untouched.
            val paramsImageList = result.data!!.getParcelableArrayListExtra<GifPicModel>("paramsImageList")
            if (!paramsImageList.isNullOrEmpty()) {
                // Selection is moved to 0 before the list is swapped so that it points at an item
                // the new list has, and loadFirstImage reads item 0 as well.
                gifAdapter.select(0)
                gifAdapter.setList(paramsImageList)
                findViewById<RecyclerView>(R.id.recycler_gif).scrollToPosition(0)
                // Passing true also resizes the image and crop views, because the new first frame
                // may have a different aspect ratio from the old one.
                loadFirstImage(true)
                // Frame count can change in the frame editor, so the duration label is recomputed.
                updateDurationLabel()
            }
        }
    }

    companion object {
        /**
         * Passes the frames under "paramsImageList" and the mode under "Type". setTopBarLayout
         * reads "Type": 1, 2 and 3 pick a title and which controls to hide.
         */
        fun start(context: Context, imageList: ArrayList<GifPicModel>, type: Int) {
            context.startActivity<GifEditorActivity>("paramsImageList" to imageList, "Type" to type)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gif_editor
    }

    /**
     * setTopBarLayout runs before the list check, so the title is set even on the path that
     * finishes at once.
     */
    override fun initViews() {

        setTopBarLayout()

        val paramsImageList = intent.getParcelableArrayListExtra<GifPicModel>("paramsImageList")

        // A missing or empty list shows a toast and finishes before gifAdapter is assigned, so
        // nothing after this point runs.
        if (paramsImageList.isNullOrEmpty()) {
            Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        gifAdapter = GifAdapter(paramsImageList)
        // Clicking the frame that is already selected does nothing. Otherwise pending stickers are
        // resolved on the current frame first, and only then is the clicked frame loaded and
        // selected.
        gifAdapter.setOnItemClickListener { _, _, position ->
            if (position != gifAdapter.getSelectedPosition()) {
                // isExit is false because the view is about to show another frame, so reloading
                // the merged result would be wasted.
                confirmApply(false, object : EditorApplyCallback {
                    override fun onBack() {
                        loadImage(gifAdapter.getItem(position).path)
                        gifAdapter.select(position)
                    }
                })
            }
        }
        findViewById<RecyclerView>(R.id.recycler_gif).apply {
            layoutManager = LinearLayoutManager(this@GifEditorActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = gifAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        // Must follow the gifAdapter assignment: the setup reads its item count and posts
        // loadFirstImage, which reads item 0.
        setupEditorControls()

        loadBanner(findViewById<FrameLayout>(R.id.bannerInterstitialLayout), findViewById<ViewGroup>(R.id.bannerView2))
    }

    /**
     * Export path: after the base handling, pending stickers are applied or dropped, the storage
     * permission is requested, and exportGif runs only inside the permission callback.
     */
    override fun onClosePressed() {
        super.onClosePressed()
        confirmApply(true, object : EditorApplyCallback {
            override fun onBack() {
                PermissionUtils.request(this@GifEditorActivity, {
                    exportGif()
                }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        })
    }

    /**
     * The back button routes to this class's exit confirmation, and the save button routes to
     * triggerClose.
     */
    private fun setTopBarLayout() {
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBarLayout.addLeftBackImageButton().setOnClickListener {
            showExitConfirm()
        }
        exportBtn = topBarLayout.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image)
        exportBtn.scaleType = ImageView.ScaleType.CENTER_INSIDE
        exportBtn.setOnClickListener {
            triggerClose()
        }
        // A missing extra yields -1, and any value other than 1, 2 or 3 leaves the title unset and
        // every control visible.
        when (intent.getIntExtra("Type", -1)) {
            1 -> {
                // 制作表情
                topBarLayout.setTitle("表情diy")

                // Mode 1 hides the frame-reorder button, fl and the fps row, so the delay keeps
                // its default seek-bar value.
                findViewById<QMUIAlphaImageButton>(R.id.qib_editor_gif).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_editor_fps).visibility = View.GONE
            }
            2 -> {
                // gif制作
                topBarLayout.setTitle("gif制作")
            }
            3 -> {
                // 图片转gif
                topBarLayout.setTitle("图片转gif")
                // Mode 3 hides ll_edit only; the title is the one change in mode 2.
                findViewById<LinearLayout>(R.id.ll_edit).visibility = View.GONE
            }
        }
    }

    /**
     * Overrides the base confirmation with a two-button dialog, and the base version runs only
     * when the second button is pressed, through finishEditing.
     */
    override fun showExitConfirm() {

        QMUIDialog.MessageDialogBuilder(this@GifEditorActivity).apply {
            setMessage("确定退出编辑？")
            addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            addAction("确定") { dialog, _ ->
                dialog.dismiss()
                finishEditing()
            }
        }.show()
    }

    /**
     * Resolves stickers placed on the current frame before anything else changes the view, then
     * runs callback in every branch. Cancelling discards the stickers, and applying flattens them
     * into a new saved bitmap that replaces the selected frame.
     */
    private fun confirmApply(isExit: Boolean, callback: EditorApplyCallback) {
        // When isNoneSticker() returns true, the callback runs at once and no dialog is shown.
        if (findViewById<StickerView>(R.id.sticker_view).isNoneSticker()) {
            callback.onBack()
            return
        }
        QMUIDialog.MessageDialogBuilder(this@GifEditorActivity).apply {
            setMessage("是否应用修改？")
            addAction("取消") { dialog, _ ->
                dialog.dismiss()

                findViewById<StickerView>(R.id.sticker_view).removeAllStickers()

                callback.onBack()
            }
            addAction("应用") { dialog, _ ->
                dialog.dismiss()
                // Starts from the view's original bitmap, so the result is the frame plus stickers
                // and does not capture an unapplied live filter.
                var bitmap: Bitmap? = findViewById<MagicImageView>(R.id.magic_image_view).originBitmap

                if (!findViewById<StickerView>(R.id.sticker_view).isNoneSticker()) {
                    // The sticker view is locked during the capture and the merge with
                    // backgroundColor, and unlocked only after the stickers are removed.
                    findViewById<StickerView>(R.id.sticker_view).setLocked(true)
                    bitmap = BitmapUtils.mergeBitmap(bitmap, findViewById<StickerView>(R.id.sticker_view).createBitmap(), backgroundColor)
                    findViewById<StickerView>(R.id.sticker_view).removeAllStickers()
                    findViewById<StickerView>(R.id.sticker_view).setLocked(false)
                }

                // Each apply writes a new file into the temp dir, and the new model is stamped
                // with the current time.
                val path = BitmapUtils.saveBitmap(this@GifEditorActivity, bitmap, App.getContext().getTempDir())
                gifAdapter.replaceSelectedItem(GifPicModel(path, System.currentTimeMillis()))
                // Only exit-style callers reload the merged result here; the frame-switch caller
                // loads a different frame in its callback.
                if (isExit) {
                    loadImage(path)
                }

                callback.onBack()
            }
        }.show()
    }

    @SuppressLint("SetTextI18n")
    private fun updateDurationLabel() {
        // Per-frame delay is progress + 50 ms, so the total is that delay times the frame count.
        // For example, progress 50 with 10 frames gives (50 + 50) * 10 / 1000 = 1.0, shown as
        // "10张/1.0s".
        val time = (findViewById<SeekBar>(R.id.sb_editor).progress + 50f) * gifAdapter.itemCount / 1000f
        findViewById<TextView>(R.id.tv_editor).text = gifAdapter.itemCount.toString() + "张/" + time + 's'
    }

    /**
     * Stores progress into the field for the checked option and converts it to the filter's range
     * through a 0..100 intermediate. When nothing is checked (id -1 after clearCheck) no field
     * changes and 0 is returned.
     */
    private fun applyAdjustment(progress: Float): Float {
        val filterValue: Float
        when (findViewById<RadioGroup>(R.id.rg_adjust).checkedRadioButtonId) {
            R.id.rb_contrast -> {
                contrast = progress
                // Example: contrast 0 gives (0 + 100) / 2 = 50, and 50 on 0..4 gives 2.0. The seek
                // range -100..100 maps onto the full 0..4.
                val normalized = ((contrast + 100) / 2).roundToInt()
                filterValue = scaleToRange(normalized, 0F, 4F)
            }
            R.id.rb_brightness -> {
                brightness = progress
                val normalized = ((brightness + 100) / 2).roundToInt()
                // Brightness 0 gives normalized 50, which lands on 0 in -0.5..0.5.
                filterValue = scaleToRange(normalized, -0.5F, 0.5F)
            }
            R.id.rb_sharpening -> {
                sharpness = progress
                val normalized = ((sharpness + 100) / 2).roundToInt()
                // Sharpness 0 gives 50, which is 0 in -4..4, and the ends -100 and 100 give -4 and
                // 4.
                filterValue = scaleToRange(normalized, -4F, 4F)
            }
            R.id.rb_saturation -> {
                saturation = progress
                val normalized = ((saturation + 100) / 2).roundToInt()
                // Saturation 0 gives 50, which is 1.0 in 0..2.
                filterValue = scaleToRange(normalized, 0F, 2F)
            }
            R.id.rb_hue -> {
                hue = progress
                // Hue uses a 0..360 seek range, so it is scaled to 0..100 and back. For example,
                // 180 gives 50, which gives 180 again, with rounding to whole percent.
                val normalized = (100 * progress / 360F).roundToInt()
                filterValue = scaleToRange(normalized, 0F, 360F)
            }
            else -> {
                filterValue = 0f
            }
        }
        return filterValue
    }

    private fun exportGif() {
        // Frame counts above 100 get a longer loading message; the work itself is the same.
        showLoading(
            if (gifAdapter.itemCount > 100) "正在导出...\n图片过多，导出时间可能会有点长"
            else "正在导出..."
        )
        Thread {
            var frameBitmap: Bitmap? = null
            // The decorative frame is captured as a bitmap only while it is visible, and otherwise
            // null is passed to the exporter.
            if (findViewById<View>(R.id.v_frame).visibility == View.VISIBLE) {
                frameBitmap = BitmapUtils.getViewBitmap(findViewById(R.id.v_frame))
            }
            val paramsImageList = gifAdapter.data
            // Same delay formula as updateDurationLabel, in milliseconds per frame.
            val delay = findViewById<SeekBar>(R.id.sb_editor).progress + 50
            // Output size is the first frame's dimensions from loadFirstImage, not the on-screen
            // size.
            val savePath = GifExporter.export(paramsImageList, frameBitmap, delay, backgroundColor, imageWidth, imageHeight)
            Thread.sleep(500)
            runOnUiThread {
                // A null or empty path is treated as a failed export and the editor stays open. On
                // success the file is added to the gallery and the activity finishes.
                if (savePath.isNullOrEmpty()) {
                    showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "导出失败，请检查图片是否异常！")
                } else {
                    MediaUtils.saveToGallery(this, savePath)
                    Toast.makeText(this, "导出成功~", Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(RefreshMainEvent()) //通知主界面更新
                    finish()
                }
            }
        }.start()
    }

    /**
     * Slides the panel out over 200 ms. The toolbar and save button come back in onAnimationStart,
     * so they reappear as the animation begins rather than when it ends.
     */
    private fun hidePanelAnimated(view: View) {
        QMUIViewHelper.slideOut(view, 200, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                findViewById<ConstraintLayout>(R.id.cl_editor).visibility = View.VISIBLE
                exportBtn.visibility = View.VISIBLE
                // Closing the adjust panel always resets every adjustment to its baseline, whether
                // it was cancelled or applied, because an applied adjustment is already saved in
                // the frame file.
                if (view == findViewById<ConstraintLayout>(R.id.cl_editor_adjust)) {
                    resetAllAdjustments()
                }
            }

            override fun onAnimationEnd(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}

        }, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    private fun setupAdjustControls() {
        // Each seek change stores the value in the matching field through applyAdjustment and
        // previews it live with the current filterType.
        findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).setOnSeekChangeListener(object : TwoLineSeekBar.OnSeekChangeListener {
            override fun onSeekChanged(value: Float, step: Float) {
                val filterValue = applyAdjustment(value)
                findViewById<MagicImageView>(R.id.magic_image_view).adjust(filterValue, filterType)
            }

            override fun onSeekStopped(value: Float, step: Float) {

            }
        })
        val adjustGroup = findViewById<RadioGroup>(R.id.rg_adjust)
        // Switching options resets the bar, sets its range and default for that option, and then
        // restores the value stored for it, so each option keeps its own setting.
        adjustGroup.setOnCheckedChangeListener { _, checkedId ->
            val value: Float
            when (checkedId) {
                R.id.rb_contrast -> {
                    filterType = MagicFilterType.CONTRAST
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).reset()
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).setSeekLength(-100, 100, -50, 1f)
                    value = contrast
                }
                R.id.rb_brightness -> {
                    filterType = MagicFilterType.BRIGHTNESS
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).reset()
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).setSeekLength(-100, 100, 0, 1f)
                    value = brightness
                }
                R.id.rb_sharpening -> {
                    filterType = MagicFilterType.SHARPEN
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).reset()
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).setSeekLength(-100, 100, 0, 1f)
                    value = sharpness
                }
                R.id.rb_saturation -> {
                    filterType = MagicFilterType.SATURATION
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).reset()
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).setSeekLength(-100, 100, 0, 1f)
                    value = saturation
                }
                R.id.rb_hue -> {
                    filterType = MagicFilterType.HUE
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).reset()
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).setSeekLength(0, 360, 0, 1f)
                    value = hue
                }
                else -> return@setOnCheckedChangeListener
            }
            findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).setValue(value)
        }
        // Selects contrast so the bar starts with the contrast range and the -50 default.
        adjustGroup.check(R.id.rb_contrast)
        findViewById<QMUIAlphaImageButton>(R.id.btn_adjust).setOnClickListener {
            showPanel(findViewById(R.id.cl_editor_adjust))
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_cancel_adjust).setOnClickListener {
            // cancelFilter is called only when some adjustment differs from its baseline;
            // hidePanelAnimated then resets the fields either way.
            if (hasEdits()) {
                findViewById<MagicImageView>(R.id.magic_image_view).cancelFilter()
            }
            hidePanelAnimated(findViewById(R.id.cl_editor_adjust))
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_apply_adjust).setOnClickListener {
            // With no change from the baselines, apply just closes the panel without saving a
            // file.
            if (hasEdits()) {
                PermissionUtils.request(this, {
                    findViewById<MagicImageView>(R.id.magic_image_view).applyFilter()
                    showLoading("应用中...")
                    Thread {
                        // Waits one second after applyFilter before reading originBitmap and
                        // saving it to the temp dir on this worker thread; the adapter and view
                        // updates are posted back to the UI thread.
                        Thread.sleep(1000)
                        val bitmap = findViewById<MagicImageView>(R.id.magic_image_view).originBitmap
                        val path = BitmapUtils.saveBitmap(this@GifEditorActivity, bitmap, App.getContext().getTempDir())
                        println(path)
                        runOnUiThread {
                            dismissLoading()
                            gifAdapter.replaceSelectedItem(GifPicModel(path, System.currentTimeMillis()))
                            loadImage(path)
                            hidePanelAnimated(findViewById(R.id.cl_editor_adjust))
                        }
                    }.start()
                }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            } else {
                hidePanelAnimated(findViewById(R.id.cl_editor_adjust))
            }
        }
    }

    /**
     * Builds three canvas pickers (crop ratio, background colour, decorative frame) that share one
     * panel, with the rg_canvas radio group deciding which of them is visible.
     */
    private fun setupCanvasControls() {
        val canvasSizeAdapter = CanvasCropAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (select(position)) {
                    // Position 0 means no crop and hides the crop overlay. Other positions lock
                    // the overlay to that item's x:y ratio.
                    if (position == 0) {
                        findViewById<CropImageView>(R.id.crop_image_view).visibility = View.GONE
                    } else {
                        findViewById<CropImageView>(R.id.crop_image_view).visibility = View.VISIBLE
                        val model = getItem(position)
                        findViewById<CropImageView>(R.id.crop_image_view).setFixedAspectRatio(true)
                        findViewById<CropImageView>(R.id.crop_image_view).setAspectRatio(model.x, model.y)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_canvas_crop).apply {
            layoutManager = GridLayoutManager(this@GifEditorActivity, 5)
            adapter = canvasSizeAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        val bgAdapter = ColorAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (select(position)) {
                    // Colour changes take effect at once and are not undone by the cancel button;
                    // they are read later by merge, export and preview.
                    backgroundColor = getItem(position)
                    findViewById<FrameLayout>(R.id.fl_editor_img).setBackgroundColor(backgroundColor)

                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_canvas_bg).apply {
            layoutManager = GridLayoutManager(this@GifEditorActivity, 9)
            adapter = bgAdapter
            visibility = View.INVISIBLE
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        val canvasFrameAdapter = CanvasFrameAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (select(position)) {
                    // Position 0 removes the decorative frame. Other positions show it and
                    // remember its bigIcon, which export captures from v_frame and the preview
                    // reuses through frameResource.
                    if (position == 0) {
                        findViewById<View>(R.id.v_frame).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.v_frame).visibility = View.VISIBLE

                        val model = getItem(position)
                        frameResource = model.bigIcon
                        findViewById<View>(R.id.v_frame).setBackgroundResource(frameResource)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_canvas_frame).apply {
            layoutManager = LinearLayoutManager(this@GifEditorActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = canvasFrameAdapter
            visibility = View.INVISIBLE
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        findViewById<QMUIAlphaImageButton>(R.id.btn_canvas).setOnClickListener {
            showPanel(findViewById(R.id.cl_editor_canvas))
        }
        // Cancel resets only the crop selection; the chosen background colour and frame stay in
        // effect.
        findViewById<QMUIAlphaImageButton>(R.id.btn_cancel_canvas).setOnClickListener {
            if (canvasSizeAdapter.select(0)) {
                findViewById<CropImageView>(R.id.crop_image_view).visibility = View.GONE
            }
            hidePanelAnimated(findViewById(R.id.cl_editor_canvas))
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_apply_canvas).setOnClickListener {
            // Apply saves a cropped bitmap only when a ratio other than position 0 is selected,
            // then resets the picker to 0 and hides the overlay.
            if (canvasSizeAdapter.getSelectedPosition() != 0) {
                PermissionUtils.request(this, {
                    val croppedBitmap = findViewById<CropImageView>(R.id.crop_image_view).croppedImage
                    val path = BitmapUtils.saveBitmap(this@GifEditorActivity, croppedBitmap, App.getContext().getTempDir())
                    gifAdapter.replaceSelectedItem(GifPicModel(path, System.currentTimeMillis()))
                    loadImage(path)
                    canvasSizeAdapter.select(0)

                    findViewById<CropImageView>(R.id.crop_image_view).visibility = View.GONE
                    hidePanelAnimated(findViewById(R.id.cl_editor_canvas))
                }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            } else {
                hidePanelAnimated(findViewById(R.id.cl_editor_canvas))
            }
        }
        // INVISIBLE keeps the hidden lists' layout space, so the panel height does not change
        // between tabs.
        findViewById<RadioGroup>(R.id.rg_canvas).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_canvas1 -> {
                    findViewById<RecyclerView>(R.id.recycler_canvas_crop).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_canvas_bg).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.recycler_canvas_frame).visibility = View.INVISIBLE
                }
                R.id.rb_canvas2 -> {
                    findViewById<RecyclerView>(R.id.recycler_canvas_crop).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.recycler_canvas_bg).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_canvas_frame).visibility = View.INVISIBLE
                }
                R.id.rb_canvas3 -> {
                    findViewById<RecyclerView>(R.id.recycler_canvas_crop).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.recycler_canvas_bg).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.recycler_canvas_frame).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Filters are previewed live on selection. Apply bakes the selected filter into a new frame
     * file, and cancel returns the picker to position 0 and drops the preview.
     */
    private fun setupFilterControls() {
        val filterAdapter = FilterAdapter(MagicFilterList.TYPES.asList()).apply {
            setOnItemClickListener { _, _, position ->
                if (select(position)) {
                    val filter = getItem(position)
                    findViewById<MagicImageView>(R.id.magic_image_view).setFilter(filter)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_filter).apply {
            layoutManager = LinearLayoutManager(this@GifEditorActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = filterAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_filter).setOnClickListener {
            showPanel(findViewById(R.id.cl_editor_filter))
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_cancel_filter).setOnClickListener {
            // cancelFilter runs only when select(0) reports true; otherwise only the panel closes.
            if (filterAdapter.select(0)) {
                findViewById<RecyclerView>(R.id.recycler_filter).scrollToPosition(0)
                findViewById<MagicImageView>(R.id.magic_image_view).cancelFilter()
            }
            hidePanelAnimated(findViewById(R.id.cl_editor_filter))
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_apply_filter).setOnClickListener {
            if (filterAdapter.getSelectedPosition() != 0) {
                PermissionUtils.request(this, {
                    // The picker is reset to position 0 before applyFilter, so the panel reopens
                    // with no filter selected after this apply.
                    filterAdapter.select(0)
                    findViewById<RecyclerView>(R.id.recycler_filter).scrollToPosition(0)
                    findViewById<MagicImageView>(R.id.magic_image_view).applyFilter()
                    showLoading("应用中...")
                    Thread {
                        Thread.sleep(1000)
                        val bitmap = findViewById<MagicImageView>(R.id.magic_image_view).originBitmap
                        val path = BitmapUtils.saveBitmap(this@GifEditorActivity, bitmap, App.getContext().getTempDir())
                        println(path)
                        runOnUiThread {
                            dismissLoading()
                            gifAdapter.replaceSelectedItem(GifPicModel(path, System.currentTimeMillis()))
                            loadImage(path)
                            hidePanelAnimated(findViewById(R.id.cl_editor_filter))
                        }
                    }.start()
                }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            } else {
                findViewById<RecyclerView>(R.id.recycler_filter).scrollToPosition(0)
                hidePanelAnimated(findViewById(R.id.cl_editor_filter))
            }
        }
    }

    /**
     * Drawing happens on a GraffitiView overlay that showPanel makes visible. Apply merges its
     * paint layer onto the frame, and both apply and cancel clear the overlay and hide it.
     */
    private fun setupGraffitiControls() {
        val colorAdapter = ColorAdapter(1).apply {
            setOnItemClickListener { _, _, position ->
                if (select(position)) {
                    findViewById<GraffitiView>(R.id.graffiti_view).setColor(getItem(position))
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_graffiti_color).apply {
            layoutManager = GridLayoutManager(this@GifEditorActivity, 9)
            adapter = colorAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<SeekBar>(R.id.sb_graffiti).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Width is progress + 5 and is applied only when the drag ends, to the pen or the
            // eraser depending on which radio button is checked.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (findViewById<RadioButton>(R.id.rb_graffiti1).isChecked) {
                    findViewById<GraffitiView>(R.id.graffiti_view).setGraffitiWidth(findViewById<SeekBar>(R.id.sb_graffiti).progress + 5f)
                } else {
                    findViewById<GraffitiView>(R.id.graffiti_view).setEraserWidth(findViewById<SeekBar>(R.id.sb_graffiti).progress + 5f)
                }
            }
        })
        findViewById<RadioGroup>(R.id.rg_graffiti).setOnCheckedChangeListener { _, checkedId ->
            val num = when (checkedId) {
                R.id.rb_graffiti1 -> {
                    findViewById<GraffitiView>(R.id.graffiti_view).setEraser(false)
                    findViewById<GraffitiView>(R.id.graffiti_view).getGraffitiWidth()
                }
                R.id.rb_graffiti2 -> {
                    findViewById<GraffitiView>(R.id.graffiti_view).setEraser(true)
                    findViewById<GraffitiView>(R.id.graffiti_view).getEraserWidth()
                }
                else -> return@setOnCheckedChangeListener
            }
            // Inverse of the +5 above, so the bar shows the newly chosen mode's width. For
            // example, width 15 gives progress 10; onProgressChanged is empty, so this does not
            // change any width.
            findViewById<SeekBar>(R.id.sb_graffiti).progress = (num - 5).toInt()
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_graffiti).setOnClickListener {
            showPanel(findViewById(R.id.cl_editor_graffiti))
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_cancel_graffiti).setOnClickListener {
            // Cancel discards the drawing and hides the overlay, and the frame file stays
            // unchanged.
            findViewById<GraffitiView>(R.id.graffiti_view).clear()
            findViewById<GraffitiView>(R.id.graffiti_view).visibility = View.GONE
            hidePanelAnimated(findViewById(R.id.cl_editor_graffiti))
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_apply_graffiti).setOnClickListener {
            val graffitiView = findViewById<GraffitiView>(R.id.graffiti_view)
            // The merge and save happen only when hasDrawing() returns true. Either way, clear() is
            // called and the view is hidden afterwards.
            if (graffitiView.hasDrawing()) {
                var graffitiBitmap: Bitmap? = findViewById<MagicImageView>(R.id.magic_image_view).originBitmap
                // The paint layer is merged over the original bitmap with backgroundColor as fill,
                // then saved as a new frame file.
                graffitiBitmap = BitmapUtils.mergeBitmap(graffitiBitmap, graffitiView.paintBit, backgroundColor)
                val path = BitmapUtils.saveBitmap(this, graffitiBitmap, App.getContext().getTempDir())
                gifAdapter.replaceSelectedItem(GifPicModel(path, System.currentTimeMillis()))
                loadImage(path)
            }
            findViewById<GraffitiView>(R.id.graffiti_view).clear()
            findViewById<GraffitiView>(R.id.graffiti_view).visibility = View.GONE
            hidePanelAnimated(findViewById(R.id.cl_editor_graffiti))
        }
    }

    private fun setupStickerControls() {
        // Builds 52 names, ic_sticker_d01 through ic_sticker_d52, using two-digit zero padding.
        val stickerAdapter = StickerAdapter(ArrayList<String>().apply {
            for (i in 1..52) {
                add(String.format("ic_sticker_d%02d", i))
            }
        }).apply {
            setOnItemClickListener { _, _, position ->
                val resId = resources.getIdentifier(getItem(position) as String, "raw", packageName)
                // Stickers stay as movable overlays until confirmApply flattens them or drops
                // them, which happens before the next panel opens, the next frame is selected, or
                // export starts.
                StickerUtils.addImageSticker(findViewById<StickerView>(R.id.sticker_view), resId)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_sticker).apply {
            layoutManager = GridLayoutManager(this@GifEditorActivity, 4)
            adapter = stickerAdapter
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_stickers).setOnClickListener {
            showPanel(findViewById(R.id.cl_editor_sticker))
        }
        // Both buttons only close the panel, and the stickers remain on the sticker view.
        findViewById<QMUIAlphaImageButton>(R.id.btnCancelStickers).setOnClickListener {
            hidePanelAnimated(findViewById(R.id.cl_editor_sticker))
        }
        findViewById<QMUIAlphaImageButton>(R.id.btnApplyStickers).setOnClickListener {
            hidePanelAnimated(findViewById(R.id.cl_editor_sticker))
        }
    }

    private fun setupTextControls() {
        // Shared by the style listener and the typeface listener, holding 0 to 3 as the Typeface
        // style constants NORMAL, BOLD, ITALIC and BOLD_ITALIC.
        var textStyle = 0
        findViewById<RadioGroup>(R.id.rg_text_style).setOnCheckedChangeListener { _, checkedId ->
            textStyle = when (checkedId) {
                R.id.rb_text_style2 -> 1
                R.id.rb_text_style3 -> 2
                R.id.rb_text_style4 -> 3
                else -> 0
            }
            // Re-creates the current typeface with the new style, so the chosen font is kept.
            findViewById<EditText>(R.id.et_editor_text).typeface = Typeface.create(findViewById<EditText>(R.id.et_editor_text).typeface, textStyle)
        }
        val typefaceAdapter = TypefaceAdapter(ArrayList<String>().apply {
            // The empty first entry stands for the system default font, and the other entries are
            // asset paths under fonts/.
            add("")
            for (face in mContext.assets.list("fonts")!!) {
                add(("fonts/$face"))
            }
        }).apply {
            setOnItemClickListener { _, _, position ->
                if (select(position)) {
                    // Position 0 sets Typeface.DEFAULT. Other positions load the font from assets
                    // and apply the current textStyle.
                    findViewById<EditText>(R.id.et_editor_text).typeface = if (position == 0) Typeface.DEFAULT
                    else Typeface.create(Typeface.createFromAsset(assets, getItem(position) as String), textStyle)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_text_typeface).apply {
            layoutManager = GridLayoutManager(this@GifEditorActivity, 4)
            adapter = typefaceAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        val colorAdapter = ColorAdapter(1).apply {
            setOnItemClickListener { _, _, position ->
                if (select(position)) {
                    findViewById<EditText>(R.id.et_editor_text).setTextColor(getItem(position))
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_text_color).apply {
            layoutManager = GridLayoutManager(this@GifEditorActivity, 9)
            adapter = colorAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<QMUIAlphaImageButton>(R.id.btnTextSize).setOnClickListener {
            showPanel(findViewById(R.id.cl_editor_text))
        }
        findViewById<QMUIAlphaImageButton>(R.id.btnCancelText).setOnClickListener {
            findViewById<EditText>(R.id.et_editor_text).setText("")
            hidePanelAnimated(findViewById(R.id.cl_editor_text))
        }
        findViewById<QMUIAlphaImageButton>(R.id.btnApplyText).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_editor_text)
            val content = text.text.toString()
            // Empty text shows the field's hint as a notice and keeps the panel open.
            if (content.isEmpty()) {
                showNoticeTip(findViewById<QMUITopBarLayout>(R.id.topBar), text.hint.toString())
            } else {
                QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.et_editor_text))
                // The text becomes a sticker with the field's current colour and typeface, so it
                // is flattened into the frame by confirmApply like the image stickers.
                StickerUtils.addTextSticker(findViewById<StickerView>(R.id.sticker_view), content, text.currentTextColor, text.typeface)
                findViewById<EditText>(R.id.et_editor_text).setText("")
                hidePanelAnimated(findViewById(R.id.cl_editor_text))
            }
        }
    }

    private fun setupEditorControls() {
        // Reached from initViews after gifAdapter is set. It wires the duration bar and every edit
        // panel.
        findViewById<MagicImageView>(R.id.magic_image_view).setZOrderOnTop(false)
        // Deferred with post so the parent's width and height, which loadFirstImage uses for the
        // fit ratio, are read after layout and not as zero.
        findViewById<FrameLayout>(R.id.fl_editor_img_p).post {
            loadFirstImage(false)
        }
        updateDurationLabel()

        findViewById<SeekBar>(R.id.sb_editor).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                updateDurationLabel()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        findViewById<QMUIAlphaImageButton>(R.id.qib_editor_gif).setOnClickListener {
            val intent = Intent(this@GifEditorActivity, GifFrameActivity::class.java)
            // A copy of the current list is sent, and frameLauncher replaces the adapter's list
            // only if a non-empty result comes back.
            intent.putExtra("paramsImageList", ArrayList(gifAdapter.data))
            frameLauncher.launch(intent)
        }

        findViewById<QMUIAlphaImageButton>(R.id.btn_preview).setOnClickListener {
            showPreviewDialog()
        }

        setupCanvasControls()
        setupFilterControls()
        setupTextControls()
        setupGraffitiControls()
        setupStickerControls()
        setupAdjustControls()
    }

    /**
     * True when any adjustment differs from its baseline: -50 for contrast and 0 for the others.
     */
    private fun hasEdits(): Boolean {
        return contrast != -50f || saturation != 0f || sharpness != 0f || brightness != 0f || hue != 0f
    }

    /**
     * Maps 0..100 linearly onto floor..ceil. For example, 25 on 0..4 gives 4 * 25 / 100 + 0 = 1.0,
     * and 50 on -4..4 gives 0.
     */
    private fun scaleToRange(value: Int, floor: Float, ceil: Float): Float {
        return (ceil - floor) * value / 100F + floor
    }

    /**
     * Fits the first frame inside fl_editor_img_p and sizes fl_editor_img to match. Wider images
     * take the parent's width, and the others take its height. For example, a 1000x500 image
     * (ratio 2) in a 1080x1200 parent (ratio 0.9) becomes 1080x540.
     */
    private fun loadFirstImage(isSized: Boolean) {
        Glide.with(this).asBitmap().load(gifAdapter.getItem(0).path).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imageWidth = resource.width
                imageHeight = resource.height
                val layoutParams = findViewById<FrameLayout>(R.id.fl_editor_img).layoutParams

                val imageRatio = imageWidth.toFloat() / imageHeight
                val canvasRatio = findViewById<FrameLayout>(R.id.fl_editor_img_p).width.toFloat() / findViewById<FrameLayout>(R.id.fl_editor_img_p).height
                if (imageRatio > canvasRatio) {
                    layoutParams.width = findViewById<FrameLayout>(R.id.fl_editor_img_p).width
                    layoutParams.height = (findViewById<FrameLayout>(R.id.fl_editor_img_p).width / imageRatio).toInt()
                } else {
                    layoutParams.width = (imageRatio * findViewById<FrameLayout>(R.id.fl_editor_img_p).height).toInt()
                    layoutParams.height = findViewById<FrameLayout>(R.id.fl_editor_img_p).height
                }

                findViewById<FrameLayout>(R.id.fl_editor_img).layoutParams = layoutParams
                // The magic and crop views are resized only when asked, as after a reorder; on the
                // first load they keep their layout sizes.
                if (isSized) {
                    val magicImageViewLayoutParams = findViewById<MagicImageView>(R.id.magic_image_view).layoutParams
                    magicImageViewLayoutParams.width = layoutParams.width
                    magicImageViewLayoutParams.height = layoutParams.height
                    findViewById<MagicImageView>(R.id.magic_image_view).layoutParams = magicImageViewLayoutParams

                    val cropImageViewLayoutParams = findViewById<CropImageView>(R.id.crop_image_view).layoutParams
                    cropImageViewLayoutParams.width = layoutParams.width
                    cropImageViewLayoutParams.height = layoutParams.height
                    findViewById<CropImageView>(R.id.crop_image_view).layoutParams = cropImageViewLayoutParams
                }

                findViewById<MagicImageView>(R.id.magic_image_view).setImageBitmap(resource)
                findViewById<MagicImageView>(R.id.magic_image_view).refresh()
                // The crop view gets the magic view's bitmap, so both show the same image.
                findViewById<CropImageView>(R.id.crop_image_view).setImageBitmap(findViewById<MagicImageView>(R.id.magic_image_view).bitmap)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /**
     * Fits a bitmap inside fl_editor_img, the box that loadFirstImage sized, and gives the crop
     * view the same size. For example, a 500x500 bitmap in a 1080x540 box has ratio 1 < 2, so it
     * becomes 540x540.
     */
    private fun showBitmap(bitmap: Bitmap) {
        findViewById<MagicImageView>(R.id.magic_image_view).setImageBitmap(bitmap)
        findViewById<MagicImageView>(R.id.magic_image_view).refresh()
        findViewById<CropImageView>(R.id.crop_image_view).setImageBitmap(findViewById<MagicImageView>(R.id.magic_image_view).bitmap)
        val magicImageViewLayoutParams = findViewById<MagicImageView>(R.id.magic_image_view).layoutParams
        val imageRatio = bitmap.width.toFloat() / bitmap.height
        val canvasRatio = findViewById<FrameLayout>(R.id.fl_editor_img).width.toFloat() / findViewById<FrameLayout>(R.id.fl_editor_img).height
        if (imageRatio > canvasRatio) {
            magicImageViewLayoutParams.width = findViewById<FrameLayout>(R.id.fl_editor_img).width
            magicImageViewLayoutParams.height = (findViewById<FrameLayout>(R.id.fl_editor_img).width / imageRatio).toInt()
        } else {
            magicImageViewLayoutParams.width = (imageRatio * findViewById<FrameLayout>(R.id.fl_editor_img).height).toInt()
            magicImageViewLayoutParams.height = findViewById<FrameLayout>(R.id.fl_editor_img).height
        }
        findViewById<MagicImageView>(R.id.magic_image_view).layoutParams = magicImageViewLayoutParams

        val cropImageViewLayoutParams = findViewById<CropImageView>(R.id.crop_image_view).layoutParams
        cropImageViewLayoutParams.width = magicImageViewLayoutParams.width
        cropImageViewLayoutParams.height = magicImageViewLayoutParams.height
        findViewById<CropImageView>(R.id.crop_image_view).layoutParams = cropImageViewLayoutParams
    }

    /**
     * Glide loads asynchronously, so the view changes after this returns; the callers replace the
     * adapter item first and then call this.
     */
    private fun loadImage(path: String) {
        Glide.with(this).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                showBitmap(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /**
     * Returns every adjustment to its baseline and removes the live filter.
     */
    private fun resetAllAdjustments() {
        contrast = -50f
        saturation = 0f
        sharpness = 0f
        brightness = 0f
        hue = 0f
        // clearCheck comes before check because RadioGroup does not fire the listener when the
        // already-checked id is checked again. The cleared state reaches the listener's else
        // branch, and re-checking contrast then restores its range and -50 default.
        findViewById<RadioGroup>(R.id.rg_adjust).clearCheck()
        filterType = MagicFilterType.NONE
        findViewById<MagicImageView>(R.id.magic_image_view).setFilter(filterType)

        findViewById<RadioGroup>(R.id.rg_adjust).check(R.id.rb_contrast)
    }

    /**
     * Shows a looping preview in a dialog, sized to fit a square box 240dp on a side, with the
     * same background colour and frame as the export.
     */
    private fun showPreviewDialog() {
        var isDismissed = false

        val dialog = Dialog(this, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_gif_play)

        var maxSize = QMUIDisplayHelper.dp2px(this, 240)
        val layoutParams = dialog.findViewById<FrameLayout>(R.id.fl_gif).layoutParams
        val imageRatio = imageWidth.toFloat() / imageHeight
        val size = maxSize.toFloat()
        // size / size is 1, so this tests whether the image is wider than tall. For example, ratio
        // 2 with a 720 px box gives 720 wide by 360 high, and ratio 0.5 gives 360 wide by 720
        // high.
        if (imageRatio > size / size) {
            layoutParams.width = maxSize
            maxSize = (size / imageRatio).toInt()
        } else {
            layoutParams.width = (imageRatio * size).toInt()
        }
        layoutParams.height = maxSize
        dialog.findViewById<FrameLayout>(R.id.fl_gif).layoutParams = layoutParams

        if (findViewById<View>(R.id.v_frame).visibility == View.VISIBLE) {
            dialog.findViewById<View>(R.id.ll_pic_play_bg).setBackgroundResource(frameResource)
        }
        dialog.findViewById<FrameLayout>(R.id.fl_gif).setBackgroundColor(backgroundColor)

        // plays the frames in a loop until the dialog is dismissed
        Thread {
            // The interval is read once when playback starts, so moving the bar during the preview
            // has no effect.
            val interval = findViewById<SeekBar>(R.id.sb_editor).progress + 50L
            while (!isDismissed) {
                for (gifPicModel in gifAdapter.data) {
                    // The flag is checked once per frame, so playback stops within one frame after
                    // dismissal.
                    if (isDismissed) {
                        break
                    }
                    // Blocking load on this worker thread; only the setImageBitmap call is posted
                    // to the UI thread.
                    val frame = Glide.with(this).asBitmap().load(gifPicModel.path).submit().get()
                    runOnUiThread {
                        dialog.findViewById<ImageView>(R.id.iv_gif).setImageBitmap(frame)
                    }
                    Thread.sleep(interval)
                }
            }
        }.start()

        // Sets the flag that ends the playback loop.
        dialog.setOnDismissListener {
            isDismissed = true
        }
        dialog.show()
    }

    /**
     * Resolves pending stickers first and opens the panel only in the callback. isExit true makes
     * an applied merge reload into the view before editing continues.
     */
    private fun showPanel(panel: View) {
        confirmApply(true, object : EditorApplyCallback {
            override fun onBack() {
                panel.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_editor).visibility = View.GONE
                exportBtn.visibility = View.INVISIBLE
                // The graffiti panel also needs its drawing surface, which the graffiti cancel and
                // apply buttons hide again.
                if (panel == findViewById<ConstraintLayout>(R.id.cl_editor_graffiti)) {
                    findViewById<GraffitiView>(R.id.graffiti_view).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Calls the base exit confirmation directly, skipping the dialog in this class's override.
     */
    private fun finishEditing() {
        super.showExitConfirm()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every bitmap the apply steps saved, so adapter paths that point into the temp
        // dir are no longer valid afterwards.
        FileUtils.deleteDir(App.getContext().getTempDir())
    }
}
