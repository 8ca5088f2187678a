/*
 * Turns this view's background into a mask with a rectangular hole over another view, whose id
 * comes from the ms_ocr_hollowViewId attribute. If an id is set, a global layout listener waits
 * until that view is found in the hosting Activity and measured. It then paints the original
 * background into a bitmap the size of this view, leaving out the hole's rectangle, and installs
 * that bitmap as the new background.
 */
package com.pelnerex.ai.selfai.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import com.pelnerex.ai.ocr.standard.R

class OCRMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Zero means no hollow view was configured, so no listener is registered and the background
     * stays as it is.
     */
    private var hollowViewId = 0

    init {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.ms_ocr_OCRMaskView
        )
        hollowViewId =
            array.getResourceId(
                array.getIndex(R.styleable.ms_ocr_OCRMaskView_ms_ocr_hollowViewId),
                0
            )
        array.recycle()
        if (hollowViewId != 0) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The context must be an Activity here, or the cast throws; the lookup
                    // searches the whole window, not only this view's children.
                    val view = (context as Activity).findViewById<View>(hollowViewId)
                    // Wait until the hollow view has been measured
                    if (view == null || view.measuredHeight == 0 && view.measuredWidth == 0) {
                        return
                    }
                    // Removed before drawing, so the mask is built once even though later layouts
                    // would call the listener again.
                    viewTreeObserver.removeGlobalOnLayoutListener(this)
                    background.setBounds(0, 0, measuredWidth, measuredHeight)
                    val bitmap = Bitmap.createBitmap(
                        measuredWidth,
                        measuredHeight,
                        Bitmap.Config.ARGB_4444
                    )
                    val canvas = Canvas(bitmap)
                    val path = Path()
                    val intArray = IntArray(2)
                    view.getLocationInWindow(intArray)
                    val intArray1 = IntArray(2)
                    getLocationInWindow(intArray1)
                    // Subtracting window positions gives the hole's origin in this view's
                    // coordinates, so a hollow view at (100, 300) and this view at (0, 80) give
                    // (100, 220).
                    val x = intArray[0] - intArray1[0]
                    val y = intArray[1] - intArray1[1]
                    path.addRect(
                        x.toFloat(), y.toFloat(),
                        (x + view.measuredWidth).toFloat(),
                        (y + view.measuredHeight).toFloat(),
                        Path.Direction.CW
                    )
                    // Draw the background everywhere except over the hollow view
                    canvas.clipPath(path, Region.Op.DIFFERENCE)
                    background.draw(canvas)
                    setBackgroundDrawable(BitmapDrawable(resources, bitmap))
                }
            })
        }
    }
}
