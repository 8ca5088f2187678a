/*
 * Reply holder with read-only access; the token sits in the nested data object.
 */
package com.pelnerex.localrec.lib.model;

/**
 * Reply of the upload platform's token call.
 */
public class TokenResult {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints only the token from data, and prints null when data is absent instead of failing.
        return "TokenResult{" + code + ", " + message + ", " + (data == null ? null : data.tokenId) + "}";
    }

    public static class DataBean {
        private String tokenId;

        public String getTokenId() {
            return tokenId;
        }
    }
}
