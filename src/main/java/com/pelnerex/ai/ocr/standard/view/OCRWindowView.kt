/*
 * Draws a card-scanning frame over an image: four corner brackets on every frame, plus an overlay
 * chosen in onDraw from the current ScanStyle. In AUTO style a gradient band and a line follow
 * progress and reverse, which outside code sets through the companion setters while the repeating
 * animator runs; the animator's listener is handed both the animator and this view. setStyle
 * switches the overlay, starts or cancels the animator, and for landscape styles reshapes the
 * ConstraintLayout params. The view observes the host activity's lifecycle, so the animator is
 * cancelled on pause and started again on resume while the scan line is shown.
 */
package com.pelnerex.ai.ocr.standard.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.pelnerex.ai.ocr.standard.R
import com.pelnerex.rco.listeners.WindowAnimatorListener
import kotlin.math.max
import kotlin.math.min

class OCRWindowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr), LifecycleObserver {

    /**
     * These setters write the fields directly; neither calls invalidate, so a new value only shows
     * on the next frame that something else triggers.
     */
    companion object {
        fun setReverse(view: OCRWindowView, reverse: Boolean) {
            view.reverse = reverse
        }

        fun setProgress(view: OCRWindowView, progress: Float) {
            view.progress = progress
        }
    }

    @Keep
    var progress = 0f

    /**
     * When false the AUTO band sits above the line, tinted at the line and transparent at its top;
     * when true it hangs below the line, tinted at the line and transparent at its bottom.
     */
    @Keep
    var reverse = false

    /**
     * Scaled icons for the two landscape ID-card styles, built on the first draw in that style and
     * reused on every later frame.
     */
    private var landscapeFrontBitmap: Bitmap? = null
    private var landscapeBackBitmap: Bitmap? = null
    private val paint = Paint()
    private val path = Path()

    /**
     * AUTO matches showScanLine's starting value of true, so the two agree before setStyle is ever
     * called.
     */
    private var style: ScanStyle = ScanStyle.AUTO
    private var showScanLine = true

