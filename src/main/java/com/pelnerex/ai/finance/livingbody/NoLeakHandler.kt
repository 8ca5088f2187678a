/*
 * Dispatches main-thread messages to LivingBodyActivity through a weak reference, dropping them
 * once the activity is gone or finishing.
 */
package com.pelnerex.ai.finance.livingbody

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 *@Description: 弱引用Handler 避免内存泄漏
 */
internal class NoLeakHandler(val activity: WeakReference<LivingBodyActivity>)
    : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        // Drops queued copies of the same non-zero code, so a burst runs once.
        if (msg.what != 0 && hasMessages(msg.what)) {
            removeMessages(msg.what)
        }
        activity.get()?.let {
            if (it.isFinishing) {
                return
            }
            it.handleMessage(msg)
        }
    }
}
