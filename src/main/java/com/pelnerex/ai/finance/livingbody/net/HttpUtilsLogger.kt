/*
 * Forwards each line from OkHttp's HTTP logging interceptor to LogManager's debug log under the
 * HttpUtils tag.
 */
package com.pelnerex.ai.finance.livingbody.net

import com.pelnerex.ai.finance.livingbody.util.LogManager
import okhttp3.logging.HttpLoggingInterceptor

internal object HttpUtilsLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        LogManager.d(HttpUtils.TAG, message)
    }
}
