/*
 * Image view that draws four blue L-shaped corner brackets over its image, one at each corner of
 * its bounds.
 */
package com.pelnerex.ai.selfai.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView
import androidx.lifecycle.LifecycleObserver

class OCRWindowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr), LifecycleObserver {
    private val paint = Paint()
    private val path = Path()
    private fun drawCorner(canvas: Canvas) {
        // The arm length of 15 and the stroke of 5 are scaled by density, so at density 2 each arm
        // is 30 px and the stroke is 10 px.
        val radius = dpToSp(15f)
        // Paint and path are fields reused on every draw, so both are reset to drop earlier
        // settings and segments.
        paint.reset()
        paint.color = Color.parseColor("#FF4C7EE9")
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dpToSp(5f)
        path.reset()
        //LT
        path.moveTo(0f, radius)
        path.lineTo(0f, 0f)
        path.lineTo(radius, 0f)
        //LB
        path.moveTo(0f, (height - radius).toFloat())
        path.lineTo(0f, height.toFloat())
        path.lineTo(radius, height.toFloat())
        //RT
        path.moveTo((width - radius).toFloat(), 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), radius)
        //RB
        path.moveTo((width - radius).toFloat(), height.toFloat())
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(width.toFloat(), (height - radius).toFloat())

        canvas.drawPath(path, paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after super so the brackets sit on top of the image.
        drawCorner(canvas)
    }

    private fun dpToSp(dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }
}
