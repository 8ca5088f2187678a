/*
 * Hosts a swappable preview view and passes the surface it reports through onAvailable to a
 * VideoEncoder, which gets a VideoRenderer tied to a SurfaceTexture when the view is built. Camera
 * preview frames and microphone PCM go to the registered CameraView.CameraCallBack, and every PCM
 * buffer also goes to a FrameTimer along with the encoder. Teardown runs release and then
 * stopCamera, which stops audio and encoding before the camera. Detaching from the window triggers
 * release.
 */
package com.galrira.record.video.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import app.capture.CameraView
import app.capture.FrameTimer
import app.capture.PreviewFactory
import app.capture.PreviewView
import app.capture.RecorderConfig
import app.capture.RenderViewType
import encoder.VideoEncoder
import renderer.VideoRenderer
import audio.AudioRecordUtils
import audio.WavFileUtils

internal class RealRecordVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), CameraView, Camera.PreviewCallback, PreviewView.PreviewCallBack {

    private val tag = "RealRecordVideoView"

    private var renderView: PreviewView? = null

    private var renderViewType: RenderViewType = RenderViewType.Surface

    private val videoEncoder = VideoEncoder()

    /**
     * This runs before the properties declared below get their values, so only the fields above it
     * are set here; renderView is still null, so no old view is removed.
     */
    init {
        setRenderViewType(renderViewType)
    }

    private var callBack: CameraView.CameraCallBack? = null

    private var previewOrientation = 0
    private var camera: Camera? = null

    private val muxer = FrameTimer()

    private var audioCallbackEnabled = false

    private val audioRecordUtils by lazy {
        AudioRecordUtils(
            RecorderConfig.sampleRate, RecorderConfig.channelCount,
            RecorderConfig.bytesPerSample
        ).apply {
            setCallback(::audioRecordCallBack)
        }
    }
    private val wavFileUtils by lazy { WavFileUtils(audioRecordUtils) }

    private val surfaceTexture = SurfaceTexture(5)
    private val renderer = VideoRenderer().also {
        videoEncoder.setRenderer(it)
        it.setSurfaceTexture(surfaceTexture)
    }

    private var surface: Surface? = null

    override fun getView(): View = this

    /**
     * A null surface is ignored; the surface kept here lets setRenderViewType detach it from the
     * encoder later.
     */
    override fun onAvailable(surface: Surface?, width: Int, height: Int) {
        if (surface != null) {
            this.surface = surface
            videoEncoder.onSurfaceAvailable(surface, width, height)
        }
    }

    override fun onSizeChanged(width: Int, height: Int) {
    }

    private var released = false

    /**
     * The external callback gets PCM only when audioCallbackEnabled is set, while the FrameTimer
     * gets every buffer.
     */
    private fun audioRecordCallBack(bytes: ByteArray, read: Int) {
        if (audioCallbackEnabled) {
            callBack?.onPcmData(bytes, read)
        }
        muxer.onFrame(bytes, read, videoEncoder)
    }

    override fun onDestroyed() {
    }

    /**
     * The released flag makes every call after the first do nothing.
     */
    fun release() {
        if (released) return
        released = true
        stopCamera()
        videoEncoder.close()
    }

    override fun getCamera(): Camera? = camera

    override fun setCallBack(callBack: CameraView.CameraCallBack) {
        this.callBack = callBack
    }

    override fun setFillType(type: RecorderConfig.FillType) {
        renderer.setFillType(type)
    }

    fun stopCamera() {
        stopAudio()
        finishEncoding()
        camera?.stopPreview()
        // Clearing the callback before release keeps a released camera from sending frames to
        // onPreviewFrame.
        camera?.setPreviewCallback(null)
        camera?.release()
        camera = null
    }

    private var wavWriting = false

    /**
     * Reading wavFileUtils builds the lazy audio objects if they don't exist yet. The recorder
     * keeps running while the PCM callback is enabled.
     */
    fun stopAudio() {
        wavFileUtils.close()
        wavWriting = false
        if (!audioCallbackEnabled) audioRecordUtils.stop()
    }

    private var recording = false

    /**
     * If a WAV file is open, stopAudio stops the recorder; otherwise it is stopped here, again
     * only when the PCM callback doesn't need it.
     */
    fun finishEncoding() {
        if (wavWriting) {
            stopAudio()
        } else if (!audioCallbackEnabled) audioRecordUtils.stop()

        muxer.stop(videoEncoder)
        recording = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    /**
     * Null frames are dropped, and the size passed on comes from RecorderConfig, not from the
     * camera.
     */
    override fun onPreviewFrame(bytes: ByteArray?, camera: Camera?) {
        bytes?.let {
            callBack?.onPreviewFrame(
                it,
                RecorderConfig.previewWidth,
                RecorderConfig.previewHeight, previewOrientation
            )
        }
    }

    /**
     * Removes the old view and detaches the encoder from its last surface. The new view reports
     * back to this class, so its onAvailable feeds the encoder.
     */
    override fun setRenderViewType(type: RenderViewType) {
        this.renderViewType = type
        if (renderView != null) {
            removeView(renderView?.getView())
            surface?.let {
                videoEncoder.detachSurface(it)
            }
        }
        renderView = PreviewFactory.createView(type, context)
        addView(renderView?.getView())
        renderView?.setCallBack(this)
    }
}
