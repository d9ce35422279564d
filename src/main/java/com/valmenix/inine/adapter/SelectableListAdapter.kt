package com.valmenix.inine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A list of drawable ids with one checked position; subclasses draw the rows in convert and read
 * [checkedPosition] to highlight the checked one. The items are typed Int? because BRVAH's
 * remove(position: Int) and remove(data: T) share one JVM signature when T is Int.
 */
abstract class SelectableListAdapter(layoutRes: Int, data: MutableList<Int>) :
    SelectAdapter<Int?>(layoutRes, data, -1) {

    /** The checked position, -1 when nothing is highlighted. */
    var checkedPosition: Int
        get() = checkPosition
        set(value) {
            checkPosition = value
        }

    final override fun convert(holder: BaseViewHolder, item: Int?) = convert(holder, item!!)

    abstract fun convert(holder: BaseViewHolder, item: Int)
}