    /**
     * Runs 0 to 1 to 0 over 4 s with linear timing and restarts forever; it is not started here,
     * only by setStyle or onResume.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
        interpolator = LinearInterpolator()
        duration = 4000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        addUpdateListener(WindowAnimatorListener(this, this@OCRWindowView))
    }

    // Registered after the animator exists, since the lifecycle may dispatch ON_RESUME right away
    init {
        // The host context must be an AppCompatActivity, otherwise this cast throws and the view
        // cannot be constructed.
        val activity = context as AppCompatActivity
        activity.lifecycle.addObserver(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Corner arm length is 15dp for landscape styles and 5dp otherwise; the stroke below is
        // 5dp and 2dp to match.
        val rectLength = dpToPx(
            if (isLandscape(style))
                15F
            else
                5F
        )

        // The AUTO branch leaves a fill style, stroke width and color on this shared paint, so it
        // is reset before the corners are drawn.
        paint.reset()
        paint.apply {
            color = Color.parseColor("#FF4C7EE9")
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(
                if (!isLandscape(this@OCRWindowView.style))
                    2F
                else
                    5F
            )
        }
        path.reset()
        // Each corner is a move to the end of one arm, then lines to the corner and along the
        // other arm, giving four L-shaped brackets flush with the view edges.
        path.apply {
            moveTo(0F, rectLength)
            lineTo(0F, 0F)
            lineTo(rectLength, 0F)
            moveTo(0F, height.toFloat() - rectLength)
            lineTo(0F, height.toFloat())
            lineTo(rectLength, height.toFloat())
            moveTo(width.toFloat() - rectLength, 0F)
            lineTo(width.toFloat(), 0F)
            lineTo(width.toFloat(), rectLength)
            moveTo(width.toFloat() - rectLength, height.toFloat())
            lineTo(width.toFloat(), height.toFloat())
            lineTo(width.toFloat(), height.toFloat() - rectLength)
        }
        canvas.drawPath(path, paint)

        when (style) {
            ScanStyle.AUTO -> {
                if (showScanLine) {
                    // Expressed in DP
                    val lineMaxLength = 1.5F
                    val lineWidth = dpToPx(lineMaxLength)

                    paint.reset()
                    paint.apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        style = Paint.Style.FILL
                    }

                    // Band height is 2·height·p·(1−p): zero at p = 0 and p = 1, peaking at
                    // height/2 when p = 0.5; with height 1000 and p = 0.1 it is 200 − 20 = 180.
                    // Values below zero, which only occur for p outside 0..1, become 0.
                    fun getRectHeight(p: Float): Float {
                        val maxHeight = height.toFloat() / 0.5F
                        val topGradientGrowsLinearly = maxHeight * p - maxHeight * p * p
                        return if (topGradientGrowsLinearly >= 0) {
                            topGradientGrowsLinearly
                        } else {
                            0F
                        }
                    }

                    val mostLeft = 0F
                    val mostRight = width.toFloat()

                    // With height 1000 and p = 0.1, not reversed: top = 100 − 180 = −80 and bottom
                    // = 100, so the band ends at the line; reversed: top = 100 and bottom = 280.
                    val mostTop = if (reverse) {
                        height * progress
                    } else {
                        height * progress - getRectHeight(progress)
                    }
                    val mostBottom = mostTop + getRectHeight(progress)

                    val colorNoAlpha = Color.parseColor("#00497BEC")
                    val colorHasAlpha = Color.parseColor("#5f497BEC")
                    // The gradient spans exactly the band's top and bottom, so one end is fully
                    // transparent and the other carries the tint.
                    paint.shader = LinearGradient(
                        0F,
                        mostTop,
                        0F,
                        mostBottom,
                        if (reverse) colorHasAlpha else colorNoAlpha,
                        if (reverse) colorNoAlpha else colorHasAlpha,
                        Shader.TileMode.CLAMP
                    )
                    paint.strokeWidth = 0F
                    canvas.drawRect(mostLeft, mostTop, mostRight, mostBottom, paint)
                    // Clearing the shader lets the line below draw in a solid color.
                    paint.shader = null

                    paint.strokeWidth = lineWidth
                    paint.color = Color.parseColor("#497BEC")
                    // The line's y is height·progress clamped into 0..height, so it stays at the
                    // edge even when the band has moved off the view.
                    canvas.drawLine(
                        0F,
                        min(height.toFloat(), max(height * progress, 0F)),
                        width.toFloat(), min(height.toFloat(), max(height * progress, 0F)),
                        paint
                    )
                }
            }

            ScanStyle.MANUAL_ID_CARD_FRONT -> {
                // The icon is turned −90° about its own centre, scaled so both sides span half the
                // view height, then shifted; for a square source its right edge ends 20dp from the
                // view's right edge and its top 35dp down.
                val actualHeight = height / 2F
                val avatarBitmap = BitmapFactory.decodeResource(resources, R.drawable.ms_ocr_touxiang)
                val matrix1 = Matrix()

                matrix1.postRotate(
                    -90F,
                    avatarBitmap.width / 2F,
                    avatarBitmap.height / 2F
                )
                matrix1.postScale(
                    actualHeight / avatarBitmap.width,
                    actualHeight / avatarBitmap.height
                )
                matrix1.postTranslate(
                    width - actualHeight * 1.0f - dpToPx(20F),
                    dpToPx(
                        35F
                    )
                )

                canvas.drawBitmap(avatarBitmap, matrix1, null)
            }

            ScanStyle.MANUAL_ID_CARD_BACK -> {
                // Same rotate and scale as the front style, but the icon is placed 6dp in from the
                // top-left corner.
                val actualHeight = height / 2F
                val photoOriginBitmap = BitmapFactory.decodeResource(resources, R.drawable.ms_ocr_guohui)
                val matrix2 = Matrix()

                matrix2.postRotate(
                    -90F,
                    photoOriginBitmap.width / 2F,
                    photoOriginBitmap.height / 2F
                )
                matrix2.postScale(
                    actualHeight / photoOriginBitmap.width,
                    actualHeight / photoOriginBitmap.height
                )
                matrix2.postTranslate(
                    dpToPx(6F),
                    dpToPx(
                        6F
                    )
                )
                canvas.drawBitmap(photoOriginBitmap, matrix2, null)
            }

            ScanStyle.LANDSCAPE_ID_CARD_FRONT -> {
                // Expressed as fractions of the view's width / height
                val iconPdXdpW = 0.33333334F
                val iconPdYdpH = 0.59615386F

                // The bitmap is scaled to a square of half the view width taken at this first
                // draw; since it is never rebuilt, a later size change keeps that first scale.
                if (landscapeFrontBitmap == null) {
                    val photoOriginBitmap = BitmapFactory.decodeResource(resources, R.drawable.ms_ocr_touxiang)
                    val photoWidth = width / 2F
                    val photoHeight = photoWidth
                    val matrix = Matrix()
                    val scaleWidth = photoWidth / photoOriginBitmap.width
                    val scaleHeight = photoHeight / photoOriginBitmap.height
                    matrix.postScale(scaleWidth, scaleHeight)
                    landscapeFrontBitmap = Bitmap.createBitmap(
                        photoOriginBitmap,
                        0,
                        0,
                        photoOriginBitmap.width,
                        photoOriginBitmap.height,
                        matrix,
                        false
                    )
                }

                // Drawn unrotated, with its top-left at the fractions of width and height given
                // above.
                canvas.drawBitmap(landscapeFrontBitmap!!, width * iconPdXdpW, height * iconPdYdpH, paint)
            }

            ScanStyle.LANDSCAPE_ID_CARD_BACK -> {
                // Expressed as fractions of the view's width / height
                val pmIconPdXdpW = 0.47037038F
                val pmIconPdYdpH = 0.036057692F

                // Built the same way as the front icon, from the other resource, and likewise kept
                // for later frames.
                if (landscapeBackBitmap == null) {
                    val pmOriginBitmap = BitmapFactory.decodeResource(resources, R.drawable.ms_ocr_guohui)
                    val pmWidth = width / 2F
                    val pmHeight = pmWidth
                    val matrix = Matrix()
                    val scaleWidth = pmWidth / pmOriginBitmap.width
                    val scaleHeight = pmHeight / pmOriginBitmap.height
                    matrix.postScale(scaleWidth, scaleHeight)
                    landscapeBackBitmap = Bitmap.createBitmap(
                        pmOriginBitmap,
                        0,
                        0,
                        pmOriginBitmap.width,
                        pmOriginBitmap.height,
                        matrix,
                        false
                    )
                }

                canvas.drawBitmap(landscapeBackBitmap!!, width * pmIconPdXdpW, height * pmIconPdYdpH, paint)
            }

            ScanStyle.MANUAL_BANK_CARD,
            ScanStyle.LANDSCAPE_BANK_CARD -> {
                // Nothing besides the corners is drawn for bank cards
            }
        }
    }

    /**
     * True for the three LANDSCAPE_ styles only; it decides corner size, stroke width and whether
     * setStyle reshapes the layout.
     */
    fun isLandscape(scanStyle: ScanStyle) = scanStyle == ScanStyle.LANDSCAPE_ID_CARD_FRONT
            || scanStyle == ScanStyle.LANDSCAPE_ID_CARD_BACK
            || scanStyle == ScanStyle.LANDSCAPE_BANK_CARD

