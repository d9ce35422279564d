package com.valmenix.inine.util

/**
 * Drawable id lists of the avatar maker: three background lists (raster images, since they are
 * decoded with BitmapFactory) and the corner ornaments.
 */
object ThisUtils {

    /** bg_blur_1..6: backgrounds shown blurred behind the picture. */
    @JvmStatic
    fun getBlurBackgroundList(): MutableList<Int> = DataUtils.drawableIds("bg_blur_%d", 1..6)

    /** bg_second_1..6. */
    @JvmStatic
    fun getSecondBackgroundList(): MutableList<Int> = DataUtils.drawableIds("bg_second_%d", 1..6)

    /** bg_third_1..6. */
    @JvmStatic
    fun getThirdBackgroundList(): MutableList<Int> = DataUtils.drawableIds("bg_third_%d", 1..6)

    /** Corner-ornament thumbnails angle_1..6. */
    @JvmStatic
    fun getAngleList(): MutableList<Int> = DataUtils.drawableIds("angle_%d", 1..6)

    /** The ornaments placed at the corners, angle_pos_1..6, index-aligned with [getAngleList]. */
    @JvmStatic
    fun getAnglePosList(): MutableList<Int> = DataUtils.drawableIds("angle_pos_%d", 1..6)
}
