/*
 * Takes log text from a work intent, writes it to a timestamped file under external storage,
 * uploads that file to the HttpUtils.LIVE_POINT endpoint keyed by the MD5 of the package name,
 * then deletes it.
 */
package com.pelnerex.ai.finance.livingbody.util

import android.content.Intent
import android.os.Environment
import androidx.core.app.JobIntentService
import com.pelnerex.ai.commonlib.net.Md5Utils
import com.pelnerex.ai.finance.livingbody.net.HttpUtils
import java.io.File

internal class BackgroundLogService : JobIntentService() {
    private val imgDir =
        Environment.getExternalStorageDirectory().path + File.separator + "msxf" + File.separator + "logs" + File.separator

    override fun onHandleWork(intent: Intent) {
        try {
            val logs = intent.getStringExtra("content")
            val key = Md5Utils.md5(applicationContext.packageName)
            // The millisecond timestamp gives jobs started in different milliseconds different
            // file names.
            val outLogFile = File(imgDir, "point" + System.currentTimeMillis() + ".txt")
            if (!outLogFile.parentFile.exists()) {
                outLogFile.parentFile.mkdirs()
            }
            outLogFile.writeText(logs)
            HttpUtils.uploadFile(
                HttpUtils.LIVE_POINT,
                mapOf(
                    "point_info" to outLogFile
                ),
                mapOf("key" to key), null,
                null,
                false
            )
            // Deletion is reached only when the upload call returns without throwing; on an
            // exception, the file stays on disk.
            outLogFile.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
