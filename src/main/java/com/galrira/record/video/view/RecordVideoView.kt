/*
 * Public FrameLayout that implements CameraView by handing each call except getView to a
 * RealRecordVideoView. That inner view is created on first use and added as a child, and getView
 * returns this outer layout.
 */
package com.galrira.record.video.view

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.capture.CameraView
import app.capture.RecorderConfig
import app.capture.RenderViewType

open class RecordVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), CameraView {

    var realView: CameraView? = null

    /**
     * Builds the inner view only while realView is null. A view assigned to realView from outside
     * becomes the delegate but is not added as a child here.
     */
    private val realVideoView: CameraView
        get() {
            if (realView == null) {
                realView = RealRecordVideoView(context).also {
                    realView = it
                    addView(it.getView())
                }
            }
            return realView!!
        }

    override fun getCamera(): Camera? = realVideoView.getCamera()

    override fun getView(): View = this

    override fun setCallBack(callBack: CameraView.CameraCallBack) {
        realVideoView.setCallBack(callBack)
    }

    override fun setFillType(type: RecorderConfig.FillType) {
        realVideoView.setFillType(type)
    }

    override fun setRenderViewType(type: RenderViewType) {
        realVideoView.setRenderViewType(type)
    }
}
