/*
 * Shows one drawable resource id per grid cell in iv_item, and gives the cell at checkedPosition
 * the bg_f_ea5b67_3 highlight background. AvatarMakeActivity uses it for the corner-decoration
 * list.
 */
package com.valmenix.inine.activity

import android.widget.ImageView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R
import com.valmenix.inine.adapter.SelectableListAdapter

class AnglePositionAdapter internal constructor(layoutRes: Int, data: MutableList<Int>) :
    SelectableListAdapter(layoutRes, data) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        val view = holder.getView<ImageView>(R.id.iv_item)
        // Background 0 clears a highlight that a recycled view may still carry.
        view.setBackgroundResource(
            if (checkedPosition == holder.adapterPosition) R.drawable.bg_f_ea5b67_3 else 0
        )
        view.setImageResource(item)
    }
}
