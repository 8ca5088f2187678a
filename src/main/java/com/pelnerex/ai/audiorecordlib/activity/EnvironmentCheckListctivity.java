/*
 * Runs a one-tap device environment check for a video service and shows each item's progress in a
 * list. The check covers storage, battery, upload speed, download speed and ambient noise. The
 * activity takes a parcelable list of check entities from its intent and maps them by checkType
 * into fixed keys 1 to 5. It then starts one worker thread per mapped item. Each worker posts
 * progress and final grades through a weak-referenced Handler, so list rows are changed only on
 * the thread that built the activity. Once every entity is done, the results are gathered into
 * JSON and uploaded, and the button shows either completion or a retry prompt.
 */
package com.pelnerex.ai.audiorecordlib.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.audiorecordlib.adpter.EnvironmentalCheckAdapter;
import com.pelnerex.ai.audiorecordlib.adpter.SpacesItemDecoration_Check;
import com.pelnerex.ai.audiorecordlib.module.EnvironmentalCheckEntity;
import com.pelnerex.ai.audiorecordlib.util.CheckUtils;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.DeviceUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 环境检测
 */
public class EnvironmentCheckListctivity extends MsBaseActivity {
    private static final String TAG = "EnvironmentCheckListctivity";

    /**
     * Message codes for the Handler. In these messages arg1 is -1 for a progress tick, or a final
     * grade: 1 means pass, 2 means warning and 3 means fail. MSG_UPDATE_NETWORK is accepted by the
     * Handler, but notifyAdapter has no branch for it.
     */
    public static final int MSG_UPDATE_NETWORK = 2001;
    public static final int MSG_UPDATE_MEMORY = 2002;
    public static final int MSG_UPDATE_NOISE = 2003;
    public static final int MSG_UPDATE_ELECTRICITY = 2004;
    public static final int MSG_UPDATE_NETWORK_UP = 2005;
    public static final int MSG_UPDATE_NETWORK_DOWN = 2006;

    /**
     * Result codes handed to setResult: success after a completed check is confirmed, and cancel
     * from the title bar back button.
     */
    public static final int RESULT_SUCCESS = 2000;
    public static final int RESULT_CANCEL = 2007;

    private CheckUtils mCheckUtils;
    private TextView tvMsg;
    private Button btnKey;
    private EnvironmentalCheckAdapter adapter;
    private List<EnvironmentalCheckEntity> mCheckList;
    private String userPhone;

