/*
 * Overlays a full-size guide layout on the activity's content frame, starting 44 dp below the top.
 * If a view tagged with TAG is already there, it is reused instead. Pressing the start button runs
 * the caller's callback and then hides the guide.
 */
package com.pelnerex.ai.finance.livingbody.view

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.pelnerex.ai.commonlib.utils.ScreenUtils
import com.pelnerex.ai.finance.livingbody.LivingBodyTheme
import com.pelnerex.ai.finance.livingbody.R

class LivingBodyGuideView(private val activity: AppCompatActivity) {
    private val TAG = "OcrGuideView"


    fun show(callBack: () -> Unit) {
        val rootLayout = activity.findViewById<FrameLayout>(android.R.id.content)
        // Looks for an existing guide by tag before inflating a new one.
        var guideView = rootLayout.findViewWithTag<View>(TAG)
        if (guideView == null) {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.ms_live_guide_view, null)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The 44 dp top margin leaves a strip at the top of the content uncovered.
            params.topMargin = ScreenUtils.dip2px(activity, 44f)
            rootLayout.addView(view, params)
            guideView = view
        }
        guideView?.setBackgroundColor(Color.WHITE)
        guideView?.apply {
            findViewById<View>(R.id.txtStart)?.also { startButton ->
                startButton.setOnClickListener {
                    callBack()
                    // The view is set to GONE rather than removed, so it stays in the layout.
                    guideView.visibility = View.GONE
                }
                // 黑夜模式
                if (LivingBodyTheme.isDark) {
                    // In dark mode, the start button gets a different background drawable.
                    startButton.setBackgroundResource(R.drawable.ms_live_bg_start_verify_dart)
                }
            }
        }
    }
}
