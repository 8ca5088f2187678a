/*
 * Builds multipart POST requests, sends them through one shared OkHttp client and routes each
 * response through ResponseHandler, which turns it into an HttpResult. The static initializer
 * creates INSTANCE first, since the client registers it as its interceptor, then builds the
 * main-thread handler and the client. In sync mode the call runs on the caller's thread and the
 * callback fires there. In async mode OkHttp runs the call, and OkCallback and ResponseHandler
 * move the outcome to the main thread through mainHandler.
 */
package com.pelnerex.rco.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * OkHttp tool
 */
public final class HttpClient implements Interceptor {

    /**
     * Shared by every request, with 30-second connect, read and write timeouts.
     */
    public static OkHttpClient client;
    /**
     * Bound to the main looper, so async results and failures posted here reach their callbacks on
     * the UI thread.
     */
    public static final Handler mainHandler;
    public static final HttpClient INSTANCE;

    public static final Handler getMainHandler(HttpClient instance) {
        return mainHandler;
    }

    /**
     * Passes each request through unchanged and returns the response as it is.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        Response response = chain.proceed(chain.request());
        Intrinsics.checkExpressionValueIsNotNull(response, "chain.proceed(chain.request())");
        return response;
    }

    /**
     * Send a POST request
     *
     * @param url Request url
     * @param files Key is body key ,file is the file
     * @param fields ext field
     * @param headers header
     * @param callback result call back
     * @param async true： async ，false: sync
     */
    public final void postMultipart(String url, Map<String,? extends File> files, Map<String,String> fields, Map<String,String> headers, Function1<? super HttpResult, Unit> callback, boolean async) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(files, "files");
        // OkHttp will not build a multipart body with no parts, so files and fields cannot both be
        // empty.
        MultipartBody.Builder multiPartBuilder = (new MultipartBody.Builder()).setType(MultipartBody.FORM);
        Iterator<? extends Map.Entry<String, ? extends File>> fileIterator = files.entrySet().iterator();

        while(fileIterator.hasNext()) {
            Map.Entry<String, ? extends File> entry = fileIterator.next();
            // Each file becomes a form part named by its map key, with the file's own name as the
            // filename; text fields are added only after all files.
            multiPartBuilder.addFormDataPart(entry.getKey(), entry.getValue().getName(), RequestBody.create(MediaType.parse("multipart/form-data"), entry.getValue()));
        }

        boolean fieldsEmpty;
        // A null or empty map adds no text parts.
        if(fields != null && !fields.isEmpty()) {
            fieldsEmpty = false;
        } else {
            fieldsEmpty = true;
        }

        if(!fieldsEmpty) {
            Iterator<Map.Entry<String, String>> fieldIterator = fields.entrySet().iterator();

            while(true) {
                if(!fieldIterator.hasNext()) {
                    break;
                }

                Map.Entry<String, String> field = fieldIterator.next();
                multiPartBuilder.addFormDataPart(field.getKey(), field.getValue());
            }
        }

        Request.Builder requestBuilder = (new Request.Builder()).url(url).post((RequestBody)multiPartBuilder.build());
        boolean headersEmpty;
        if(headers != null && !headers.isEmpty()) {
            headersEmpty = false;
        } else {
            headersEmpty = true;
        }

        if(!headersEmpty) {
            // Replaces the builder's headers with the given map; a null or empty map leaves them
            // untouched.
            Headers requestHeaders = Headers.of(headers);
            requestBuilder.headers(requestHeaders);
        }

        Request request = requestBuilder.build();
        Intrinsics.checkExpressionValueIsNotNull(request, "request");

        Call newCall = client.newCall(request);
        // The same ResponseHandler parses the response in both modes, and its async flag decides
        // whether the callback is posted to the main thread or called directly.
        Function1 function1 = (Function1)(new ResponseHandler(async, callback));
        if(!async) {
            try {
                // Blocks the calling thread until the response is read and the callback has
                // returned.
                Response result = newCall.execute();
                Intrinsics.checkExpressionValueIsNotNull(result, "newCall.execute()");
                function1.invoke(result);
            } catch (IOException e) {
                // Catches an IOException from execute, and also one that ResponseHandler rethrows
                // while reading the body; the caller then gets code -1 with null data.
                if (callback != null) {
                    Unit unit = (Unit)callback.invoke(new HttpResult(-1, e.getMessage()!=null?e.getMessage(): "", (JSONObject)null));
                }
            }
        } else {
            // OkCallback gets the caller's callback for failures and the ResponseHandler for
            // responses.
            newCall.enqueue((Callback)(new OkCallback(callback, function1)));
        }
    }


    static {
        // INSTANCE must exist before the client is built, because it is added as the interceptor.
        HttpClient instance = new HttpClient();
        INSTANCE = instance;
        mainHandler = new Handler(Looper.getMainLooper());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        client = builder.connectTimeout(30L, unit).readTimeout(30L, unit).writeTimeout(30L, unit).addInterceptor((Interceptor)instance).build();
    }
}
