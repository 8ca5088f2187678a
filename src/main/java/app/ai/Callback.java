package app.ai;

import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;

import app.functions.l_2;

import java.io.IOException;

import o2.e0_2;
import o2.e_2;
import o2.f_2;

import u1.s_2;

/**
 * Completion hook for async calls. Both the success and failure paths deliver to the callback on
 * the main looper.
 */
public final class Callback implements f_2 {
    public final l_2 $callback;
    public final l_2 $responseHandler;

    public Callback(l_2 callback, l_2 responseHandler) {
        this.$callback = callback;
        this.$responseHandler = responseHandler;
    }

    @Override
    public void onResponse(e_2 call, e0_2 response) {
        g2.l_2.g(call, "call");
        g2.l_2.g(response, "response");
        // No posting is done here. ResponseHandler was created with async true, so it posts the
        // result itself.
        this.$responseHandler.invoke(response);
    }

    @Override
    public void onFailure(e_2 call, IOException e) {
        g2.l_2.g(call, "call");
        g2.l_2.g(e, "e");
        // Failure is posted to the main thread to match the success path. A null callback silently
        // drops the error.
        HttpClient.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                l_2 callback = Callback.this.$callback;
                if (callback != null) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    s_2 unit = (s_2) callback.invoke(new DataResponse(-1, message, null));
                }
            }
        });
    }
}
