/*
 * Holds the outcome of one request: a status code, a message that is never null, and optional JSON
 * data. Transport failures use code -1, and parsed responses take code, message and data from the
 * body's JSON.
 */
package com.pelnerex.rco.http;

import com.pelnerex.rco.common.MessageBuilder;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * request result data
 */
public final class HttpResult {

    /**
     * state code
     */
    public int code;

    /**
     * result message
     */
    public String message;

    /**
     * request result data
     */
    public JSONObject data;

    public HttpResult(int code, String message, JSONObject data) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public  String toString() {
        // Renders all three fields on one line; ResponseHandler logs this text for every response
        // it handles.
        return MessageBuilder.newBuilder("code:").append(this.code).append("  message:").append(this.message)
                .append("   data:").append(this.data).toString();
    }
}
