/*
 * Sends a seat's double-record service requests through SeatDoubleRecordModel and turns their
 * outcomes into View callbacks on the main thread. The request methods build a parameter map and
 * pass the model a Callback tagged with an API name. That Callback posts a loading message when it
 * is created and a success or failure message when the call ends. sendHandleMsg runs every message
 * through a main-looper Handler, and success messages reach resolveAPIResult, which picks a parser
 * by tag. Permission results take the same path, and getInterchangeBeans separately builds a seat
 * role description from identity data saved in shared preferences.
 */
package com.pelnerex.localrec.lib.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.module.IdcardEntity;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.model.TTSBean;
import com.pelnerex.localrec.lib.mvp.MVPMessage;
import com.pelnerex.localrec.lib.mvp.SeatDoubleRecordContract;
import com.pelnerex.localrec.lib.mvp.model.SeatDoubleRecordModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import s1.PermissionRequester;
import s1.PermissionCallback;
import s1.PermissionRequest;

public class SeatDoubleRecordPresenter implements SeatDoubleRecordContract.Presenter {
    private final String TAG = SeatDoubleRecordPresenter.class.getSimpleName();
    /**
     * Bound to the main looper in the constructor, so every View call made by sendHandleMsg runs
     * on the UI thread whatever thread the network or permission callbacks use.
     */
    private Handler mHandler;
    private Context mContext;
    /**
     * Replaced by a new instance on each five-argument sendHandleMsg call; each posted runnable
     * keeps its own message, so a later call does not change one still queued.
     */
    private MVPMessage mMvpMessage;
    private SeatDoubleRecordContract.View mView;
    private SeatDoubleRecordModel mModel;
    /**
     * Set up by startProcess with the voice flag and process listener.
     */
    private TTSBean mTTtsBean;

    public SeatDoubleRecordPresenter(Context context, SeatDoubleRecordContract.View view) {
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        mView = view;
        mModel = new SeatDoubleRecordModel(context);
        mTTtsBean = new TTSBean(context);
    }

    /**
     * Stores only the voice flag and listener on the shared TTS bean; no request is sent from
     * here.
     */
    @Override
    public void startProcess(final String content,
                             final boolean isVoice,
                             HashMap<String, String> resourceMap,
                             ArrayList<InterchangeBean> interchangeBeans,
                             final TTSBean.OnProcessListener onProcessListener) {
        mTTtsBean.setVoice(isVoice);
        mTTtsBean.setOnProcessListener(onProcessListener);
    }

    /**
     * The requestApi tag becomes obj2 of every result message, and resolveAPIResult switches on
     * it, so a tag that matches none of its cases ends up in the default branch.
     */
    public class Callback extends OkHttpUtils.BaseCallback<String> {
        public MVPMessage msg;
        private String requestApi;

        /**
         * Building the callback at once posts code 1, so the View shows loading as soon as a
         * request method creates it, before the model runs the call.
         */
        public Callback(String requestApi) {
            msg = new MVPMessage();
            msg.what = 1;
            this.requestApi = requestApi;
            sendHandleMsg(msg);
        }

        @Override
        public void onFailure(Exception e) {
            // A fresh message is made instead of changing msg, because the code-1 message posted
            // by the constructor may still be waiting in the handler queue.
            msg = new MVPMessage();
            msg.what = 4;
            msg.obj = e;
            msg.obj2 = requestApi;
            sendHandleMsg(msg);
        }

        @Override
        public void onSuccess(String response) {
            msg = new MVPMessage();
            // Code 3 carries the raw response text to resolveAPIResult, which parses it by the tag
            // in obj2.
            msg.what = 3;
            msg.obj = response;
            msg.obj2 = requestApi;
            sendHandleMsg(msg);

        }
    }

    @Override
    public void incomingAccess(String queueId, String cmid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("queueId", queueId);
        // The channel is always sent as "1" for this request.
        map.put("channel", String.valueOf(1));
        map.put("seatAccount", cmid);
        mModel.getIncomingAccess(map, new Callback("inComingAccess"));
    }

