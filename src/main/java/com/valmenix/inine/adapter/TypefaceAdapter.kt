package com.valmenix.inine.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R

/**
 * Fonts to pick from; the first (the default font) is checked at start. An item is either an
 * asset path (the GIF editor's list, "" for the default font) or a Typeface (the photo editor
 * fills those in later with setList).
 */
class TypefaceAdapter(list: List<Any> = ArrayList()) : SelectAdapter<Any>(R.layout.item_text, list, 0) {

    /** The checked font; the default font while none is checked or loaded. */
    override val baseCheckData: Typeface
        get() = data.getOrNull(checkPosition) as? Typeface ?: Typeface.DEFAULT

    override fun convert(holder: BaseViewHolder, item: Any) {
        val text = holder.getView<TextView>(R.id.tv_item)
        val typeface = if (item is Typeface) item
        else if (item == "") Typeface.DEFAULT
        else Typeface.createFromAsset(holder.itemView.context.assets, item as String)
        text.typeface = typeface
        text.text = if (typeface == Typeface.DEFAULT) "默认" else "字体"
        showChecked(holder)
    }
}
