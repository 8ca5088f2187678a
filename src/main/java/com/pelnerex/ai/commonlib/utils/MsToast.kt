/*
 * Logs a warning with the calling method and shows the same text in one shared Toast, posting the
 * display to the main looper so callers on any thread can use it. init must supply a context
 * before the first posted toast runs, because mToast is created lazily from mContext.
 */
package com.pelnerex.ai.commonlib.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.pelnerex.ai.commonlib.utils.log.MsLog

/**
 * 类描述：打印日志并显示toast
 */
@SuppressLint("StaticFieldLeak")
object MsToast {

    private val TAG = MsToast::class.java.simpleName
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private var mContext: Context? = null

    /**
     * Created once and reused, so a new message replaces the text of the current toast instead of
     * queuing another one.
     */
    private val mToast: Toast by lazy { Toast.makeText(mContext, "", Toast.LENGTH_SHORT) }

    @JvmStatic
    fun toastL(content: String) {
        MsLog.w(TAG, MsLog.findMethod().toString() + "," + content)
        // The log line is written at once on the caller's thread, while setText and show run later
        // on the main thread.
        mHandler.post {
            mToast.setText(content)
            mToast.duration = Toast.LENGTH_LONG
            mToast.show()
        }
    }

    @JvmStatic
    fun toastS(content: String) {
        MsLog.w(TAG, MsLog.findMethod().toString() + "," + content)
        mHandler.post {
            mToast.setText(content)
            mToast.duration = Toast.LENGTH_SHORT
            mToast.show()
        }
    }

    @JvmStatic
    fun init(ctx: Context) {
        // Read only when mToast is first created, so calling init again afterwards has no effect
        // on the toast.
        mContext = ctx
    }
}
