/*
 * Runs on the main thread after ResponseHandler posts it and passes the stored HttpResult to the
 * handler's callback; with a null callback the result is dropped.
 */
package com.pelnerex.rco.http;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Main thread execution
 */
public final class ResponseRunnable implements Runnable {

    public final ResponseHandler handler;
    public final HttpResult result;

    public ResponseRunnable(ResponseHandler handler, HttpResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public final void run() {
        Function1 function1 = this.handler.callback;
        if(function1 != null) {
            Unit unit = (Unit)function1.invoke(this.result);
        }
    }
}
