/*
 * Sends warning and error messages to a server: while registered with MsLog, log wraps tag and
 * message with serial in a LogBean, serializes it with Gson and passes it to ApiManager.logReport.
 */
package com.pelnerex.ai.commonlib.utils.log

import android.util.Log
import com.google.gson.Gson
import com.pelnerex.ai.commonlib.api.ApiManager
import com.pelnerex.ai.commonlib.bean.LogBean

class MsLogServer(private val serial: String): MsLog.BaseLog()
{

    private val mGson = Gson()
    private fun logServer(message: String)
    {
        try {
            val logBean = LogBean(serial, message)
            ApiManager.logReport(mGson.toJson(logBean))
        } catch (e: Exception) {
            e.printStackTrace()
            // Reported at debug level, below the WARN threshold, so the failure reaches the other
            // sinks but does not loop back into this one.
            MsLog.d("MsLogServer", "logServer except:${e.message}")
        }
    }

    /**
     * 启动日志
     */
    fun start() {
        MsLog.add(this@MsLogServer)
    }

    /**
     * 释放日志
     */
    fun release() {
        MsLog.i("MsLogServer","release,${MsLog.findMethod(integer = 1)}")
        MsLog.remove(this@MsLogServer)
    }

    override fun log(priority: Int, tag: String, msg: String) {
        // 只上报警告及以上级别的日志
        if (priority >= Log.WARN)
        {
            logServer("$tag-$msg")
        }
    }
}
