package com.valmenix.inine.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * Stateless shared listener; any dialog button using it only dismisses.
 */
internal object DismissDialogListener : c.b {
    override fun a(dialog: b, index: Int) = dialog.dismiss()

}
