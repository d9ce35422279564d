package com.valmenix.inine.adapter

import android.graphics.Color
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R

/**
 * A palette of colour Ints for the photo editor's text and graffiti. The first colour (white) is
 * checked at start, so [baseCheckData] is a colour before any pick.
 */
class TxtColorAdapter : SelectAdapter<Int>(R.layout.item_color, PALETTE, 0) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<View>(R.id.v_color).setBackgroundColor(item)
        showChecked(holder)
    }

    companion object {
        private val PALETTE = listOf(
            Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFEA5B67.toInt(), 0xFFFF9800.toInt(),
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0.toInt(), Color.MAGENTA
        )
    }
}
