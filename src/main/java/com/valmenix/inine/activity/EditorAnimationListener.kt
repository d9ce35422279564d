/*
 * Reacts when the collapse animation started by BackAnimationCallback ends, and adjusts the
 * editor's views to suit the panel that was collapsed. Only the end callback does any work.
 */
package com.valmenix.inine.activity

import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import com.valmenix.inine.R
import com.zero.magicshow.core.filter.utils.MagicFilterType
import com.zero.magicshow.core.widget.MagicImageView
import com.zero.magicshow.widget.GraffitiView

/**
 * 退出后收起动画监听器
 */
class EditorAnimationListener(private val callback: BackAnimationCallback): Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        // The main editor layout and export button are hidden on every collapse, whichever panel
        // it was.
        callback.activity.findViewById<ConstraintLayout>(R.id.cl_editor).visibility = View.INVISIBLE
        callback.activity.exportBtn.visibility = View.INVISIBLE
        // Matches the collapsed view against freshly looked-up panel layouts. A view that matches
        // none gets no further change.
        when (callback.view) {
            // Collapsing the graffiti panel reveals the drawing surface.
            callback.activity.findViewById<ConstraintLayout>(R.id.cl_editor_graffiti) -> {
                callback.activity.findViewById<GraffitiView>(R.id.graffiti_view)
                    .visibility = View.VISIBLE
            }
            // The tools and effects panels share one branch, which hides the graffiti surface only
            // if it is showing.
            callback.activity.findViewById<ConstraintLayout>(R.id.cl_editor_tools), callback.activity.findViewById<ConstraintLayout>(R.id.cl_editor_effects) -> {
                if (callback.activity.findViewById<GraffitiView>(R.id.graffiti_view)
                        .visibility == View.VISIBLE) {
                    callback.activity.findViewById<GraffitiView>(R.id.graffiti_view)
                        .visibility = View.GONE
                }
            }
            // Collapsing the adjust panel resets the image filter to the adjust type.
            callback.activity.findViewById<ConstraintLayout>(R.id.cl_editor_adjust) -> {
                callback.activity.findViewById<MagicImageView>(R.id.magic_image_view).filter = MagicFilterType.IMAGE_ADJUST
            }
        }
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
