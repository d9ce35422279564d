package com.valmenix.inine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R
import com.valmenix.inine.util.DataUtils

/**
 * The photo editor's frames, the items of DataUtils.getFrameBigList(): position 0 is the
 * "pick a custom frame" slot. Nothing is checked at start.
 */
class FrameAdapter : SelectAdapter<Int>(R.layout.item_thumb, DataUtils.getFrameBigList(), -1) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<ImageView>(R.id.iv_item).setImageResource(item)
        showChecked(holder)
    }
}
