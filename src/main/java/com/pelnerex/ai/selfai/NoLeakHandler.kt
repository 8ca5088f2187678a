/*
 * Main-looper Handler that holds its Handler.Callback only weakly and forwards each message to it;
 * once that callback is collected, messages are silently dropped.
 */
package com.pelnerex.ai.selfai

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class NoLeakHandler(val activity: WeakReference<Handler.Callback>) :
    Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        // Drop pending duplicates of the same non-zero message
        if (msg.what != 0 && this.hasMessages(msg.what)) this.removeMessages(msg.what)
        activity.get()?.handleMessage(msg)
    }
}
