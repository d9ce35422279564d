/*
 * Sets the shared stop flag when the dialog is dismissed, which ends PreviewLoopRunnable's loop.
 */
package com.valmenix.inine.activity

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

/**
 * 消失停止循环预览。
 */

class StopOnDismissListener(private val stop: Ref.BooleanRef): DialogInterface.OnDismissListener{
    override fun onDismiss(dialog: DialogInterface?) {
        stop.element = true
    }
}
