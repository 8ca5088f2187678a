/*
 * Declares the MVP contract for the seat double-record flow, laid out like DoubleRecordContract.
 * The Model issues requests with an OkHttpUtils.BaseCallback, the Presenter takes request data
 * only, and the View receives a String key with either data or an error text.
 */
package com.pelnerex.localrec.lib.mvp;

import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.mvp.BaseView;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.localrec.lib.model.TTSBean;

import java.util.ArrayList;
import java.util.HashMap;

public interface SeatDoubleRecordContract {

    /**
     * RESULT_PERMISSION and RESULT_CURRENT_COUNT hold the same strings as their
     * DoubleRecordContract namesakes, so code handling both contracts cannot tell them apart by
     * key alone.
     */
    String RESULT_RESERVATION = "reservation";
    String RESULT_PERMISSION = "requestPermission";
    String RESULT_CURRENT_COUNT = "currentCount";
    String RESULT_INCOMINGACCESS = "inComingAccess";


    interface View extends BaseView  {
        void onAPISuccessResult(String requestKey, Object responseData);

        void onAPIErrorResult(String requestKey, String error);
    }

    interface Model  {

        void selectVideoConfig(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);


        void getCurrentCount(String videoState, OkHttpUtils.BaseCallback callback);

        void getReserveVerifyEnterRoom(String doubleRecord, HashMap<String, String> map, OkHttpUtils.BaseCallback callback);

        void getIncomingAccess(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);
    }

    interface Presenter{

        void currentCount(String videoState);

        void requestPermission(String... params);

        void selectVideoConfig(HashMap<String, String> presenterMap);

        void reserveVerifyEnterRoom(String uuid, String s);

        void startProcess(String customerNo, boolean videoBusiness, HashMap<String, String> textMap, ArrayList<InterchangeBean> preNoticeList, TTSBean.OnProcessListener onProcessListener);

        void incomingAccess(String assisantId, String roomId);
    }
}
