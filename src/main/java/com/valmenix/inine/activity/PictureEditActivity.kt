/*
 * Runs a single-picture editor screen with seven tools: filter, graffiti, sticker, special effect,
 * adjustment, frame and text. The picture at the "PICTURE" path loads into a bitmap history, and
 * each applied edit appends a new bitmap, with the back and forward buttons moving an index
 * through it. Picking a tool stores the tapped position, and the panel switch happens in
 * adCloseCallback; showCurrentTool first runs leaveCurrentTool, which asks whether to apply the
 * previous tool's pending work. The save button sets isFromBack, confirms the current tool the
 * same way, then writes the current history entry from a background thread and closes the screen.
 */
package com.valmenix.inine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valmenix.inine.R
import com.valmenix.inine.adapter.FilterAdapter
import com.valmenix.inine.adapter.FrameAdapter
import com.valmenix.inine.adapter.SpecialEffectsAdapter
import com.valmenix.inine.adapter.StickerAdapter
import com.valmenix.inine.adapter.ToolAdapter
import com.valmenix.inine.adapter.TxtColorAdapter
import com.valmenix.inine.adapter.TypefaceAdapter
import com.valmenix.inine.base.BaseActivity
import com.valmenix.inine.entity.PickerMediaParameter
import com.valmenix.inine.entity.RefreshWorkEvent
import com.valmenix.inine.util.BitmapUtils
import com.valmenix.inine.util.DataUtils
import com.valmenix.inine.view.PickerMediaContract
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.zero.magicshow.core.filter.utils.MagicFilterType
import com.zero.magicshow.core.widget.TwoLineSeekBar
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.TextSticker

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import kotlinx.android.synthetic.main.activity_picture_edit.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import kotlin.concurrent.thread
import kotlin.math.roundToInt

/**
 * The picture on screen and the one saved is pictureRecord[pictureIndex]. The tool panels draw
 * their pending work on overlay views, and a confirm step merges that work into a new history
 * entry.
 */
class PictureEditActivity : BaseActivity() {
    private lateinit var stickerAdapter: StickerAdapter
    private lateinit var specialEffectsAdapter: SpecialEffectsAdapter
    private lateinit var frameAdapter: FrameAdapter
    private lateinit var txtColorAdapter: TxtColorAdapter
    private lateinit var filterAdapter: FilterAdapter
    private lateinit var typefaceAdapter: TypefaceAdapter
    /**
     * One launcher serves two pickers. Request code 1 replaces the frame image, and any other code
     * (2 from the sticker upload button) adds the picked image as a sticker.
     */
    private lateinit var pickerPictureLauncher: ActivityResultLauncher<PickerMediaParameter>
    /**
     * Set only by onPermissionGranted. When true, leaveCurrentTool skips its early return and
     * finishEdit saves and finishes the activity, so every confirm path turns into a save.
     */
    private var isFromBack: Boolean = false
    private lateinit var picturePath: String
    private lateinit var toolAdapter: ToolAdapter
    /**
     * Index of the last tool whose panel was opened, or -1 before any. showCurrentTool does not
     * reset it when a panel is closed, so a closed tool's unapplied work is confirmed only when
     * another tool opens or when saving.
     */
    private var currentTool: Int = -1
    /**
     * Bitmap history. Entry 0 is the loaded picture, and pushPictureRecord drops any entries after
     * pictureIndex before it appends.
     */
    private val pictureRecord = arrayListOf<Bitmap>()
    private var pictureIndex = 0
    /**
     * Tool position tapped before showAd; adCloseCallback reads it to open or toggle that tool,
     * and -1 means no tool was tapped yet.
     */
    private var pickedPosition = -1
    /**
     * Full-size effect resources, sliced with the same ranges as the adapter's thumbnails, so
     * specialEffectsIds[position] matches the tapped thumbnail.
     */
    private val specialEffectsIds = arrayListOf<Int>()
    /**
     * Holds the effect item value, not its list position, because
     * SpecialEffectsAdapter.updateCheckItem is keyed by item; unchecking cb_special_effects
     * restores this selection.
     */
    private var specialEffectsPosition = -1
    /**
     * Full-size sticker resources for the current group, index-aligned with the adapter's
     * thumbnail list.
     */
    private val stickerIds = arrayListOf<Int>()
    /**
     * Starts at 1 because initStickerViews loads group 1's slice 0 until 18.
     */
    private var stickerGroup = 1
    /**
     * Raw slider values for each adjustment, kept so that switching radio buttons restores each
     * slider. Contrast's neutral raw value is -50 and the others' is 0, which confirmAdjust and
     * resetAdjustValues rely on.
     */
    private var brightness: Float = 0f
    private var saturation: Float = 0f
    private var exposure: Float = 0f
    private var hue: Float = 0f
    private var contrast: Float = -50f
    private var sharpen: Float = 0f
    /**
     * Adjustment kind passed with every magic_image.adjust call; the rg_adjust listener sets it
     * together with the slider range.
     */
    private var filterType: MagicFilterType = MagicFilterType.BRIGHTNESS

    override fun getLayoutId(): Int = R.layout.activity_picture_edit