    /**
     * Created during construction, so it binds to the activity's thread's Looper. All worker
     * threads and CheckUtils callbacks post here rather than touching views directly.
     */
    private WeakHandler mWeakHandler =new WeakHandler(this);
    /**
     * Becomes true only through setButtonStatus(4). After that, the next button click returns
     * RESULT_SUCCESS instead of starting a new check.
     */
    private boolean mIsSuccess=false;
    private RecyclerView mRecyclerView;
    /**
     * Lookup by fixed key: 1 is storage, 2 is battery, 3 is upNet, 4 is downNet and 5 is noise.
     * The values are the same objects held in mCheckList, so changes made through this map show up
     * in the adapter rows.
     */
    private SparseArray<EnvironmentalCheckEntity> mCheckListSparse =new SparseArray<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_listctivity);
        // The check list comes only from the launching intent, so there is no fallback for a
        // missing intent.
        Intent intent = getIntent();
        if (intent == null) {
            throw new RuntimeException("Illegal Call!");
        }
        String userPhone = intent.getStringExtra("userPhone");
        // Null becomes an empty string so the upload always sends a mobile value.
        this.userPhone = userPhone == null ? "" : userPhone;
        this.mCheckList = intent.getParcelableArrayListExtra("checkList");
        // initView runs before initData, so the adapter is bound to mCheckList before the key map
        // and CheckUtils exist.
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the CheckUtils created in initData. release skips this if initData never got
        // that far.
        release();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle("视频服务环境检测");
        // The listener is set again on every onStart. Leaving through this button returns
        // RESULT_CANCEL with the original intent.
        findViewById(R.id.title_left_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCEL, getIntent());
                finish();
            }
        });
    }

    /**
     * Maps each entity to its key by checkType. An entity with any other type stays in the list
     * but gets no worker. If two entities share a type, append falls back to put, so the later one
     * replaces the earlier one under that key.
     */
    private void initData() {
        for (EnvironmentalCheckEntity  environmentalCheck:mCheckList) {
            if("storage".equals(environmentalCheck.mCheckData.checkType)){
                mCheckListSparse.append(1,environmentalCheck);
            }else if("electricity".equals(environmentalCheck.mCheckData.checkType)){
                mCheckListSparse.append(2,environmentalCheck);
            }else if("upNet".equals(environmentalCheck.mCheckData.checkType)){
                mCheckListSparse.append(3,environmentalCheck);
            }else if("downNet".equals(environmentalCheck.mCheckData.checkType)){
                mCheckListSparse.append(4,environmentalCheck);
            }else if("noise".equals(environmentalCheck.mCheckData.checkType)){
                mCheckListSparse.append(5,environmentalCheck);
            }
        }
        // Created last, after the map is filled. The check methods return early or call into it,
        // so oneKeyCheck must not run before this point.
        mCheckUtils=new CheckUtils(this);
    }

    private void initView() {
        tvMsg = (TextView) findViewById(R.id.tv_activity_check_list);
        btnKey = (Button) findViewById(R.id.btn_check_all);
        // The same button starts a check, and after a passing run (mIsSuccess) it confirms and
        // closes with RESULT_SUCCESS.
        btnKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsSuccess) {
                    setResult(RESULT_SUCCESS, getIntent());
                    finish();
                } else {
                    oneKeyCheck();
                }
            }
        });
        adapter = new EnvironmentalCheckAdapter(this, mCheckList);
        mRecyclerView = (RecyclerView) findViewById(R.id.select_rv_check);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds spacing between rows. The number 20 is passed through unchanged.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration_Check(20));
        mRecyclerView.setAdapter(adapter);
    }

    private void release() {
        if (mCheckUtils != null) {
            Log.e("语速","销毁--->");
            mCheckUtils.release();
        }
    }

    /**
     * Builds the upload form and sends it with saveCheckResult. checkResult carries the overall
     * grade from assembleCheckLog, and checkData carries the per-item JSON. Both callbacks only
     * log, so a failed upload does not change the screen or the result.
     */
    private void uploadCheckLog(final int logType, final String logData) {
        HashMap<String, String> params = new HashMap<>();
        params.put("brand", Build.BRAND);
        params.put("device", Build.MODEL);
        // HarmonyOS devices send "3" and every other device sends "2".
        params.put("operateSystem", DeviceUtils.isHarmonyOS() ? "3" : "2");
        params.put("systemVersion", DeviceUtils.getSystemVersion());
        params.put("channel", "1");
        String merchantCode = ChatConfig.getMerchantCode(getApplicationContext());
        params.put("merchantCode", merchantCode);
        params.put("mobile", userPhone);
        params.put("deviceCheckResult", "1");
        params.put("checkResult", String.valueOf(logType));
        //检测日志数据，存储检测分项项目、名称、检测数值等信息
        params.put("checkData", logData);
        ApiManager.saveCheckResult(getApplicationContext(), params, new OkHttpUtils.BaseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "saveCheckResult:" + result);
            }

            @Override
            public void onFailure(Exception exception) {
                MsLog.e(TAG, "saveCheckResult ERR:" + exception.getMessage());
            }
        });
    }
    /**
     * Fills checkDataList with every entity's CheckData and returns the worst grade, where 3 beats
     * 2 and 2 beats 1. For example, types 1, 2, 1 give 2, and types 2, 3, 1 give 3, because once
     * res is 3 a later 2 cannot lower it.
     */
    private int assembleCheckLog(List<EnvironmentalCheckEntity.CheckData> checkDataList) {
        int res = 1;
        for (EnvironmentalCheckEntity environmentalCheck : mCheckList) {
            checkDataList.add(environmentalCheck.mCheckData);
            int type = environmentalCheck.type;
            if(3 == type)
                res = 3;
            if(3 != res && 2 == type)
                res = 2;
        }
        // Adds a system version entry that always has checkResult 1. It is logged but never
        // counted in the returned grade.
        EnvironmentalCheckEntity.CheckData checkData = new EnvironmentalCheckEntity.CheckData();
        checkData.checkType = "systemVersion";
        checkData.checkName = DeviceUtils.isHarmonyOS() ? "鸿蒙系统版本号" : "Android系统版本号";
        checkData.checkValue = DeviceUtils.getSystemVersion();
        checkData.checkResult = 1;
        checkDataList.add(checkData);
        return res;
    }

    /**
     * Runs on a worker thread. It sends ten progress ticks 200 ms apart, each adding 10, so the
     * row reaches 100 in about 2 s. It then grades the battery.
     */
    public void checkElectricity() {
        for (int i = 0; i < 10; i++) {
            Message msg = mWeakHandler.obtainMessage();
            msg.what = MSG_UPDATE_ELECTRICITY;
            msg.arg1 = -1;
            mWeakHandler.sendMessage(msg);
            try {
                Thread.sleep(200);
                // Stops the loop once the activity is finishing, so no battery read is started for
                // a closed screen. An interrupt is only printed, and the loop goes on.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(mCheckUtils == null)
            return;
        mCheckUtils.doElectricityInfo(new CheckUtils.ElectricityCallback() {
            @Override
            public void call(boolean charging, int percentage) {
                MsLog.e(TAG, "电量 === " + charging + " ," + percentage+"");
                Message msg = mWeakHandler.obtainMessage();
                msg.what = MSG_UPDATE_ELECTRICITY;
                // passValue and notAllowedValue come from key 2's rule. A device that is charging
                // always passes. For example, with 30 and 10: 45% passes, 20% gives a warning, 5%
                // fails, and charging at 5% passes.
                int alertValue=mCheckListSparse.get(2).mCheckRule.passValue;
                int criticalValue = mCheckListSparse.get(2).mCheckRule.notAllowedValue;
                if (charging || percentage >= alertValue)
                    msg.arg1 = 1;
                else if(percentage <= criticalValue)
                    msg.arg1 = 3;
                else
                    msg.arg1 = 2;
                // The grade and reading are stored into CheckData before the message is sent, so
                // the upload built by the last finishing item sees them.
                mCheckListSparse.get(2).mCheckData.checkName = mCheckListSparse.get(2).title;
                mCheckListSparse.get(2).mCheckData.checkValue=String.valueOf(percentage);
                mCheckListSparse.get(2).mCheckData.checkResult=msg.arg1;
                mWeakHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same pattern as checkElectricity, with ten ticks 250 ms apart, about 2.5 s in total. It then
     * reads free storage once, on this worker thread.
     */
    public void checkMemory() {
        for (int i = 0; i < 10; i++) {
            Message msg = mWeakHandler.obtainMessage();
            msg.what = MSG_UPDATE_MEMORY;
            msg.arg1 = -1;
            mWeakHandler.sendMessage(msg);
            try {
                Thread.sleep(250);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(mCheckUtils == null)
            return;
        long availableSize = mCheckUtils.getSDAvailableSize();
        MsLog.d(TAG, "存储 === " + availableSize);
        Message msg = mWeakHandler.obtainMessage();
        msg.what = MSG_UPDATE_MEMORY;
        int alertValue=mCheckListSparse.get(1).mCheckRule.passValue;
        int criticalValue = mCheckListSparse.get(1).mCheckRule.notAllowedValue;
        // Higher is better. For example, with passValue 500 and notAllowedValue 100: 800 passes,
        // 300 gives a warning and 50 fails. The long size is compared against the int thresholds.
        if (availableSize >= alertValue)
            msg.arg1 = 1;
        else if(availableSize <= criticalValue)
            msg.arg1 = 3;
        else
            msg.arg1 = 2;
        mCheckListSparse.get(1).mCheckData.checkName = mCheckListSparse.get(1).title;
        mCheckListSparse.get(1).mCheckData.checkValue=String.valueOf(availableSize);
        mCheckListSparse.get(1).mCheckData.checkResult=msg.arg1;
        mWeakHandler.sendMessage(msg);
    }

    /**
     * Runs on the Handler's thread. A tick (arg1 == -1) adds a fixed step to progress and marks
     * status 1. A final grade resets progress to 0, sets status 2 and stores the grade in type,
     * which assembleCheckLog later reads.
     */
    public void notifyAdapter(Message msg) {
        boolean complete = false;
        switch (msg.what) {
            case MSG_UPDATE_MEMORY:
                EnvironmentalCheckEntity checkMemory = mCheckListSparse.get(1);
                if (-1 == msg.arg1) {
                    checkMemory.progress += 10;
                    checkMemory.status = 1;
                } else {
                    checkMemory.progress = 0;
                    checkMemory.status = 2;
                    checkMemory.type = msg.arg1;
                }
                adapter.notifyDataSetChanged();
                break;
            case MSG_UPDATE_NOISE:
                EnvironmentalCheckEntity checkNoise = mCheckListSparse.get(5);
                if (-1 == msg.arg1) {
                    // Noise ticks step by 5 and network ticks step by 12, because those ticks
                    // arrive from CheckUtils callbacks rather than from a fixed ten-step loop.
                    checkNoise.progress += 5;
                    checkNoise.status = 1;
                } else {
                    checkNoise.progress = 0;
                    checkNoise.status = 2;
                    checkNoise.type = msg.arg1;
                }
                adapter.notifyDataSetChanged();
                break;
            case MSG_UPDATE_ELECTRICITY:
                EnvironmentalCheckEntity checkElectricity = mCheckListSparse.get(2);
                if (-1 == msg.arg1) {
                    checkElectricity.progress += 10;
                    checkElectricity.status = 1;
                } else {
                    checkElectricity.progress = 0;
                    checkElectricity.status = 2;
                    checkElectricity.type=msg.arg1;
                }
                adapter.notifyDataSetChanged();
                break;
            case MSG_UPDATE_NETWORK_UP:
                EnvironmentalCheckEntity checkUpNet = mCheckListSparse.get(3);
                if (-1 == msg.arg1) {
                    checkUpNet.progress += 12;
                    checkUpNet.status = 1;
                } else {
                    checkUpNet.progress = 0;
                    checkUpNet.status = 2;
                    checkUpNet.type=msg.arg1;
                }
                adapter.notifyDataSetChanged();
                break;
            case MSG_UPDATE_NETWORK_DOWN:
                EnvironmentalCheckEntity checkDownNet = mCheckListSparse.get(4);
                if (-1 == msg.arg1) {
                    checkDownNet.progress += 12;
                    checkDownNet.status = 1;
                } else {
                    checkDownNet.progress = 0;
                    checkDownNet.status = 2;
                    checkDownNet.type=msg.arg1;
                }
                adapter.notifyDataSetChanged();
                break;
        }
        // Completion is tested only on final messages. All of mCheckList must have status 2, so
        // only the item that finishes last triggers the upload and the button change.
        if(msg.arg1 != -1) {
            complete = true;
            for (EnvironmentalCheckEntity environmentalCheck : mCheckList) {
                if (2 != environmentalCheck.status) {
                    complete = false;
                    break;
                }
            }
            if (complete) {
                List<EnvironmentalCheckEntity.CheckData> checkDataList = new ArrayList<>();
                int res = assembleCheckLog(checkDataList);
                String logData = new Gson().toJson(checkDataList);
                uploadCheckLog(res, logData);

                // Any failing item (res 3) offers a retry through state 3. Otherwise state 4 marks
                // the run as successful.
                if(3 != res)
                    setButtonStatus(4);
                else
                    setButtonStatus(3);
            }
        }
    }


    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive. If
     * the activity has been collected, the message is dropped.
     */
    public static class WeakHandler extends Handler {
        private final WeakReference<EnvironmentCheckListctivity> mActivity;

        public WeakHandler(EnvironmentCheckListctivity activity) {
            mActivity = new WeakReference<EnvironmentCheckListctivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_NETWORK:
                case MSG_UPDATE_MEMORY:
                case MSG_UPDATE_ELECTRICITY:
                case MSG_UPDATE_NOISE:
                case MSG_UPDATE_NETWORK_UP:
                case MSG_UPDATE_NETWORK_DOWN:
                    EnvironmentCheckListctivity activity = mActivity.get();
                    if (activity != null) {
                        activity.notifyAdapter(msg);
                    }
                    break;
            }
        }
    }



    /**
     * Sets the button to busy and marks every mapped item as in progress, then starts one thread
     * per present key. The five checks run at the same time and finish in any order. notifyAdapter
     * joins their results.
     */
    public void oneKeyCheck() {
        setButtonStatus(2);
        for (int i = 0; i < mCheckListSparse.size(); i++) {
            mCheckListSparse.valueAt(i).status = 1;
        }

        if(mCheckListSparse.get(1)!=null){
            //检测存储空间
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkMemory();
                }
            }).start();
        }

        if(mCheckListSparse.get(2)!=null){
            //检测电量
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkElectricity();
                }
            }).start();
        }

        if(mCheckListSparse.get(3)!=null){
            //检测上行网速
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkUpNetWork();
                }
            }).start();
        }

        if(mCheckListSparse.get(4)!=null){
            //检测下行网速
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkDownNetWork();
                }
            }).start();
        }

        if(mCheckListSparse.get(5)!=null){
            //检测噪音
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkNoise();
                }
            }).start();
        }
    }

    /**
     * Button states: 1 is the initial start, 2 is running (disabled, with the message shown), 3 is
     * retry and 4 is done. Only 4 sets mIsSuccess. The message view is visible only while running.
     */
    public void setButtonStatus(int status) {
        switch (status) {
            case 1:
                btnKey.setText("一键检测");
                btnKey.setEnabled(true);
                btnKey.setBackgroundResource(com.pelnerex.ai.commonlib.R.drawable.ms_common_radius25_solid_primary);
                tvMsg.setVisibility(View.GONE);
                break;
            case 2:
                btnKey.setText("检测中...");
                btnKey.setEnabled(false);
                btnKey.setBackgroundResource(com.pelnerex.ai.commonlib.R.drawable.ms_common_radius25_solid_primarydark);
                tvMsg.setVisibility(View.VISIBLE);
                break;
            case 3:
                btnKey.setText("重新检测");
                btnKey.setEnabled(true);
                btnKey.setBackgroundResource(com.pelnerex.ai.commonlib.R.drawable.ms_common_radius25_solid_primary);
                tvMsg.setVisibility(View.GONE);
                break;
            case 4:
                btnKey.setText("检测完成");
                btnKey.setEnabled(true);
                btnKey.setBackgroundResource(com.pelnerex.ai.commonlib.R.drawable.ms_common_radius25_solid_primary);
                tvMsg.setVisibility(View.GONE);
                mIsSuccess = true;
                break;
        }
    }

    /**
     * The upload speed check is run by CheckUtils. callProcess sends a progress tick each time it
     * is called, and onComplete sends the final grade.
     */
    private void checkUpNetWork() {
        mCheckUtils.doUpNetWorkInfo(new CheckUtils.NetWorkCallback() {
            @Override
            public void callProcess(int value) {
                // Stops the transmit timer once the activity is finishing, so no more ticks are
                // posted for a closed screen.
                if(isFinishing() || isDestroyed()){
                    mCheckUtils.stopTxTimer();
                    return;
                }
                Message msg = mWeakHandler.obtainMessage();
                msg.what = MSG_UPDATE_NETWORK_UP;
                msg.arg1 = -1;
                msg.arg2 = value;
                mWeakHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(boolean isSuccess, int value) {
                Message msg = mWeakHandler.obtainMessage();
                msg.what = MSG_UPDATE_NETWORK_UP;
                // A failed measurement always grades 3, whatever the value. Otherwise higher is
                // better: with 500 and 100, 800 passes, 300 gives a warning and 50 fails. The raw
                // value is recorded in both cases.
                if(!isSuccess){
                    msg.arg1 = 3;
                }else{
                    int alertValue= mCheckListSparse.get(3).mCheckRule.passValue;
                    int criticalValue = mCheckListSparse.get(3).mCheckRule.notAllowedValue;
                    if(value>=alertValue){
                        msg.arg1 = 1;
                    }else if(value<=criticalValue){
                        msg.arg1 = 3;
                    }else{
                        msg.arg1 = 2;
                    }
                }
                mCheckListSparse.get(3).mCheckData.checkName = mCheckListSparse.get(3).title;
                mCheckListSparse.get(3).mCheckData.checkValue= String.valueOf(value);
                mCheckListSparse.get(3).mCheckData.checkResult= msg.arg1;
                mWeakHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Mirrors checkUpNetWork for download speed, using key 4 and the receive timer.
     */
    public void checkDownNetWork() {
        mCheckUtils.doDownNetWorkInfo(new CheckUtils.NetWorkCallback() {
            @Override
            public void callProcess(int value) {
                if(isFinishing() || isDestroyed()){
                    mCheckUtils.stopRxTimer();
                    return;
                }
                Message msg = mWeakHandler.obtainMessage();
                msg.what = MSG_UPDATE_NETWORK_DOWN;
                msg.arg1 = -1;
                msg.arg2 = value;
                mWeakHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(boolean isSuccess,int value) {
                Message msg = mWeakHandler.obtainMessage();
                msg.what = MSG_UPDATE_NETWORK_DOWN;
                if(!isSuccess){
                    msg.arg1 = 3;
                }else{
                    int alertValue= mCheckListSparse.get(4).mCheckRule.passValue;
                    int criticalValue = mCheckListSparse.get(4).mCheckRule.notAllowedValue;
                    if(value>=alertValue){
                        msg.arg1 = 1;
                    }else if(value<=criticalValue){
                        msg.arg1 = 3;
                    }else{
                        msg.arg1 = 2;
                    }
                }
                mCheckListSparse.get(4).mCheckData.checkName = mCheckListSparse.get(4).title;
                mCheckListSparse.get(4).mCheckData.checkValue= String.valueOf(value);
                mCheckListSparse.get(4).mCheckData.checkResult= msg.arg1;
                mWeakHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Noise is measured by CheckUtils. getNoiseSize sends progress ticks, and completeCheck stops
     * recording before grading the final decibel value.
     */
    public void checkNoise() {
        mCheckUtils.getNoiseLevel(new CheckUtils.NoiseCallbcak() {

            @Override
            public void completeCheck(double db) {
                MsLog.e(TAG, "噪音 === " + db);
                mCheckUtils.stopNoise();
                Message msg = mWeakHandler.obtainMessage();
                msg.what = MSG_UPDATE_NOISE;
                int alertValue=mCheckListSparse.get(5).mCheckRule.passValue;
                int criticalValue = mCheckListSparse.get(5).mCheckRule.notAllowedValue;
                // Lower is better here, the reverse of the other checks. For example, with
                // passValue 40 and notAllowedValue 70: 35 dB passes, 55 dB gives a warning and 80
                // dB fails.
                if (db <= alertValue)
                    msg.arg1 = 1;
                else if(db >= criticalValue){
                    msg.arg1 = 3;
                }else
                    msg.arg1 = 2;
                mCheckListSparse.get(5).mCheckData.checkName = mCheckListSparse.get(5).title;
                mCheckListSparse.get(5).mCheckData.checkValue=String.valueOf(db);
                mCheckListSparse.get(5).mCheckData.checkResult=msg.arg1;
                mWeakHandler.sendMessage(msg);
            }
            @Override
            public void getNoiseSize(double size) {
                // Stops noise recording once the activity is finishing, so no ticks are posted for
                // a closed screen.
                if(isFinishing() || isDestroyed()){
                    mCheckUtils.stopNoise();
                    return;
                }
                Message msg = mWeakHandler.obtainMessage();
                msg.what = MSG_UPDATE_NOISE;
                msg.arg1 = -1;
                mWeakHandler.sendMessage(msg);
            }
        });
    }
}
