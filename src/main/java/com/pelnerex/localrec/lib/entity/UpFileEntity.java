/*
 * Serializable record of one recording batch, kept in stored form. It holds the batch directory
 * and media file paths, watermark settings, user fields, synthesis and quality counters, per-file
 * progress values and UploadFileResult objects. It also holds a nested UploadState of file ids and
 * step flags. Callers update it through setters and UploadState's public fields, and clearNum
 * resets only the three counters.
 */
package com.pelnerex.localrec.lib.entity;

import com.pelnerex.localrec.lib.model.UploadFileResult;

import java.io.Serializable;

/**
 * 专门用来序列化，存储
 */
public class UpFileEntity implements Serializable {
    /**
     * Fixed so that stored instances stay readable after compatible class changes; changing it
     * makes deserialization of older stored data throw InvalidClassException.
     */
    private static final long serialVersionUID = 5452341758125646495L;
    private String mSerialNumber; // 批次号
    private String DirPath; // 录制目录地址
    /**
     * Created eagerly so getUploadState is non-null on a new instance, although setUploadState can
     * still replace it with null.
     */
    private UploadState uploadState = new UploadState();
    private int synthesisStyle = 1; //1为录制，2为纯合成，3为半纯合成
    private String processStatus = "1"; // 默认 "1"
    private int synthesisNum;   // 合成次数
    private int qualityFailNum; // 质检函数调用次数
    private boolean isWater; //是否加水印
    private int watermarkType; //水印类型
    private int fontAlpha; //水印透亮度
    private String userName;
    private long recordTime;
    private String idcardNumber;
    private String customerId;
    private String screenPath;
    private String audioPath;
    private String videoPath;
    private String ttsAudioPath;
    /**
     * Four progress counters, one per media path above, each starting at 0 and stored with the
     * entity.
     */
    private int videoAlreadyUpLength;
    private int ttsAudioAlreadyUpLength;
    private int screenAlreadyUpLength;
    private int audioAlreadyUpLength;

    public UploadFileResult getAudioUploadFileResult() {
        return audioUploadFileResult;
    }

    public void setAudioUploadFileResult(UploadFileResult audioUploadFileResult) {
        this.audioUploadFileResult = audioUploadFileResult;
    }

    public UploadFileResult getScreenUploadFileResult() {
        return screenUploadFileResult;
    }

    public void setScreenUploadFileResult(UploadFileResult screenUploadFileResult) {
        this.screenUploadFileResult = screenUploadFileResult;
    }

    public UploadFileResult getVideoUploadFileResult() {
        return videoUploadFileResult;
    }

    public void setVideoUploadFileResult(UploadFileResult videoUploadFileResult) {
        this.videoUploadFileResult = videoUploadFileResult;
    }

    public UploadFileResult getTtsAudioUploadFileResult() {
        return ttsAudioUploadFileResult;
    }

    public void setTtsAudioUploadFileResult(UploadFileResult ttsAudioUploadFileResult) {
        this.ttsAudioUploadFileResult = ttsAudioUploadFileResult;
    }

    /**
     * Declared after the accessors that use them, which Java allows. All four start null. For the
     * entity to serialize, UploadFileResult must itself be Serializable; otherwise serialization
     * throws NotSerializableException.
     */
    private UploadFileResult videoUploadFileResult;
    private UploadFileResult screenUploadFileResult;
    private UploadFileResult audioUploadFileResult;
    private UploadFileResult ttsAudioUploadFileResult;

    private int ttsSampleRate;

    public int getErrorNum() {
        return errorNum;
    }

    public void setErrorNum(int errorNum) {
        this.errorNum = errorNum;
    }

    private int errorNum;   //错误上传次数（包含质检错误）

    public int getSynthesisNum() {
        return synthesisNum;
    }

    public void setSynthesisNum(int synthesisNum) {
        this.synthesisNum = synthesisNum;
    }


    public int getQualityFailNum() {
        return qualityFailNum;
    }


    public void setQualityFailNum(int qualityFailNum) {
        this.qualityFailNum = qualityFailNum;
    }


