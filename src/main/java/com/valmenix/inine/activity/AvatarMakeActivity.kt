/*
 * Runs an avatar editor. A picture, passed in as an extra or picked from media, is shown over a
 * chosen background, with adjustable margin, corner radius, sharp-cover alpha and corner
 * decoration, and the whole frame is then drawn to a bitmap and saved to the album. initViews
 * loads the picture, wires the top bar, registers every listener and fills four grids. Fields
 * shared by the listeners hold the loaded bitmap, the blurred texture and the slider values. The
 * sliders' touch handlers disable them with a toast while no picture is loaded, and the blur
 * slider also does so while no blurred background is shown.
 */
package com.valmenix.inine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.valmenix.inine.R
import com.valmenix.inine.base.BaseActivity
import com.valmenix.inine.entity.PickerMediaParameter
import com.valmenix.inine.util.BitmapUtils
import com.valmenix.inine.util.NumberFormatUtils
import com.valmenix.inine.util.ThisUtils
import com.valmenix.inine.view.PickerMediaContract

import kotlinx.android.synthetic.main.activity_avatar_make.*
import org.jetbrains.anko.margin
import org.jetbrains.anko.startActivity

class AvatarMakeActivity : BaseActivity() {

    /**
     * Assigned once in registerListeners and launched from the select button with a picture-only
     * request.
     */
    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null
    /**
     * Non-null only while a blurred background from the first grid is shown; plain backgrounds
     * reset it. While it is null, the blur slider ignores changes and disables itself on touch.
     */
    private var textureDrawable: Drawable? = null
    /**
     * Last bitmap delivered by Glide; while null, all three sliders disable themselves on touch.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Taken from iv_image's own params in loadPicture and then mutated in place, so a load must
     * happen before the zoom slider writes to it.
     */
    private lateinit var imageLayoutParams: FrameLayout.LayoutParams
    /**
     * Margin in dp around iv_image, so a higher value shrinks the picture; it is reapplied to
     * every newly loaded picture.
     */
    private var zoomRate = 30
    private var roundRate = 30
    /**
     * Alpha of the sharp cover over the blurred background, from 0 to 255. It starts fully opaque,
     * and after a blur-slider move it holds 255 minus the progress, so progress 200 leaves 55.
     */
    private var fuzzyAlpha = 255

    override fun getLayoutId(): Int = R.layout.activity_avatar_make

    override fun initViews() {
        val picture = intent.getStringExtra("PICTURE")
        // A missing extra yields null, which is not equal to the empty string, so loadPicture
        // still runs and still initializes imageLayoutParams.
        if (picture != "") {
            loadPicture(picture)
        }
        topBar.setTitle("头像制作")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // The save button reuses R.id.top_bar_right_text as its view id.
        topBar.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_text)
            .setOnClickListener { performSave() }

        // Runs before the grids are built; it also registers the picker contract, which has to
        // happen during setup.
        registerListeners()
        setupRecyclerViews()

