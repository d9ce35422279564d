package com.valmenix.inine.adapter

import android.graphics.Color
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valmenix.inine.R

/**
 * A palette of colour Ints for the GIF editor. [kind] 0 is the canvas background: black, the
 * editor's starting background, is checked at start. [kind] 1 is a pen (graffiti or text)
 * palette: nothing is checked until a colour is picked.
 */
class ColorAdapter @JvmOverloads constructor(kind: Int = 0) :
    SelectAdapter<Int>(R.layout.item_color, PALETTE, if (kind == 0) 0 else -1) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<View>(R.id.v_color).setBackgroundColor(item)
        showChecked(holder)
    }

    companion object {
        /** Two rows of the 9-column grid, black first. */
        private val PALETTE = listOf(
            Color.BLACK, Color.WHITE, Color.GRAY, Color.LTGRAY, Color.DKGRAY,
            Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.CYAN, Color.MAGENTA, 0xFFEA5B67.toInt(), 0xFFFF9800.toInt(), 0xFF795548.toInt(),
            0xFF9C27B0.toInt(), 0xFF3F51B5.toInt(), 0xFF009688.toInt(), 0xFF8BC34A.toInt()
        )
    }
}
