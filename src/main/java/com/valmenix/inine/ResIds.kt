package com.valmenix.inine

/**
 * View ids used by the Kotlin screens; each value is the R.id of the same name.
 */
object ResIds {
    val cl_editor = R.id.cl_editor
    val cl_editor_graffiti = R.id.cl_editor_graffiti
    val graffiti_view = R.id.graffiti_view
    val cl_editor_tools = R.id.cl_editor_tools
    val cl_editor_effects = R.id.cl_editor_effects
    val cl_editor_adjust = R.id.cl_editor_adjust
    val magic_image_view = R.id.magic_image_view
    val iv_gif = R.id.iv_gif
    val sb_editor = R.id.sb_editor
    val top_bar = R.id.top_bar
    val fl_gif_frame_delete = R.id.fl_gif_frame_delete
    val tv_gif_frame_delete = R.id.tv_gif_frame_delete
    val fl_banner = R.id.fl_banner
    val recycler_gif_frame = R.id.recycler_gif_frame
    val fl_gif_frame_add = R.id.fl_gif_frame_add
}
