package com.pelnerex.ai.ocr.standard.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

/**
 * A tip turned a quarter turn clockwise, for the landscape scan screen. Its text is moved off the
 * view's centre line: to the right (type 1, the default) or to the left (type 2).
 */
class VerticalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextView(context, attrs, defStyle) {
    private var translationXType = 1

    fun setTranslationXType(type: Int) {
        translationXType = type
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(90f, (width / 2f), (height / 2f))
        super.onDraw(canvas)
        canvas.restore()
        if (!text.isNullOrBlank()) {
            val offset = width / 2 - textSize - 10.0f * context.resources.displayMetrics.density
            translationX = if (translationXType == 2) -offset else offset
        }
    }
}
