/*
 * Implements the double-record Model by forwarding each request to the matching static ApiManager
 * method, passing the Context given at construction along with the caller's data and callback. Its
 * only state is that Context. Its one step of its own is in addOrder, which turns its map into a
 * JSON string before forwarding. Results reach the caller only through the callback it supplies.
 */
package com.pelnerex.localrec.lib.mvp.model;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.localrec.lib.mvp.DoubleRecordContract;

import java.util.HashMap;

public class DoubleRecordModel implements DoubleRecordContract.Model {

    /**
     * Set once in the constructor and passed as the first argument to every ApiManager call.
     */
    private Context mContext;

    public DoubleRecordModel(Context context) {
        mContext = context;
    }

    @Override
    public void getLiveImgPath(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        ApiManager.getLiveImgPath(mContext, map, callback);
    }


    @Override
    public void getCustomerSerial(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        ApiManager.getCustomerSerial(mContext, map, callback);
    }

    @Override
    public void getCheckList(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        ApiManager.getCheckList(mContext, map, callback);
    }

    @Override
    public void isDzMain(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        ApiManager.isDzMain(mContext, map, callback);
    }

    @Override
    public void getSpeechRate(String videoState, OkHttpUtils.BaseCallback callback) {
        ApiManager.getSpeechRate(mContext, videoState, callback);
    }

    @Override
    public void getProductBaseRule(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        ApiManager.getProductBaseRule(mContext, map, callback);
    }

    @Override
    public void selectVideoConfig(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        ApiManager.selectVideoConfig(mContext, map, callback);
    }

    @Override
    public void pushBusinessData(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        ApiManager.pushBusinessData(mContext, map, callback);
    }

    @Override
    public void addOrder(HashMap<String, Object> param, OkHttpUtils.BaseCallback callback) {
        // Gson serializes the map into a JSON object string, so ApiManager receives text rather
        // than the map. For example, a map holding key a with Integer value 1 becomes {"a":1},
        // with each value written by Gson's default rules for its runtime type.
        ApiManager.addOrder(mContext, new Gson().toJson(param), callback);
    }

    @Override
    public void checkDevice(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        // The interface method checkDevice is routed to ApiManager.deviceCheck, whose name
        // differs.
        ApiManager.deviceCheck(mContext, map, callback);
    }

    @Override
    public void getCurrentCount(String videoState,OkHttpUtils.BaseCallback callback) {
        ApiManager.getCurrentCount(mContext,videoState,callback);

    }

    @Override
    public void idAuth(HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        ApiManager.idAuth(mContext,map,callback);
    }
}
