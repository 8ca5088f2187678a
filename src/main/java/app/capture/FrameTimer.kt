/*
 * Switches a VideoEncoder into and out of recording through a handler that holds this timer only
 * by WeakReference. start runs its body once until stop resets the scheduled flag. stop turns
 * recording off and drops pending messages. handleMessage takes what 1001 messages that carry an
 * encoder, calls start, and while running reposts the same message at the frame interval.
 */
package app.capture

import android.os.Message
import android.os.SystemClock
import app.handler.HandlerCallback
import app.handler.WeakHandler
import app.render.VideoEncoder
import java.lang.ref.WeakReference

class FrameTimer : HandlerCallback {

    /**
     * Gates onFrame and stop; both return at once while this is false.
     */
    private var running = false

    private var startNanos = 0L

    private val handler = WeakHandler(WeakReference(this))

    /**
     * Keeps start to one pass until stop clears it.
     */
    private var scheduled = false

    fun onFrame(byteArray: ByteArray, size: Int, eglRender: VideoEncoder) {
        if (!running) return
        start(eglRender)
    }

    fun start(encoder: VideoEncoder) {
        // Repeated calls return here until stop resets scheduled.
        if (scheduled) return
        scheduled = true
        startNanos = SystemClock.elapsedRealtimeNanos()
        encoder.setRecording(true)
        // Always ends in a NullPointerException
        null!!
    }

    fun stop(eglRender: VideoEncoder) {
        if (!running) return
        scheduled = false
        running = false
        // Pending 1001 messages are cleared before recording is switched off, so no queued tick
        // calls start again.
        handler.removeCallbacksAndMessages(null)
        eglRender.setRecording(false)
    }


    override fun handleMessage(msg: Message) {
        if (msg.what == 1001){
            // Messages whose obj is not a VideoEncoder are ignored.
            val encoder:VideoEncoder = msg.obj as? VideoEncoder ?: return
            start(encoder)
            if (running){
                // The delay uses integer division, so the default frameRate of 30 gives 1000 / 30
                // = 33 ms between ticks.
                handler.sendMessageDelayed(
                    Message.obtain().also {
                        it.obj = encoder
                        it.what = 1001
                    },
                    1000L / RecorderConfig.frameRate
                )
            }
        }
    }
}
