/*
 * Wraps one shared OkHttp client for JSON, form, multipart and file-download requests against a
 * configured base URL. Every public request method first calls checkBaseUrl, which captures a
 * Context and makes sure ChatConfig holds a base URL, then builds a Request and either passes it
 * to doRequest or enqueues it directly. doRequest reads the body, converts it to the callback's
 * generic type with Gson, and posts success or failure to the main thread through mHandler; the
 * two download methods instead run their response callbacks on OkHttp's worker thread. The
 * singleton shares one client, one Gson, one main-thread Handler and one HeaderInterceptor, which
 * doRequest and download hand a Context before each enqueue.
 */
package com.pelnerex.ai.commonlib.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.pelnerex.ai.commonlib.api.RiskFacsimileExcepetion;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.MsToast;
import com.pelnerex.ai.commonlib.utils.StringUtil;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a lazily created singleton through getInstance; the constructor is private, so all
 * requests share mHttpClient's connection pool and dispatcher, which cancelTag depends on to find
 * calls.
 */
public class OkHttpUtils {

    private static String TAG = "OkHttpUtils".toString();
    /**
     * Created on the first getInstance call and never reset, so the client configuration built
     * then lasts for the rest of the process.
     */
    private static OkHttpUtils mInstance;
    private OkHttpClient mHttpClient;
    /**
     * Bound to the main Looper in the constructor; callbackSuccess and callbackFailure post
     * through it so BaseCallback methods run on the UI thread.
     */
    private Handler mHandler;
    private Gson mGson;
    /**
     * Set at most once, by init or by the first checkBaseUrl call that receives a non-null
     * Context; later Contexts are ignored, and whatever is stored stays referenced by the
     * singleton.
     */
    private Context mContext;
    /**
     * JSON media type used for every body built by post(Context, String, String, BaseCallback).
     */
    private MediaType mMediaType;
    /**
     * One instance added to the client and reconfigured through setContext by doRequest and
     * download, from the calling thread, before each enqueue.
     */
    private HeaderInterceptor mHeaderInterceptor;


    public enum HttpMethodType {
        GET, POST, UPLOAD_FILE,
    }

    /**
     * Builds the one client every request uses: header and log interceptors, fixed timeouts, the
     * IPv4-first HttpDns and a TLSv1.2 socket factory that trusts the system CAs.
     */
    private OkHttpUtils() {
        mMediaType = MediaType.parse("application/json;charset=UTF-8");
        mHeaderInterceptor = new HeaderInterceptor();
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // 拦截器在Call中执行
        builder.addInterceptor(mHeaderInterceptor);
        // Application interceptors run in the order added, so LogInterceptor receives the request
        // as HeaderInterceptor passes it on.
        builder.addInterceptor(new LogInterceptor());
        // 超时时间
        builder.connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS);

        builder.dns(new HttpDns());

