package com.valmenix.inine.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * 对话框监听，点击消失。
 */
object DismissClickListener: c.b {
    /**
     * The !! throws NullPointerException if the callback passes a null dialog.
     */
    override fun a(dialog: b?, index: Int) {
        dialog!!.dismiss()
    }
}
