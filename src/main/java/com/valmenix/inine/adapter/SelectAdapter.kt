package com.valmenix.inine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R

/**
 * A list adapter with one checked position (-1 = none). It keeps its own copy of [data], so
 * setList may clear it safely. [select] and [updateCheckPosition] are the same operation;
 * [checkPosition] and [getSelectedPosition] are the same value.
 */
abstract class SelectAdapter<T>(layoutResId: Int, data: List<T>, initialCheck: Int) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId, ArrayList(data)) {

    /** The checked position, -1 when nothing is checked. */
    var checkPosition: Int = initialCheck
        protected set

    /** The item at [checkPosition]. */
    open val baseCheckData: T
        get() = getItem(checkPosition)

    /** Checks [position] (-1 clears) and refreshes the old and new rows; true when it changed. */
    fun select(position: Int): Boolean {
        if (position == checkPosition) {
            return false
        }
        val old = checkPosition
        checkPosition = position
        if (old >= 0) {
            notifyItemChanged(old)
        }
        if (position >= 0) {
            notifyItemChanged(position)
        }
        return true
    }

    fun updateCheckPosition(position: Int): Boolean = select(position)

    fun getSelectedPosition(): Int = checkPosition

    /** Whether the row bound to [holder] is the checked one. */
    protected fun isChecked(holder: BaseViewHolder): Boolean = holder.adapterPosition == checkPosition

    /** Shows the checked row with the accent border. */
    protected fun showChecked(holder: BaseViewHolder) {
        holder.itemView.setBackgroundResource(if (isChecked(holder)) R.drawable.bg_f_ea5b67_1 else 0)
    }
}
