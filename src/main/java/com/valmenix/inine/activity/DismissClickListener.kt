/*
 * A shared action listener that closes whichever QMUI dialog was clicked, whatever the action
 * index.
 */
package com.valmenix.inine.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * 对话框监听，点击消失。
 */
object DismissClickListener: QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        // A null dialog throws here.
        dialog!!.dismiss()
    }
}
