package com.pelnerex.ai.ocr.standard.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

/**
 * The camera preview of the OCR screens: commonlib's aspect-keeping SurfaceView, which can also
 * tell where a rect of the screen (below the status bar) falls inside the preview.
 */
class AutoFitSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.pelnerex.ai.commonlib.camera.AutoFitSurfaceView(context, attrs) {

    /** rect, moved into this view's own coordinates (the preview may stick out of the screen). */
    fun getRealRect(rect: Rect): Rect {
        val location = IntArray(2)
        getLocationInWindow(location)
        return Rect(rect).apply { offset(-location[0], -location[1]) }
    }
}
