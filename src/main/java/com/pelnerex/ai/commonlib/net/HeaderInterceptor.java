/*
 * OkHttp interceptor that signs outgoing requests and keeps a session token current. Each request
 * gets a nonce (a UUID without dashes) and a millisecond timestamp. A sign string is built from
 * the merchant code, nonce and timestamp plus the query parameters, raw body or form fields, then
 * signed with RSAUtils.sign and the merchant key; the result goes out as X-* headers together with
 * the token. When ChatConfig.SIGN is on, refreshToken runs first if the expiry is near, and again
 * after a JSON reply carrying code 401 or 500. It fetches a token and then replays the original
 * request through the matching signer.
 */
package com.pelnerex.ai.commonlib.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import okio.Buffer;
import okio.BufferedSource;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.utils.StringUtil;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * okhttp拦截器
 */
public class HeaderInterceptor implements Interceptor {


    private Context mContext;
    private Handler mHandler;

    /**
     * JSON content type for the token-request body and for the rebuilt error body in refreshToken.
     */
    private MediaType mMediaType = MediaType.parse("application/json;charset=UTF-8");

    private static final String TAG = HeaderInterceptor.class.getSimpleName();


    /**
     * Token expiry in epoch milliseconds, taken from expiredAt. The value -1 means unknown, which
     * makes checkToken report expiry; it is set back to -1 on a 401 or 500 reply.
     */
    private long CURRENT_EXPIRY_TIME = -1;//过期时间

    /**
     * Margin in seconds: a token with fewer than 30 s left is refreshed early.
     */
    private static final int EXPIRY_TIME = 30; //允许30s误差


