package com.valmenix.inine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R

/**
 * The photo editor's tool strip: 0 filter, 1 graffiti, 2 sticker, 3 special effects, 4 adjust,
 * 5 frame, 6 text. The open tool is the checked one; none at start.
 */
class ToolAdapter : SelectAdapter<String>(
    R.layout.item_tool,
    listOf("滤镜", "涂鸦", "贴纸", "特效", "调节", "相框", "文字"),
    -1
) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.qib_item).text = item
        showChecked(holder)
    }
}
