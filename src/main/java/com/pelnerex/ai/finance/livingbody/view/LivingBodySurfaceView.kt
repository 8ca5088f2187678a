/*
 * Sizes and places a camera preview SurfaceView over a square frame centred across the screen at
 * the vertical centre of a given rectangle, stretched to the preview's width-to-height ratio.
 * Setting either positionRect or aspectWHRatio calls adaptation, which does nothing until both are
 * set. It then computes finalWidth, finalHeight and margins and requests layout, and onMeasure and
 * layout force that size once both values are non-zero.
 */
package com.pelnerex.ai.finance.livingbody.view

import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.ViewGroup

import com.pelnerex.ai.commonlib.utils.ScreenUtils

/**
 * SurfaceView 适配类
 */
class LivingBodySurfaceView : SurfaceView {

    private val TAG = "LivingBodySurfaceView"

    var aspectWHRatio = 0.0
        set(value) {
            field = value
            adaptation()
        }

    var positionRect: RectF? = null
        set(value) {
            if (value == null) return
            val rectF = value
            // 矩形中点
            val centerY = (rectF.bottom + rectF.top) / 2
            // Casts context to Activity, so the view must be created with an Activity context; a
            // 1000 px wide screen gives fWidth 400 and a square from x 100 to 900.
            val screenWidth = ScreenUtils.getScreenWidth(context as Activity).toFloat()
            val fWidth = screenWidth * 0.8f / 2
            val centerX = screenWidth / 2
            field = RectF(centerX - fWidth, centerY - fWidth, centerX + fWidth, centerY + fWidth)
            // 适配预览
            adaptation()
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun adaptation() {
        val rect = positionRect ?: return
        if (aspectWHRatio == 0.0) return
        // Assumes the view's layout params are MarginLayoutParams, so it only works inside a
        // parent that supplies them.
        val lp = layoutParams as ViewGroup.MarginLayoutParams
        // 调整
        finalWidth = (rect.right - rect.left).toInt()
        finalHeight = (finalWidth * 1f / aspectWHRatio).toInt()
        lp.leftMargin = rect.left.toInt()
        // 高出宽度的部分上下平分
        lp.topMargin = (rect.top - (finalHeight - finalWidth) / 2).toInt()
        requestLayout()
    }

    private var finalHeight: Int = 0
    private var finalWidth: Int = 0

    override fun layout(l: Int, t: Int, r: Int, b: Int) {

        if (finalWidth != 0 && finalHeight != 0) {
            super.layout(l, t, l + finalWidth, t + finalHeight)
        } else {
            super.layout(l, t, r, b)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (finalHeight != 0 && finalWidth != 0) {
            setMeasuredDimension(finalWidth, finalHeight)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
