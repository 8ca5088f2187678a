package com.pelnerex.localrec.lib.model;

/**
 * Reply of the upload platform to one piece: 0 when stored, 10004 when its size does not match.
 */
public class ChunkBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ChunkBean{" + code + ", " + message + "}";
    }
}
