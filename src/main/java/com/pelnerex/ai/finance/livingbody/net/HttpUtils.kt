/*
 * Wraps one shared OkHttpClient in helpers for GET, JSON POST, form POST and multipart upload
 * calls. Each helper builds an OkHttp Request and hands it to processRequest. processRequest
 * either runs the call blocking on the caller's thread or queues it, turns the reply into a
 * DataResponse and passes that to the optional callback. Async results and async network failures
 * are posted to the main looper, while sync results and URL parse errors come back on the calling
 * thread. The object also registers itself as an interceptor on that client and exposes a base URL
 * and an endpoint built from it.
 */
package com.pelnerex.ai.finance.livingbody.net

import android.os.Handler
import android.os.Looper
import com.pelnerex.ai.finance.livingbody.model.DataResponse
import com.pelnerex.ai.finance.livingbody.util.LogManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

object HttpUtils: Interceptor {

    const val TAG = "HttpUtils"

    val DEBUG_BASE_URL = "http://dev.service.example/aicloud"
    val RELEASE_BASE_URL = "https://api.service.example/aicloud"
    val BASE_URL: String
    val LIVE_POINT: String
    /**
     * Bound to the main looper so async callbacks run on the UI thread instead of OkHttp's worker
     * threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * BASE_URL must be assigned before LIVE_POINT because LIVE_POINT is built from it; both are
     * read-only after this block runs.
     */
    init {
        BASE_URL = RELEASE_BASE_URL
        LIVE_POINT = "${BASE_URL}/sdk/live/point"
    }

    /**
     * One client is shared by every request, with 30-second connect, read and write timeouts.
     * Adding this object as an interceptor routes every call through intercept.
     */
    private var okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(this)
        .build()

    // 处理请求结果
    private fun processRequest(request: Request,
                               isAsync: Boolean,
                               callback: ((DataResponse) -> Unit)?) {
        val call = okHttpClient.newCall(request)
        // Used by both the sync and async paths. A non-2xx reply keeps the HTTP status and reason
        // and has null data, so a 404 yields DataResponse(404, reason, null). A 2xx JSON reply
        // such as {"code":0,"message":"ok","data":{}} yields DataResponse(0, "ok", {}).
        val onResponseCall: (Response) -> Unit = { response ->
            var code = response.code
            var message = response.message
            var data: Any? = null
            val body = response.body
            if (response.isSuccessful && body != null) {
                // The body can be read only once. On success, the JSON "code" and "message"
                // replace the HTTP status and reason. A missing "code" becomes 0 and a missing
                // "message" becomes "".
                // A body that is not valid JSON is reported with code -1 and the parse message.
                try {
                    val responseContent = body.string()
                    val responseObj = JSONObject(responseContent)
                    code = responseObj.optInt("code")
                    message = responseObj.optString("message")
                    data = responseObj.opt("data")
                } catch (e: JSONException) {
                    code = -1
                    message = e.message ?: ""
                }
            }
            response.close()

            val dataResponse = DataResponse(code, message, data)
            LogManager.d(TAG, "$dataResponse")

            if (isAsync) {
                // OkHttp calls onResponse on a background thread, so the callback is posted to the
                // main thread.
                mainHandler.post {
                    callback?.invoke(dataResponse)
                }
            } else {
                callback?.invoke(dataResponse)
            }
        }

        // call.execute blocks until the reply arrives. Only IOException is caught and reported as
        // code -1; any other exception propagates to the caller.
        if (!isAsync) {
            // 同步请求
            try {
                val response = call.execute()
                onResponseCall.invoke(response)
            } catch (e: IOException) {
                callback?.invoke(DataResponse(-1, e.message?:"", null))
            }
        } else {
            // 异步请求
            call.enqueue(object : Callback {
                // Async network failures are reported like sync ones, with code -1 and the
                // exception text, but they are delivered on the main thread.
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post{
                        callback?.invoke(DataResponse(-1, e.message?:"", null))
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    onResponseCall.invoke(response)
                }
            })
        }
    }

