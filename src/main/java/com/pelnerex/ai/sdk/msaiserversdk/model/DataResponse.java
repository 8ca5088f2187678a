/*
 * Holds a response's integer code, message text and untyped payload; the fields are public and
 * mutable, so they can be read or changed directly or through the getters and setters.
 */
package com.pelnerex.ai.sdk.msaiserversdk.model;

public final class DataResponse {
    public int code;
    public String message;
    public Object data;

    public DataResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public final int getCode() {
        return this.code;
    }

    public final Object getData() {
        return this.data;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setCode(int i) {
        this.code = i;
    }

    public final void setData(Object obj) {
        this.data = obj;
    }

    public final void setMessage(String str) {
        this.message = str;
    }

    /**
     * For code 0, message "ok" and null data this yields "code:0  message:ok   data:null".
     */
    public String toString() {
        return "code:" + this.code + "  message:" + this.message + "   data:" + this.data;
    }
}
