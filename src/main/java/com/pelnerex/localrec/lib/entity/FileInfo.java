package com.pelnerex.localrec.lib.entity;

/**
 * One recorded file of a room (an element of the record query's data[0].fileList), sent on
 * unchanged in the quality update's fileList.
 */
public class FileInfo {
    private String fileId;
    private String fileType;
    private String fileUrl;

    public String getFileId() {
        return fileId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