        loadBanner(bannerView, findViewById<ViewGroup>(R.id.bannerView2))
    }

    private fun performSave() {
        // Queues the capture on the main thread so it runs in a later pass rather than inside the
        // click callback.
        topBar.post { captureAvatar() }
    }

    /**
     * Replaces the base exit prompt with a confirm dialog. Cancel only dismisses it; confirm
     * dismisses it and then runs the base-class exit behavior through onExitConfirmed.
     */
    override fun showExitConfirm() {
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("制作的头像还未保存,确认退出吗？")
            .addAction("取消", DismissDialogListener)
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                onExitConfirmed()
            }
            .show()
    }

    private fun onExitConfirmed() {
        super.showExitConfirm()
    }

    /**
     * Loads path as a bitmap through a Glide custom target. On success it applies the current zoom
     * margin, stores the bitmap the slider guards check, shows it and enables all three sliders.
     */
    private fun loadPicture(path: String?) {
        imageLayoutParams = iv_image.layoutParams as FrameLayout.LayoutParams
        Glide.with(this).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imageLayoutParams.margin = SizeUtils.dp2px(zoomRate.toFloat())
                // Reassigning the params, not just mutating them, makes the view request a new
                // layout with the margin.
                iv_image.layoutParams = imageLayoutParams
                sourceBitmap = resource
                iv_image.setType(1)
                iv_image.setImageBitmap(sourceBitmap)
                seekBarZoom.isEnabled = true
                seekBarRound.isEnabled = true
                seekBarFuzzy.isEnabled = true
            }

            // Clearing the load leaves the shown image and slider state as they are.
            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
    }

    /**
     * Builds three background grids, of which only the first blurs its picks, plus the
     * corner-decoration grid.
     */
    private fun setupRecyclerViews() {
        setupGrid(ThisUtils.getBlurBackgroundList(), recycler_view_1, true)
        setupGrid(ThisUtils.getSecondBackgroundList(), recycler_view_2, false)
        setupGrid(ThisUtils.getThirdBackgroundList(), recycler_view_3, false)
        setupAngleList()
    }

    private fun setupAngleList() {
        val adapter = AnglePositionAdapter(R.layout.item_background, ThisUtils.getAngleList()).apply {
            // -1 means no item starts highlighted.
            checkedPosition = -1
            setOnItemClickListener(OnItemClickListener { _, _, position ->
                if (select(position)) {
                    iv_angle_1.setImageResource(ThisUtils.getAnglePosList()[position])
                    iv_angle_2.setImageResource(ThisUtils.getAnglePosList()[position])
                    iv_angle_3.setImageResource(ThisUtils.getAnglePosList()[position])
                    iv_angle_4.setImageResource(ThisUtils.getAnglePosList()[position])
                }
            })
        }
        recycler_view_4.adapter = adapter
        recycler_view_4.layoutManager = GridLayoutManager(mContext, 5)
        recycler_view_4.setHasFixedSize(true)
    }

    /**
     * Fills one background grid. With withBlur, a pick becomes a blurred background with the sharp
     * image as a cover whose alpha the blur slider controls. Without it, the image becomes a plain
     * background, the cover is cleared, and the null texture gates the blur slider off.
     */
    private fun setupGrid(
        data: MutableList<Int>,
        recyclerView: RecyclerView,
        withBlur: Boolean
    ) {
        val adapter = PatternAdapter(R.layout.item_background, data).apply {
            checkedPosition = -1
            setOnItemClickListener(OnItemClickListener { _, _, position ->
                if (select(position)) {
                    if (withBlur) {
                        // Decodes the full resource into memory, then passes it to
                        // BitmapUtils.blur with 25 and 1f.
                        val bitmap =
                            BitmapFactory.decodeResource(resources, getItem(position) as Int)
                        iv_image_bg.setImageBitmap(
                            BitmapUtils.blur(
                                mContext, bitmap, 25,
                                1f
                            )
                        )
                        // Runs on a later main-thread pass. It stores the drawable now shown as
                        // the texture, enables the blur slider, and lays the sharp image over it
                        // at the current fuzzyAlpha, so an earlier blur setting carries over to a
                        // new texture.
                        iv_image_bg.post {
                            textureDrawable = iv_image_bg.drawable
                            seekBarFuzzy.isEnabled = true
                            iv_image_cover.setImageResource(getItem(position) as Int)
                            iv_image_cover.imageAlpha = fuzzyAlpha
                        }
                    } else {
                        iv_image_bg.setImageResource(getItem(position) as Int)
                        textureDrawable = null
                        // Resource 0 clears the cover image.
                        iv_image_cover.setImageResource(0)
                    }
                }
            })
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(mContext, 5)
        recyclerView.setHasFixedSize(true)
    }

    /**
     * Renders fl_image and its children into a new ARGB_8888 bitmap of the same pixel size, with
     * areas nothing draws over left transparent. The frame must already be laid out, because
     * createBitmap rejects a zero width or height.
     */
    private fun capture(): Bitmap {

        val bitmap = Bitmap.createBitmap(fl_image.width, fl_image.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT)

        fl_image.draw(canvas)
        return bitmap
    }

    /**
     * Saves the rendered frame to the album, shows a success toast and finishes the activity.
     */
    private fun captureAvatar() {
        val bitmap = capture()
        BitmapUtils.saveToAlbum(mContext, bitmap)
        ToastUtils.showShort("保存成功")
        finish()
    }

    /**
     * Wires every control once during setup. The three tool icons switch panels, tv_1 to tv_4
     * switch background sub-panels, the sliders change the picture and cover, and the iv_angle_pos
     * views choose a single visible corner.
     */
    private fun registerListeners() {
        // The launcher has to be registered before the activity is started, so this registration
        // cannot move into the click listener.
        pickerLauncher =
            registerForActivityResult(PickerMediaContract()) { result ->
                if (result.isPicker()) {
                    // Only the first picked item is used; loading it reapplies the zoom margin and
                    // re-enables the sliders.
                    loadPicture(result.getResultData()[0].path)
                }
            }
        iv_select.setOnClickListener {
            pickerLauncher?.launch(PickerMediaParameter().picture().requestCode(1))
        }

        // Each tool icon swaps itself to its _s image, resets the other two icons and shows only
        // its own panel.
        iv_zoom.setOnClickListener {
            iv_zoom.setImageResource(R.mipmap.ic_zoom_s)
            iv_background.setImageResource(R.mipmap.ic_background)
            iv_angle.setImageResource(R.mipmap.ic_angle)
            cl_zoom.visibility = View.VISIBLE
            cl_background.visibility = View.GONE
            cl_angle.visibility = View.GONE
        }

        iv_background.setOnClickListener {
            iv_zoom.setImageResource(R.mipmap.ic_zoom)
            iv_background.setImageResource(R.mipmap.ic_background_s)
            iv_angle.setImageResource(R.mipmap.ic_angle)
            cl_zoom.visibility = View.GONE
            cl_background.visibility = View.VISIBLE
            cl_angle.visibility = View.GONE
        }

        iv_angle.setOnClickListener {
            iv_zoom.setImageResource(R.mipmap.ic_zoom)
            iv_background.setImageResource(R.mipmap.ic_background)
            iv_angle.setImageResource(R.mipmap.ic_angle_s)
            cl_zoom.visibility = View.GONE
            cl_background.visibility = View.GONE
            cl_angle.visibility = View.VISIBLE
        }

        seekBarZoom.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                zoomRate = progress
                // The label is the progress as a share of 125, scaled by 100 with no decimals, so
                // progress 30 reads 24%. The margin write needs imageLayoutParams, so a picture
                // must have been loaded first.
                tv_zoom_rate.text =
                    NumberFormatUtils.mul(NumberFormatUtils.div(zoomRate, 125), "100", 0) + "%"
                imageLayoutParams.margin = SizeUtils.dp2px(zoomRate.toFloat())
                iv_image.layoutParams = imageLayoutParams
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // With no picture yet, the bar disables itself for the rest of the drag and shows
                // a toast. onStopTrackingTouch re-enables it, so the next touch checks again.
                sourceBitmap ?: run {
                    ToastUtils.showShort("请先选择图片")
                    seekBarZoom.isEnabled = false
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBarZoom.isEnabled = true
            }
        })

        seekBarRound.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                roundRate = progress
                // Uses the same 125-based label as zoom; the raw progress goes to setBorderRadius
                // unchanged.
                tv_round_rate.text =
                    NumberFormatUtils.mul(NumberFormatUtils.div(roundRate, 125), "100", 0) + "%"

                iv_image.setBorderRadius(roundRate)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Same guard as the zoom bar.
                sourceBitmap ?: run {
                    ToastUtils.showShort("请先选择图片")
                    seekBarRound.isEnabled = false
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBarRound.isEnabled = true
            }
        })

        seekBarFuzzy.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Changes are ignored while no blurred texture is shown. The label uses the raw
                // progress before inversion: progress 200 reads about 78% and leaves the cover at
                // alpha 55.
                if (textureDrawable != null) {
                    fuzzyAlpha = seekBar?.progress ?: 0
                    updateFuzzyLabel()
                    // a higher blur value makes the sharp cover more transparent
                    fuzzyAlpha = 255 - fuzzyAlpha
                    iv_image_cover.imageAlpha = fuzzyAlpha
                }
            }

            @SuppressLint("SetTextI18n")
            private fun updateFuzzyLabel() {
                tv_fuzzy_rate.text =
                    NumberFormatUtils.mul(NumberFormatUtils.div(fuzzyAlpha, 255), "100", 0) + "%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Two independent guards: a missing picture and a missing texture each disable the
                // bar for this drag with their own toast, and both can fire on the same touch.
                sourceBitmap ?: run {
                    ToastUtils.showShort("请先选择图片")
                    seekBarFuzzy.isEnabled = false
                }

                textureDrawable ?: run {
                    ToastUtils.showShort("请先选择纹理背景")
                    seekBarFuzzy.isEnabled = false
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBarFuzzy.isEnabled = true
            }
        })

        // Sub-tabs 1 to 3 highlight their own label and show only their grid; tab 4 hides all
        // three grids and shows the blur slider group instead.
        tv_1.setOnClickListener {
            tv_1.setTextColor(ColorUtils.getColor(R.color.topBar))
            tv_2.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_3.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_4.setTextColor(ColorUtils.getColor(R.color.color_949494))
            recycler_view_1.visibility = View.VISIBLE
            recycler_view_2.visibility = View.GONE
            recycler_view_3.visibility = View.GONE
            group_fuzzy.visibility = View.GONE
        }

        tv_2.setOnClickListener {
            tv_1.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_2.setTextColor(ColorUtils.getColor(R.color.topBar))
            tv_3.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_4.setTextColor(ColorUtils.getColor(R.color.color_949494))
            recycler_view_1.visibility = View.GONE
            recycler_view_2.visibility = View.VISIBLE
            recycler_view_3.visibility = View.GONE
            group_fuzzy.visibility = View.GONE
        }

        tv_3.setOnClickListener {
            tv_1.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_2.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_3.setTextColor(ColorUtils.getColor(R.color.topBar))
            tv_4.setTextColor(ColorUtils.getColor(R.color.color_949494))
            recycler_view_1.visibility = View.GONE
            recycler_view_2.visibility = View.GONE
            recycler_view_3.visibility = View.VISIBLE
            group_fuzzy.visibility = View.GONE
        }

        tv_4.setOnClickListener {
            tv_1.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_2.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_3.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_4.setTextColor(ColorUtils.getColor(R.color.topBar))
            recycler_view_1.visibility = View.GONE
            recycler_view_2.visibility = View.GONE
            recycler_view_3.visibility = View.GONE
            group_fuzzy.visibility = View.VISIBLE
        }

        // Tapping a selected toggle hides its corner. Tapping an unselected one selects it,
        // deselects the other three and shows only its own corner view, so these handlers never
        // leave two selected.
        iv_angle_pos_1.setOnClickListener {
            if (iv_angle_pos_1.isSelected) {
                iv_angle_pos_1.isSelected = false
                iv_angle_1.visibility = View.GONE
            } else {
                iv_angle_pos_1.isSelected = true
                iv_angle_pos_2.isSelected = false
                iv_angle_pos_3.isSelected = false
                iv_angle_pos_4.isSelected = false
                iv_angle_1.visibility = View.VISIBLE
                iv_angle_2.visibility = View.GONE
                iv_angle_3.visibility = View.GONE
                iv_angle_4.visibility = View.GONE
            }
        }
        iv_angle_pos_2.setOnClickListener {
            if (iv_angle_pos_2.isSelected) {
                iv_angle_pos_2.isSelected = false
                iv_angle_2.visibility = View.GONE
            } else {
                iv_angle_pos_1.isSelected = false
                iv_angle_pos_2.isSelected = true
                iv_angle_pos_3.isSelected = false
                iv_angle_pos_4.isSelected = false
                iv_angle_1.visibility = View.GONE
                iv_angle_2.visibility = View.VISIBLE
                iv_angle_3.visibility = View.GONE
                iv_angle_4.visibility = View.GONE
            }
        }
        iv_angle_pos_3.setOnClickListener {
            if (iv_angle_pos_3.isSelected) {
                iv_angle_pos_3.isSelected = false
                iv_angle_3.visibility = View.GONE
            } else {
                iv_angle_pos_1.isSelected = false
                iv_angle_pos_2.isSelected = false
                iv_angle_pos_3.isSelected = true
                iv_angle_pos_4.isSelected = false
                iv_angle_1.visibility = View.GONE
                iv_angle_2.visibility = View.GONE
                iv_angle_3.visibility = View.VISIBLE
                iv_angle_4.visibility = View.GONE
            }
        }
        iv_angle_pos_4.setOnClickListener {
            if (iv_angle_pos_4.isSelected) {
                iv_angle_pos_4.isSelected = false
                iv_angle_4.visibility = View.GONE
            } else {
                iv_angle_pos_1.isSelected = false
                iv_angle_pos_2.isSelected = false
                iv_angle_pos_3.isSelected = false
                iv_angle_pos_4.isSelected = true
                iv_angle_1.visibility = View.GONE
                iv_angle_2.visibility = View.GONE
                iv_angle_3.visibility = View.GONE
                iv_angle_4.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * start passes type -1. Both functions send picture as PICTURE, which initViews reads, and
         * type as TYPE; a null context makes the call do nothing.
         */
        fun start(context: Context?, picture: String) {
            startWithType(context, picture, -1)
        }

        fun startWithType(context: Context?, picture: String, type: Int) {
            context?.startActivity<AvatarMakeActivity>(
                "PICTURE" to picture, "TYPE" to type
            )
        }
    }
}
