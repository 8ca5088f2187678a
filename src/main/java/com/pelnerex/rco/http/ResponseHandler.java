/*
 * Turns an OkHttp response into an HttpResult, logs it, and hands it to the caller's callback. The
 * callback is called directly, or through a ResponseRunnable posted to the main handler when async
 * is set. HttpClient uses it as the success function for both sync and async requests.
 */
package com.pelnerex.rco.http;

import android.os.Handler;

import com.pelnerex.rco.util.FileLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread switching
 */
public final class ResponseHandler extends Lambda implements Function1 {

    /**
     * Chosen per request; true makes invoke post the callback to the main thread instead of
     * calling it on the current thread.
     */
    public final boolean async;
    public final Function1 callback;

    public ResponseHandler(boolean async, Function1 callback) {
        super(1);
        this.async = async;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object o) {
        Intrinsics.checkParameterIsNotNull(o, "response");
        Response response = (Response)o;
        // The HTTP status and reason phrase are the defaults. They are kept when the status is not
        // 2xx, the body is missing, or the body is not JSON.
        int code = response.code();
        String message = response.message();
        JSONObject data = null;

        String content;
        JSONObject it;
        try {
            if(response.isSuccessful() && response.body() != null) {
                ResponseBody body = response.body();
                if(body == null) {
                    Intrinsics.throwNpe();
                }
                content = body.string();
                // For a body such as {"code":0,"message":"ok","data":{...}} the result gets code 0
                // and message "ok"; a missing key gives code 0, an empty message or null data.
                it = new JSONObject(content);
                code = it.optInt("code");
                message = it.optString("message");
                data = it.optJSONObject("data");
            }
        } catch (JSONException e) {
            // A malformed body keeps the HTTP status and reason phrase with null data.
        } catch (Throwable e) {
            // Other failures reach the caller unchecked.
            throw rethrow(e);
        } finally {
            // Closing here also releases bodies that were never read, such as those of error
            // statuses.
            ResponseBody remaining = response.body();
            if(remaining != null) {
                remaining.close();
            }
        }

        Intrinsics.checkExpressionValueIsNotNull(message, "message");
        HttpResult result = new HttpResult(code, message,data);
        FileLogger.logWithTag("HttpUtils", ""+ result.toString());
        if(async) {
            Handler handler = HttpClient.getMainHandler(HttpClient.INSTANCE);
            // Returns whether the post was queued, not the callback's result.
            return handler.post((Runnable)(new ResponseRunnable(this, result)));
        } else {
            Function1 function1 = this.callback;
            return function1 != null ? (Unit)function1.invoke(result) : null;
        }
    }

    /**
     * Rethrows checked exceptions without declaring them.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable propagates unchanged; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
