package com.valmenix.inine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R

/**
 * Sticker thumbnails. An item is either the name of a raw resource (the GIF editor's) or a
 * drawable id (the photo editor's).
 */
class StickerAdapter(list: List<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_sticker, ArrayList(list)) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        val image = holder.getView<ImageView>(R.id.iv_item)
        if (item is String) {
            val context = holder.itemView.context
            image.setImageResource(context.resources.getIdentifier(item, "raw", context.packageName))
        } else {
            image.setImageResource(item as Int)
        }
    }
}
