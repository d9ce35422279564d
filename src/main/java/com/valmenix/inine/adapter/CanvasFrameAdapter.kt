/*
 * Lists frame overlays for the GIF canvas. The items are a leading 0 followed by the drawables of
 * DataUtils.getFrameBigList without its first entry, and each row draws its drawable plus a "无"
 * label.
 */
package com.valmenix.inine.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R
import com.valmenix.inine.entity.CanvasFrameModel
import com.valmenix.inine.util.DataUtils

/** Frame overlays of the GIF canvas; position 0 (bigIcon 0) is "no frame" and is checked at start. */
class CanvasFrameAdapter : SelectAdapter<CanvasFrameModel>(
    R.layout.item_thumb,
    listOf(CanvasFrameModel(0)) + DataUtils.getFrameBigList().drop(1).map { CanvasFrameModel(it) },
    0
) {

    override fun convert(holder: BaseViewHolder, item: CanvasFrameModel) {
        holder.getView<ImageView>(R.id.iv_item).setImageResource(item.bigIcon)
        val label = holder.getView<TextView>(R.id.tv_item)
        label.text = "无"
        // Visibility is set for every row because recycled rows may have shown the label before.
        // The 0 item has no drawable, so the label is all it shows.
        label.visibility = if (item.bigIcon == 0) View.VISIBLE else View.GONE
        showChecked(holder)
    }
}
