/*
 * Pre-draw listener that builds a hole mask for a given mask view. On each pre-draw it looks up
 * the hollow view by id in the Activity. Once both views have positive sizes, it removes itself
 * and redraws the mask's background into a bitmap with the hollow view's rectangle left out. That
 * bitmap then becomes the mask's background.
 */
package com.pelnerex.rco.listeners

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewTreeObserver
import com.pelnerex.ai.ocr.standard.view.OCRMaskView

class MaskPreDrawListener(val maskView: OCRMaskView, val context: Context) :
    ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        val view = (context as Activity).findViewById<View>(OCRMaskView.getHollowViewId(maskView))
        // Returning true lets the frame draw unchanged, and the listener stays registered to retry
        // on the next frame.
        if (view == null || view.measuredHeight <= 0 || view.measuredWidth <= 0) {
            return true
        }
        // If the mask itself is not yet measured, nothing happens this frame and the listener is
        // kept.
        if (maskView.measuredWidth > 0 && maskView.measuredHeight > 0) {
            maskView.viewTreeObserver.removeOnPreDrawListener(this)
            maskView.background.setBounds(0, 0, maskView.measuredWidth, maskView.measuredHeight)
            val bitmap = Bitmap.createBitmap(
                maskView.measuredWidth,
                maskView.measuredHeight,
                Bitmap.Config.ARGB_4444
            )
            val canvas = Canvas(bitmap)
            val path = Path()
            val intArray = IntArray(2)
            view.getLocationInWindow(intArray)
            val intArray1 = IntArray(2)
            maskView.getLocationInWindow(intArray1)
            // Subtracting the two window positions converts the hollow view's origin into the
            // mask's own coordinates for the clip rectangle.
            val x = intArray[0] - intArray1[0]
            val y = intArray[1] - intArray1[1]
            path.addRect(
                x.toFloat(),
                y.toFloat(),
                (x + view.measuredWidth).toFloat(),
                (y + view.measuredHeight).toFloat(),
                Path.Direction.CW
            )
            // Draw the background everywhere except over the hollow view
            canvas.clipPath(path, Region.Op.DIFFERENCE)
            maskView.background.draw(canvas)
            maskView.setBackgroundDrawable(BitmapDrawable(maskView.resources, bitmap))
        }
        return true
    }

}
