package com.pelnerex.localrec.lib.entity;

/**
 * Result of a room-client call that failed: an error code and its message.
 */
public class ChatResult {
    public int errCode;
    public String errMsg;

    @Override
    public String toString() {
        return "ChatResult{" + errCode + ", " + errMsg + "}";
    }
}
