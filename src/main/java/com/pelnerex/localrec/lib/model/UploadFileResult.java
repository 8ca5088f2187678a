/*
 * Reply holder whose result sits in the nested DataBean. Only data and its fields have setters, so
 * code and message come only from parsing.
 */
package com.pelnerex.localrec.lib.model;

import java.io.Serializable;

/**
 * Reply of the upload platform's merge call: the stored file's id, path and address. Kept in
 * UpFileEntity, so it is Serializable and Gson-parsed.
 */
public class UploadFileResult implements Serializable {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Appends data through DataBean's toString, or null when there is none.
        return "UploadFileResult{" + code + ", " + message + ", " + data + "}";
    }

    /**
     * Must itself be Serializable, since serialising the outer object also writes this field;
     * otherwise writing fails with NotSerializableException.
     */
    public static class DataBean implements Serializable {
        private String fileId;
        private String filePath;
        private String fileUrl;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        @Override
        public String toString() {
            // Lists the three values in id, path, address order, each shown as null if unset.
            return "{" + fileId + ", " + filePath + ", " + fileUrl + "}";
        }
    }
}
