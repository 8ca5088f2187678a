/*
 * On each animation frame, passes the animated value to the window view as progress, sets reverse
 * once the fraction passes one half, and redraws the view.
 */
package com.pelnerex.rco.listeners

import android.animation.ValueAnimator
import com.pelnerex.ai.ocr.standard.view.OCRWindowView

class WindowAnimatorListener(
    val animator: ValueAnimator,
    val view: OCRWindowView
) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animator.animatedValue as Float
        OCRWindowView.setProgress(view, value)
        val fraction = animation.animatedFraction
        OCRWindowView.setReverse(view, fraction > 0.5)
        view.invalidate()
    }

}
