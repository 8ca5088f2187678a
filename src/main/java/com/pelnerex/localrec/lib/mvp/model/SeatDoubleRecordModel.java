/*
 * Implements the seat double-record Model as pure forwarding. Each method passes the Context
 * captured at construction, plus its own arguments, to one static ApiManager call and returns
 * nothing, leaving the result to the callback.
 */
package com.pelnerex.localrec.lib.mvp.model;

import android.content.Context;

import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.localrec.lib.mvp.SeatDoubleRecordContract;

import java.util.HashMap;

public class SeatDoubleRecordModel implements SeatDoubleRecordContract.Model {

    private Context mContext;

    public SeatDoubleRecordModel(Context context) {
        mContext = context;
    }

    @Override
    public void selectVideoConfig(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        ApiManager.selectVideoConfig(mContext, map, callback);
    }

    @Override
    public void getCurrentCount(String mOrgCode, OkHttpUtils.BaseCallback callback) {
        // The String argument, named mOrgCode here and videoState in the interface, is passed
        // through unchanged as ApiManager.getCurrentCount's second argument.
        ApiManager.getCurrentCount(mContext,mOrgCode,callback);
    }

    @Override
    public void getReserveVerifyEnterRoom(String currentNodeCode, HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        // The leading String, called doubleRecord in the interface and currentNodeCode here, goes
        // to ApiManager.reserveVerifyEnterRoom ahead of the map.
        ApiManager.reserveVerifyEnterRoom(mContext,currentNodeCode,map,callback);
    }

    @Override
    public void getIncomingAccess(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        ApiManager.incomingAccess(mContext,map,callback);
    }
}
