package com.pelnerex.localrec.lib.entity;

/**
 * Why a chat message could not be sent.
 */
public class ErrorResult {
    public int errCode;
    public String errMsg;
}