    override fun initViews() {
        topBar.setTitle("图片编辑")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // The save button only requests storage permission; the save itself starts from
        // onPermissionGranted.
        topBar.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image)
                .setOnClickListener {
                    requestPermission("android.permission.MANAGE_EXTERNAL_STORAGE")
                }
        val oldPath = intent.getStringExtra("PICTURE")
        // A missing or empty path closes the screen right away, so picturePath is always set once
        // initViews goes past this point.
        if (oldPath.isNullOrEmpty()) {
            finish()
            return
        }
        picturePath = oldPath
        val contentView = findViewById<View>(android.R.id.content) as? ViewGroup
        // Horizontal swipe-back is turned off when the root child is QMUI's SwipeBackLayout, which
        // keeps edge swipes for the editing gestures.
        if (contentView?.getChildAt(0) is SwipeBackLayout) {
            (contentView.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        pickerPictureLauncher = registerForActivityResult(PickerMediaContract()) {
            if (it.isPicker) {
                // Only the first picked item, resultData[0], is used.
                if (it.requestCode == 1) {
                    Glide.with(this)
                        .load(it.resultData[0].path)
                        .into(iv_frame)
                } else {
                    // Sticker images load as a Drawable because StickerUtils.addImageSticker takes
                    // one here. The loading indicator stays up until Glide reports success or
                    // failure.
                    showLoading("")
                    Glide.with(this)
                        .asDrawable()
                        .load(it.resultData[0].path)
                        .into(object : CustomTarget<Drawable>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                dismissLoading()
                                showErrorTip(topBar, "图片有误")
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                dismissLoading()
                                StickerUtils.addImageSticker(sticker_view, resource)
                            }
                        })
                }
            }
        }
        magic_image.setZOrderOnTop(false)
        // Posted to run after layout, since layoutPicture divides the container widths and
        // heights, which are zero before the first layout pass.
        content_layout.post {
            loadPictureFromPath()
            initToolViews()
        }
        loadBanner(bannerView, findViewById(R.id.bannerView2))
    }

    override fun onPermissionGranted() {
        // Marks the save flow before leaveCurrentTool. Any open tool's confirm dialog then leads
        // to finishEdit, and finishEdit writes the file.
        isFromBack = true
        leaveCurrentTool()
    }

    override fun adCloseCallback() {
        super.adCloseCallback()
        // A tap on the already checked tool closes its panel and clears the check; a tap on
        // another tool closes the old panel and opens the new one. hideCurrentPanel must run
        // before updateCheckPosition because it reads the old checkPosition.
        topBar.post {
            if (pickedPosition == -1) {
                return@post
            }
            hideCurrentPanel()
            if (toolAdapter.checkPosition != pickedPosition) {
                toolAdapter.updateCheckPosition(pickedPosition)
                showCurrentTool()
            } else {
                toolAdapter.updateCheckPosition(-1)
            }
        }
    }

    override fun onBackPressedHandler() {
        // Back closes an open tool panel first; the exit dialog appears only when no tool is
        // checked. The panel's pending work stays on its overlay until leaveCurrentTool runs.
        if (toolAdapter.checkPosition != -1) {
            hideCurrentPanel()
            toolAdapter.updateCheckPosition(-1)
        } else {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("确定退出图片编辑？")
                .addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                }.addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                    super@PictureEditActivity.onBackPressedHandler()
                }.show()
        }
    }

    /** Stores the raw slider value of the checked adjustment and maps it to the filter's range. */
    private fun computeAdjust(valueIn: Float): Float {
        // Slider values map to an integer percent from 0 to 100 and then into the filter's range.
        // Brightness raw 0 gives (0+100)/2=50, which maps to 0. Contrast raw -50 gives 25, which
        // maps to 4*25/100=1. Hue raw 180 gives 100*180/360=50, which maps to 180. Rounding to an
        // integer makes each raw step about 0.5 percent wide. With no button checked the result is
        // 0.
        return when (rg_adjust.checkedRadioButtonId) {
            R.id.rb_adjust_brightness -> {
                brightness = valueIn
                mapValue(((valueIn + 100) / 2).roundToInt(), -0.5f, 0.5f)
            }
            R.id.rb_adjust_contrast -> {
                contrast = valueIn
                mapValue(((valueIn + 100) / 2).roundToInt(), 0f, 4f)
            }
            R.id.rb_adjust_exposure -> {
                exposure = valueIn
                mapValue(((valueIn + 100) / 2).roundToInt(), -2f, 2f)
            }
            R.id.rb_adjust_hue -> {
                hue = valueIn
                mapValue((100 * valueIn / 360f).roundToInt(), 0f, 360f)
            }
            R.id.rb_adjust_saturation -> {
                saturation = valueIn
                mapValue(((valueIn + 100) / 2).roundToInt(), 0f, 2f)
            }
            R.id.rb_adjust_sharpening -> {
                sharpen = valueIn
                mapValue(((valueIn + 100) / 2).roundToInt(), -4f, 4f)
            }
            else -> {
                0f
            }
        }
    }

    private fun changeStickerGroup(group: Int, start: Int, end: Int) {
        // Tapping the group already shown does nothing, which keeps the list from scrolling back
        // to the top.
        if (stickerGroup == group) {
            return
        }
        stickerGroup = group
        stickerIds.clear()
        // Both lists are cut with the same start and end, so a tap at position n adds
        // stickerIds[n], the large image of thumbnail n.
        stickerIds.addAll(DataUtils.getStickerBigList().subList(start, end))
        stickerAdapter.setList(DataUtils.getStickerList().subList(start, end))
        recycler_sticker.scrollToPosition(0)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initToolViews() {
        toolAdapter = ToolAdapter()
        toolAdapter.addChildClickViewIds(R.id.qib_item)
        // The tap only records the position and shows an ad; opening the panel happens in
        // adCloseCallback.
        toolAdapter.setOnItemChildClickListener { _, _, position ->
            pickedPosition = position
            showAd()
        }
        recycler_picture_edit.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Change animations are turned off so that moving the check mark rebinds items without the
        // default cross-fade flicker.
        val itemAnimator = recycler_picture_edit.itemAnimator as SimpleItemAnimator
        itemAnimator.setSupportsChangeAnimations(false)
        recycler_picture_edit.adapter = toolAdapter

        // Both history buttons start disabled because the history holds only the loaded picture at
        // index 0.
        qib_redo.isEnabled = false
        qib_undo.isEnabled = false
        // qib_redo steps back in the picture history, qib_undo steps forward
        qib_redo.setOnClickListener {
            // Stepping back to index 0 disables this button, since nothing older exists. Both
            // magic_image and the frame preview are updated so the frame tool works on the same
            // entry.
            pictureIndex -= 1
            if (pictureIndex == 0) {
                qib_redo.isEnabled = false
            }
            magic_image.setImageBitmap(pictureRecord[pictureIndex])
            magic_image.refresh()
            iv_frame_image.setImageBitmap(pictureRecord[pictureIndex])
            qib_undo.isEnabled = true
        }
        qib_undo.setOnClickListener {
            pictureIndex += 1
            // Reaching the last entry disables forward stepping, since nothing newer exists. A new
            // edit pushed from any earlier index discards these newer entries.
            if (pictureIndex == pictureRecord.size - 1) {
                qib_undo.isEnabled = false
            }
            magic_image.setImageBitmap(pictureRecord[pictureIndex])
            magic_image.refresh()
            iv_frame_image.setImageBitmap(pictureRecord[pictureIndex])
            qib_redo.isEnabled = true
        }
        // The original picture shows only while the button is held down. Returning false leaves
        // the touch unconsumed, so the button's other touch handling still runs.
        qib_contrast.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                iv_image.visibility = View.VISIBLE
            } else if (event.action == MotionEvent.ACTION_UP) {
                iv_image.visibility = View.GONE
            }
            false
        }
        sticker_view.setOnCheckStickerListener {
            // Selecting a text sticker loads its alpha, typeface and color into the text panel so
            // the next changes start from that sticker's values. tv_content is cleared, so a new
            // text is needed before adding another sticker.
            if (it is TextSticker) {
                // The slider stores transparency, the inverse of alpha, so alpha 255 (opaque)
                // shows as progress 0.
                sb_txt_alpha.progress = 255 - it.alpha
                tv_content.text = ""
                val typeface = it.typeface
                tv_content.typeface = typeface
                typefaceAdapter.updateCheckPosition(typefaceAdapter.getItemPosition(typeface))
                val textColor = it.textColor
                tv_content.setTextColor(textColor)
                tv_content.setHintTextColor(textColor)
                txtColorAdapter.updateCheckPosition(txtColorAdapter.getItemPosition(textColor))
            }
        }
        initFilterViews()
        initGraffitiViews()
        initAdjustViews()
        initTextViews()
        initFrameViews()
        initStickerViews()
        initSpecialEffectViews()
        // startForType passes a tool index; start passes -1, which leaves every tool closed. The
        // panel opens here without an ad because this call bypasses the tool click listener.
        val type = intent.getIntExtra("TYPE", -1)
        if (type != -1) {
            toolAdapter.updateCheckPosition(type)
            showCurrentTool()
        }
    }

    private fun initFilterViews() {
        filterAdapter = FilterAdapter()
        filterAdapter.setOnItemClickListener { _, _, position ->
            if (filterAdapter.updateCheckPosition(position)) {
                magic_image.setFilter(filterAdapter.getItem(position))
                qiv2_filter_original_check.visibility = View.GONE
            }
        }
        recycler_picture_filter.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val itemAnimator = recycler_picture_filter.itemAnimator as SimpleItemAnimator
        itemAnimator.setSupportsChangeAnimations(false)
        recycler_picture_filter.adapter = filterAdapter
        qiv2_filter_original.setOnClickListener {
            // Selecting the original resets magic_image to no filter, hides the adapter's check
            // and shows the original tile's own check. confirmFilter calls this to undo a filter.
            if (magic_image.filterType != MagicFilterType.NONE) {
                magic_image.setFilter(MagicFilterType.NONE)
            }
            qiv2_filter_original_check.visibility = View.VISIBLE
            filterAdapter.updateCheckPosition(-1)
        }
    }

    private fun initGraffitiViews() {
        // Cancel and confirm both just close the panel. The strokes stay on graffiti_view until
        // leaveCurrentTool calls confirmGraffiti.
        qib_graffiti_cancel.setOnClickListener {
            hideCurrentPanel()
            toolAdapter.updateCheckPosition(-1)
        }
        qib_graffiti_sure.setOnClickListener {
            qib_graffiti_cancel.performClick()
        }
        qib_graffiti.isSelected = true
        qib_graffiti.setOnClickListener {
            graffiti_view.setEraser(false)
            qib_graffiti.isSelected = true
            qib_graffiti_eraser.isSelected = false
            // The size slider stores width minus 5, so progress 0 is a width of 5. Switching
            // between pen and eraser loads that mode's width into the slider.
            sb_graffiti_size.progress = graffiti_view.getGraffitiWidth().toInt() - 5
        }
        qib_graffiti_eraser.setOnClickListener {
            graffiti_view.setEraser(true)
            qib_graffiti.isSelected = false
            qib_graffiti_eraser.isSelected = true
            sb_graffiti_size.progress = graffiti_view.getEraserWidth().toInt() - 5
        }
        sb_graffiti_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // The width is applied only when the drag ends, to whichever mode is selected.
            // Progress 20 sets a width of 25.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (qib_graffiti.isSelected) {
                    graffiti_view.setGraffitiWidth((sb_graffiti_size.progress + 5).toFloat())
                } else {
                    graffiti_view.setEraserWidth((sb_graffiti_size.progress + 5).toFloat())
                }
            }
        })
        // Reuses the text color adapter for pen colors; only the view in this panel refers to it.
        val graffitiAdapter = TxtColorAdapter()
        graffitiAdapter.setOnItemClickListener { _, _, position ->
            if (graffitiAdapter.updateCheckPosition(position)) {
                graffiti_view.setColor(graffitiAdapter.getItem(position))
            }
        }
        recycler_graffiti_color.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val itemAnimator = recycler_graffiti_color.itemAnimator as SimpleItemAnimator
        itemAnimator.setSupportsChangeAnimations(false)
        recycler_graffiti_color.adapter = graffitiAdapter
    }

    private fun initAdjustViews() {
        rg_adjust.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_adjust_brightness -> {
                    filterType = MagicFilterType.BRIGHTNESS
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(brightness)
                }
                R.id.rb_adjust_contrast -> {
                    filterType = MagicFilterType.CONTRAST
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, -50, 1f)
                    two_line_seek_bar.setValue(contrast)
                }
                R.id.rb_adjust_exposure -> {
                    filterType = MagicFilterType.EXPOSURE
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(exposure)
                }
                R.id.rb_adjust_hue -> {
                    filterType = MagicFilterType.HUE
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(0, 360, 0, 1f)
                    two_line_seek_bar.setValue(hue)
                }
                R.id.rb_adjust_saturation -> {
                    filterType = MagicFilterType.SATURATION
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(saturation)
                }
                R.id.rb_adjust_sharpening -> {
                    filterType = MagicFilterType.SHARPEN
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(sharpen)
                }
            }
        }
        two_line_seek_bar.setOnSeekChangeListener(object : TwoLineSeekBar.OnSeekChangeListener {
            // Changes apply live to magic_image with the current filterType; computeAdjust also
            // records the raw value so confirmAdjust can tell whether anything moved.
            override fun onSeekChanged(value: Float, step: Float) {
                tv_adjust.text = value.toInt().toString()
                magic_image.adjust(computeAdjust(value), filterType)
            }

            override fun onSeekStopped(value: Float, step: Float) {
                tv_adjust.text = value.toInt().toString()
            }
        })
    }

    private fun initSpecialEffectViews() {
        specialEffectsIds.clear()
        specialEffectsIds.addAll(DataUtils.getSpecialEffectsBigList())
        specialEffectsAdapter = SpecialEffectsAdapter(DataUtils.getSpecialEffectsList())
        specialEffectsAdapter.setOnItemClickListener { _, _, position ->
            cb_special_effects.isChecked = false
            val num = specialEffectsAdapter.getItem(position)
            if (specialEffectsAdapter.updateCheckItem(num)) {
                specialEffectsPosition = num
                // The effect image goes into a transformable overlay, and resetTransform clears
                // any move or scale made on the previous effect.
                special_effects_view.setImageResource(specialEffectsIds[position])
                special_effects_view.resetTransform()
            }
        }
        recycler_special_effects.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val itemAnimator = recycler_special_effects.itemAnimator as SimpleItemAnimator
        itemAnimator.setSupportsChangeAnimations(false)
        recycler_special_effects.adapter = specialEffectsAdapter
        cb_special_effects.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                specialEffectsAdapter.updateCheckItem(-1)
                special_effects_view.visibility = View.GONE
            } else {
                specialEffectsAdapter.updateCheckItem(specialEffectsPosition)
                special_effects_view.visibility = View.VISIBLE
            }
        }
        rg_special_effects.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_special_effects1 -> {
                    // Each group replaces the thumbnails and the full-size list with matching
                    // slices, so the tapped position still indexes the right image.
                    // specialEffectsPosition is not changed and may hold an effect from another
                    // group.
                    specialEffectsAdapter.setList(DataUtils.getSpecialEffectsList())
                    recycler_special_effects.scrollToPosition(0)
                    specialEffectsIds.clear()
                    specialEffectsIds.addAll(DataUtils.getSpecialEffectsBigList())
                }
                R.id.rb_special_effects2 -> {
                    specialEffectsAdapter.setList(DataUtils.getMoreSpecialEffectsList().subList(0, 15))
                    recycler_special_effects.scrollToPosition(0)
                    specialEffectsIds.clear()
                    specialEffectsIds.addAll(DataUtils.getMoreSpecialEffectsBigList().subList(0, 15))
                }
                R.id.rb_special_effects3 -> {
                    specialEffectsAdapter.setList(DataUtils.getMoreSpecialEffectsList().subList(15, 30))
                    recycler_special_effects.scrollToPosition(0)
                    specialEffectsIds.clear()
                    specialEffectsIds.addAll(DataUtils.getMoreSpecialEffectsBigList().subList(15, 30))
                }
                R.id.rb_special_effects4 -> {
                    specialEffectsAdapter.setList(DataUtils.getMoreSpecialEffectsList().subList(30, 44))
                    recycler_special_effects.scrollToPosition(0)
                    specialEffectsIds.clear()
                    specialEffectsIds.addAll(DataUtils.getMoreSpecialEffectsBigList().subList(30, 44))
                }
                R.id.rb_special_effects5 -> {
                    specialEffectsAdapter.setList(DataUtils.getMoreSpecialEffectsList().subList(44, 58))
                    recycler_special_effects.scrollToPosition(0)
                    specialEffectsIds.clear()
                    specialEffectsIds.addAll(DataUtils.getMoreSpecialEffectsBigList().subList(44, 58))
                }
            }
        }
    }

    private fun initStickerViews() {
        stickerIds.clear()
        stickerIds.addAll(DataUtils.getStickerBigList().subList(0, 18))
        stickerAdapter = StickerAdapter(DataUtils.getStickerList().subList(0, 18))
        stickerAdapter.setOnItemClickListener { _, _, position ->
            StickerUtils.addImageSticker(sticker_view, stickerIds[position])
        }
        // A 4-column grid; unlike the other lists, change animations stay on because no check
        // state moves here.
        recycler_sticker.layoutManager = GridLayoutManager(this, 4)
        recycler_sticker.adapter = stickerAdapter
        qib_sticker_upload.setOnClickListener {
            // Request code 2 sends the picked image to the sticker branch of the picker callback.
            pickerPictureLauncher.launch(PickerMediaParameter().requestCode(2))
        }
        qib_sticker1.setOnClickListener {
            changeStickerGroup(1, 0, 18)
        }
        qib_sticker2.setOnClickListener {
            changeStickerGroup(2, 18, 31)
        }
        qib_sticker3.setOnClickListener {
            changeStickerGroup(3, 31, 45)
        }
        qib_sticker4.setOnClickListener {
            changeStickerGroup(4, 45, 63)
        }
        qib_sticker5.setOnClickListener {
            changeStickerGroup(5, 63, 82)
        }
        qib_sticker6.setOnClickListener {
            changeStickerGroup(6, 82, 102)
        }
    }

    private fun initTextViews() {
        typefaceAdapter = TypefaceAdapter()
        // A new typeface applies to the preview text and, if a text sticker is selected, to that
        // sticker, which is resized so its box fits the new glyph widths.
        typefaceAdapter.setOnItemClickListener { _, _, position ->
            typefaceAdapter.updateCheckPosition(position)
            val typeface = typefaceAdapter.baseCheckData
            tv_content.typeface = typeface
            val currentSticker = sticker_view.currentSticker
            if (currentSticker is TextSticker) {
                currentSticker.typeface = typeface
                currentSticker.resizeText()
                sticker_view.invalidate()
            }
        }
        recycler_txt_typeface.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val typefaceAnimator = recycler_txt_typeface.itemAnimator as SimpleItemAnimator
        typefaceAnimator.setSupportsChangeAnimations(false)
        recycler_txt_typeface.adapter = typefaceAdapter
        // Font files load off the main thread because createFromAsset reads each file.
        // Typeface.DEFAULT comes first, so entry 0 is the system font, and the adapter list is set
        // back on the UI thread.
        thread {
            val typefaceList = arrayListOf<Typeface>()
            typefaceList.add(Typeface.DEFAULT)
            val typefaceNameArray = assets.list("typeface")
            typefaceNameArray?.forEach {
                typefaceList.add(Typeface.createFromAsset(assets, "typeface/${it}"))
            }
            runOnUiThread {
                typefaceAdapter.setList(typefaceList)
            }
        }
        sb_txt_alpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // Applied only when the drag ends: progress 55 sets the selected text sticker's alpha
            // to 200.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val currentSticker = sticker_view.currentSticker
                if (currentSticker is TextSticker) {
                    currentSticker.alpha = 255 - sb_txt_alpha.progress
                    sticker_view.invalidate()
                }
            }
        })
        txtColorAdapter = TxtColorAdapter()
        txtColorAdapter.setOnItemClickListener { _, _, position ->
            txtColorAdapter.updateCheckPosition(position)
            val color = txtColorAdapter.baseCheckData
            tv_content.setTextColor(color)
            tv_content.setHintTextColor(color)
            val currentSticker = sticker_view.currentSticker
            if (currentSticker is TextSticker) {
                currentSticker.textColor = color
                sticker_view.invalidate()
            }
        }
        recycler_txt_color.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val colorAnimator = recycler_txt_color.itemAnimator as SimpleItemAnimator
        colorAnimator.setSupportsChangeAnimations(false)
        recycler_txt_color.adapter = txtColorAdapter
        // Text is entered in a dialog seeded with the current text, and the result is written back
        // to tv_content.
        tv_content.setOnClickListener {
            showAddTextDialog(tv_content.text.toString())
        }
        qib_txt_sure.setOnClickListener {
            val text = tv_content.text.toString()
            // Empty text shows a notice and keeps the panel open.
            if (text.isEmpty()) {
                showNoticeTip(topBar, "请输入文字")
                return@setOnClickListener
            }
            hideCurrentPanel()
            toolAdapter.updateCheckPosition(-1)
            // The text becomes a sticker on sticker_view using the checked color, typeface and
            // inverted alpha. It joins the image until confirmText merges it.
            StickerUtils.addTextSticker(
                sticker_view,
                text,
                txtColorAdapter.baseCheckData,
                typefaceAdapter.baseCheckData,
                255 - sb_txt_alpha.progress
            )
            tv_content.text = ""
        }
    }

    private fun initFrameViews() {
        qib_frame_cancel.setOnClickListener {
            hideCurrentPanel()
            toolAdapter.updateCheckPosition(-1)
        }
        qib_frame_sure.setOnClickListener {
            // The frame view is captured as drawn, and the output size is the picture size plus
            // the margin by which the frame exceeds the inner image. With a 1000x800 frame
            // capture, a 960x760 inner image and a 3000x2000 picture, the result is 3040x2040.
            val srcBitmap = BitmapUtils.getViewBitmap(iv_frame)
            val picture = pictureRecord[pictureIndex]
            pushPictureRecord(
                BitmapUtils.addFrame(
                    srcBitmap,
                    picture,
                    picture.width + (srcBitmap.width - iv_frame_image.width),
                    picture.height + (srcBitmap.height - iv_frame_image.height)
                ),
                true
            )
            // Reuses the cancel handler to close the panel and clear the tool check after the
            // frame is pushed.
            qib_frame_cancel.performClick()
        }

        frameAdapter = FrameAdapter()
        frameAdapter.setOnItemClickListener { _, _, position ->
            val selected = frameAdapter.updateCheckPosition(position)
            // Position 0 opens the gallery for a custom frame (request code 1) whatever the check
            // result. Other positions index getFrameBigList with the same position as the
            // thumbnail.
            if (position == 0) {
                pickerPictureLauncher.launch(PickerMediaParameter().requestCode(1))
            } else {
                if (selected) {
                    iv_frame.setImageResource(DataUtils.getFrameBigList()[position])
                }
            }
        }
        recycler_frame.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val itemAnimator = recycler_frame.itemAnimator as SimpleItemAnimator
        itemAnimator.setSupportsChangeAnimations(false)
        recycler_frame.adapter = frameAdapter
    }

    private fun loadPictureFromPath() {
        // On failure the activity closes with a toast. On success the bitmap becomes history entry
        // 0 and goes to the main view, the original preview, the blurred-style background and the
        // frame preview.
        showLoading("正在加载图片")
        Glide.with(this)
            .asBitmap()
            .load(picturePath)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    dismissLoading()
                    Toast.makeText(this@PictureEditActivity, "图片错误", Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    dismissLoading()
                    pictureRecord.add(resource)
                    layoutPicture(resource)
                    iv_image.setImageBitmap(resource)
                    iv_image_bg.setImageBitmap(BitmapUtils.getBackgroundBitmap(mContext, resource))
                    iv_frame_image.setImageBitmap(resource)
                }
            })
    }

    private fun showCurrentTool() {
        // Must run first, while currentTool still names the previous tool. A different
        // checkPosition then triggers that tool's confirm dialog, and -1 as currentTool reaches
        // finishEdit, which is a no-op unless saving.
        leaveCurrentTool()
        if (toolAdapter.checkPosition != -1) {
            currentTool = toolAdapter.checkPosition
        }
        // Each case shows its panel; stickers and adjustment also hide the tool strip, using
        // INVISIBLE so it keeps its space. hideCurrentPanel undoes exactly these changes.
        when (toolAdapter.checkPosition) {
            0 -> {
                cl_filter.visibility = View.VISIBLE
            }
            1 -> {
                cl_graffiti.visibility = View.VISIBLE
                graffiti_view.visibility = View.VISIBLE
            }
            2 -> {
                cl_sticker.visibility = View.VISIBLE
                recycler_picture_edit.visibility = View.INVISIBLE
            }
            3 -> {
                cl_special_effects.visibility = View.VISIBLE
            }
            4 -> {
                val currentFilter = magic_image.filterType
                // The adjust filter is installed only if not already active, so returning to the
                // tool keeps the current adjustments. Checking brightness fires the rg_adjust
                // listener, which sets the slider.
                if (currentFilter != MagicFilterType.IMAGE_ADJUST) {
                    magic_image.setFilter(MagicFilterType.IMAGE_ADJUST)
                    rg_adjust.check(R.id.rb_adjust_brightness)
                }
                cl_adjust.visibility = View.VISIBLE
                recycler_picture_edit.visibility = View.INVISIBLE
            }
            5 -> {
                iv_image_bg.visibility = View.VISIBLE
                cl_frame.visibility = View.VISIBLE
                fl_frame_container.visibility = View.VISIBLE
                // The hold-to-compare button is disabled while framing, because the frame view
                // covers the picture.
                qib_contrast.isEnabled = false
            }
            6 -> {
                cl_txt.visibility = View.VISIBLE
            }
        }
    }

    private fun hideCurrentPanel() {
        // Reads the still-current checkPosition, so callers must call this before
        // updateCheckPosition changes it.
        when (toolAdapter.checkPosition) {
            0 -> cl_filter.visibility = View.GONE
            1 -> cl_graffiti.visibility = View.GONE
            2 -> {
                cl_sticker.visibility = View.GONE
                recycler_picture_edit.visibility = View.VISIBLE
            }
            3 -> cl_special_effects.visibility = View.GONE
            4 -> {
                cl_adjust.visibility = View.GONE
                recycler_picture_edit.visibility = View.VISIBLE
            }
            5 -> {
                iv_image_bg.visibility = View.GONE
                cl_frame.visibility = View.GONE
                fl_frame_container.visibility = View.GONE
                qib_contrast.isEnabled = true
            }
            6 -> cl_txt.visibility = View.GONE
        }
    }

    private fun leaveCurrentTool() {
        // Reopening the same tool skips confirmation. While saving, the check is skipped so the
        // current tool's work is always asked about.
        if (currentTool == toolAdapter.checkPosition && !isFromBack) {
            return
        }
        when (currentTool) {
            -1 -> {
                finishEdit()
            }
            0 -> {
                confirmFilter()
            }
            1 -> {
                confirmGraffiti()
            }
            2 -> {
                confirmSticker()
            }
            3 -> {
                confirmSpecialEffect()
            }
            4 -> {
                confirmAdjust()
            }
            5 -> {
                // The frame is offered only while saving with its panel still open. When the user
                // switches tools, hideCurrentPanel has already hidden the container, so the frame is
                // not applied and finishEdit runs at once.
                if (fl_frame_container.visibility == View.VISIBLE && isFromBack) {
                    confirmFrame()
                } else finishEdit()
            }
            6 -> {
                confirmText()
            }
        }
    }

    private fun pushPictureRecord(bitmap: Bitmap, updateMagicImage: Boolean) {
        // Editing from an earlier index drops the newer entries first. For history A,B,C at index
        // 1, pushing D gives A,B,D at index 2, with back enabled and forward disabled.
        if (pictureIndex != pictureRecord.size - 1) {
            val removed = pictureRecord.subList(pictureIndex + 1, pictureRecord.size)
            pictureRecord.removeAll(removed)
        }
        pictureRecord.add(bitmap)
        pictureIndex += 1
        qib_redo.isEnabled = true
        qib_undo.isEnabled = false
        iv_frame_image.setImageBitmap(pictureRecord[pictureIndex])
        // false is used when magic_image already shows the result, such as after applyFilter, so
        // only the frame preview needs the new bitmap.
        if (updateMagicImage) {
            magic_image.setImageBitmap(bitmap)
            magic_image.refresh()
        }
    }

    private fun confirmAdjust() {
        // The dialog appears only if some adjustment differs from its neutral value (contrast -50,
        // the others 0). Cancel restores the unfiltered image and clears the stored values.
        confirmApply(
            !(contrast == -50f
                    && exposure == 0f
                    && saturation == 0f
                    && sharpen == 0f
                    && brightness == 0f
                    && hue == 0f),
            "是否应用当前调整？",
            {
                magic_image.cancelFilter()
                resetAdjustValues()
            },
            {
                showLoading("")
                magic_image.applyFilter()
                // The result is read from magic_image one second after magic_image.applyFilter().
                // The history push, the value reset and finishEdit all wait for that delay, and the
                // loading indicator covers it.
                magic_image.postDelayed({
                    dismissLoading()
                    pushPictureRecord(magic_image.bitmap, false)
                    resetAdjustValues()
                    finishEdit()
                }, 1000)
            }
        )
    }

    private fun confirmFilter() {
        confirmApply(
            magic_image.filterType != MagicFilterType.NONE,
            "是否应用当前滤镜？",
            {
                qiv2_filter_original.performClick()
                magic_image.cancelFilter()
            },
            {
                showLoading("")
                // Same one-second wait as confirmAdjust before reading the filtered bitmap. The
                // original tile is then clicked so the filter is not applied a second time over
                // the stored result.
                magic_image.applyFilter()
                magic_image.postDelayed({
                    dismissLoading()
                    pushPictureRecord(magic_image.bitmap, false)
                    qiv2_filter_original.performClick()
                    finishEdit()
                }, 1000)
            }
        )
    }

    private fun confirmFrame() {
        // Always asks, since leaveCurrentTool calls this only while the frame panel is open during
        // a save.
        confirmApply(true,
            "是否应用当前相框？",
            {
                qib_frame_cancel.performClick()
            },
            {
                qib_frame_sure.performClick()
                finishEdit()
            }
        )
    }

    private fun confirmGraffiti() {
        confirmApply(
            graffiti_view.hasDrawing(),
            "是否应用当前涂鸦？",
            {
                graffiti_view.clear()
                graffiti_view.visibility = View.GONE
            },
            {
                val background = magic_image.bitmap
                val bm = BitmapUtils.mergeBitmap(background, graffiti_view.getPaintBit())
                pushPictureRecord(bm, true)
                graffiti_view.clear()
                graffiti_view.visibility = View.GONE
                finishEdit()
            }
        )
    }

    private fun confirmSpecialEffect() {
        confirmApply(
            !cb_special_effects.isChecked,
            "是否应用当前特效？",
            {
                cb_special_effects.isChecked = true
            },
            {
                val srcBitmap = BitmapUtils.getViewBitmap(special_effects_view)
                val background = magic_image.bitmap
                val bm = BitmapUtils.mergeBitmap(background, srcBitmap)
                pushPictureRecord(bm, true)
                cb_special_effects.isChecked = true
                finishEdit()
            }
        )
    }

    private fun confirmSticker() {
        confirmApply(
            !sticker_view.isNoneSticker(),
            "是否应用当前贴纸？",
            {
                sticker_view.removeAllStickers()
            },
            {
                sticker_view.setLocked(true)
                val background = magic_image.bitmap
                val bm = BitmapUtils.mergeBitmap(background, sticker_view.createBitmap())
                pushPictureRecord(bm, true)
                sticker_view.setLocked(false)
                sticker_view.removeAllStickers()
                finishEdit()
            }
        )
    }

    private fun confirmText() {
        confirmApply(
            !sticker_view.isNoneSticker(),
            "是否应用当前文字？",
            {
                sticker_view.removeAllStickers()
            },
            {
                sticker_view.setLocked(true)
                val background = magic_image.bitmap
                val bm = BitmapUtils.mergeBitmap(background, sticker_view.createBitmap())
                pushPictureRecord(bm, true)
                sticker_view.setLocked(false)
                sticker_view.removeAllStickers()
                finishEdit()
            }
        )
    }

    private fun confirmApply(
        condition: Boolean,
        message: String,
        onCancel: () -> Unit,
        onApply: () -> Unit
    ) {
        // Every path ends in finishEdit: cancel calls it here, and each onApply calls it itself,
        // the delayed ones only after their wait. The dialog cannot be dismissed by back or an
        // outside tap, which forces a choice.
        if (condition) {
            QMUIDialog.MessageDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(message)
                .addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                    onCancel()
                    finishEdit()
                }
                .addAction("应用") { dialog, _ ->
                    dialog.dismiss()
                    onApply()
                }
                .show()
        } else {
            onCancel()
            finishEdit()
        }
    }

    private fun mapValue(value: Int, min: Float, max: Float): Float {
        // Maps a percent in 0 to 100 linearly onto min..max: 25 over 0..4 gives 4*25/100+0=1.
        return (max - min) * value / 100 + min
    }

    /**
     * Fits the bitmap inside each container while keeping its aspect ratio. Example: a 4000x3000
     * image (ratio 1.33) in a 1080x1500 container is wider than the container's ratio 0.72, so it
     * becomes 1080x810. The inner frame image is fitted again inside fl_frame reduced by
     * QMUIDisplayHelper.dp2px(this, 20) on each axis.
     */
    private fun layoutPicture(bitmap: Bitmap?) {
        // Returns without a layout change for a null or recycled bitmap.
        if (bitmap == null || bitmap.isRecycled) {
            return
        }
        val layoutParams = fl_picture.layoutParams
        val imageRatio = bitmap.width.toFloat() / bitmap.height
        if (imageRatio > fl_picture_container.width.toFloat() / fl_picture_container.height) {
            layoutParams.width = fl_picture_container.width
            layoutParams.height = (fl_picture_container.width / imageRatio).toInt()
        } else {
            layoutParams.width = (fl_picture_container.height * imageRatio).toInt()
            layoutParams.height = fl_picture_container.height
        }
        fl_picture.layoutParams = layoutParams
        magic_image.visibility = View.VISIBLE
        magic_image.setImageBitmap(bitmap)
        magic_image.refresh()
        val frameLayoutParams = fl_frame.layoutParams
        if (imageRatio > fl_frame_container.width.toFloat() / fl_frame_container.height) {
            frameLayoutParams.width = fl_frame_container.width
            frameLayoutParams.height = (fl_frame_container.width / imageRatio).toInt()
        } else {
            frameLayoutParams.width = (fl_frame_container.height * imageRatio).toInt()
            frameLayoutParams.height = fl_frame_container.height
        }
        fl_frame.layoutParams = frameLayoutParams
        val frameImageLayoutParams = iv_frame_image.layoutParams
        val maxWidth = frameLayoutParams.width - QMUIDisplayHelper.dp2px(this, 20)
        val maxHeight = frameLayoutParams.height - QMUIDisplayHelper.dp2px(this, 20)
        if (imageRatio > maxWidth.toFloat() / maxHeight) {
            frameImageLayoutParams.width = maxWidth
            frameImageLayoutParams.height = (maxWidth / imageRatio).toInt()
        } else {
            frameImageLayoutParams.width = (maxHeight * imageRatio).toInt()
            frameImageLayoutParams.height = maxHeight
        }
        iv_frame_image.layoutParams = frameImageLayoutParams
    }

    private fun resetAdjustValues() {
        // Neutral values match the slider defaults, and clearCheck leaves no adjustment selected.
        // The next entry into the adjust tool checks brightness only when a different filter is
        // active on magic_image.
        contrast = -50f
        exposure = 0f
        saturation = 0f
        sharpen = 0f
        brightness = 0f
        hue = 0f
        rg_adjust.clearCheck()
    }

    private fun showAddTextDialog(oldText: String) {
        val builder = QMUIDialog.EditTextDialogBuilder(this)
        builder.setTitle("添加文字")
            .setPlaceholder("请输入文字")
            .setDefaultText(oldText)
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                // The entered text goes only to the preview field; qib_txt_sure turns it into a
                // sticker.
                tv_content.text = builder.editText.text
            }
            .show()
    }

    private fun finishEdit() {
        // Outside the save flow this does nothing, so confirming a tool while switching only
        // updates the history.
        if (isFromBack) {
            showLoading("正在保存")
            thread {
                // The current history entry is written off the main thread. The refresh event is
                // posted and the screen closed only after the write returns.
                BitmapUtils.saveBitmap(this, pictureRecord[pictureIndex])
                runOnUiThread {
                    dismissLoading()
                    EventBus.getDefault().post(
                        RefreshWorkEvent()
                    )
                    Toast.makeText(this@PictureEditActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    companion object {
        fun start(context: Context?, picture: String) {
            // -1 opens the editor with no tool preselected.
            startForType(context, picture, -1)
        }

        /**
         * type is a tool index from 0 to 6, opened once the layout is ready; both extras are read
         * in initViews and initToolViews.
         */
        fun startForType(context: Context?, picture: String, type: Int) {
            context?.startActivity<PictureEditActivity>(
                "PICTURE" to picture,
                "TYPE" to type
            )
        }
    }
}
