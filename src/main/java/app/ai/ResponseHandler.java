/*
 * Turns an OkHttp Response into a DataResponse and hands it to an optional callback. A synchronous
 * call gets the callback on the current thread, and an asynchronous one gets a ResultRunnable
 * posted to the main handler. A successful response with a body is parsed as a JSON object whose
 * code, message and data replace the HTTP values. Otherwise the HTTP status and reason phrase are
 * kept with null data.
 */
package app.ai;

import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import okhttp3.Response;
import okhttp3.ResponseBody;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

public final class ResponseHandler extends Lambda implements Function1 {
    public final boolean $async;
    public final Function1 $callback;

    public ResponseHandler(boolean async, Function1 callback) {
        super(1);
        this.$async = async;
        this.$callback = callback;
    }

    @Override
    public Object invoke(Object obj) {
        try {
            Response response = (Response) obj;
            Intrinsics.checkNotNullParameter(response, "response");
            int code = response.code();
            String message = response.message();
            Object data;
            Object result = null;
            // An unsuccessful status such as 404 yields DataResponse(404, reason phrase, null);
            // the body is closed unread so the connection is released.
            if (!response.isSuccessful() || response.body() == null) {
                data = null;
                if (response.body() != null) {
                    response.body().close();
                }
            } else {
                ResponseBody body = response.body();
                if (body == null) {
                    Intrinsics.throwNpe();
                }
                // A body that is not a JSON object keeps the HTTP status and reason phrase with
                // null data. Missing keys give code 0, message "" and data null.
                data = null;
                try {
                    JSONObject json = new JSONObject(body.string());
                    code = json.optInt("code");
                    message = json.optString("message");
                    data = json.opt("data");
                } catch (JSONException e) {
                    // string() has already read and closed the body.
                }
            }
            Intrinsics.checkNotNullExpressionValue(message, "message");
            final DataResponse dataResponse = new DataResponse(code, message, data);
            // The returned value is the Boolean from Handler.post in async mode; otherwise it is
            // the callback's Unit, or null when there is no callback.
            if (this.$async) {
                result = HttpClient.getMainHandler(HttpClient.INSTANCE).post(new ResultRunnable(this, dataResponse));
            } else {
                Function1 callback = this.$callback;
                if (callback != null) {
                    result = (Unit) callback.invoke(dataResponse);
                }
            }
            return result;
        } catch (Throwable throwable) {
            // Any Throwable, including an IOException from body.string(), reaches the caller
            // unchanged; for an enqueued call that caller is Callback.onResponse on the OkHttp
            // thread.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (e.g. from reading the body) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