        // Accepts a host only when it occurs as a substring of ChatConfig.getBaseUrl(). The
        // hostnameVerifier call inside the try below replaces this one, so it stays in effect only
        // if building the TLS context throws.
        HostnameVerifier doNotVerify = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                String baseHost = ChatConfig.getBaseUrl();
                return !TextUtils.isEmpty(baseHost) && !TextUtils.isEmpty(hostname) && baseHost.indexOf(hostname) > -1;
            }
        };
        builder.hostnameVerifier(doNotVerify);

        SSLContext sslContext;
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // If getting or initializing the context throws, the catch leaves OkHttp's default
            // socket factory and the verifier above in place.
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, trustManagers, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
            builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mHttpClient = builder.build();
        // Used by doRequest to parse responses; request bodies are serialized with separate Gson
        // instances.
        mGson = new Gson();

        // 创建一个Handler
        mHandler = new Handler(Looper.getMainLooper());

    }


    /**
     * get请求方式，url拼接形式
     *
     * @param url
     * @param BaseCallback
     */
    public void get(String url, BaseCallback BaseCallback) {
        get(null, url, BaseCallback);
    }

    /**
     * get请求方式，url拼接形式
     *
     * @param context
     * @param url
     * @param BaseCallback
     */
    public void get(Context context, String url, BaseCallback BaseCallback) {
        // On failure checkBaseUrl has already queued a NullPointerException to the callback on the
        // main thread, so the method just stops.
        if (!this.checkBaseUrl(context, BaseCallback)) {
            return;
        }

        try {
            // Request.Builder.url throws IllegalArgumentException for malformed or non-http(s)
            // URLs, which the catch routes to the callback. GET requests get no explicit tag from
            // this class.
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            this.doRequest(request, BaseCallback);
        } catch (Exception e) {
            MsLog.e(TAG, "exception url:" + e.getMessage());
            if (BaseCallback != null)
                callbackFailure(BaseCallback, e);
        }
    }


    /**
     * get请求方式，传递对象参数
     *
     * @param url
     * @param params
     * @param BaseCallback
     */
    public void get(String url, HashMap<String, String> params, BaseCallback BaseCallback) {
        get(null, url, params, BaseCallback);
    }

    /**
     * get请求方式，传递对象参数
     *
     * @param context
     * @param url
     * @param params
     * @param BaseCallback
     */
    public void get(Context context, String url, HashMap<String, String> params,
                    BaseCallback BaseCallback) {
        if (!this.checkBaseUrl(context, BaseCallback)) {
            return;
        }

        StringBuilder getUrl = new StringBuilder();
        // The '?' is appended unconditionally, so url must not already carry a query string; the
        // pairs come from StringUtil.getPath joined by '&'.
        getUrl.append(url).append("?").append(StringUtil.getPath(params, "&"));
        try {
            Request request = new Request.Builder()
                    .url(getUrl.toString())
                    .build();
            this.doRequest(request, BaseCallback);
        } catch (Exception e) {
            MsLog.e(TAG, "exception url:" + e.getMessage());
            if (BaseCallback != null)
                callbackFailure(BaseCallback, e);
        }
    }

    /**
     * post请求方式，传递对象参数
     *
     * @param url
     * @param params
     * @param BaseCallback
     */
    public void post(String url, HashMap<String, String> params, BaseCallback BaseCallback) {
        // Delegates with a null Context, so it succeeds only after a Context was stored via
        // getInstance(Context), init or an earlier call.
        post(null, url, params, BaseCallback);
    }

    /**
     * post请求方式，传递对象参数，以json格式提交
     *
     * @param context
     * @param url
     * @param params
     * @param BaseCallback
     */
    public void post(Context context, String url, HashMap<String, String> params,
                     BaseCallback BaseCallback) {
        if (!this.checkBaseUrl(context, BaseCallback)) {
            return;
        }

        // Copying into a TreeMap orders the JSON fields by key; a null map or a null key throws
        // NullPointerException here, before any callback is reached.
        TreeMap<String, String> treeMap = new TreeMap<String, String>(params);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        String jsonParam = gson.toJson(treeMap);
        if (!TextUtils.isEmpty(jsonParam)) {
            // Turns string values that hold JSON into raw JSON: {"a":"[1,2]"} becomes {"a":[1,2]},
            // and {"a":"{\"b\":1}"} has its quotes unescaped and becomes {"a":{"b":1}}. Any value
            // whose text starts with [ or { or ends with ] or } is unquoted the same way, so such
            // values must themselves be valid JSON fragments.
            jsonParam = jsonParam.replace("\"[", "[").replace("]\"", "]").replace("\\\"", "\"")
                    .replace("\"{", "{").replace("}\"", "}");
        }
        // Hands the finished string to the JSON-body overload, which runs checkBaseUrl again
        // before sending.
        this.post(context, url, jsonParam, BaseCallback);
    }

    /**
     * post请求方式，传递对象参数，以json格式提交
     *
     * @param context
     * @param url
     * @param params
     * @param unescapeJson 是否去除嵌套json的转义
     * @param BaseCallback
     */
    public void post(Context context, String url, HashMap<String, String> params, boolean unescapeJson,
                     BaseCallback BaseCallback) {
        if (!this.checkBaseUrl(context, BaseCallback)) {
            return;
        }

        TreeMap<String, String> treeMap = new TreeMap<String, String>(params);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        String jsonParam = gson.toJson(treeMap);
        // Same rewriting as the overload above, but only when unescapeJson is true; otherwise
        // nested JSON stays an escaped string value such as "{\"b\":1}".
        if (unescapeJson && !TextUtils.isEmpty(jsonParam)) {
            jsonParam = jsonParam.replace("\"[", "[").replace("]\"", "]").replace("\\\"", "\"")
                    .replace("\"{", "{").replace("}\"", "}");
        }
        this.post(context, url, jsonParam, BaseCallback);
    }

    /**
     * 创建一个RequestBody，用于请求时传入json
     *
     * @param BaseCallback
     */
    public void postObject(Context context, String url, HashMap<String, Object> params,
                           BaseCallback BaseCallback) {
        if (!this.checkBaseUrl(context, BaseCallback)) {
            return;
        }
        // Values may be any object Gson can serialize; nested maps or lists already become JSON
        // directly, and the rewrite below still unquotes string values holding JSON.
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>(params);
        String jsonParam = new Gson().toJson(treeMap);
        if (!TextUtils.isEmpty(jsonParam)) {
            jsonParam = jsonParam.replace("\"[", "[").replace("]\"", "]").replace("\\\"", "\"")
                    .replace("\"{", "{").replace("}\"", "}");
        }
        this.post(context, url, jsonParam, BaseCallback);

    }


    /**
     * post请求方式，传递json字符串形式
     *
     * @param context
     * @param url
     * @param jsonParam
     * @param BaseCallback
     */
    public void post(Context context, String url, String jsonParam, BaseCallback BaseCallback) {
        if (!this.checkBaseUrl(context, BaseCallback)) {
            return;
        }

        // When getVersionTwo() is true, doubleType and businessCode headers are added from the
        // JSON stored under header_parameter; if nothing is stored or it fails to parse, both
        // headers are sent with empty values.
        if (ChatConfig.getVersionTwo()) {
            // Reads through mContext, which checkBaseUrl has just guaranteed is non-null.
            String headerJson = MsSpUtils.get(mContext, "header_parameter");
            String doubleType = "";
            String businessCode = "";
            if (!TextUtils.isEmpty(headerJson)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(headerJson);
                    doubleType = jsonObject.optString("doubleType");
                    businessCode = jsonObject.optString("businessCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // RequestBody.create(MediaType, String) encodes with the charset named in mMediaType,
            // UTF-8 here.
            RequestBody body = RequestBody.create(mMediaType, jsonParam);
            try {

                // The tag is Md5Utils.md5(url); cancelTag must be given that same value to cancel
                // this request.
                Request request = new Request.Builder().tag(Md5Utils.md5(url)).url(url).post(body)
                        .addHeader("doubleType", doubleType)
                        .addHeader("businessCode", businessCode).build();
                this.doRequest(request, BaseCallback);
            } catch (Exception e) {
                MsLog.e(TAG, "exception url:" + e.getMessage());
                if (BaseCallback != null) {
                    callbackFailure(BaseCallback, e);
                }
            }


        } else {

            RequestBody body = RequestBody.create(mMediaType, jsonParam);
            try {
                Request request = new Request.Builder().tag(Md5Utils.md5(url)).url(url).post(body).build();
                this.doRequest(request, BaseCallback);
            } catch (Exception e) {
                MsLog.e(TAG, "exception url:" + e.getMessage());
                if (BaseCallback != null) {
                    callbackFailure(BaseCallback, e);
                }
            }

        }
    }


    public void formPost(String url, HashMap<String, String> params, BaseCallback BaseCallback) {
       formPost(null,url,params,BaseCallback);
    }


    /**
     * Sends params as an application/x-www-form-urlencoded body through doRequest; this method
     * itself adds no signature or headers, unlike the multipart methods.
     */
    public void formPost(Context context, String url, HashMap<String, String> params, BaseCallback BaseCallback) {
        if (!this.checkBaseUrl(context, BaseCallback)) {
            return;
        }


        FormBody.Builder builder = new FormBody.Builder();
        // Fields are added in map iteration order; FormBody.Builder.add throws
        // NullPointerException for a null name or value, and that happens here outside the try.
        for (String key : params.keySet()) {
            builder.add(key,params.get(key));
        }

        FormBody formBody = builder.build();

        try {
            Request request = new Request.Builder().tag(Md5Utils.md5(url)).url(url).post(formBody).build();
            this.doRequest(request, BaseCallback);
        } catch (Exception e) {
            MsLog.e(TAG, "exception url:" + e.getMessage());
            if (BaseCallback != null)
                callbackFailure(BaseCallback, e);
        }
    }



    /***
     * 通过表单的形式上传文件
     * @param url
     * @param params
     * @param files
     * @param BaseCallback
     */
    public void formPostUploadFile(String url, Map<String, String> params,
                     Map<String, File> files, BaseCallback BaseCallback) {
        // Passes a null Context, so a Context must already be stored for the call to proceed.
        formPostUploadFile(null,url,params,files,BaseCallback);
    }

    /***
     * 通过表单的形式上传文件
     * @param context
     * @param url
     * @param params
     * @param files
     * @param BaseCallback
     */
    public void formPostUploadFile(Context context, String url, Map<String, String> params,
                         Map<String, File> files, BaseCallback BaseCallback) {
        if (!this.checkBaseUrl(context, BaseCallback)) {
            return;
        }
        //添加文件
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        long timestamp = System.currentTimeMillis();
        // The nonce is a 32-character hex string: a random UUID with its four dashes removed.
        String nonce = UUID.randomUUID().toString().replaceAll("-","");
        //拼接请求时间戳和随机字符串
        params.put("merchantCode", ChatConfig.getMerchantCode(context));
        // These entries are written into the caller's map, so it must be mutable and keeps
        // merchantCode, nonce and timestamp afterwards; the same nonce and timestamp are repeated
        // in the X-Nonce and X-Timestamp headers.
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");

        // Sorted copy used only to add the text parts in key order.
        TreeMap<String, String> treeMap = new TreeMap<String, String>(params);

        // The signed string is built from params itself, including the three entries just added;
        // its ordering and encoding are decided by StringUtil.getFormEncode.
        String beforeSignStr = StringUtil.getFormEncode(params, "&");

        if (files != null && files.size() > 0) {
            for (String fileKey : files.keySet()) {
                File file = files.get(fileKey);
                if (file != null) {
                    String fileName = file.getName();
                    if (file.exists()){
                        // The extension is the text after the last dot, e.g. photo.jpg gives jpg
                        // and so image/jpeg; a name without a dot uses the whole name as the
                        // lookup key. Files with an unmatched extension or that do not exist are
                        // skipped with only a log entry.
                        String data_type = getMediaType(fileName.substring(fileName.lastIndexOf(".") + 1));
                        MsLog.d(TAG,"upload_file 文件格式："+data_type);
                        if (!TextUtils.isEmpty(data_type)){
                            multipartBuilder
                                    .addFormDataPart(fileKey, fileName, RequestBody.create(MediaType.parse(data_type), file));
                        }else {
                            MsLog.e(TAG,"upload_file 不支持" + fileName + "格式文件上传");
                        }

                    }else {
                        MsLog.e(TAG,"upload_file" + fileName + "不存在");
                    }
                }
            }
        }

        for (String paramKey : treeMap.keySet()) {
            String paramValue = treeMap.get(paramKey);
            // Null or empty values are left out of the body although they were still passed to
            // getFormEncode for signing.
            if (!TextUtils.isEmpty(paramValue)) {
                // Applies the same JSON-unquoting rewrite as the post overloads to each text part.
                multipartBuilder.addFormDataPart(paramKey, paramValue.replace("\"[", "[").replace("]\"", "]")
                        .replace("\\\"", "\"").replace("\"{", "{").replace("}\"", "}"));
            }
        }


        MultipartBody multipartBody = multipartBuilder.build();

        Request.Builder builder = new Request.Builder();

        String headSignature = "";
        // checkBaseUrl has already ensured mContext is set, so this branch always runs here; the
        // merchant key and code are still looked up with the caller's context argument.
        if (mContext != null) {
            try {
                // Signs the trimmed UTF-8 bytes of beforeSignStr with RSAUtils; if signing throws,
                // the request still goes out with an empty X-Signature.
                headSignature = RSAUtils.sign(beforeSignStr.trim().getBytes("UTF-8"),
                        ChatConfig.getMerchantKey(context));
            } catch (Exception e) {
                e.printStackTrace();
            }


            //增加请求参数
            if (!TextUtils.isEmpty(ChatConfig.TOKEN)) {
                builder.addHeader("X-Token", StringUtil.getValueEncoded(ChatConfig.TOKEN));
            }
            builder.addHeader("X-Merchant-Code", ChatConfig.getMerchantCode(context));
            builder.addHeader("X-Nonce", nonce);
            builder.addHeader("X-Timestamp", timestamp + "");
            builder.addHeader("X-Enc-Content", ChatConfig.SENSITIVE);
            builder.addHeader("X-Signature", headSignature);
        }



        try {
            Request request = builder.tag(Md5Utils.md5(url)).url(url).post(multipartBody).build();
            this.doRequest(request, BaseCallback);
        } catch (Exception e) {
            MsLog.e(TAG, "exception url:" + e.getMessage());
            if (BaseCallback != null)
                callbackFailure(BaseCallback, e);
        }
    }

    /**
     * post 表单形式提交文件
     *
     * @param url
     * @param destFileDir
     * @param destFileName
     * @param action
     * @param params
     */

    public void formDownloadPost(Context context, String url, final String destFileDir, final String destFileName, Map<String, String> params, BaseCallback action) {
       // Passes no files, so only the signed text parameters are posted.
       formDownloadPost(context,url,destFileDir,destFileName,params,null,action);
    }

    /**
     * Same signed multipart request as formPostUploadFile, but the reply is saved to
     * destFileDir/destFileName instead of parsed, and the response callbacks run on OkHttp's
     * worker thread rather than through mHandler.
     */
    public void formDownloadPost(Context context, String url, final String destFileDir, final String destFileName, Map<String, String> params,
                                 Map<String, File> files, final BaseCallback callback) {
        if (!this.checkBaseUrl(context, callback)) {
            return;
        }
        //添加文件
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        long timestamp = System.currentTimeMillis();
        String nonce = UUID.randomUUID().toString().replaceAll("-","");
        //拼接请求时间戳和随机字符串
        params.put("merchantCode", ChatConfig.getMerchantCode(context));
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");

        TreeMap<String, String> treeMap = new TreeMap<String, String>(params);

        String beforeSignStr = StringUtil.getFormEncode(params, "&");

        if (files != null && files.size() > 0) {
            for (String fileKey : files.keySet()) {
                File file = files.get(fileKey);
                if (file != null) {
                    String fileName = file.getName();
                    if (file.exists()){
                        String data_type = getMediaType(fileName.substring(fileName.lastIndexOf(".") + 1));
                        MsLog.d(TAG,"upload_file 文件格式："+data_type);
                        if (!TextUtils.isEmpty(data_type)){
                            multipartBuilder
                                    .addFormDataPart(fileKey, fileName, RequestBody.create(MediaType.parse(data_type), file));
                        }else {
                            MsLog.e(TAG,"upload_file 不支持" + fileName + "格式文件上传");
                        }

                    }else {
                        MsLog.e(TAG,"upload_file" + fileName + "不存在");
                    }
                }
            }
        }

        // Unlike formPostUploadFile, values are sent as they are, without the JSON-unquoting
        // rewrite.
        for (String paramKey : treeMap.keySet()) {
            if (treeMap.get(paramKey) != null){
                if (!TextUtils.isEmpty(treeMap.get(paramKey))){
                    multipartBuilder.addFormDataPart(paramKey, Objects.requireNonNull(treeMap.get(paramKey)));
                }
            }
        }


        MultipartBody multipartBody = multipartBuilder.build();

        Request.Builder builder = new Request.Builder();

        String headSignature = "";
        if (mContext != null) {
            try {
                headSignature = RSAUtils.sign(beforeSignStr.trim().getBytes("UTF-8"),
                        ChatConfig.getMerchantKey(context));
            } catch (Exception e) {
                e.printStackTrace();
            }

            //增加请求参数
            if (!TextUtils.isEmpty(ChatConfig.TOKEN)) {
                builder.addHeader("X-Token", StringUtil.getValueEncoded(ChatConfig.TOKEN));
            }
            builder.addHeader("X-Merchant-Code", ChatConfig.getMerchantCode(context));
            builder.addHeader("X-Nonce", nonce);
            builder.addHeader("X-Timestamp", timestamp + "");
            builder.addHeader("X-Enc-Content", ChatConfig.SENSITIVE);
            builder.addHeader("X-Signature", headSignature);
        }

        Request request = null;
        try {
            request = builder.tag(Md5Utils.md5(url)).url(url).post(multipartBody).build();
        } catch (Exception e) {
            MsLog.e(TAG, "exception url:" + e.getMessage());
            // The callback is called directly here and in the Callback below, so it must not be
            // null on these paths; this call runs on the caller's thread.
            callback.onFailure(e);
            return;
        }

        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A JSON reply is treated as a server-side error and is checked before the status
                // code, so even a 200 JSON reply fails with RiskFacsimileExcepetion carrying the
                // body text. Only application/json and application/json;charset=UTF-8 match,
                // ignoring case; a variant written with a space, such as application/json;
                // charset=utf-8, goes on to be saved as a file.
                MediaType mediaType = response.body().contentType();
                if (mediaType != null && ("application/json;charset=UTF-8".equalsIgnoreCase(mediaType.toString()) || "application/json".equalsIgnoreCase(mediaType.toString()))) {
                    callback.onFailure(new RiskFacsimileExcepetion(response.body().string()));
                    return;
                }
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure(new Exception("errorcode=" + response.code()));
                    return;
                }

                // Copies in 2048-byte chunks; any existing file with the target name is deleted
                // before writing starts.
                byte[] result = new byte[2048];
                File dir = new File(destFileDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(dir, destFileName);
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                    // The length is only logged; OkHttp reports -1 when the server sends none.
                    long length = response.body().contentLength();
                    MsLog.d(TAG, "file length----->:" + length);
                    in = response.body().byteStream();

                    out = new FileOutputStream(file);
                    int len;
                    while ((len = in.read(result)) != -1) {
                        out.write(result, 0, len);
                    }
                    // The success payload uses single quotes, e.g. {'code':'200',
                    // 'filePath':'/path/report.pdf'}, and is passed to onSuccess as a String, so
                    // the callback should be declared with String as its type argument.
                    out.flush();
                    // 下载完成
                    callback.onSuccess("{'code':'200', 'filePath':'" + file.getAbsolutePath() + "'}");
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    // Close failures are ignored; both streams are closed whether the copy
                    // succeeded or threw.
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }


        });
    }

    /**
     * 自定义请求回调
     *
     * @param <T>
     */
    public static abstract class BaseCallback<T> {

        /**
         * Canonical type argument of the concrete subclass, e.g. User for new BaseCallback<User>()
         * {...}; doRequest delivers the raw body when it is String.class and otherwise parses the
         * body into this type with Gson.
         */
        public Type mType;

        /**
         * Subclasses must supply a concrete type argument directly; a raw subclass makes
         * getSuperclassTypeParameter throw RuntimeException at construction, and in a deeper
         * hierarchy only the immediate superclass's first argument is read.
         */
        public BaseCallback() {
            mType = getSuperclassTypeParameter(getClass());
        }

        /**
         * 请求成功回调
         *
         * @param response
         */
        public abstract void onSuccess(T response);
        /**
         * Runs on the main thread when routed through callbackFailure, but on the OkHttp worker
         * thread in formDownloadPost's response handling.
         */
        public abstract void onFailure(Exception e);
    }

    /**
     * 文件下载回调
     */
    public interface OnDownloadListener {

        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * 下载进度
         *
         * @param progress
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }

    /**
     * 初始化
     *
     * @param context 仅在尚未设置context时生效
     */
    public void init(final Context context) {
        // Ignored once a Context is stored, including one stored earlier by checkBaseUrl.
        if (mContext == null)
            mContext = context;
    }


    /**
     * Shared by the get, post and formPost paths: enqueues the request on the client's dispatcher
     * and routes every outcome to callbackSuccess or callbackFailure, which move it to the main
     * thread.
     */
    private void doRequest(final Request request, final BaseCallback BaseCallback) {
        if (!TextUtils.isEmpty(request.toString())) {
            if ("POST".equals(request.method().toUpperCase())) {
                if (request.body() instanceof FormBody) {
                    StringBuilder sb = new StringBuilder();
                    FormBody body = (FormBody) request.body();
                    for (int i = 0; i < body.size(); i++) {
                        sb.append(body.name(i) + "=" + body.value(i) + ",");
                    }
                    if (sb.length() > 0) {
                        sb.delete(sb.length() - 1, sb.length());
                    }

                }
            }
        }
        // 增加全局拦截器中的context和handler传入
        mHeaderInterceptor.setContext(mContext,mHandler);
        // enqueue returns at once; the methods below run on OkHttp's dispatcher thread, which is
        // why results are forwarded through mHandler.
        Call call = mHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Shows a short toast only when the message contains request == null; every
                // failure, including a call cancelled through cancelTag, still reaches
                // callbackFailure.
                if (e.getMessage() != null && e.getMessage().contains("request == null")) {
                    MsToast.toastS("请检查网络是否畅通！");
                }
                MsLog.d(TAG, "doRequest(),call:" + call + ",exception:" + e.getMessage());
                callbackFailure(BaseCallback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so the response is
                // consumed here on the worker thread even when no callback is set.
                String resultStr = response.body().string();

                if (response.isSuccessful()) {// 请求响应成功

                    if (BaseCallback == null) {
                        return;
                    }

                    Type type = BaseCallback.mType;
                    // Compared by identity, which works because canonicalize leaves a plain Class
                    // unchanged; BaseCallback<String> therefore gets the body text exactly as
                    // received.
                    if (type == String.class) {// String类型，不需Json解析
                        callbackSuccess(BaseCallback, resultStr);
                    } else {// JavaBean类型解析

                            Object obj = null;
                            try {
                                // Gson returns null for an empty body, and that null is delivered
                                // to onSuccess.
                                obj = mGson.fromJson(resultStr, BaseCallback.mType);
                                callbackSuccess(BaseCallback, obj);
                            } catch (JsonParseException e) {
                                MsLog.e(TAG, "JsonParseException json解析异常-->" + e.getMessage());
                                e.printStackTrace();
                                // Malformed JSON, such as an HTML page returned with status 200,
                                // is wrapped in NetworkErrorException whose message includes the
                                // full raw body; other parse failures are passed on unchanged.
                                if (e instanceof JsonSyntaxException) {
                                    NetworkErrorException ne = new NetworkErrorException("resultStr:"
                                            + resultStr + "\nexecept:" + e.getMessage());
                                    callbackFailure(BaseCallback, ne);
                                } else {
                                    callbackFailure(BaseCallback, e);
                                }
                            }
                    }
                }else {
                    // Non-2xx statuses report only the code, e.g. errorcode=500; the body text
                    // read above is not passed on.
                    Exception ne = new Exception("errorcode="+response.code());
                    callbackFailure(BaseCallback, ne);
                }

            }
        });

    }

    /**
     * The Context is used only when this call creates the instance; otherwise it is ignored,
     * though checkBaseUrl can still pick one up later if none is stored.
     */
    public static OkHttpUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                    mInstance.init(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Creates the instance without a Context; request methods then need one passed in, or they
     * fail in checkBaseUrl.
     */
    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns true only when a Context is known and a base URL is available, either already in
     * ChatConfig or restored from the base_api_url shared preference, which is then written back
     * into ChatConfig. Both failure cases log and queue a NullPointerException to the callback on
     * the main thread.
     */
    private boolean checkBaseUrl(Context context, BaseCallback baseCallback) {
        if (mContext == null) {
            mContext = context;
        }

        if (mContext == null) {
            MsLog.e(TAG, "error baseUrl不能为空，请设置baseUrl");
            if (baseCallback != null) {
                callbackFailure(baseCallback, getNullPointerException());
            }
            return false;
        }
        if (TextUtils.isEmpty(ChatConfig.getBaseUrl(mContext))) {
            String sharePlaterBaseUrl = MsSpUtils.get(mContext, "base_api_url");
            if (TextUtils.isEmpty(sharePlaterBaseUrl)) {
                MsLog.e(TAG, "error baseUrl不能为空，请设置baseUrl");
                if (baseCallback != null) {
                    callbackFailure(baseCallback, getNullPointerException());
                }
                return false;
            } else {
                ChatConfig.setBaseUrl(mContext, sharePlaterBaseUrl);
            }
        }
        return true;
    }

    /*
    * 获取其Type的泛型类
    * */
    public static Type getSuperclassTypeParameter(Class<?> subclass) {
        // For new BaseCallback<List<User>>() {...} this returns List<User>, the full generic type
        // Gson needs to build the list.
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /*
  * 统一同意处理成功信息
  * */
    private void callbackSuccess(final BaseCallback  BaseCallback,final Object obj) {
        // Returns quietly for a null callback; otherwise onSuccess runs on the main thread in a
        // later message, never synchronously inside this call.
        if (BaseCallback == null) { // 没有设置BaseCallback
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BaseCallback != null) {
                    BaseCallback.onSuccess(obj);
                }
            }
        });
    }

    /**
     * 统一处理异常信息
     */
    private void callbackFailure(final BaseCallback BaseCallback, final Exception e) {
        // Failures are always delivered asynchronously on the main thread, even when raised on the
        // caller's thread as in checkBaseUrl.
        if (BaseCallback == null) { // 没有设置BaseCallback
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BaseCallback != null) {
                    BaseCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * 根据tag取消请求
     *
     * @param tag
     */
    public void cancelTag(Object tag) {
        // Scans both the waiting and the running calls of the shared dispatcher; pass
        // Md5Utils.md5(url) to reach requests built with that tag. A null tag throws
        // NullPointerException as soon as any call is present.
        for (Call call : mHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : mHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    public void download(final String url, final String destFileDir, final String destFileName,
                         final OnDownloadListener listener) {
        // Uses the stored Context, so one must already be set.
        download(null, url, destFileDir, destFileName, listener);
    }

    public void download(Context context, final String url, final String destFileDir, final String destFileName,
                         final OnDownloadListener listener) {
        Request request = null;
        // No BaseCallback is passed, so the listener is notified separately via the main thread;
        // the other listener calls in this method run on the caller's thread or OkHttp's worker
        // thread.
        if (!this.checkBaseUrl(context, null)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed(getNullPointerException());
                }
            });
            return;
        }
        //增加全局拦截器中的context和handler的传入
        mHeaderInterceptor.setContext(context,mHandler);
        // The interceptor receives the context argument, which is null on the overload above,
        // whereas doRequest passes mContext.
        try {
            request = new Request.Builder()
                    .tag(Md5Utils.md5(url))
                    .url(url)
                    .build();
        } catch (Exception e) {
            MsLog.e(TAG, "exception url:" + e.getMessage());
            listener.onDownloadFailed(e);
            return;
        }

        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MsLog.e(TAG,"onFailure 下载失败:"+e.getMessage());
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply without a Content-Type fails before its status is looked at.
                if (response.body().contentType() == null){
                    MsLog.e(TAG,"onResponse 下载失败:"+"未获取到请求类型");
                    listener.onDownloadFailed(getDownException("down Exception(MediaType):未获取到请求类型"));
                    return;
                }
                String down_type = response.body().contentType().toString();
                MsLog.d(TAG,"onResponse down_type:" + down_type);
                // Any Content-Type containing application/json is read as an error body whose code
                // and message fields are reported, e.g. down error(application/json) code:401
                // message:..., even when the status is 2xx.
                if (down_type.contains("application/json")){
                    String result = response.body().string();
                    try {
                        JSONObject body = new JSONObject(result);
                        StringBuffer sb = new StringBuffer();
                        sb.append("down error(application/json)");
                        sb.append(" code:");
                        sb.append(body.optString("code"));
                        sb.append(" message:");
                        sb.append(body.optString("message"));
                        MsLog.d(TAG,"down error(application/json)" + sb.toString());
                        listener.onDownloadFailed(getDownException(sb.toString()));
                    }catch (Exception e){
                        e.printStackTrace();
                        MsLog.e(TAG,"down Exception(application/json)" + e.getMessage());
                        listener.onDownloadFailed(getDownException("down Exception(application/json):未知异常"));

                    }

                }else {
                    if (!response.isSuccessful()) {
                        response.close();
                        listener.onDownloadFailed(getDownException("down error code:" + response.code()));
                        return;
                    }
                    //流下载
                    byte[] buf = new byte[2048];
                    int len = 0;
                    // 储存下载文件的目录
                    File dir = new File(destFileDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File file = new File(dir, destFileName);
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = response.body().byteStream();
                        long currentLength = response.body().contentLength();
                        out = new FileOutputStream(file);
                        long progress = 0;
                        int lastProgress = -1;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            progress += len;
                            // Progress is a whole percentage: 512000 of 1024000 bytes gives 50.
                            // With no known length it stays 0, and onDownloading fires only when
                            // the integer value changes.
                            int realProgress = currentLength > 0 ? (int) (progress * 1.0f / currentLength * 100) : 0;
                            if (lastProgress != realProgress) {
                                listener.onDownloading(realProgress);
                                lastProgress = realProgress;
                            }
                        }
                        out.flush();
                        // 下载完成
                        listener.onDownloadSuccess(file);
                    } catch (Exception e) {
                        MsLog.e(TAG,"Exception 下载异常:"+e.getMessage());
                        listener.onDownloadFailed(e);
                    } finally {
                        try {
                            if (in != null)
                                in.close();
                        } catch (IOException e) {
                            MsLog.e(TAG,"IOException close Exception:"+e.getMessage());
                        }
                        try {
                            if (out != null)
                                out.close();
                        } catch (IOException e) {
                            MsLog.e(TAG,"IOException close Exception::"+e.getMessage());
                        }
                    }
                }

            }
        });
    }

    /**
     * Serves as the client's Dns: resolves through InetAddress.getAllByName and moves IPv4
     * addresses ahead of IPv6. Each IPv4 is inserted at index 0, so their relative order is
     * reversed: [v4a, v6a, v4b] becomes [v4b, v4a, v6a]. An UnknownHostException from the lookup
     * propagates to OkHttp and fails the call.
     */
    public class HttpDns implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            // Empty host names are handed to Dns.SYSTEM instead of being resolved here.
            if (TextUtils.isEmpty(hostname))
                return Dns.SYSTEM.lookup(hostname);
            try {
                List<InetAddress> inetAddressList = new ArrayList<>();
                InetAddress[] inetAddressesFromHttpDns = InetAddress.getAllByName(hostname);
                if (inetAddressesFromHttpDns != null) {
                    // IPv4地址优先
                    for (InetAddress address : inetAddressesFromHttpDns) {
                        if (address instanceof Inet4Address) {
                            inetAddressList.add(0, address);
                        } else {
                            inetAddressList.add(address);
                        }
                    }
                }
                return inetAddressList;
            } catch (NullPointerException e) {
                return Dns.SYSTEM.lookup(hostname);
            }
        }

    }


    private Exception getDownException(String message) {
        return new Exception(message);
    }

    /**
     * The same message is used when the missing piece is the Context rather than the base URL.
     */
    private NullPointerException getNullPointerException() {
        return new NullPointerException("baseUrl不能为空，请设置baseUrl");
    }

    /**
     * Builds a form POST from params; every other type leaves the builder's default method, GET,
     * with no body.
     */
    private Request buildRequest(String url, HttpMethodType type, Map<String, String> params) {
        Request.Builder builder = new Request.Builder().url(url);
        if (type == HttpMethodType.POST) {
            RequestBody body = builderFormData(params);
            builder.post(body);
        } else if (type == HttpMethodType.GET) {
            builder.get();
        } else if (type == HttpMethodType.UPLOAD_FILE) {

        }

        return builder.build();
    }

    private RequestBody builderFormData(Map<String, String> params) {
        FormBody.Builder mbody = new FormBody.Builder();
        // A null map yields an empty form body rather than an error.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                mbody.add(entry.getKey(), entry.getValue());
            }
        }

        return mbody.build();
    }

    //根据文件后缀名获得对应的MIME类型。
    private String getMediaType(String fileName) {
        // Maps a file extension, not a full name, to a MIME type; the two tables line up by index
        // as the numbered comments mark, and RAR, PCM and TXT all map to application/octet-stream.
        // Both are rebuilt on every call.
        String[] media_type = new String[]{"image/jpeg", "image/png", "image/bmp", "image/gif", "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/rtf", "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/pdf", "application/x-shockwave-flash",
                "application/octet-stream", "application/x-tar",
                "application/x-compressed", "application/x-zip-compressed",
                "application/x-compress", "audio/wav",
                "audio/x-ms-wma", "video/x-ms-wmv",
                "audio/mpeg", "application/vnd.rn-realmedia",
                "audio/mid", "application/octet-stream",
                "application/octet-stream"};

        Map<String, String> extMap = new HashMap<String, String>();
        //0
        extMap.put("JPG", media_type[0]);
        //1
        extMap.put("PNG", media_type[1]);
        //2
        extMap.put("BMP", media_type[2]);
        //3
        extMap.put("GIF", media_type[3]);
        //4
        extMap.put("DOC", media_type[4]);
        //5
        extMap.put("DOCX", media_type[5]);
        //6
        extMap.put("XLS", media_type[6]);
        //7
        extMap.put("XLSX", media_type[7]);
        //8
        extMap.put("RTF", media_type[8]);
        //9
        extMap.put("PPT", media_type[9]);
        //10
        extMap.put("PPTX", media_type[10]);
        //11
        extMap.put("PDF", media_type[11]);
        //12
        extMap.put("SWF", media_type[12]);
        //13
        extMap.put("RAR", media_type[13]);
        //14
        extMap.put("TAR", media_type[14]);
        //15
        extMap.put("TGZ", media_type[15]);
        //16
        extMap.put("ZIP", media_type[16]);
        //17
        extMap.put("Z", media_type[17]);
        //18
        extMap.put("WAV", media_type[18]);
        //19
        extMap.put("WMA", media_type[19]);
        //20
        extMap.put("WMV", media_type[20]);
        //21
        extMap.put("MP3", media_type[21]);
        //22
        extMap.put("RM", media_type[22]);
        //23
        extMap.put("MID", media_type[23]);
        //24
        extMap.put("PCM", media_type[24]);
        //25
        extMap.put("TXT", media_type[25]);

        // Matching ignores case by upper-casing the key, e.g. Docx finds DOCX; an extension such
        // as gz from archive.tar.gz is absent and returns null.
        return extMap.get(fileName.toUpperCase());
    }

    private static final String KEY_STORE_TYPE_BKS = "BKS";
    private static final String KEY_STORE_TYPE_P12 = "BKS";
    /**
     * Asset file names opened by getSSLContext for the client key store and the trust store.
     */
    private static final String KEY_STORE_CLIENT_PATH = "client.bks";
    private static final String KEY_STORE_TRUST_PATH = "server.bks";
    private static final String KEY_STORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
    private static final String KEY_STORE_TRUST_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";

    /**
     * 获取SSL上下文
     * @return
     */
    private static SSLContext getSSLContext(Context context) {
        // Builds a TLSv1.2 context for mutual TLS: the client store supplies the key managers that
        // present a client certificate, and the trust store decides which servers are accepted.
        // Any exception outside the inner load block is logged and null is returned.
        SSLContext sslContext = null;
        KeyStore clientKeyStore = null;
        KeyStore trustKeyStore = null;

        InputStream clentInput = null;
        InputStream trustInput = null;
        try {
            clientKeyStore = KeyStore.getInstance(KEY_STORE_TYPE_BKS);
            trustKeyStore = KeyStore.getInstance(KEY_STORE_TYPE_BKS);

            clentInput = context.getResources().getAssets().open(KEY_STORE_CLIENT_PATH);
            trustInput = context.getResources().getAssets().open(KEY_STORE_TRUST_PATH);

            // Load failures are only printed; the streams are closed in the finally either way,
            // and the factories below are then initialized with these stores.
            try {
                clientKeyStore.load(clentInput, KEY_STORE_PASSWORD.toCharArray());
                trustKeyStore.load(trustInput, KEY_STORE_TRUST_PASSWORD.toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    clentInput.close();
                } catch (Exception ex) {

                }
                try {
                    trustInput.close();
                } catch (Exception ex) {

                }
            }

            sslContext = SSLContext.getInstance("TLSv1.2");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustKeyStore);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            // KEY_STORE_PASSWORD serves both as the store password and as the password for the
            // private keys inside it.
            keyManagerFactory.init(clientKeyStore, KEY_STORE_PASSWORD.toCharArray());

            // A null SecureRandom lets the provider use its default source of randomness.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
            return sslContext;

        } catch (Exception e) {
            Log.e("tag", e.getMessage(), e);
        }

        return null;
    }
}