    /**
     * Converts dp to pixels with the display density; for example 5dp at density 3 gives 15px.
     */
    fun dpToPx(dp: Float): Float {
        val scale = context.resources.displayMetrics.density
        return dp * scale
    }

    /**
     * Only AUTO shows the scan line, so switching to any other style cancels a running animator
     * and switching back starts it.
     */
    fun setStyle(style: ScanStyle) {
        showScanLine = style == ScanStyle.AUTO
        invalidate()
        if (showScanLine && !animator.isRunning) {
            animator.start()
        } else if (!showScanLine && animator.isRunning) {
            animator.cancel()
        }

        // Requires ConstraintLayout.LayoutParams, else the cast throws; the 3:5 ratio and 50dp
        // side margins stay in place if a non-landscape style is set later.
        if (isLandscape(style)) {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.dimensionRatio = "3:5"
            layoutParams.rightMargin = dpToPx(50F).toInt()
            layoutParams.leftMargin = dpToPx(50F).toInt()
            setLayoutParams(layoutParams)
        }
        requestLayout()

        // onDraw reads this field, so the last invalidate makes sure a frame is drawn with the new
        // style.
        this.style = style
        invalidate()
    }

    /**
     * 这里在页面暂停的时候，停止动画的执行
     */
    @Keep
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        // After cancel the animator is stopped, and the next start in onResume runs the 0 to 1 to
        // 0 cycle from its beginning.
        if (animator.isRunning) {
            animator.cancel()
        }
    }

    /**
     * 页面重新显示的时候，继续执行动画
     */
    @Keep
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // Only AUTO restarts the animator, so a screen resumed in any other style stays still.
        if (showScanLine) {
            if (!animator.isRunning) {
                animator.start()
            }
        }
    }

    /**
     * AUTO is the only animated style; MANUAL_ ID styles draw a rotated icon sized from the view
     * height, LANDSCAPE_ ID styles a cached unrotated icon sized from the width, and both bank
     * styles draw only the corners.
     */
    enum class ScanStyle {
        // 自动扫描的动画
        AUTO,

        MANUAL_ID_CARD_FRONT,
        MANUAL_ID_CARD_BACK,
        MANUAL_BANK_CARD,

        LANDSCAPE_ID_CARD_FRONT,
        LANDSCAPE_ID_CARD_BACK,
        LANDSCAPE_BANK_CARD
    }

}
