/*
 * Logs each OkHttp call's request body, response body and elapsed time, skipping URLs that contain
 * an entry of noLogUrlList. intercept first proceeds down the chain. It then reads the request
 * body into an okio Buffer when its media type counts as text, and reads the response body as a
 * string only when its subtype is json. Reading consumes the response body, so a json response is
 * rebuilt from that string before it is returned, and any other response passes through unread.
 */
package com.pelnerex.ai.commonlib.net

import com.pelnerex.ai.commonlib.utils.log.MsLog
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

class LogInterceptor : Interceptor {

    private val TAG = LogInterceptor::class.java.simpleName

    private val noLogUrlList = arrayOf("dataEx/ai/log", "dataEx/logReport/add")

    /**
     * 检查url是否打印
     */
    private fun checkIsLog(url: String): Boolean {
        // Matching is by substring, so a URL that contains an entry anywhere, including in its
        // query, is not logged.
        noLogUrlList.forEach {
            if (url.contains(it)) {
                return false
            }
        }
        return true
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        //打印请求的内容
        val request = chain.request()
        val startTime = System.currentTimeMillis()
        // The timing covers only the downstream chain, because both bodies are read after endTime
        // is taken.
        val response = chain.proceed(chain.request())
        val endTime = System.currentTimeMillis()

        // Both bodies are read even when the URL is excluded from logging, because the json
        // rebuild below needs responseString either way.
        val requestContent = requestContent(request)
        val responseString = responseContent(response)

        if (checkIsLog(request.url.toString()))
            MsLog.i(TAG, "---------Start----------------\n" +
                    "| Request:$request\n" +
                    "| RequestParams:$requestContent\n" +
                    "| Response:$responseString\n" +
                    "----------End:${(endTime - startTime)} ms----------")
        //响应体已被读取，用读取的内容重新构建响应
        return if (response.body?.contentType()?.let { isJson(it) } == true) {
            response.newBuilder().body(ResponseBody.create(response.body?.contentType(), responseString)).build()
        } else {
            response
        }
    }

    private fun isText(mediaType: MediaType): Boolean {
        if (mediaType.type == "text") {
            return true
        }
        if (mediaType.subtype == "json"
                || mediaType.subtype == "xml"
                || mediaType.subtype == "html"
                || mediaType.subtype == "webviewhtml"
                || mediaType.subtype == "x-www-form-urlencoded") {
            return true
        }
        return false
    }

    private fun requestContent(request: Request): String {
        var requestString = ""
        try {
            val mediaType: MediaType? = request.body?.contentType()
            if (mediaType != null && isText(mediaType)) {
                val requestBuffer = Buffer()
                // If writeTo throws, the error is printed and the method returns the empty string.
                request.body?.writeTo(requestBuffer)
                requestString = requestBuffer.readUtf8()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return requestString

    }

    private fun responseContent(response: Response): String {
        var responseString = ""
        // The rebuilt Response shares the same body object, so reading httpInfo.body consumes the
        // original response's body.
        val httpInfo = response.newBuilder().build()
        // 响应体只能读取一次
        try {
            val mediaType: MediaType? = httpInfo.body?.contentType()
            if (mediaType != null && isJson(mediaType)) {
                responseString = httpInfo.body?.string().toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Unlike requestContent, a read failure here is rethrown, so intercept fails instead
            // of returning a response whose body is already consumed.
            throw e
        }
        return responseString
    }

    /**
     * Only the subtype is compared, so "application/json" and "text/json" match but
     * "application/problem+json" does not.
     */
    private fun isJson(mediaType: MediaType): Boolean {
        return mediaType.subtype == "json"
    }
}
