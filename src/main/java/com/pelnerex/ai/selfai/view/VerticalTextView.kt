/*
 * Text view that draws its text rotated 90 degrees about its centre, then shifts itself sideways
 * whenever it has text.
 */
package com.pelnerex.ai.selfai.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

class VerticalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextView(context, attrs, defStyle) {

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(90f, (width / 2f), (height / 2f))
        super.onDraw(canvas)
        canvas.restore()
        val text = text
        if (text != null && text.isNotBlank()) {
            // With width 200, text size 40 and density 2, this gives 100 - 40 - 20 = 40 px of
            // translationX.
            val offset = width / 2 - textSize - dpToSp(10.0f)
            translationX = offset
        }
    }

    private fun dpToSp(dpValue: Float): Float {
        val density = context.resources.displayMetrics.density
        return dpValue * density
    }

}