    @Override
    public void currentCount(String basLobby) {
        // Header values are stored through ChatConfig before the body is built, so they are in
        // place when the model sends the request.
        HashMap<String, String> header = new HashMap<>();
        header.put("doubleType", "1");
        header.put("businessCode", basLobby);
        ChatConfig.setHeaderParameter(mContext, header);

        HashMap<String, String> map = new HashMap<>();
        map.put("channelType", "yc");
        map.put("merchantBid", basLobby);

        // Gson turns the map into a JSON object body, for example
        // {"channelType":"yc","merchantBid":"A1"} when basLobby is "A1".
        String json = new Gson().toJson(map);
        mModel.getCurrentCount(json, new Callback("currentCount"));
    }

    @Override
    public void reserveVerifyEnterRoom(String reservationId, String seatAccount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("seatAccount", seatAccount);
        // The reservation id is passed apart from the map, and only the seat account goes into the
        // parameters.
        mModel.getReserveVerifyEnterRoom(reservationId, params, new Callback("reservation"));
    }

    @Override
    public void requestPermission(final String... permission) {
        // Both outcomes use the tag "requestPermission": a grant posts code 7 with null obj, so
        // the View gets onSuccess with an empty string, and a denial posts code 8 with the denied
        // list as text.
        PermissionRequester.with(mContext).request(new PermissionRequest.Builder()
                .permissions(permission)
                .build(), new PermissionCallback() {
            @Override
            public void onGranted() {
                //全部通过，回调通知
                sendHandleMsg(7, 0, 0, null,"requestPermission");
            }

            @Override
            public void onDenied(List<String> denied) {
                sendHandleMsg(8, 0, 0, denied.toString(),"requestPermission");
            }
        });
    }

    /**
     * Packs the loose values into an MVPMessage and posts it through the same dispatch as network
     * results.
     */
    private void sendHandleMsg(int messageId, int param1, int param2, Object obj, Object obj2) {
        mMvpMessage = new MVPMessage();
        mMvpMessage.what = messageId;
        mMvpMessage.arg = param1;
        mMvpMessage.arg2 = param2;
        mMvpMessage.obj = obj;
        mMvpMessage.obj2 = obj2;
        sendHandleMsg(mMvpMessage);
    }

