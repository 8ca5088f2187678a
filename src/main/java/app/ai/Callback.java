/*
 * Adapts an enqueued OkHttp call to the two functions it is built with. A received response goes
 * straight to the response handler on the OkHttp callback thread. A transport failure becomes a
 * DataResponse with code -1 and the exception message, and it is posted through the main-thread
 * handler to the plain callback.
 */
package app.ai;

import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.Call;


import kotlin.Unit;

public final class Callback implements okhttp3.Callback {
    public final Function1 $callback;
    public final Function1 $responseHandler;

    public Callback(Function1 callback, Function1 responseHandler) {
        this.$callback = callback;
        this.$responseHandler = responseHandler;
    }

    @Override
    public void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        this.$responseHandler.invoke(response);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        HttpClient.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                Function1 callback = Callback.this.$callback;
                if (callback != null) {
                    String message = e.getMessage();
                    if (message == null) {
                        // A null exception message becomes an empty string, so the failure
                        // DataResponse always carries a non-null message.
                        message = "";
                    }
                    Unit unit = (Unit) callback.invoke(new DataResponse(-1, message, null));
                }
            }
        });
    }
}
