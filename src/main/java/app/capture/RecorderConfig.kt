/*
 * Process-wide mutable settings for audio capture, video encoding and preview size, read directly
 * by code such as FrameTimer.
 */
package app.capture

object RecorderConfig {
    var channelCount: Int = 1
    var sampleRate: Int = 16000
    var bitDepth: Int = 16
    var bytesPerSample: Int = 2

    var bitrate:Int = 64_000//视频编码比特率
    /**
     * FrameTimer divides 1000 by this value, so it must stay above zero.
     */
    var frameRate:Int = 30//视频编码帧率
    var videoHeight:Int = 480
    var videoWidth:Int = 640


    var previewHeight:Int = 480

    var previewWidth:Int = 640

    var profile:Int = 0x01

    /**
     * Computed once from the defaults, 640 * 480 * 30 * 0.25 = 2,304,000. Later changes to width,
     * height or frameRate do not update it.
     */
    var bitrateLimit:Int = (videoWidth * videoHeight * frameRate * 0.25).toInt()

    var qualityLevel:Int = 0x06

    private val defaultBitrateMode: BitrateMode = BitrateMode.VBR
    var bitrateMode:BitrateMode = defaultBitrateMode

    var enabled = true

    enum class FillType {
        FIT_CENTER,
        FIX_XY,
        CENTER_CROP
    }


}
