/*
 * Wraps a shared OkHttp client to send form, JSON and multipart file POST requests and hand each
 * reply to a ResponseCallback. Each public send method builds a Request, creates a Call and passes
 * it to handleCall. handleCall records the call in a static list, runs it either enqueued or
 * blocking, parses a successful body with the shared Gson into the callback's return type, and
 * reports failures through onError. Delivery moves to the main looper when mainThread is set. The
 * client, the Gson instance and the call list are static, so every instance shares them and
 * cancel() reaches calls started by any instance.
 */
package com.pelnerex.localrec.lib.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.net.LogInterceptor;

import java.io.File;
import java.io.IOException;
import java.net.HttpRetryException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttpWrapper {

    private static final String MEDIATYPE_STREAM = "application/octet-stream";
    private static final String MEDIATYPE_JSON = "application/json; charset=utf-8";
    /**
     * Bound to the main looper; used to post callback delivery onto the UI thread whenever
     * mainThread is true.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static OkHttpClient sOkHttpClient;
    private static Gson sGson;
    /**
     * Calls that have started but not finished; every access is synchronized on the list itself,
     * and handleCall adds a call before running it and removes it once it completes or fails.
     */
    private static ArrayList<Call> calls;

    /**
     * Keeps the existing shared client, or builds the default one if none exists yet.
     */
    public OKHttpWrapper() {
        this(null);
    }

    /**
     * A non-null client replaces the shared one for all instances; with null, the default client
     * is built only if none exists yet, so later instances reuse it.
     */
    public OKHttpWrapper(OkHttpClient okHttpClient) {
        if(calls == null) {
            calls = new ArrayList<>();
        }
        if (null != okHttpClient) {
            sOkHttpClient = okHttpClient;
        }
        if (null == sOkHttpClient) {
            // Builder methods modify the builder itself, so the timeouts set here (30 s connect,
            // 60 s read and write) and the log interceptor all end up in the client built below.
            OkHttpClient.Builder okb = new OkHttpClient.Builder();
            okb.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            okb.addInterceptor(new LogInterceptor());
            sOkHttpClient = okb.build();
        }
        if (null == sGson) {
            sGson = new Gson();
        }
    }

    /**
     * Runs the call and routes its outcome to callback: async uses enqueue, so this returns at
     * once and results arrive on an OkHttp worker thread; otherwise execute blocks the caller.
     * When mainThread is true, onResponse and onError are posted to MAIN_HANDLER; otherwise they
     * run on the thread that finished the call.
     */
    private void handleCall(Call call, final ResponseCallback callback, final boolean async, final boolean mainThread) {
        // Registered before starting so cancel() can reach it while it is queued or running.
        synchronized (calls) { calls.add(call); }
        if(async) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Transport failures and cancellation arrive here; the call is dropped from
                    // the list before reporting.
                    synchronized (calls) { calls.remove(call); }
                    if (mainThread) {
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    } else {
                        callback.onError(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    synchronized (calls) { calls.remove(call); }
                    if (response.isSuccessful()) {
                        try {
                            // The body is read fully here on the worker thread, so the main-thread
                            // runnable only receives a string and does no network I/O.
                            final String s = response.body().string();
                            if (mainThread) {
                                MAIN_HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Parsing happens inside the runnable, so a Gson error
                                            // is caught there and reported as onError on the main
                                            // thread.
                                            callback.onResponse(sGson.fromJson(s, callback.getReturnType()));
                                        } catch (Exception pe) {
                                            callback.onError(pe);
                                        }
                                    }
                                });
                            } else {
                                // Here a parse error or an exception thrown by callback.onResponse
                                // falls to the catch below and is reported through onError.
                                callback.onResponse(sGson.fromJson(s, callback.getReturnType()));
                            }
                        } catch (final Exception ee) {
                            synchronized (calls) { calls.remove(call); }
                            if (mainThread) {
                                MAIN_HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(ee);
                                    }
                                });
                            } else {
                                callback.onError(ee);
                            }
                        }
                    } else {
                        // A non-2xx status becomes an HttpRetryException holding the reason phrase
                        // and status code, e.g. a 404 reply yields code 404; closing the unread
                        // body frees the connection.
                        final HttpRetryException exception = new HttpRetryException(response.message(), response.code());
                        response.body().close();
                        if (mainThread) {
                            MAIN_HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(exception);
                                }
                            });
                        } else {
                            callback.onError(exception);
                        }
                    }
                }
            });
        } else {
            try {
                // Blocks the calling thread; Android rejects network I/O on the main thread, so
                // async false belongs on a background thread.
                Response response = call.execute();
                if(response.isSuccessful()) {
                    final String s = response.body().string();
                    // Even in blocking mode, mainThread true defers the callback to the main
                    // looper, so it runs after this method has returned.
                    if (mainThread) {
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onResponse(sGson.fromJson(s, callback.getReturnType()));
                                } catch (Exception pe) {
                                    callback.onError(pe);
                                }
                            }
                        });
                    } else {
                        callback.onResponse(sGson.fromJson(s, callback.getReturnType()));
                    }
                } else {
                    final HttpRetryException exception = new HttpRetryException(response.message(), response.code());
                    response.body().close();
                    if (mainThread) {
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(exception);
                            }
                        });
                    } else {
                        callback.onError(exception);
                    }
                }
                synchronized (calls) { calls.remove(call); }
            } catch (final Exception e) {
                // Any exception from execute, from reading the body, or from a callback invoked on
                // this thread ends here and is reported through onError.
                synchronized (calls) { calls.remove(call); }
                if (mainThread) {
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                } else {
                    callback.onError(e);
                }
            }
        }
    }

    /**
     * Cancels every call still in the shared list, including ones started by other instances;
     * enqueued calls then finish through onFailure, which removes them from the list.
     */
    public void cancel() {
        if(calls != null) {
            synchronized (calls) {
                for (int i = 0; i < calls.size(); i++) {
                    Call call = calls.get(i);
                    if (call != null) {
                        call.cancel();
                    }
                }
            }
        }
    }

    /**
     * Uploads asynchronously, with results delivered on the main thread.
     */
    public void multipartUploadFile(String url, Map<String, String> headers,
                                Map<String, String> params, Map<String, File> files,
                                UploadFileCallback callback) {
        multipartUploadFile(url, headers, params, files, callback, true, true);
    }

    /**
     * headers and params may be null, but files must not be; each file entry becomes a part named
     * by its key, with the file's own name as filename and octet-stream as its type.
     */
    public void multipartUploadFile(String url, Map<String, String> headers,
                                Map<String, String> params, Map<String, File> files,
                                UploadFileCallback callback, boolean async, boolean mainThread) {

        Request.Builder builder = new Request.Builder().url(url);

        if(null != headers) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        MultipartBody.Builder mbb = new MultipartBody.Builder();
        if(null != params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                mbb.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            mbb.addFormDataPart(entry.getKey(),
                    entry.getValue().getName(),
                    RequestBody.create(MediaType.parse(MEDIATYPE_STREAM), entry.getValue()));

        }

        MultipartBody rb = mbb.build();

        // Wrapping the multipart body makes callback receive onProgress for every chunk written;
        // progress is called on the writing thread, not posted to the main thread.
        RequestBody body = new ProgressRequestBody(rb, callback);

        Request request = builder.post(body).build();

        // A derived client with longer limits for large files: 180 s to connect and per read, 10
        // minutes per write; newBuilder keeps the shared client's interceptors and connection
        // pool.
        OkHttpClient okHttpClient =
                sOkHttpClient.newBuilder()
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.MINUTES)
                        .build();

        Call call = okHttpClient.newCall(request);
        handleCall(call, callback, async, mainThread);

    }

    /**
     * Form post sent asynchronously, with results delivered on the main thread.
     */
    public void postFrom(String url, Map<String, String> headers,
                 Map<String, String> params, ResponseCallback callback) {
        postFrom(url, headers, params, callback, true, true);
    }

    /**
     * params must not be null since it is iterated directly; entries are URL-encoded as
     * application/x-www-form-urlencoded fields.
     */
    public void postFrom(String url, Map<String, String> headers,
                         Map<String, String> params, ResponseCallback callback, boolean async, boolean mainThread) {

        Request.Builder builder = new Request.Builder().url(url);

        if(null != headers) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        FormBody.Builder fbb = new FormBody.Builder();
        for(Map.Entry<String, String> entry : params.entrySet()) {
            fbb.add(entry.getKey(), entry.getValue());
        }

        FormBody fb = fbb.build();

        Request request = builder.post(fb).build();

        // Form and JSON posts use the shared client as is, so they keep its 30 s and 60 s
        // timeouts.
        Call call = sOkHttpClient.newCall(request);

        handleCall(call, callback, async, mainThread);
    }

    public void postJson(String url, Map<String, String> headers, Map<String, String> params, ResponseCallback callback) {
        postJson(url, headers, params, callback, true, true);
    }

    /**
     * Gson serialises the map into a flat JSON object, e.g. a=1 becomes {"a":"1"}, and the string
     * overload sends it.
     */
    public void postJson(String url, Map<String, String> headers,
                         Map<String, String> params, ResponseCallback callback, boolean async, boolean mainThread) {
        postJson(url, headers, sGson.toJson(params), callback, async, mainThread);
    }

    public void postJson(String url, Map<String, String> headers,
                         String json, ResponseCallback callback) {
        postJson(url, headers, json, callback, true, true);
    }

    /**
     * Sends json verbatim as the body, typed application/json; charset=utf-8; its content is not
     * checked.
     */
    public void postJson(String url, Map<String, String> headers,
                         String json, ResponseCallback callback, boolean async, boolean mainThread) {
        Request.Builder builder = new Request.Builder().url(url);

        if(null != headers) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        MediaType mediaType = MediaType.parse(MEDIATYPE_JSON);
        RequestBody body = RequestBody.create(mediaType, json);

        Request request = builder.post(body).build();

        Call call = sOkHttpClient.newCall(request);

        handleCall(call, callback, async, mainThread);
    }

    public static OkHttpClient getOkHttpClient() {
        return sOkHttpClient;
    }

    /**
     * Replaces the client used by later requests from every instance; calls already created keep
     * the client they were made from.
     */
    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        sOkHttpClient = okHttpClient;
    }

}
