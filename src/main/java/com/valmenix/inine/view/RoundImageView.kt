package com.valmenix.inine.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView clipped to a rounded rectangle ([setType] 1, the default) or a circle (type 0).
 * The corner radius is given in dp by [setBorderRadius].
 */
class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var shapeType = TYPE_ROUND
    /** Starts at 30 dp, the avatar screen's starting round slider value. */
    private var radiusPx = dpToPx(30)
    private val clipPath = Path()
    private val bounds = RectF()

    /** 0 = circle, 1 = rounded rectangle. */
    fun setType(type: Int) {
        shapeType = type
        invalidate()
    }

    /** Corner radius in dp for the rounded rectangle. */
    fun setBorderRadius(radius: Int) {
        radiusPx = dpToPx(radius)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        val radius = if (shapeType == TYPE_CIRCLE) minOf(width, height) / 2f else radiusPx
        clipPath.reset()
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        val count = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(count)
    }

    private fun dpToPx(dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)

    private companion object {
        const val TYPE_CIRCLE = 0
        const val TYPE_ROUND = 1
    }
}
