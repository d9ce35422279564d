package com.valmenix.inine.util

import com.valmenix.inine.App
import com.valmenix.inine.R
import java.util.Locale

/**
 * Drawable id lists of the photo editor's panels: stickers, special effects and frames.
 * A thumbnail list and its "big" list name the same images, in the same order.
 */
object DataUtils {

    /** Ids of the drawables named [format] filled with each number of [range], in order. */
    internal fun drawableIds(format: String, range: IntRange): MutableList<Int> {
        val context = App.getContext()
        val ids = ArrayList<Int>()
        for (i in range) {
            ids.add(context.resources.getIdentifier(String.format(Locale.ROOT, format, i), "drawable", context.packageName))
        }
        return ids
    }

    /** Sticker thumbnails sticker_001..sticker_102 (groups [0,18) [18,31) [31,45) [45,63) [63,82) [82,102)). */
    @JvmStatic
    fun getStickerList(): MutableList<Int> = drawableIds("sticker_%03d", 1..102)

    /** The stickers added to the picture, index-aligned with [getStickerList]. */
    @JvmStatic
    fun getStickerBigList(): MutableList<Int> = drawableIds("sticker_%03d", 1..102)

    /** Special effects effect_01..effect_12. */
    @JvmStatic
    fun getSpecialEffectsList(): MutableList<Int> = drawableIds("effect_%02d", 1..12)

    @JvmStatic
    fun getSpecialEffectsBigList(): MutableList<Int> = drawableIds("effect_%02d", 1..12)

    /** More special effects effect_more_01..effect_more_58 (groups [0,15) [15,30) [30,44) [44,58)). */
    @JvmStatic
    fun getMoreSpecialEffectsList(): MutableList<Int> = drawableIds("effect_more_%02d", 1..58)

    @JvmStatic
    fun getMoreSpecialEffectsBigList(): MutableList<Int> = drawableIds("effect_more_%02d", 1..58)

    /** Frames: index 0 is the "pick a custom frame" slot, then frame_1..frame_8. */
    @JvmStatic
    fun getFrameBigList(): MutableList<Int> =
        mutableListOf(R.drawable.frame_custom).apply { addAll(drawableIds("frame_%d", 1..8)) }
}