    private void sendHandleMsg(final MVPMessage msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Codes map to View actions: 1 shows loading, 2 hides it, 3 parses a response, 4
                // and 6 report an error, 7 reports success, 8 reports denied permissions; any
                // other code is dropped.
                switch (msg.what) {
                    case 1:
                        mView.showLoading();
                        break;
                    case 2:
                        mView.hideLoading();
                        break;
                    case 3:
                        resolveAPIResult(msg);
                        break;
                    case 4:
                    case 6:
                        mView.hideLoading();
                        // A Throwable payload goes to the View as it is; any other payload is
                        // turned into text inside a new Throwable, so obj must not be null there.
                        if (msg.obj instanceof Throwable) {
                            mView.onError(msg.obj2.toString(), (Throwable) msg.obj);
                        } else if (msg.obj instanceof Exception) {
                            mView.onError(msg.obj2.toString(), (Exception) msg.obj);
                        } else {
                            mView.onError(msg.obj2.toString(), new Throwable(msg.obj.toString()));
                        }
                        break;
                    case 7:
                        // Starts empty so a null payload, as from a permission grant, reaches
                        // onSuccess as "".
                        String obj = "";
                        if (msg.obj != null) {
                            obj = msg.obj.toString();
                        }
                        mView.onSuccess(msg.obj2.toString(), obj);
                        break;
                    case 8:
                        // The denied list text comes first, for example
                        // "[android.permission.CAMERA]", with the fixed suffix after it.
                        mView.onError(msg.obj2.toString(), new Throwable(msg.obj.toString() + "权限拒绝"));
                        break;
                }
            }
        });
    }

    /**
     * The stored "idcard_info" JSON must parse to an IdcardEntity, because its getters are called
     * below without a null check.
     */
    public ArrayList<InterchangeBean> getInterchangeBeans() {
        ArrayList<InterchangeBean> interchangeBeans = new ArrayList<>();
        String idcard_info = MsSpUtils.get(mContext, "idcard_info");
        IdcardEntity idcardEntity = new Gson().fromJson(idcard_info, IdcardEntity.class);
        //坐席模型参数
        InterchangeBean seatInterchange = new InterchangeBean();
        seatInterchange.setRole("seat");
        // The role number and role type 3 are fixed for the seat entry.
        seatInterchange.setRoleNum("BR000001");
        seatInterchange.setRoleType(3);
        // The third argument is the value used when no login account is stored.
        seatInterchange.setUserPhone(MsSpUtils.get(mContext, "login_user_account", "10000000000"));
        seatInterchange.setUserCardImg(idcardEntity.getIdFrontFilePath());
        seatInterchange.setUserBackImg(idcardEntity.getIdBackFilePath());
        //坐席参数
        List<InterchangeBean.Variable> variableSeat = new ArrayList<>();
        // If the new bean already has a variable list, the entries are added to that same list
        // instead of the fresh one.
        if (seatInterchange.getVariable() != null) {
            variableSeat = seatInterchange.getVariable();
        }
        InterchangeBean.Variable nameSeat = new InterchangeBean.Variable();
        nameSeat.setVariableCode("[idCard.name]");
        nameSeat.setVariableName("身份证");
        nameSeat.setValue(idcardEntity.getIdName());
        variableSeat.add(nameSeat);


        InterchangeBean.Variable genderSeat = new InterchangeBean.Variable();
        genderSeat.setVariableCode("[idCard.sex]");
        genderSeat.setVariableName("身份证");
        String gender = idcardEntity.getIdSex();
        // Only "女" maps to "2"; every other value, null included, becomes "1".
        if ("女".equals(gender)) {
            gender = "2";
        } else {
            gender = "1";
        }
        genderSeat.setValue(gender);
        variableSeat.add(genderSeat);


        InterchangeBean.Variable cardNumberSeat = new InterchangeBean.Variable();
        cardNumberSeat.setVariableCode("[idCard.cardNumber]");
        cardNumberSeat.setVariableName("身份证");
        cardNumberSeat.setValue(idcardEntity.getIdNumber());
        variableSeat.add(cardNumberSeat);


        InterchangeBean.Variable addressSeat = new InterchangeBean.Variable();
        addressSeat.setVariableCode("[idCard.address]");
        addressSeat.setVariableName("身份证");
        addressSeat.setValue(idcardEntity.getIdAddr());
        variableSeat.add(addressSeat);


        InterchangeBean.Variable validitydateSeat = new InterchangeBean.Variable();
        validitydateSeat.setVariableCode("[idCard.period]");
        validitydateSeat.setVariableName("身份证");
        validitydateSeat.setValue(idcardEntity.getIdValidity());
        variableSeat.add(validitydateSeat);

        // The phone variable is added only when the phone text is not empty.
        if (!TextUtils.isEmpty(seatInterchange.getUserPhone())) {
            InterchangeBean.Variable phoneSeat = new InterchangeBean.Variable();
            phoneSeat.setVariableCode("[phone]");
            phoneSeat.setVariableName("手机号");
            phoneSeat.setValue(seatInterchange.getUserPhone());
            variableSeat.add(phoneSeat);
        }
        seatInterchange.setVariable(variableSeat);
        interchangeBeans.add(seatInterchange);
        return interchangeBeans;
    }

    /**
     * Picks a parser by the API tag stored in obj2 by Callback or sendHandleMsg.
     */
    private void resolveAPIResult(MVPMessage msg) {
        String result = msg.obj2.toString();
        switch (result) {
            //是否可以进入房间
            case "reservation":
                resolveReservation(msg);
                break;
            //进线
            case "inComingAccess":
                resolveIncomingAccess(msg);
                break;
            case "currentCount":
                resolveCurrentCount(msg);
                break;
            case "selectVideoConfig":
                resolveVideoConfig(msg);
                break;
            default:
                // For tags with no parser of their own, only data.speechRate is taken, for example
                // "1.2" from {"data":{"speechRate":"1.2"}}. A missing data object or bad JSON
                // still reports success, with an empty string.
                String speechRate = "";
                if (msg.obj != null) {
                    try {
                        JSONObject jsb = new JSONObject(msg.obj.toString());
                        if (jsb.optJSONObject("data") != null) {
                            speechRate = jsb.optJSONObject("data").optString("speechRate");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mView.onAPISuccessResult(msg.obj2.toString(), speechRate);
                break;
        }
    }

    @Override
    public void selectVideoConfig(HashMap<String, String> params) {
        mModel.selectVideoConfig(params, new Callback("selectVideoConfig"));
    }

    /**
     * Code 200 with a data object yields data.videoChannel, and code 200 without data gives a
     * fixed error. Any other code passes the server's message to the View.
     */
    private void resolveVideoConfig(MVPMessage msg) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(msg.obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            MsLog.e(TAG, "resolveVideoConfig Exception:" + e.getMessage());
            mView.onAPIErrorResult(msg.obj2.toString(), "获取音视频渠道失败");
            return;
        }
        if (jsonObject.optInt("code") == 200) {
            if (jsonObject.optJSONObject("data") != null) {
                mView.onAPISuccessResult(msg.obj2.toString(), jsonObject.optJSONObject("data").optString("videoChannel"));
            } else {
                mView.onAPIErrorResult(msg.obj2.toString(), "获取音视频渠道失败");
            }
            MsLog.d(TAG, "resolveVideoConfig result:" + jsonObject.toString());

        } else {
            MsLog.e(TAG, "resolveVideoConfig result:" + jsonObject.toString());
            mView.onAPIErrorResult(msg.obj2.toString(), jsonObject.optString("message"));
        }
    }

    private void resolveCurrentCount(MVPMessage msg) {
        JSONObject jsonObjects;
        try {
            jsonObjects = new JSONObject(msg.obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            mView.onAPIErrorResult(msg.obj2.toString(), e.getMessage());
            return;
        }
        // Data is checked before code, so a response with no data object gets the fixed error even
        // when it carries its own message.
        if (null != jsonObjects.optJSONObject("data")) {
            if (jsonObjects.optInt("code") == 200) {
                // optInt reads missing fields as 0. For example, currentCount 5 with concurrency 4
                // fails, while 4 with 4 passes and the whole raw response goes to the View.
                if (jsonObjects.optJSONObject("data").optInt("currentCount") > jsonObjects.optJSONObject("data").optInt("concurrency")) {
                    mView.onAPIErrorResult(msg.obj2.toString(), "业务办理失败，请联系人工客服");
                } else {
                    mView.onAPISuccessResult(msg.obj2.toString(), msg.obj.toString());
                }
            } else {
                mView.onAPIErrorResult(msg.obj2.toString(), jsonObjects.optString("message"));
            }
        } else {
            mView.onAPIErrorResult(msg.obj2.toString(), "业务办理失败，请联系人工客服");
        }
    }

    private void resolveIncomingAccess(MVPMessage msg) {
        JSONObject jsb;
        try {
            jsb = new JSONObject(msg.obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            mView.onAPIErrorResult(msg.obj2.toString(), e.getMessage());
            return;
        }

        // Success needs code 200 and a data object; the View then gets the whole raw response text
        // instead of the parsed data.
        if (jsb.optInt("code") == 200) {
            Log.e("测试", "获取成功的数据resolveIncomingAccess-->" + jsb.toString());
            if (jsb.optJSONObject("data") != null) {
                mView.onAPISuccessResult(msg.obj2.toString(), msg.obj.toString());
            } else {
                mView.onAPIErrorResult(msg.obj2.toString(), "业务办理失败，请联系人工客服");
            }
        } else {
            MsLog.e(TAG, "resolveIncomingAccess 返回结果为空");
            mView.onAPIErrorResult(msg.obj2.toString(), jsb.optString("message"));
        }
    }

    private void resolveReservation(MVPMessage msg) {
        JSONObject jsb;
        try {
            jsb = new JSONObject(msg.obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            mView.onAPIErrorResult(msg.obj2.toString(), e.getMessage());
            return;
        }
        // Uses the same checks as resolveIncomingAccess but under the "reservation" tag: code 200
        // with data passes the raw response on, and other codes pass the server message.
        if (jsb.optInt("code") == 200) {
            Log.e("测试", "获取成功的数据resolveReservation-->" + jsb.toString());
            if (jsb.optJSONObject("data") != null) {
                mView.onAPISuccessResult(msg.obj2.toString(), msg.obj.toString());
            } else {
                mView.onAPIErrorResult(msg.obj2.toString(), "业务办理失败，请联系人工客服");
            }
        } else {
            MsLog.e(TAG, "resolveReservation 返回结果为空");
            mView.onAPIErrorResult(msg.obj2.toString(), jsb.optString("message"));
        }
    }
}
