/*
 * Holds a reply made of a numeric code, a message and a Data part that carries a taskId, an
 * uploadStatus and an int array of chunks, and toString gives a readable dump of all of it.
 */
package com.pelnerex.localrec.lib.model;

import java.util.Arrays;

public class CreateChunkBean {

    private String message;
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * getMsg and setMsg read and write the field message, so the accessor name differs from the
     * field name.
     */
    public String getMsg() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMsg(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "createFileBean{" +
                "message='" + message + '\'' +
                ", code=" + code +
                ", data=" + data +
                '}';
    }

    /**
     * Data is an inner class, not a static one, so each Data belongs to an enclosing
     * CreateChunkBean instance and can only be created through one.
     */
    public class Data {
        @Override
        public String toString() {
            // Arrays.toString prints the array contents, so chunks {0, 3} appear as chunks=[0, 3],
            // and a null array appears as chunks=null.
            return "{" +
                    "taskId='" + taskId + '\'' +
                    ", uploadStatus='" + uploadStatus + '\'' +
                    ", chunks=" + Arrays.toString(chunks) +
                    '}';
        }

        private String taskId;
        private String uploadStatus;
        private int[] chunks;

        public int[] getChunks() {
            return chunks;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getUploadStatus() {
            return uploadStatus;
        }

        public void setChunks(int[] chunks) {
            this.chunks = chunks;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setUploadStatus(String uploadStatus) {
            this.uploadStatus = uploadStatus;
        }
    }
}
