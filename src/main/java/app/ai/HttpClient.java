package app.ai;

import android.os.Handler;
import android.os.Looper;

import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;

import app.functions.l_2;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import o2.a0_2;
import o2.c0_2;
import o2.d0_2;
import o2.e0_2;
import o2.e_2;
import o2.v_2;
import o2.x_2;
import o2.y_2;
import o2.z_2;

import u1.s_2;

/**
 * Shared singleton. INSTANCE is also handed to the client builder in the static block.
 */
public final class HttpClient implements x_2 {
    /**
     * This must stay above the static block, since static initialisers run in textual order.
     * Otherwise a(INSTANCE) would receive null.
     */
    public static final HttpClient INSTANCE = new HttpClient();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built once in the static block and reused by every request.
     */
    public static a0_2 client;

    // Default-argument bridge: bit 4 drops the headers, bit 0x10 makes the call asynchronous.
    public static void postForm$default(HttpClient httpClient, String url, String params, Map map, l_2 callback, boolean async, int mask) {
        httpClient.postForm(url, params, (mask & 4) != 0 ? null : map, callback, (mask & 0x10) != 0 ? true : async);
    }

    // Default-argument bridge: bit 8 drops the headers, bit 0x20 makes the call asynchronous.
    public static void postMultipart$default(HttpClient httpClient, String url, Map files, Map params, Map headers, l_2 callback, boolean async, int mask) {
        httpClient.postMultipart(url, files, params, (mask & 8) != 0 ? null : headers, callback, (mask & 0x20) != 0 ? true : async);
    }

    public final void postForm(String url, String params, Map<String, String> map, l_2<? super DataResponse, s_2> callback, boolean async) {
        g2.l_2.g(url, "url");
        g2.l_2.g(params, "params");
        // params is sent verbatim as the body, so the caller must already form-encode it.
        c0_2.a_2 builder = new c0_2.a_2().s(url).k("POST", d0_2.create(y_2.f("application/x-www-form-urlencoded; charset=utf-8"), params));
        // Headers are added only when the map has entries, so null and empty behave the same.
        if (!(map == null || map.isEmpty())) {
            builder.j(v_2.e(map));
        }
        c0_2 request = builder.b();
        g2.l_2.b(request, "request");
        execute(request, async, callback);
    }

    public final void postMultipart(String url, Map<String, ? extends File> files, Map<String, String> params, Map<String, String> headers, l_2<? super DataResponse, s_2> callback, boolean async) {
        g2.l_2.g(url, "url");
        g2.l_2.g(files, "files");
        g2.l_2.g(params, "params");
        z_2.a_2 bodyBuilder = new z_2.a_2().e(z_2.k);
        // Files are added before plain fields. Each part is named by its map key and uses
        // File.getName() as file name. Every file part gets the same "multipart/form-data" type.
        for (Map.Entry<String, ? extends File> next : files.entrySet()) {
            bodyBuilder.b(next.getKey(), next.getValue().getName(), d0_2.create(y_2.f("multipart/form-data"), next.getValue()));
        }
        for (Map.Entry<String, String> next2 : params.entrySet()) {
            bodyBuilder.a(next2.getKey(), next2.getValue());
        }
        z_2 body = bodyBuilder.d();
        c0_2.a_2 builder = new c0_2.a_2().s(url).l(body);
        if (!(headers == null || headers.isEmpty())) {
            builder.j(v_2.e(headers));
        }
        c0_2 request = builder.b();
        g2.l_2.b(request, "request");
        execute(request, async, callback);
    }

    /**
     * If async, the result reaches the callback through the main looper. If sync, the callback
     * runs on the calling thread. An IOException becomes DataResponse(-1, message), with a null
     * message turned into "". Other exceptions propagate to the caller.
     */
    public final void execute(c0_2 request, boolean async, l_2<? super DataResponse, s_2> callback) {
        l_2 responseHandler = new ResponseHandler(async, callback);
        e_2 newCall = client.z(request);
        if (async) {
            newCall.d(new Callback(callback, responseHandler));
            return;
        }
        try {
            e0_2 response = newCall.execute();
            g2.l_2.b(response, "newCall.execute()");
            responseHandler.invoke(response);
        } catch (IOException e) {
            if (callback != null) {
                String message = e.getMessage();
                if (message == null) {
                    message = "";
                }
                s_2 unit = callback.invoke(new DataResponse(-1, message, null));
            }
        }
    }

    /**
     * Passes the request on unchanged and returns the result as it is.
     */
    @Override
    public e0_2 intercept(x_2.a_2 chain) {
        g2.l_2.g(chain, "chain");
        e0_2 proceed = chain.b(chain.a());
        g2.l_2.b(proceed, "chain.proceed(chain.request())");
        return proceed;
    }

    public static final Handler getMainHandler(HttpClient httpClient) {
        return mainHandler;
    }

    static {
        // All three builder settings use 30 seconds.
        a0_2.a_2 builder = new a0_2.a_2().c(30, TimeUnit.SECONDS).L(30, TimeUnit.SECONDS).N(30, TimeUnit.SECONDS).a(INSTANCE);
        client = builder.b();
    }
}
