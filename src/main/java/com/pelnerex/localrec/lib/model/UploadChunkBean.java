/*
 * Tracks one upload item by serial number and file id, together with four independent boolean
 * merge flags that start false and are flipped only by callers. toString prints all six values.
 */
package com.pelnerex.localrec.lib.model;

public class UploadChunkBean {
    private String serialNumber;
    /**
     * Starts as an empty string rather than null, so getFileId returns null only after
     * setFileId(null). serialNumber has no initializer and reads null until set.
     */
    private String fileId = "";

    /**
     * The four flags are not linked: setting merge_all_state leaves the other three untouched, so
     * each one must be set on its own.
     */
    private boolean merge_audio_state = false;

    private boolean merge_screen_state = false;

    private boolean merge_video_state = false;

    private boolean merge_all_state = false;


    public String getFileId() {
        return fileId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean isMerge_all_state() {
        return merge_all_state;
    }

    public boolean isMerge_audio_state() {
        return merge_audio_state;
    }

    public boolean isMerge_screen_state() {
        return merge_screen_state;
    }

    public boolean isMerge_video_state() {
        return merge_video_state;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setMerge_all_state(boolean merge_all_state) {
        this.merge_all_state = merge_all_state;
    }

    public void setMerge_audio_state(boolean merge_audio_state) {
        this.merge_audio_state = merge_audio_state;
    }

    public void setMerge_screen_state(boolean merge_screen_state) {
        this.merge_screen_state = merge_screen_state;
    }

    public void setMerge_video_state(boolean merge_video_state) {
        this.merge_video_state = merge_video_state;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        // String values are wrapped in single quotes and booleans printed bare, so a new bean with
        // only serialNumber unset prints serialNumber='null'.
        return "UploadChunkBean{" +
                "serialNumber='" + serialNumber + '\'' +
                ", fileId='" + fileId + '\'' +
                ", merge_audio_state=" + merge_audio_state +
                ", merge_screen_state=" + merge_screen_state +
                ", merge_video_state=" + merge_video_state +
                ", merge_all_state=" + merge_all_state +
                '}';
    }
}
