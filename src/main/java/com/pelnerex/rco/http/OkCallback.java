/*
 * Adapts OkHttp's asynchronous callback to two Kotlin functions. The failure function is posted to
 * the main thread through FailureRunnable, and the success function receives the raw response.
 */
package com.pelnerex.rco.http;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class OkCallback implements Callback {
    public final Function1 failureCallback;
    public final Function1 successCallback;

    public OkCallback(Function1 failureCallback, Function1 successCallback) {
        this.failureCallback = failureCallback;
        this.successCallback = successCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(e, "e");
        HttpClient instance = HttpClient.INSTANCE;
        // onFailure runs on an OkHttp worker thread, so the failure is handed to the main-thread
        // handler instead of being called here.
        HttpClient.mainHandler.post((Runnable)(new FailureRunnable(this, e)));
    }

    @Override
    public void onResponse(Call call, Response response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Runs on the worker thread; the ResponseHandler passed here reads the body on this thread
        // and then posts the result itself.
        this.successCallback.invoke(response);
    }
}
