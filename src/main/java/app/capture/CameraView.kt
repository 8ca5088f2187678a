/*
 * Contract for a camera-backed view: it exposes its View and Camera, takes render and fill
 * settings, and reports preview frames and PCM audio through one CameraCallBack.
 */
package app.capture

import android.hardware.Camera
import android.view.View

interface CameraView {
    fun getView(): View
    fun setCallBack(callBack: CameraCallBack)
    fun getCamera(): Camera
    fun setRenderViewType(type: RenderViewType)
    fun setFillType(fillType: RecorderConfig.FillType)

    interface CameraCallBack {
        fun onPreviewFrame(data: ByteArray, width: Int, height: Int, format: Int)
        fun onPcmData(data: ByteArray, sie: Int)
    }
}
