package com.pelnerex.ai.ocr.standard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.pelnerex.ai.ocr.standard.R
import com.pelnerex.rco.listeners.MaskPreDrawListener

/**
 * Paints its background with a rectangular hole over the view named by ms_ocr_hollowViewId
 * (MaskPreDrawListener cuts it once both views have a size).
 */
class OCRMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var hollowViewId = 0

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ms_ocr_OCRMaskView)
        hollowViewId = array.getResourceId(R.styleable.ms_ocr_OCRMaskView_ms_ocr_hollowViewId, 0)
        array.recycle()
        if (hollowViewId != 0) {
            viewTreeObserver.addOnPreDrawListener(MaskPreDrawListener(this, context))
        }
    }

    companion object {
        @JvmStatic
        fun getHollowViewId(view: OCRMaskView): Int = view.hollowViewId
    }
}
