/*
 * Delivers main-thread messages to a weakly held Handler.Callback, so this handler does not by
 * itself keep the callback alive; messages arriving after it is collected are discarded.
 */
package com.pelnerex.rco.logging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakHandler extends Handler {
  public final WeakReference<Handler.Callback> activityRef;

  public WeakHandler(WeakReference<Handler.Callback> activity) {
    // Bound to the main looper, so handleMessage runs on the main thread whichever thread
    // constructs this.
    super(Looper.getMainLooper());
    this.activityRef = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    // Drop queued copies of a non-zero message before forwarding it.
    if (msg.what != 0 && hasMessages(msg.what)) {
      removeMessages(msg.what);
    }
    Callback callback = activityRef.get();
    if (callback == null) {
      return;
    }
    callback.handleMessage(msg);
  }
}