    /**
     * Signs a bodyless request. The URL's query parameters are merged with merchantCode, nonce and
     * timestamp, which overwrite same-named query keys, and joined with "&" by getPathEncode.
     * Returns null when signing or sending fails, and intercept turns that into an IOException.
     */
    private Response get(Chain chain, Request request) {
        //时间戳
        long now = System.currentTimeMillis();
        //生成nonce
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        //比对的字符串
        HashMap<String, String> signMap = (HashMap<String, String>) StringUtil.getUrlMap(request.url().toString());
        // With no parameter map the sign string covers only the three added fields.
        if (signMap == null) {
            signMap = new HashMap<>();
        }
        signMap.put("merchantCode", ChatConfig.getMerchantCode());
        signMap.put("nonce", nonce);
        signMap.put("timestamp", now + "");
        String signStr = StringUtil.getPathEncode(signMap, "&");
        String signData = null;
        try {
            // The sign string is trimmed before UTF-8 encoding, so leading or trailing whitespace
            // is not part of what is signed.
            signData = RSAUtils.sign(signStr.trim().getBytes("UTF-8"), ChatConfig.getMerchantKey());
        } catch (Exception e) {
            e.printStackTrace();
            MsLog.d(TAG, "get(),signData Exception:----->" + e.getMessage());
            return null;
        }
        // Headers are added to the existing ones, not set; X-Nonce and X-Timestamp carry the exact
        // values that went into the sign string.
        Headers headers = request.headers().newBuilder()
                .add("X-Token", getValueEncoded(ChatConfig.TOKEN))
                .add("X-Merchant-Code", ChatConfig.getMerchantCode())
                .add("X-Nonce", nonce)
                .add("X-Timestamp", now + "")
                .add("X-Enc-Content", ChatConfig.SENSITIVE)
                .add("X-Signature", signData)
                .build();
        request = request.newBuilder()
                .headers(headers)
                .build();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            e.printStackTrace();
            MsLog.d(TAG, "get(),request Exception:----->" + e.getMessage());
            return null;
        }
    }

    /**
     * Produces the X-Token value: newlines are removed, then the text is sent as is unless a
     * character needs encoding. A null token is sent as the literal text "null".
     */
    private static String getValueEncoded(String key) {
        if (key == null) {
            return "null";
        } else {
            String rlt = null;
            String valueReplaced = key.replace("\n", "");
            boolean needEncoded = false;
            try {
                for (int i = 0, len = valueReplaced.length(); i < len; i++) {
                    char c = valueReplaced.charAt(i);
                    // Control characters up to 0x1F (tab included) and anything from 0x7F up cause
                    // the whole value to be percent-encoded, because OkHttp rejects such
                    // characters in header values. For example, "ab\ncd" becomes "abcd" unencoded,
                    // while "tö" becomes "t%C3%B6".
                    if (c <= '\u001F' || c >= '\u007F') {
                        needEncoded = true;
                        break;
                    }
                }

                if (needEncoded) {
                    rlt = URLEncoder.encode(valueReplaced, "UTF-8");
                } else {
                    rlt = valueReplaced;
                }
            } catch (Exception e) {
                rlt = null;
            }
            return rlt;
        }
    }


    /**
     * Signs a request with a non-form body. The body is written into a buffer and read as UTF-8,
     * and the sign string is that text followed by the getPath join of merchantCode, nonce and
     * timestamp. If writeTo fails, an empty body text is signed; the original body object still
     * goes out with the request.
     */
    private Response post(Chain chain, Request request) {
        //时间戳
        long now = System.currentTimeMillis();
        //生成nonce
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        //body获取
        Buffer buffer = new Buffer();
        String body = "";
        if (request.body() != null) {
            try {
                request.body().writeTo(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            body = buffer.readUtf8();
        }
        //比对的字符串
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("merchantCode", ChatConfig.getMerchantCode());
        signMap.put("nonce", nonce);
        signMap.put("timestamp", now + "");
        String signStr = body + StringUtil.getPath(signMap, "&");
        String signData = null;
        try {
            signData = RSAUtils.sign(signStr.trim().getBytes("UTF-8"), ChatConfig.getMerchantKey());
        } catch (Exception e) {
            e.printStackTrace();
            MsLog.d(TAG, "post(),signData Exception:----->" + e.getMessage());
            return null;
        }
        Headers headers = request.headers().newBuilder()
                .add("X-Token", getValueEncoded(ChatConfig.TOKEN))
                .add("X-Merchant-Code", ChatConfig.getMerchantCode())
                .add("X-Nonce", nonce)
                .add("X-Timestamp", now + "")
                .add("X-Enc-Content", ChatConfig.SENSITIVE)
                .add("X-Signature", signData)
                .build();
        request = request.newBuilder()
                .headers(headers)
                .build();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            e.printStackTrace();
            MsLog.d(TAG, "post(),request Exception:----->" + e.getMessage());
            return null;
        }
    }

    /**
     * Signs a form request and rebuilds its body. All fields plus merchantCode, nonce and
     * timestamp go into one map, so a repeated field name keeps only its last value and a caller
     * field with one of those three names is overwritten. The new body lists the fields sorted by
     * name, and the signature covers the same map.
     */
    private Response postForm(Chain chain, Request request) {
        //时间戳
        long now = System.currentTimeMillis();
        //生成nonce
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        //form表单数据
        FormBody formBody = (FormBody) request.body();
        //生成form表单
        FormBody.Builder builder = new FormBody.Builder();
        HashMap<String, String> signMap = new HashMap<>();
        if (formBody != null) {
            for (int i = 0; i < formBody.size(); i++) {
                signMap.put(formBody.name(i), formBody.value(i));
            }
        }
        //比对的字符串
        signMap.put("merchantCode", ChatConfig.getMerchantCode());
        signMap.put("nonce", nonce);
        signMap.put("timestamp", now + "");
        //填充表单
        TreeMap<String, String> treeMap = new TreeMap<>(signMap);
        for (String key : treeMap.keySet()) {
            builder.add(key, treeMap.get(key));
        }
        String signStr = StringUtil.getPathEncode(signMap, "&");
        String signData = null;
        try {
            signData = RSAUtils.sign(signStr.trim().getBytes("UTF-8"), ChatConfig.getMerchantKey());
        } catch (Exception e) {
            e.printStackTrace();
            MsLog.d(TAG, "postForm(), signData Exception:----->" + e.getMessage());
            return null;
        }
        Headers headers = request.headers().newBuilder()
                .add("X-Token", getValueEncoded(ChatConfig.TOKEN))
                .add("X-Merchant-Code", ChatConfig.getMerchantCode())
                .add("X-Nonce", nonce)
                .add("X-Timestamp", now + "")
                .add("X-Enc-Content", ChatConfig.SENSITIVE)
                .add("X-Signature", signData)
                .build();
        // The rebuilt form replaces the original body, so the three signing fields reach the
        // server both as form fields and as headers.
        formBody = builder.build();
        request = request.newBuilder()
                .headers(headers)
                .post(formBody)
                .build();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            e.printStackTrace();
            MsLog.d(TAG, "postForm(), request Exception:----->" + e.getMessage());
            return null;
        }
    }

    /**
     * Called only when a multipart upload is replayed after a token refresh. The X-* signing
     * headers already on the request are read back and added after the new X-Token. No signature
     * is computed, so the multipart body is never read here.
     */
    private Response postMultipart(Chain chain, Request request) {
        String merchantCode = request.header("X-Merchant-Code");
        String nonce = request.header("X-Nonce");
        String timestamp = request.header("X-Timestamp");
        String enc = request.header("X-Enc-Content");
        String sign = request.header("X-Signature");


        Headers.Builder headerBuilder = request.headers().newBuilder()
                .add("X-Token", getValueEncoded(ChatConfig.TOKEN));
        addIfPresent(headerBuilder, "X-Merchant-Code", merchantCode);
        addIfPresent(headerBuilder, "X-Nonce", nonce);
        addIfPresent(headerBuilder, "X-Timestamp", timestamp);
        addIfPresent(headerBuilder, "X-Enc-Content", enc);
        addIfPresent(headerBuilder, "X-Signature", sign);
        Headers headers = headerBuilder.build();
        request = request.newBuilder().headers(headers).build();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            e.printStackTrace();
            MsLog.d(TAG, "postMultipart(), request Exception:----->" + e.getMessage());
            return null;
        }
    }

    private static void addIfPresent(Headers.Builder builder, String name, String value) {
        if (value != null) {
            builder.add(name, value);
        }
    }

    /**
     * 检查是否过期 true 过期 false未过期
     */
    public boolean checkToken() {
        long currentTime = System.currentTimeMillis();
        // Remaining lifetime in ms. For example, an expiry 100000 ms ahead gives 100000 ≥ 30000,
        // so the token counts as not expired; the initial -1 gives a negative value and forces a
        // refresh.
        long time = CURRENT_EXPIRY_TIME - currentTime;
        if (time < 1000 * EXPIRY_TIME || ChatConfig.TOKEN == null) { //过期
            MsLog.d(TAG, "refresh token " + time);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Routes each request. With signing on and the token expired, refreshToken both renews the
     * token and sends the request. Otherwise POST/PUT form bodies go to postForm, multipart bodies
     * and URLs containing "/sdkapi/v2" pass through unsigned, other POST/PUT bodies go to post,
     * and any other method goes to get.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestMethod = request.method();
        String token = "";
        String errorMsg = "";
        Response response = null;
        if (ChatConfig.SIGN && checkToken()) { //过期
            response = refreshToken(chain, request);
            if (response == null) {
                errorMsg = "网络异常，请切换数据网络/WIFI或稍后重试";
            }

        } else {

            if ("POST".equals(requestMethod) || "PUT".equals(requestMethod)) {
                if (request.body() instanceof FormBody) { //表单请求
                    response = postForm(chain, request);

                } else if (request.body().contentType() != null && request.body().contentType().toString().contains("multipart/form-data")) { //上传文件
                    response = chain.proceed(request);
                } else {
                    if (request.url().toString().contains("/sdkapi/v2")) {
                        response = chain.proceed(request);
                    } else { //普通post
                        response = post(chain, request);
                    }
                }
            } else {
                response = get(chain, request);
            }
        }


        if (response == null) {
            if (TextUtils.isEmpty(errorMsg)) {
                // token is still the empty string at this point, so this IOException carries an
                // empty message.
                throw new IOException(token);
            } else {
                throw new IOException(errorMsg);
            }
        }


        MediaType mediaType = null;
        if (ChatConfig.SIGN) {//如果是加密请求
            try {
                ResponseBody responseBody = response.body();

                if (response.isSuccessful()) {

                    if (response.body() != null && response.body().contentType() != null) {
                        mediaType = response.body().contentType();
                        String mediaTypeStr = mediaType.toString();
                        if (!TextUtils.isEmpty(mediaTypeStr) && mediaTypeStr.indexOf("application/json") > -1) {
                            BufferedSource buffered = responseBody.source();
                            // Requesting Long.MAX_VALUE buffers the whole body, and reading a
                            // clone leaves the original buffer intact for the caller to read.
                            buffered.request(Long.MAX_VALUE);
                            Buffer buffer = buffered.buffer();
                            Buffer cloneBuffer = buffer.clone();
                            String resultBody = cloneBuffer.readString(Charset.forName("UTF-8"));
                            //解析错误码，是否为token已过期
                            JSONObject jsonObject = new JSONObject(resultBody);
                            if (jsonObject.has("code")) {
                                int code = jsonObject.optInt("code");
                                // A 401 or 500 code marks the token stale: expiry is reset, this
                                // response is closed and the request is sent again after a
                                // refresh. Other non-200 codes are only logged, and the response
                                // is returned unchanged.
                                if (code == 401) {//过期,重新生成
                                    MsLog.d(TAG, "token Be overdue:" + resultBody);
                                    //过期
                                    CURRENT_EXPIRY_TIME = -1;
                                    //重新生成token
                                    response.close();
                                    response = refreshToken(chain, request);
                                } else if (code != 200) {
                                    MsLog.d(TAG, "api error， code:" + code + ",msg:" + jsonObject.optString("message"));
                                    if (code == 500) {
                                        CURRENT_EXPIRY_TIME = -1;
                                        response.close();
                                        response = refreshToken(chain, request);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Non-JSON text or any other parse failure is logged, and the response is returned
                // as it stands.
                MsLog.d(TAG, "first response Exception" + e.getMessage());
                e.printStackTrace();
            }
        }
        // Covers a refresh that returned null after the first response had already been closed.
        if (response == null) {
            throw new IOException("网络异常，请切换数据网络/WIFI或稍后重试");
        }
        return response;
    }

    /**
     * token刷新
     */
    public Response refreshToken(Chain chain, Request request) {
        // Posts {"idNumber":...} to ChatConfig.getToken with nonce, timestamp and signature
        // headers but no X-Token. It signs the JSON text followed by merchantCode, nonce and
        // timestamp in insertion order. On code 200 it stores the token and expiry and replays the
        // original request; otherwise it returns the token endpoint's reply. Any exception,
        // including a missing data object, returns null.
        String url = ChatConfig.getToken();

        //拼接加签参数
        TreeMap<String, Object> tree = new TreeMap<>();
        //随机生成身份证
        if (ChatConfig.ID_NUM == null) {
            // Generated once as a UUID without dashes and kept in ChatConfig, so later refreshes
            // send the same idNumber.
            ChatConfig.ID_NUM = UUID.randomUUID().toString().replaceAll("-", "");
        }
        tree.put("idNumber", ChatConfig.ID_NUM);
        String result = new Gson().toJson(tree);
        RequestBody requestBody = RequestBody.create(mMediaType, result);

        //时间戳
        long now = System.currentTimeMillis();
        //生成nonce
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        //比对的字符串
        LinkedHashMap<String, String> signMap = new LinkedHashMap<>();
        signMap.put("merchantCode", ChatConfig.getMerchantCode());
        signMap.put("nonce", nonce);
        signMap.put("timestamp", now + "");
        String signStr = result + StringUtil.getPath(signMap, "&");
        String signData = null;
        try {
            signData = RSAUtils.sign(signStr.trim().getBytes("UTF-8"), ChatConfig.getMerchantKey());
        } catch (Exception e) {
            e.printStackTrace();
            MsLog.d(TAG, "refreshToken(),signData Exception:----->" + e.getMessage());
            return null;
        }

        Request.Builder builder = new Request.Builder();
        builder.addHeader("X-Merchant-Code", ChatConfig.getMerchantCode());
        builder.addHeader("X-Nonce", nonce);
        builder.addHeader("X-Timestamp", now + "");
        builder.addHeader("X-Enc-Content", ChatConfig.SENSITIVE);
        builder.addHeader("X-Signature", signData);

        // chain.proceed sends this token request on down the chain from this interceptor, so it
        // does not pass through intercept again.
        Request temp = builder
                .url(url)
                .tag(Md5Utils.md5(url))
                .post(requestBody)
                .build();
        try {
            Response response = chain.proceed(temp);

            ResponseBody responseBody = response.body();

            // string() reads the whole body and closes it, so this response's body cannot be read
            // a second time.
            String resultBody = responseBody.string();//请求结束，释放body
            JSONObject jsonObject = new JSONObject(resultBody);
            if (jsonObject.optInt("code") == 200) {
                JSONObject data = jsonObject.optJSONObject("data");
                ChatConfig.TOKEN = data.optString("token");
                // ChatConfig.TOKEN is already replaced here. A non-numeric expiredAt throws, and
                // the method then returns null.
                CURRENT_EXPIRY_TIME = Long.parseLong(data.optString("expiredAt"));

                //重新请求
                String requestMethod = request.method();
                // The replay signs with a fresh nonce and timestamp. Unlike intercept, non-form
                // POST/PUT bodies here go to post even for /sdkapi/v2 URLs, and multipart bodies
                // go to postMultipart.
                if ("POST".equals(requestMethod) || "PUT".equals(requestMethod)) {
                    if (request.body() instanceof FormBody) {//表单请求
                        return postForm(chain, request);
                    } else if (request.body().contentType() != null && request.body().contentType().toString().contains("multipart/form-data")) {//上传文件
                        return postMultipart(chain, request);
                    } else {//普通post
                        return post(chain, request);
                    }
                } else {
                    return get(chain, request);
                }

            } else {
                // The body was consumed by string(), so a new JSON body with the same text is
                // attached for the caller to read.
                ResponseBody errorBody = ResponseBody.create(mMediaType, resultBody);
                response = response.newBuilder().body(errorBody).build();
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MsLog.d(TAG, "refreshToken(),request Exception:----->" + e.getMessage());
            return null;
        }
    }

    public void setContext(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }
}
