package com.valmenix.inine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R
import com.valmenix.inine.entity.GifPicModel

/** The GIF editor's strip of frames; the selected frame (first at start) is the one being edited. */
class GifAdapter(list: List<GifPicModel>) : SelectAdapter<GifPicModel>(R.layout.item_thumb, list, 0) {

    override fun convert(holder: BaseViewHolder, item: GifPicModel) {
        val image = holder.getView<ImageView>(R.id.iv_item)
        Glide.with(image).load(item.path).into(image)
        showChecked(holder)
    }

    /** Puts [model] in place of the selected frame. */
    fun replaceSelectedItem(model: GifPicModel) {
        data[checkPosition] = model
        notifyItemChanged(checkPosition)
    }
}
