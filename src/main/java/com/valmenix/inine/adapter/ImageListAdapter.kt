/*
 * Shows each path or URI string as a thumbnail. The given list is copied into a new ArrayList for
 * the adapter, and convert passes each string to Glide to load into the row's image.
 */
package com.valmenix.inine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R

/** Thumbnails of image paths or URIs (e.g. file:///android_asset/...), loaded with Glide. */
class ImageListAdapter(list: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_list, ArrayList(list)) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val image = holder.getView<ImageView>(R.id.iv_item)
        Glide.with(image).load(item).into(image)
    }
}
