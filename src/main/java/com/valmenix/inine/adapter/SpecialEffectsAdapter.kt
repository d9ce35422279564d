package com.valmenix.inine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R

/**
 * Special-effect thumbnails (drawable ids). The check is kept by item value, so it stays on its
 * effect when the list is swapped for another group; -1 means none.
 */
class SpecialEffectsAdapter(list: List<Int>) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_thumb, ArrayList(list)) {

    private var checkItem = -1

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<ImageView>(R.id.iv_item).setImageResource(item)
        holder.itemView.setBackgroundResource(if (item == checkItem) R.drawable.bg_f_ea5b67_1 else 0)
    }

    /** Checks [item] (-1 clears) and refreshes the rows showing the old and new ones; true when it changed. */
    fun updateCheckItem(item: Int): Boolean {
        if (item == checkItem) {
            return false
        }
        val old = data.indexOf(checkItem)
        checkItem = item
        if (old != -1) {
            notifyItemChanged(old)
        }
        val position = data.indexOf(item)
        if (position != -1) {
            notifyItemChanged(position)
        }
        return true
    }
}
