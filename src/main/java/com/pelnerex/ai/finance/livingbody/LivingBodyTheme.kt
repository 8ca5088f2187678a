/*
 * Holds a process-wide dark-mode switch that set applies to LivingBodyActivity views. The switch
 * stays until changed, so it affects every later activity.
 */
package com.pelnerex.ai.finance.livingbody

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnerex.ai.finance.livingbody.view.FaceDetectionView

/**
 *　@Description: SDK 控制主题类
 */
object LivingBodyTheme {

    internal var isDark = false

    fun setDark() {
        isDark = true
    }

    fun setNormal() {
        isDark = false
    }

    internal fun set(activity: LivingBodyActivity) {
        // In normal mode nothing is touched, leaving the layout's own colours; set needs the
        // content view already inflated.
        if (!isDark) return
        activity.findViewById<TextView>(R.id.txtTime).setTextColor(Color.parseColor("#6E88B3"))
        activity.findViewById<ImageView>(R.id.imgTime).setImageResource(R.drawable.ms_live_bg_time_dark)
        activity.findViewById<FaceDetectionView>(R.id.faceDetectionView).run {
            faceDetViewHairColor = "#E1F1FF"
            faceDetViewScanLineColor = "#6E88B3"
        }
        activity.findViewById<ImageView>(R.id.imgSpeaker).visibility = View.GONE
    }
}
