package com.pelnerex.ai.commonlib.utils;

import android.content.Context;

import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Hand-over from self-service to a person (remote, "yc"). Each SDK start asks the platform
 * whether the product may be handed over and whether that is possible now; the screens read the
 * answer kept here.
 */
public class SelfToRemoteUtil {
    private static final String TAG = "SelfToRemoteUtil";
    private static volatile SelfToRemoteUtil sInstance;

    /** Set when the self-service flow ends in a hand-over to a person. */
    public boolean isSelfToRemote;
    private volatile boolean mIsYc;
    private volatile boolean mIsWorkTime;
    private volatile String mErrorMsg;
    private String mOrderBid;
    private String mTurnName;

    public static SelfToRemoteUtil getInstance() {
        if (sInstance == null) {
            synchronized (SelfToRemoteUtil.class) {
                if (sInstance == null) {
                    sInstance = new SelfToRemoteUtil();
                }
            }
        }
        return sInstance;
    }

    /** Asks the platform for the product's hand-over setting and service hours. */
    public void getWorkTimeAndIsYc(Context context, String productCode) {
        mIsYc = false;
        mIsWorkTime = false;
        mErrorMsg = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("productCode", productCode == null ? "" : productCode);
        ApiManager.getWorkTimeAndIsYc(context, params, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code") != 200 || data == null) {
                        mErrorMsg = json.optString("message", "服务异常");
                        return;
                    }
                    mIsYc = data.optBoolean("isYc");
                    mIsWorkTime = data.optBoolean("isWorkTime");
                    mErrorMsg = data.optString("message");
                } catch (Exception e) {
                    mErrorMsg = "服务异常";
                }
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "getWorkTimeAndIsYc: " + e.getMessage());
                mErrorMsg = "网络异常，请稍后重试";
            }
        });
    }

    /** Whether the product allows a hand-over to a person at all. */
    public boolean isYc() {
        return mIsYc;
    }

    /** Whether a hand-over to a person is possible now. */
    public boolean isAbleToRemote() {
        return mIsYc && mIsWorkTime;
    }

    /** Why a hand-over is not possible now (the platform's message). */
    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setOrderBid(String orderBid) {
        mOrderBid = orderBid;
    }

    public void setTurnName(String turnName) {
        mTurnName = turnName;
    }
}
