/*
 * Delivers a transport failure to the failure callback held by an OkCallback. The result has code
 * -1, the exception message or an empty string, and null data, and OkCallback posts it to the main
 * thread.
 */
package com.pelnerex.rco.http;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class FailureRunnable implements Runnable {
    public final OkCallback owner;
    public final IOException error;

    public FailureRunnable(OkCallback owner, IOException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        Function1 function1 = this.owner.failureCallback;
        if(function1 != null) {
            Unit unit = (Unit)function1.invoke(new HttpResult(-1, error.getMessage()!=null?error.getMessage(): "", (JSONObject)null));
        }
    }
}
