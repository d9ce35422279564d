package com.valmenix.inine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R
import h.e.a.g.b.a.a as FilterList
import h.e.a.h.b.c.b as FilterType

/**
 * Named filters. Given a list (the GIF editor's, NONE first) its first entry is checked at start;
 * the no-argument form (the photo editor's, which has its own "original" button) lists every
 * filter except NONE and checks nothing.
 */
class FilterAdapter private constructor(list: List<FilterType>, initialCheck: Int) :
    SelectAdapter<FilterType>(R.layout.item_text, list, initialCheck) {

    constructor(list: List<FilterType>) : this(list, 0)

    constructor() : this(FilterList.a.filter { it != FilterType.NONE }, -1)

    override fun convert(holder: BaseViewHolder, item: FilterType) {
        holder.getView<TextView>(R.id.tv_item).text = when (item) {
            FilterType.NONE -> "原图"
            FilterType.GRAY -> "黑白"
            FilterType.SEPIA -> "怀旧"
            FilterType.INVERT -> "反色"
            FilterType.VINTAGE -> "复古"
            else -> item.name
        }
        showChecked(holder)
    }
}