    /**
     * If OkHttp cannot parse url, finalUrl is null and the callback gets code -1 at once on the
     * calling thread, even when isAsync is true. Query params are added in map order and encoded
     * by HttpUrl.Builder. A non-empty headers map replaces the builder's headers.
     */
    fun doGet(url:String,
              params:Map<String, String>? = null,
              headers: Map<String, String>? = null,
              callback: ((DataResponse) -> Unit)?,
              isAsync: Boolean = true) {
        // 配置参数
        val httpUrlBuilder: HttpUrl.Builder? = url.toHttpUrlOrNull()?.newBuilder()
        params?.let {
            if (it.isNotEmpty()) {
                it.forEach { entry ->
                    httpUrlBuilder?.addQueryParameter(entry.key, entry.value)
                }
            }
        }

        val finalUrl = httpUrlBuilder?.build()
        if(finalUrl == null) {
            callback?.invoke(DataResponse(-1, "请求地址有误", null))
            return
        }

        val requestBuilder: Request.Builder = Request.Builder().url(finalUrl)
        // 配置header头部
        headers?.let {
            if (it.isNotEmpty()) {
                requestBuilder.headers(it.toHeaders())
            }
        }

        val request = requestBuilder.build()
        processRequest(request, isAsync, callback)
    }

    /**
     * Turns each entry into a string-valued JSON field, so {"id" to "7"} becomes {"id":"7"}, then
     * delegates to the String overload.
     */
    fun doPost(url:String,
               params:Map<String, String>,
               headers: Map<String, String>? = null,
               callback: ((DataResponse) -> Unit)?,
               isAsync: Boolean = true) {
        val jsonObj = JSONObject()
        params.forEach {
            jsonObj.put(it.key, it.value)
        }
        doPost(url, jsonObj.toString(), headers, callback, isAsync)
    }

    /**
     * params must already be an encoded form string such as a=1&b=2, because it is sent as the
     * body unchanged.
     */
    fun doPostForm(url:String,
                   params:String,
                   headers: Map<String, String>? = null,
                   callback: ((DataResponse) -> Unit)?,
                   isAsync: Boolean = true) {
        // 配置请求
        val requestBuilder = Request.Builder().url(url)
            .method("POST",
                RequestBody.create("application/x-www-form-urlencoded; charset=utf-8".toMediaTypeOrNull(),params)
            )

        // 配置header头部
        headers?.let {
            if (it.isNotEmpty()) {
                requestBuilder.headers(it.toHeaders())
            }
        }

        val request = requestBuilder.build()
        processRequest(request, isAsync, callback)
    }

    /**
     * Each file becomes a form part named by its map key, with the file's own name as the
     * filename. All plain params follow as text parts after the files.
     */
    fun uploadFile(url:String,
                   files:Map<String, File>,
                   params:Map<String, String>,
                   headers: Map<String, String>? = null,
                   callback: ((DataResponse) -> Unit)?,
                   isAsync: Boolean = true) {
        // Build multipart request body
        val multipartBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        // Add files
        files.forEach { fileEntry ->
            val fileBody = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                fileEntry.value)
            multipartBuilder.addFormDataPart(fileEntry.key,fileEntry.value.name, fileBody)
        }
        // Add params
        params.forEach { paramEntry ->
            multipartBuilder.addFormDataPart(paramEntry.key, paramEntry.value)
        }
        val multipartBody = multipartBuilder.build()

        // 配置请求
        val requestBuilder = Request.Builder().url(url).post(multipartBody)
        // 配置header头部
        headers?.let {
            if (it.isNotEmpty()) {
                requestBuilder.headers(it.toHeaders())
            }
        }
        val request = requestBuilder.build()
        processRequest(request, isAsync, callback)
    }

    /**
     * Sends json unchanged as a JSON-typed body; the map overload also ends here.
     */
    fun doPost(url:String,
               json:String,
               headers: Map<String, String>? = null,
               callback: ((DataResponse) -> Unit)?,
               isAsync: Boolean = true) {

        // 配置请求
        val requestBuilder = Request.Builder().url(url)
            .method("POST",
                RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(),json)
            )

        // 配置header头部
        headers?.let {
            if (it.isNotEmpty()) {
                requestBuilder.headers(it.toHeaders())
            }
        }

        val request = requestBuilder.build()
        processRequest(request, isAsync, callback)
    }

    /**
     * Every request sent through okHttpClient passes here and is forwarded unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
