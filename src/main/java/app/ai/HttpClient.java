/*
 * Sends form-encoded or multipart POST requests through one shared OkHttp client and reports each
 * outcome to an optional callback as a DataResponse. Both request builders end in execute, which
 * wraps the callback in a ResponseHandler. Asynchronous calls are enqueued with a Callback adapter
 * and deliver on the main thread, while synchronous calls block and deliver on the calling thread.
 * An IOException in either mode becomes a DataResponse with code -1, and the class registers
 * itself as an interceptor that passes requests through unchanged.
 */
package app.ai;

import android.os.Handler;
import android.os.Looper;

import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import kotlin.Unit;

public final class HttpClient implements Interceptor {
    public static final HttpClient INSTANCE = new HttpClient();
    /**
     * Handler bound to the main looper; asynchronous results and failures are posted through it so
     * that callbacks run on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned once in the static initializer and shared by every request that execute issues.
     */
    public static OkHttpClient client;

    // Default-argument bridge: bit 4 drops the headers, bit 0x10 makes the call asynchronous.
    public static void postForm$default(HttpClient httpClient, String url, String params, Map map, Function1 callback, boolean async, int mask) {
        // For example, mask 0x14 forces the headers to null and async to true whatever was passed,
        // while mask 0 forwards every argument unchanged.
        httpClient.postForm(url, params, (mask & 4) != 0 ? null : map, callback, (mask & 0x10) != 0 ? true : async);
    }

    // Default-argument bridge: bit 8 drops the headers, bit 0x20 makes the call asynchronous.
    public static void postMultipart$default(HttpClient httpClient, String url, Map files, Map params, Map headers, Function1 callback, boolean async, int mask) {
        httpClient.postMultipart(url, files, params, (mask & 8) != 0 ? null : headers, callback, (mask & 0x20) != 0 ? true : async);
    }

    public final void postForm(String url, String params, Map<String, String> map, Function1<? super DataResponse, Unit> callback, boolean async) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(params, "params");
        // The params string is used as the body exactly as given, so it must already be
        // form-encoded text such as a=1&b=2.
        Request.Builder builder = new Request.Builder().url(url).method("POST", RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), params));
        // A null or empty map leaves the request without extra headers.
        if (!(map == null || map.isEmpty())) {
            builder.headers(Headers.of(map));
        }
        Request request = builder.build();
        Intrinsics.checkNotNullExpressionValue(request, "request");
        execute(request, async, callback);
    }

    public final void postMultipart(String url, Map<String, ? extends File> files, Map<String, String> params, Map<String, String> headers, Function1<? super DataResponse, Unit> callback, boolean async) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(files, "files");
        Intrinsics.checkNotNullParameter(params, "params");
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each file becomes a part named by its map key, with the file's own name as the filename;
        // all file parts come before the plain text fields in the body.
        for (Map.Entry<String, ? extends File> next : files.entrySet()) {
            bodyBuilder.addFormDataPart(next.getKey(), next.getValue().getName(), RequestBody.create(MediaType.parse("multipart/form-data"), next.getValue()));
        }
        for (Map.Entry<String, String> next2 : params.entrySet()) {
            bodyBuilder.addFormDataPart(next2.getKey(), next2.getValue());
        }
        MultipartBody body = bodyBuilder.build();
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (!(headers == null || headers.isEmpty())) {
            builder.headers(Headers.of(headers));
        }
        Request request = builder.build();
        Intrinsics.checkNotNullExpressionValue(request, "request");
        execute(request, async, callback);
    }

    public final void execute(Request request, boolean async, Function1<? super DataResponse, Unit> callback) {
        Function1 responseHandler = new ResponseHandler(async, callback);
        Call newCall = client.newCall(request);
        if (async) {
            // The adapter gets the raw callback for transport failures and the handler for
            // responses, and both of those paths post to the main thread.
            newCall.enqueue(new Callback(callback, responseHandler));
            return;
        }
        try {
            // Blocks the calling thread until a response arrives or a 30-second timeout ends the
            // call; the callback then runs on this same thread.
            Response response = newCall.execute();
            Intrinsics.checkNotNullExpressionValue(response, "newCall.execute()");
            responseHandler.invoke(response);
        } catch (IOException e) {
            // Only IOException is caught here; with a null callback the failure is dropped without
            // any report.
            if (callback != null) {
                String message = e.getMessage();
                if (message == null) {
                    message = "";
                }
                Unit unit = callback.invoke(new DataResponse(-1, message, null));
            }
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        // Passes the request on unmodified and returns the response as is.
        Response proceed = chain.proceed(chain.request());
        Intrinsics.checkNotNullExpressionValue(proceed, "chain.proceed(chain.request())");
        return proceed;
    }

    /**
     * Accessor used by ResponseHandler; its argument is ignored.
     */
    public static final Handler getMainHandler(HttpClient httpClient) {
        return mainHandler;
    }

    static {
        // This block runs after INSTANCE is assigned, so addInterceptor receives the instance
        // rather than null.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).addInterceptor(INSTANCE);
        client = builder.build();
    }
}
