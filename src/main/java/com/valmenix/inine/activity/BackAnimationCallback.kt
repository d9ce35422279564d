/*
 * Collapses an editor panel when the editor reports back. It slides the view over 200 ms
 * bottom-to-top and gives the end handling to EditorAnimationListener, which reads this activity
 * and view.
 */
package com.valmenix.inine.activity

import android.view.View
import com.valmenix.inine.view.EditorApplyCallback
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper

class BackAnimationCallback(internal val activity: GifEditorActivity,
                            internal val view: View): EditorApplyCallback {
    override fun onBack() {
        //收起。
        QMUIViewHelper.slideIn(view, 200, EditorAnimationListener(this),
            true, QMUIDirection.BOTTOM_TO_TOP)
    }
}
