package com.pelnerex.localrec.lib.model;

/**
 * Reply of the upload platform to a media synthesis request.
 */
public class SynthesisResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SynthesisResult{" + code + ", " + message + "}";
    }
}
