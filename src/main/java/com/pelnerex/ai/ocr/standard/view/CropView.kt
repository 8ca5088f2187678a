package com.pelnerex.ai.ocr.standard.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Shows a picked album image centred in the view, scaled to cover the restrict bound (the scan
 * frame) at no less than the minimum scale of the fit, and cuts out the part under a frame.
 * Bounds are in screen coordinates below the status bar, as the album fragment measures them.
 */
class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private val drawMatrix = Matrix()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var restrictBound: Rect? = null
    private var minimumScale = 1f

    fun setRestrictBound(bound: Rect) {
        restrictBound = bound
        layoutBitmap()
    }

    fun setMinimumScale(scale: Float) {
        minimumScale = scale
        layoutBitmap()
    }

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        layoutBitmap()
    }

    /** Turns the image clockwise by degrees. */
    fun rotate(degrees: Int) {
        val current = bitmap ?: return
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        bitmap = Bitmap.createBitmap(current, 0, 0, current.width, current.height, matrix, true)
        layoutBitmap()
    }

    /** The part of the image under frame, or null when there is no image or they don't meet. */
    fun getCroppedBitmap(frame: Rect): Bitmap? {
        val current = bitmap ?: return null
        val inverse = Matrix()
        if (!drawMatrix.invert(inverse)) return null
        val area = RectF(toViewRect(frame))
        inverse.mapRect(area)
        val crop = Rect()
        area.round(crop)
        if (!crop.intersect(0, 0, current.width, current.height) || crop.isEmpty) return null
        return Bitmap.createBitmap(current, crop.left, crop.top, crop.width(), crop.height())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutBitmap()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, drawMatrix, paint) }
    }

    private fun toViewRect(rect: Rect): Rect {
        val location = IntArray(2)
        getLocationInWindow(location)
        return Rect(rect).apply { offset(-location[0], -location[1]) }
    }

    private fun layoutBitmap() {
        val current = bitmap ?: return
        if (width == 0 || height == 0) return
        val fit = minOf(width.toFloat() / current.width, height.toFloat() / current.height)
        var scale = fit * minimumScale
        restrictBound?.let {
            scale = maxOf(scale, it.width().toFloat() / current.width, it.height().toFloat() / current.height)
        }
        drawMatrix.setScale(scale, scale)
        drawMatrix.postTranslate((width - current.width * scale) / 2f, (height - current.height * scale) / 2f)
        invalidate()
    }
}
