package com.pelnerex.ai.commonlib.api;

/**
 * A failure that the server reported in its answer; the message is the server's text.
 */
public class RiskFacsimileExcepetion extends Exception {

    public RiskFacsimileExcepetion(String message) {
        super(message);
    }
}
