/*
 * Installs itself as the process-wide default uncaught exception handler, builds a text crash
 * report, logs it, saves it to a file and then kills the process. init must run first, because it
 * stores the context that getCrashReport uses and keeps the previous default handler. On a crash,
 * uncaughtException guards against re-entry with crashing, then handlerExcept builds, logs and
 * saves the report. The previous handler runs only when that step returns false, and the process
 * is killed in either case.
 */
package com.pelnerex.ai.commonlib.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.pelnerex.ai.commonlib.config.MsConfig
import com.pelnerex.ai.commonlib.utils.log.MsLog
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.system.exitProcess

/**
 * 系统异常捕捉类
 */
class MsCrashExceptionHandler : Thread.UncaughtExceptionHandler {

    /**
     * Set on the first crash and never cleared, so any later uncaught exception returns at once
     * without handling.
     */
    private var crashing = false
    private lateinit var mContext: Context      //上下文
    /**
     * Whatever handler was installed before init; if it is null, no fallback runs.
     */
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null       //系统默认的异常处理（默认情况下，系统会终止当前的异常程序）
    private val TAG = MsCrashExceptionHandler::class.java.simpleName

    /**
     * 获取异常信息
     */
    private fun getCrashReport(thread: Thread?, e: Throwable?): String {
        val exceptionStr = StringBuffer("崩溃信息\n")
        var pinfo: PackageInfo? = null

        try {
            // If the lookup fails, pinfo stays null and the method returns an empty string instead
            // of a partial report.
            pinfo = mContext.packageManager.getPackageInfo(mContext.packageName, PackageManager.GET_CONFIGURATIONS)
        } catch (e: Exception) {
            MsLog.e(TAG, "PackageManager.NameNotFoundException, " + e.message)
            e.printStackTrace()
        }

        if (pinfo != null) {
            if (e != null) {
                exceptionStr.append("AppVersion:").append(pinfo!!.versionName).append("-").append(pinfo!!.versionCode).append("\n")
                exceptionStr.append("MsVersion:").append(MsConfig.getVersion()).append("\n")
                exceptionStr.append("Device: " + SystemUtils.getPhoneModel())
                        .append(" Android" + Build.VERSION.RELEASE)
                        .append("\n")
                exceptionStr.append("Thread: ${thread?.name}\n")

                val date_format = SimpleDateFormat("yyMMdd HH:mm:ss", Locale.getDefault())
                val time = date_format.format(System.currentTimeMillis())
                exceptionStr.append("Date: $time\n")
                exceptionStr.append(
                        "Exception: " + run {
                    e.localizedMessage
                            .let {
                                if (TextUtils.isEmpty(it))
                                    e.message
                                else it
                            }
                }
                                .let {
                                    if (TextUtils.isEmpty(it)) {
                                        e.toString()
                                    } else {
                                        it
                                    }
                                } + "\n"
                )
                // Only the top-level frames are appended, because the cause chain is not walked.
                e.stackTrace.forEach {
                    exceptionStr.append("$it\n")
                }
            } else {
                exceptionStr.append("no exception. Throwable is null\n")
            }
        } else {
            // This empty report is still logged, and handlerExcept still saves it as a file.
            return ""
        }
        return exceptionStr.toString()
    }

    fun init(context: Context) {
        // Keeping the application context means the handler does not hold a shorter-lived context
        // such as an Activity.
        mContext = context.applicationContext
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, except: Throwable) {
        if (crashing)
            return
        crashing = true
        except.printStackTrace()
        // saveExceptionToSdcard catches its own errors, so a failed file write still counts as
        // handled and the previous handler is skipped.
        if (!handlerExcept(thread, except)) {
            mDefaultHandler?.uncaughtException(thread, except)
        }
        //退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
        exitProcess(0);
    }

    /**
     * 自定义处理器
     */
    private fun handlerExcept(thread: Thread?, e: Throwable?): Boolean {
        if (e == null) {
            return false
        }
        try {
            val crashHandler = getCrashReport(thread, e)
            MsLog.e(TAG, crashHandler)
            saveExceptionToSdcard(crashHandler)
        } catch (e: Exception) {
            // Returning false hands the crash to the previous default handler.
            return false
        }
        return true
    }

    /**
     * 保存错误信息到SD卡中
     */
    private fun saveExceptionToSdcard(s: String) {
        // Each crash gets its own file named by the current millisecond time, so an earlier report
        // is overwritten only if two crashes fall in the same millisecond.
        val file = File(MsFileUtils.getLogFolder(), "crash_" + System.currentTimeMillis() + ".txt")
        try {
            file.createNewFile()
            FileOutputStream(file).use { fos ->
                fos.write(s.toByteArray())
                fos.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
