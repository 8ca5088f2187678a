/*
 * Singleton that passes events through Android broadcasts: postEvent sends each intent twice, once
 * through LocalBroadcastManager and once as an app-wide broadcast limited to this package, while
 * addListener registers receivers for the app-wide broadcast only. removeListener unregisters
 * through the given Context, so it has to be the one the receiver was added with, and the receiver
 * has to still be registered.
 */
package com.pelnerex.ai.selfai.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 广播事件管理
 * 如果使用多进程 @link LocalBroadcastManager无法满足需求，改用单一广播
 */

public class BrEventManager {
    private String getCurrentProcessName(Context context) {
        // Looks up this process's own pid among the running processes.
        return getProcessName(context, android.os.Process.myPid());
    }

    private String getProcessName(Context context, int pid) {
        String currentProcessName = "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every entry; with no match the empty name is returned, which isMainProcess treats
        // as not main.
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                currentProcessName = processInfo.processName;
            }
        }
        return currentProcessName;
    }

    private boolean isMainProcess(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        String processName = getCurrentProcessName(context);
        // The main process is the one named exactly after the package; a process named with a ":"
        // suffix after the package counts as not main.
        return packageName.equals(processName);
    }

    private void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // don't reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 添加监听
     * @param context
     * @param action
     * @param receiver
     */
    public void addListener(Context context, String action, BroadcastReceiver receiver) {
        // Local broadcasts stay inside one process, so every process registers for app-wide
        // broadcasts.
        IntentFilter mIntentFilter = new IntentFilter(action);
        if (isMainProcess(context)) {
            registerAppReceiver(context, receiver, mIntentFilter);
        } else {
            registerAppReceiver(context, receiver, mIntentFilter);
        }
    }

    /**
     * 发送事件
     * @param context
     * @param action
     * @param data
     */
    public void postEvent(Context context, String action, Bundle data) {
        Intent intent = new Intent(action).putExtras(data);
        // A failure in the local send is only logged and doesn't stop the app-wide send below.
        try {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Limiting the intent to this package keeps it within the app; receivers added by
            // addListener get the event from this send.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消监听
     * @param context
     * @param receiver
     */
    public void removeListener(Context context, BroadcastReceiver receiver) {
        if (isMainProcess(context)) {
            // unregisterReceiver throws IllegalArgumentException for a receiver not registered on
            // this Context, and it isn't caught here.
            context.unregisterReceiver(receiver);
        } else {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * The instance is built when this holder class is first initialized, on the first getInstance
     * call, and JVM class initialization runs that once.
     */
    public static class INSTANCE_HOLDER {
        private static BrEventManager instance = new BrEventManager();

        private INSTANCE_HOLDER() {
        }
    }

    public static BrEventManager getInstance() {
        return BrEventManager.INSTANCE_HOLDER.instance;
    }

    private BrEventManager() {
    }
}
