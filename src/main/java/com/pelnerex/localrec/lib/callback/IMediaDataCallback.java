/*
 * Callback contract for media frames, with one method each for local audio, local video, remote
 * audio and remote video, plus a cancel signal with no payload. The frames travel in the two
 * nested holder classes, which carry the raw bytes alongside their format fields. The holders keep
 * whatever array they are given: setData stores the reference and getData returns that same
 * reference without copying. So a producer that reuses one buffer between frames changes data a
 * consumer may still be holding.
 */
package com.pelnerex.localrec.lib.callback;

public interface IMediaDataCallback {

    /**
     * Local and remote audio use the same AudioData holder; which side a frame came from is known
     * only from the method that receives it.
     */
    void onLocalAudioDataCallback(AudioData localAudioByte);

    void onLocalVideoDataCallback(VideoData localVideoByte);

    void onRemoteAudioDataCallback(AudioData remoteAudioByte);

    void onRemoteVideoDataCallback(VideoData remoteVideoByte);

    /**
     * Carries no frame data, so an implementation learns nothing beyond the call itself.
     */
    void onCancelDataCallback();

    /**
     * As a class nested in an interface it is implicitly public and static, so it can be created
     * with new IMediaDataCallback.AudioData() without implementing the interface. Its fields are
     * public, so direct field access and the getters and setters reach the same values.
     */
    class AudioData {
        /**
         * AudioFrame的audio数据
         */
        public byte[] data;
        /**
         * AudioFrame的audioType
         */
        public int audioType;
        /**
         * AudioFrame的userId
         */
        public int uid;
        /**
         * AudioFrame的samplesPerSec
         */
        public int samplesPerSec;
        /**
         * AudioFrame的samples
         */
        public int samples;
        /**
         * AudioFrame 的 channels
         */
        public int channels;
        /**
         * AudioFrame的bytesPerSample
         */
        public int bytesPerSample;
        /**
         * AudioFrame的renderTimeMs
         */
        public long renderTimeMs;
        /**
         * AudioFrame的bufferLength
         */
        public int bufferLength;

        /**
         * Returns the stored array itself, so writes through it change the frame held by this
         * object.
         */
        public byte[] getData() {
            return data;
        }

        /**
         * Keeps the caller's array by reference; a later change to that array shows through
         * getData.
         */
        public void setData(byte[] data) {
            this.data = data;
        }

        public int getAudioType() {
            return audioType;
        }

        public void setAudioType(int audioType) {
            this.audioType = audioType;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getSamplesPerSec() {
            return samplesPerSec;
        }

        public void setSamplesPerSec(int samplesPerSec) {
            this.samplesPerSec = samplesPerSec;
        }

        public int getSamples() {
            return samples;
        }

        public void setSamples(int samples) {
            this.samples = samples;
        }

        public int getChannels() {
            return channels;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        public int getBytesPerSample() {
            return bytesPerSample;
        }

        public void setBytesPerSample(int bytesPerSample) {
            this.bytesPerSample = bytesPerSample;
        }

        /**
         * renderTimeMs is the only long field here; every other format value is an int.
         */
        public long getRenderTimeMs() {
            return renderTimeMs;
        }

        public void setRenderTimeMs(long renderTimeMs) {
            this.renderTimeMs = renderTimeMs;
        }

        public int getBufferLength() {
            return bufferLength;
        }

        public void setBufferLength(int bufferLength) {
            this.bufferLength = bufferLength;
        }
    }

    /**
     * Unlike AudioData, all fields here are private, so the accessors are the only way to read or
     * set them from outside the class.
     */
    class VideoData {

        /**
         * VideoFrame的video数据
         */
        private byte[] data;
        /**
         * VideoFrame的videoType
         */
        private int videoType;
        /**
         * VideoFrame的userId
         */
        private int uid;
        /**
         * VideoFrame的width
         */
        private int width;
        /**
         * VideoFrame的height
         */
        private int height;
        /**
         * VideoFrame的y
         */
        private int yStride;
        /**
         * VideoFrame 的 u
         */
        private int uStride;
        /**
         * VideoFrame的v
         */
        private int vStride;
        /**
         * VideoFrame的rotation
         */
        private int rotation;
        /**
         * VideoFrame的renderTimeMs
         */
        private long renderTimeMs;
        /**
         * VideoFrame的bufferLength
         */
        private int bufferLength;

        /**
         * Returns the stored array itself, not a copy, as in AudioData.
         */
        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public int getVideoType() {
            return videoType;
        }

        public void setVideoType(int videoType) {
            this.videoType = videoType;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * The stride accessors keep a lowercase letter after get and set, as in getyStride and
         * setyStride, so callers must use these exact names.
         */
        public int getyStride() {
            return yStride;
        }

        public void setyStride(int yStride) {
            this.yStride = yStride;
        }

        public int getuStride() {
            return uStride;
        }

        public void setuStride(int uStride) {
            this.uStride = uStride;
        }

        public int getvStride() {
            return vStride;
        }

        public void setvStride(int vStride) {
            this.vStride = vStride;
        }

        /**
         * Rotation is stored as a plain int with no range check; any value passed to setRotation
         * is kept unchanged.
         */
        public int getRotation() {
            return rotation;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public long getRenderTimeMs() {
            return renderTimeMs;
        }

        public void setRenderTimeMs(long renderTimeMs) {
            this.renderTimeMs = renderTimeMs;
        }

        /**
         * bufferLength is stored independently of data; nothing here ties it to data.length, so
         * the two can disagree if set separately.
         */
        public int getBufferLength() {
            return bufferLength;
        }

        public void setBufferLength(int bufferLength) {
            this.bufferLength = bufferLength;
        }
    }

}
