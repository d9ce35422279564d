/*
 * Dialog action listener that only dismisses the dialog it was clicked in, used as the cancel
 * action.
 */
package com.valmenix.inine.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object DismissDialogListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) = dialog.dismiss()

}
