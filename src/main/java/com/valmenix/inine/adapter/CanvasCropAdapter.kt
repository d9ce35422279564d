package com.valmenix.inine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R
import com.valmenix.inine.entity.CanvasCropModel

/** Crop ratios of the GIF canvas; position 0 (0:0) is "no crop" and is checked at start. */
class CanvasCropAdapter : SelectAdapter<CanvasCropModel>(
    R.layout.item_text,
    listOf(
        CanvasCropModel(0, 0),
        CanvasCropModel(1, 1),
        CanvasCropModel(3, 4),
        CanvasCropModel(4, 3),
        CanvasCropModel(9, 16),
        CanvasCropModel(16, 9)
    ),
    0
) {

    override fun convert(holder: BaseViewHolder, item: CanvasCropModel) {
        holder.getView<TextView>(R.id.tv_item).text = if (item.x == 0) "原图" else "${item.x}:${item.y}"
        showChecked(holder)
    }
}
