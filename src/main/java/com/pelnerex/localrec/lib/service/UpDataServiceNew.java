/*
 * Queues upload, check, timer and delete requests and runs them one at a time on this
 * IntentService's worker thread. Each static start method tags an Intent with an action string and
 * any extras, and onHandleIntent picks a branch by that action. Upload, check and timer work goes
 * to the shared object returned by UploadAVS.getUploadAVS, while deletion by serial number is done
 * here through MsFileUtils.
 */
package com.pelnerex.localrec.lib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.localrec.lib.entity.UpFileEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 处理上传、检查、定时与删除请求的后台服务.
 */
public class UpDataServiceNew extends IntentService {
    public static final String UPLOAD_DATA_KEY = "upload_data_key";
    /**
     * These action strings are compared in onHandleIntent, so a starter and its branch work
     * together only because they share the same constant.
     */
    private static final String ACTION_UPDATE = "com.pelnerex.localrec.lib.service.action.UPDATE";
    private static final String ACTION_TIMER = "com.pelnerex.localrec.lib.service.action.TIMER";
    private static final String ACTION_DELETE = "com.pelnerex.localrec.lib.service.action.DELETE";
    private static final String ACTION_CHECK = "com.pelnerex.localrec.lib.service.action.CHECK";
    private static final String EXTRA_PARAM = "com.pelnerex.localrec.lib.service.extra.PARAM";
    /**
     * Written by startActionDelete and read back in the delete branch; both sides use this
     * constant, so its text only needs to match itself.
     */
    private static final String EXTRA_PARAM_DELETE = "com.pelnerex.localrec.lib..service.extra.PARAM_DELETE";
    private final String TAG = UpDataServiceNew.class.getSimpleName();

    public UpDataServiceNew() {
        super("UpDataService");
    }

    /**
     * Deletion runs on a new thread after a 1200 ms pause, so onHandleIntent returns at once and
     * later queued intents do not wait; an interrupt during the pause skips the delete.
     */
    private void handleActionDelete(final String serialNumber) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(1200);
                    MsFileUtils.deleteBySerialNumber(serialNumber);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }

    /**
     * Starts this service to perform action UpData with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionUpdata(Context context, List<UpFileEntity> contents) {
        Intent intent = new Intent(context, UpDataServiceNew.class);
        intent.setAction(ACTION_UPDATE);
        // The list must be a Serializable implementation such as ArrayList, or this cast throws
        // ClassCastException.
        intent.putExtra(EXTRA_PARAM, (Serializable) contents);
        context.startService(intent);
    }

    /**
     * 启动定时任务.
     */
    public static void startActionTimer(Context context) {
        Intent intent = new Intent(context, UpDataServiceNew.class);
        intent.setAction(ACTION_TIMER);
        context.startService(intent);
    }

    /**
     * 删除某一个序列号的文件
     */
    public static void startActionDelete(Context context, String serialNumber) {
        Intent intent = new Intent(context, UpDataServiceNew.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra(EXTRA_PARAM_DELETE, serialNumber);
        context.startService(intent);
    }

    public static void startActionCheck(Context context) {
        Intent intent = new Intent(context, UpDataServiceNew.class);
        intent.setAction(ACTION_CHECK);
        context.startService(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE.equals(action)) {
                final List<UpFileEntity> param = (List<UpFileEntity>) intent
                        .getSerializableExtra(EXTRA_PARAM);
                // An update request handles the given list and then also runs the timer step.
                UploadAVS.getUploadAVS(this).handleActionUpData(param, false);
                UploadAVS.getUploadAVS(this).handleActionTimer();
            } else if (ACTION_CHECK.equals(action)) {
                UploadAVS.getUploadAVS(this).handleActionCheck();
            } else if (ACTION_TIMER.equals(action)) {
                UploadAVS.getUploadAVS(this).handleActionTimer();
            } else if (ACTION_DELETE.equals(action)) {
                // getStringExtra returns null when the extra is absent, and that null is passed on
                // unchanged.
                handleActionDelete(intent.getStringExtra(EXTRA_PARAM_DELETE));
            }
        }
    }

    /**
     * Deletes synchronously by the entity's serial number, without the pause used in
     * handleActionDelete.
     */
    private void deleteFile(UpFileEntity upFileEntity) {
        String mSerialNumber = upFileEntity.getmSerialNumber();
        MsFileUtils.deleteBySerialNumber(mSerialNumber);
    }
}