    /**
     * Zeroes errorNum, qualityFailNum and synthesisNum together. Upload flags, file ids, progress
     * counters, paths and results keep their values.
     */
    public void clearNum() {
        errorNum = 0;
        qualityFailNum = 0;
        synthesisNum = 0;
    }

    /**
     * Static accessor for the constant; it plays no part in serialization itself.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getmSerialNumber() {
        return mSerialNumber;
    }

    public void setmSerialNumber(String mSerialNumber) {
        this.mSerialNumber = mSerialNumber;
    }

    public String getDirPath() {
        return DirPath;
    }

    public void setDirPath(String dirPath) {
        DirPath = dirPath;
    }

    public UploadState getUploadState() {
        return uploadState;
    }

    public void setUploadState(UploadState uploadState) {
        this.uploadState = uploadState;
    }

    public int getSynthesisStyle() {
        return synthesisStyle;
    }

    public void setSynthesisStyle(int synthesisStyle) {
        this.synthesisStyle = synthesisStyle;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }

    public boolean isWater() {
        return isWater;
    }

    public void setWater(boolean water) {
        isWater = water;
    }

    public int getWatermarkType() {
        return watermarkType;
    }

    public void setWatermarkType(int watermarkType) {
        this.watermarkType = watermarkType;
    }

    public int getFontAlpha() {
        return fontAlpha;
    }

    public void setFontAlpha(int fontAlpha) {
        this.fontAlpha = fontAlpha;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public String getIdcardNumber() {
        return idcardNumber;
    }

    public void setIdcardNumber(String idcardNumber) {
        this.idcardNumber = idcardNumber;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getScreenPath() {
        return screenPath;
    }

    public void setScreenPath(String screenPath) {
        this.screenPath = screenPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getTtsAudioPath() {
        return ttsAudioPath;
    }

    public void setTtsAudioPath(String ttsAudioPath) {
        this.ttsAudioPath = ttsAudioPath;
    }

    public int getVideoAlreadyUpLength() {
        return videoAlreadyUpLength;
    }

    public void setVideoAlreadyUpLength(int videoAlreadyUpLength) {
        this.videoAlreadyUpLength = videoAlreadyUpLength;
    }

    public int getTtsAudioAlreadyUpLength() {
        return ttsAudioAlreadyUpLength;
    }

    public void setTtsAudioAlreadyUpLength(int ttsAudioAlreadyUpLength) {
        this.ttsAudioAlreadyUpLength = ttsAudioAlreadyUpLength;
    }

    public int getScreenAlreadyUpLength() {
        return screenAlreadyUpLength;
    }

    public void setScreenAlreadyUpLength(int screenAlreadyUpLength) {
        this.screenAlreadyUpLength = screenAlreadyUpLength;
    }

    public int getAudioAlreadyUpLength() {
        return audioAlreadyUpLength;
    }

    public void setAudioAlreadyUpLength(int audioAlreadyUpLength) {
        this.audioAlreadyUpLength = audioAlreadyUpLength;
    }

    public int getTtsSampleRate() {
        return ttsSampleRate;
    }

    public void setTtsSampleRate(int ttsSampleRate) {
        this.ttsSampleRate = ttsSampleRate;
    }


    /**
     * Must stay Serializable because UpFileEntity holds it in a non-transient field. It declares
     * no serialVersionUID of its own, so Java computes one from the class shape, and that value
     * changes when fields are added or removed.
     */
    public static class UploadState implements Serializable {

        /**
         * File ids start as empty strings rather than null, so string methods can be called on
         * them before any upload has set them.
         */
        public String audioFileId = "";
        public String ttsAudioFileId = "";
        public String screenFileId = "";
        public String videoFileId = "";
        //上传合成请求及结果状态
        public boolean synthesis;
        //上传合成token
        public boolean synthesisToken;
        //质检上传结果状态
        public boolean qualityCommit;
        /**
         * Step flags default to false on a new state. Nothing here resets them, so each stays true
         * once set until a caller clears it.
         */
        public boolean uploadToken;
        public boolean uploadAudio;
        public boolean uploadTtsAudio;
        public boolean uploadScreen;
        public boolean uploadVideo;
        public boolean uploadComplete;
    }

}
