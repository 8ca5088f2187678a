package app.ai;

import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;

import app.functions.l_2;

import app.support.m_2;

import o2.e0_2;
import o2.f0_2;

import org.json.JSONObject;

import u1.s_2;

/**
 * Turns a response into a DataResponse and delivers it to the callback. When async it posts to the
 * main looper, otherwise it calls the callback directly.
 */
public final class ResponseHandler extends m_2 implements l_2 {
    public final boolean $async;
    public final l_2 $callback;

    public ResponseHandler(boolean async, l_2 callback) {
        super(1);
        this.$async = async;
        this.$callback = callback;
    }

    @Override
    public Object invoke(Object obj) {
        try {
            e0_2 response = (e0_2) obj;
            g2.l_2.g(response, "response");
            int code = response.D();
            String message = response.L();
            Object data;
            Object result = null;
            // Unsuccessful status or missing body: code and message come from the response itself
            // and data stays null.
            if (!response.K() || response.d() == null) {
                data = null;
            } else {
                f0_2 body = response.d();
                if (body == null) {
                    g2.l_2.p();
                }
                // The body must be a JSON object, or the JSONException is rethrown. Missing keys
                // give code 0, message "" and data null.
                JSONObject json = new JSONObject(body.E());
                code = json.optInt("code");
                message = json.optString("message");
                data = json.opt("data");
            }
            g2.l_2.b(message, "message");
            final DataResponse dataResponse = new DataResponse(code, message, data);
            // Async returns the Boolean from Handler.post. Sync returns the callback's result, or
            // null when there is no callback.
            if (this.$async) {
                result = HttpClient.getMainHandler(HttpClient.INSTANCE).post(new ResultRunnable(this, dataResponse));
            } else {
                l_2 callback = this.$callback;
                if (callback != null) {
                    result = (s_2) callback.invoke(dataResponse);
                }
            }
            return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (e.g. from JSON parsing) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
