/*
 * Runnable posted to the main handler that delivers a finished DataResponse to the owning
 * ResponseHandler's callback, and does nothing when that callback is null.
 */
package app.ai;

import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class ResultRunnable implements Runnable {
    public final DataResponse $response;
    public final ResponseHandler this$0;

    public ResultRunnable(ResponseHandler responseHandler, DataResponse dataResponse) {
        this.this$0 = responseHandler;
        this.$response = dataResponse;
    }

    @Override
    public final void run() {
        Function1 callback = this.this$0.$callback;
        if (callback != null) {
            Unit unit = (Unit) callback.invoke(this.$response);
        }
    }
}
