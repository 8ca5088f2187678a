/*
 * Wraps LocalBroadcastManager so parts of this app can post and receive events by action string
 * within one process; helpers compare the process name with the package name.
 */
package com.pelnerex.ai.finance.livingbody.util

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Process
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal object LivingBodyEventManager {
    /**
     * Returns the name of the running process whose pid matches this one, or an empty string when
     * no entry matches.
     */
    private fun getCurrentProcessName(context: Context): String {
        var currentProcessName = ""
        //获取当前进程的ID
        val pid = Process.myPid()
        //创建一个ActivityManager对象，用于管理和获取与系统活动的信息
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //通过ActivityManager对象获取一个正在运行的应用程序列表
        manager.runningAppProcesses.forEach {
            // 遍历列表中的每个元素，每确定一个元素就看他的进程ID是否等于上面获取的PID
            if (it.pid == pid) {
                currentProcessName = it.processName   //确实是一个相同的属性，将查找到的对象中的进程名称赋值
            }
        }
        return currentProcessName
    }

    /**
     * Android names an app's default process after its package, so equality means the main
     * process, while a separately named process compares unequal.
     */
    private fun isMainProcess(context: Context): Boolean {
        return context.applicationContext.packageName == getCurrentProcessName(context)
    }

    fun addListener(context: Context, action: String, receiver: BroadcastReceiver) {
        val filter = IntentFilter(action)
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
    }

    /**
     * Only receivers registered through addListener for this action in the same process get the
     * intent; it is not sent system-wide.
     */
    fun postEvent(context: Context, action: String, data: Bundle) {
        val intent = Intent(action).putExtras(data)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun removeListener(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    private const val TAG = "OcrEventManager"
}
