package com.valmenix.inine.activity

import android.view.View
import com.valmenix.inine.view.EditorApplyCallback
import h.d.a.p.e_2
import h.d.a.p.n

class BackAnimationCallback(internal val activity: GifEditorActivity,
                            internal val view: View): EditorApplyCallback {
    /**
     * EditorAnimationListener does the hiding once this animation finishes.
     */
    override fun onBack() {
        //收起。
        n.i(view, 200, EditorAnimationListener(this),
            true, e_2.BOTTOM_TO_TOP)
    }
}
