package com.valmenix.inine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R
import com.zero.magicshow.core.filter.utils.MagicFilterList
import com.zero.magicshow.core.filter.utils.MagicFilterType

/**
 * Named filters. Given a list (the GIF editor's, NONE first) its first entry is checked at start;
 * the no-argument form (the photo editor's, which has its own "original" button) lists every
 * filter except NONE and checks nothing.
 */
class FilterAdapter private constructor(list: List<MagicFilterType>, initialCheck: Int) :
    SelectAdapter<MagicFilterType>(R.layout.item_text, list, initialCheck) {

    constructor(list: List<MagicFilterType>) : this(list, 0)

    constructor() : this(MagicFilterList.TYPES.filter { it != MagicFilterType.NONE }, -1)

    override fun convert(holder: BaseViewHolder, item: MagicFilterType) {
        holder.getView<TextView>(R.id.tv_item).text = when (item) {
            MagicFilterType.NONE -> "原图"
            MagicFilterType.GRAY -> "黑白"
            MagicFilterType.SEPIA -> "怀旧"
            MagicFilterType.INVERT -> "反色"
            MagicFilterType.VINTAGE -> "复古"
            else -> item.name
        }
        showChecked(holder)
    }
}
