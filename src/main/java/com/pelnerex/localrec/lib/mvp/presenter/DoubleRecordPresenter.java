/*
 * Turns view requests for a recording session into model network calls and routes each outcome
 * back to the view on the main thread. Each request method builds its parameters and gives the
 * model a Callback tagged with the request name. The Callback posts numbered MVPMessages through
 * sendHandleMsg to a main-looper Handler, which shows or hides loading, reports failures, or, for
 * a response body, dispatches by tag in resolveAPIResule to a parser that checks for code 200 and
 * calls onAPISuccessResult or onAPIErrorResult. Some parsers also write shared settings in
 * ChatConfig, DoubleRecordConfig and MsFileUtils. Speech processing is delegated to TTSBean, and
 * failed recordings are handed to UpDataServiceNew from a background thread.
 */
package com.pelnerex.localrec.lib.mvp.presenter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.bean.Customers;
import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.DeviceUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.entity.UpFileEntity;
import com.pelnerex.localrec.lib.model.ProductBaseRule;
import com.pelnerex.localrec.lib.model.TTSBean;
import com.pelnerex.localrec.lib.mvp.DoubleRecordContract;
import com.pelnerex.localrec.lib.mvp.MVPMessage;
import com.pelnerex.localrec.lib.mvp.model.DoubleRecordModel;
import com.pelnerex.localrec.lib.service.UpDataServiceNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import s1.PermissionRequester;
import s1.PermissionCallback;
import s1.PermissionRequest;

public class DoubleRecordPresenter implements DoubleRecordContract.Presenter {
    private final String TAG = DoubleRecordPresenter.class.getSimpleName();
    private DoubleRecordContract.View mView;
    private DoubleRecordContract.Model mModel;
    private Context mContext;
    /**
     * Bound to the main looper in the constructor; every view call in this class goes through it,
     * so view methods run on the main thread whichever thread the network callback arrives on.
     */
    private Handler mHandler;
    /**
     * Scratch slot for the five-argument sendHandleMsg. Each call replaces it with a fresh
     * message, and the posted Runnable captures that object, so a later call cannot alter a
     * message that is already queued.
     */
    private MVPMessage mMvpMessage;
    /**
     * Created once per presenter and shared by reDownFile and startProcess.
     */
    private TTSBean mTTtsBean;
    /**
     * The context must have a main looper because the Handler is built from it; the model and the
     * TTS helper are created from the same context.
     */
    public DoubleRecordPresenter(Context mContext, DoubleRecordContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;
        mTTtsBean = new TTSBean(mContext);
        mModel = new DoubleRecordModel(mContext);
        mHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void reDownFile() {
        if (mTTtsBean != null) {
            mTTtsBean.reDownFile();
        }
    }

    /**
     * Mutates the caller's map in place: it adds fixed status fields (string "0" for the status
     * codes, int 0 for orderState, int 1 for orderSource) before sending it.
     */
    @Override
    public void addOrder(HashMap<String, Object> map, ArrayList<InterchangeBean> mArraysBean, String serialNumber) {
        map.put("commitStatusCode", "0");
        map.put("orderStatus", "0");
        map.put("merchantCode", ChatConfig.getMerchantCode(mContext));
        map.put("orderState", 0);
        map.put("orderSource", 1);
        // parseCustomers runs only for a non-null list; when the list is null, cut stays null and
        // neither customerList nor orderOtherInfo is added.
        List<Customers> cut = mArraysBean != null ? parseCustomers(mArraysBean) : null;
        if (mArraysBean != null) {
            // orderOtherInfo holds the whole bean list as JSON, including beans that
            // parseCustomers skips.
            map.put("orderOtherInfo", new Gson().toJson(mArraysBean));
        }
        if (cut != null) {
            map.put("customerList", cut);
        }
        MsLog.d(TAG, "map=================hbSceneCode" + map.get("hbSceneCode"));
        map.put("hbSceneCode", map.get("hbSceneCode"));
        // customerName comes from the first entry parseCustomers produced, i.e. the first bean
        // with a role and a variable list. It is null if there is no such bean or that bean had
        // no "[idCard.name]" variable.
        map.put("customerName", cut != null && !cut.isEmpty() ? cut.get(0).name : null);
        map.put("orderSerialNumber", serialNumber);
        // The customer serial comes from the stored "UUID" preference, while the serialNumber
        // argument becomes orderSerialNumber.
        map.put("customerOrderSerialNumber", MsSpUtils.get(mContext, "UUID"));
        // The "addOrder" tag routes the response body to resolveOrder.
        mModel.addOrder(map, new Callback("addOrder"));
    }

    @Override
    public void checkDevice(String busnId) {
        // operationSystem is "3" on HarmonyOS and "2" otherwise. The busnId argument is sent as
        // mobile, and the response goes to resolveCheckDevice.
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", "1");
        params.put("brand", Build.BRAND);
        params.put("device", Build.MODEL);
        params.put("merchantCode", ChatConfig.getMerchantCode(mContext));
        params.put("operationSystem", DeviceUtils.isHarmonyOS() ? "3" : "2");
        params.put("systemVersion", DeviceUtils.getSystemVersion());
        params.put("clientVersion", DoubleRecordConfig.getVersion(mContext).name);
        params.put("mobile",busnId);
        mModel.checkDevice(params, new Callback("checkDevice"));
    }

    @Override
    public void currentCount( String serviceId) {
        // Sets two request headers before issuing the call: doubleType "1" and businessCode equal
        // to serviceId. The body is the separate params map serialized with Gson.
        HashMap map = new HashMap<>();
        map.put("doubleType", "1");
        map.put("businessCode", serviceId);
        ChatConfig.setHeaderParameter(mContext, map);
        HashMap params = new HashMap<>();
        params.put("channelType", "yc");
        params.put("merchantBid", serviceId);
        // For serviceId "S01" the body is {"channelType":"yc","merchantBid":"S01"}; key order
        // follows HashMap iteration and is not fixed.
        String input = new Gson().toJson(params);
        mModel.getCurrentCount(input, new Callback("currentCount"));
    }

    /**
     * Bridges model callbacks to the Handler. requestApi is copied into obj2 of each message and
     * later selects the parser in resolveAPIResule.
     */
    public class Callback extends OkHttpUtils.BaseCallback<String> {
        private String requestApi;
        public MVPMessage msg = new MVPMessage();

        /**
         * The show-loading message is posted when the callback is built, which every request
         * method does just before calling the model, so loading appears before the request starts.
         */
        public Callback(String requestApi) {
            this.requestApi = requestApi;
            // 1: show loading
            msg.what = 1;
            sendHandleMsg(msg);
        }

        @Override
        public void onFailure(Exception e) {
            // A new message is built rather than reusing msg, so the show-loading message already
            // queued keeps its code 1.
            msg = new MVPMessage();
            msg.what = 4;
            // The exception travels as obj and is reported through case 4 of the Handler dispatch.
            msg.obj = e;
            msg.obj2 = requestApi;
            sendHandleMsg(msg);
        }

        @Override
        public void onSuccess(String result) {
            msg = new MVPMessage();
            // Code 3 carries the raw response body, which case 3 passes to resolveAPIResule.
            msg.what = 3;
            msg.obj = result;
            msg.obj2 = requestApi;
            sendHandleMsg(msg);
        }
    }

    @Override
    public void setHeaderParameter(HashMap<String, String> serviceId) {
        serviceId.put("businessCode", ChatConfig.getMerchantCode(mContext));
        ChatConfig.setHeaderParameter(mContext, serviceId);
    }

    /**
     * Builds one Customers per bean that has a non-empty role and a non-null variable list. It
     * skips other beans and null entries and keeps input order. A bean with [phone] and
     * [idCard.name] variables yields an entry with phone and name set and cardNo unset.
     */
    private List<Customers> parseCustomers(ArrayList<InterchangeBean> beans) {
        List<Customers> _customers = new ArrayList<>();
        Customers customers;
        for (int i = 0; i < beans.size(); i++) {
            InterchangeBean _bean = beans.get(i);
            if (_bean != null && !TextUtils.isEmpty(_bean.getRole())) {
                List<InterchangeBean.Variable> _vs = _bean.getVariable();
                if (_vs == null)
                    continue;
                customers = new Customers();
                customers.roleNum = _bean.getRoleNum();
                customers.roleName = _bean.getRole();
                customers.roleType = _bean.getRoleType();
                for (InterchangeBean.Variable item : _vs) {
                    // Only three variable codes are read; others are ignored, and a repeated code
                    // overwrites the earlier value.
                    switch (item.getVariableCode()) {
                        case "[phone]":
                            customers.phone = item.getValue();
                            break;
                        case "[idCard.cardNumber]":
                            customers.cardNo = item.getValue();
                            break;
                        case "[idCard.name]":
                            customers.name = item.getValue();
                            break;
                    }
                }
                // The entry is added even when none of the three codes matched, leaving those
                // fields unset.
                _customers.add(customers);
            }
        }
        return _customers;
    }

    /**
     * Runs on the main thread from case 3. obj2 holds the Callback tag, and obj holds the raw
     * response body.
     */
    private void resolveAPIResule(MVPMessage msg) {
        switch (msg.obj2.toString()) {
            case "getProductBaseRule":
                resolveProductBaseRule(msg);
                break;
            case "getCustomerSerial":
                resolveCustomerSerial(msg);
                break;
            case "isDzMain":
                resolveIsDZMain(msg);
                break;
            case "getLiveImgPath":
                resolveGetLiveImgPath(msg);
                break;
            case "checkDevice":
                resolveCheckDevice(msg);
                break;
            case "getCheckList":
                resolveCheckList(msg);
                break;
            case "idAuth":
                resolveIdAuth(msg);
                break;
            case "addOrder":
                resolveOrder(msg);
                break;
            case "pushBusinessData":
                resolvePushBusinessData(msg);
                break;
            case "currentCount":
                resolveCurrentCount(msg);
                break;
            case "selectVideoConfig":
                resolveVideoConfig(msg);
                break;
            // Reached by tags without their own parser, which include getSpeechRate. For a body of
            // {"data":{"speechRate":"1.2"}} it passes "1.2".
            default:
                String speechRate ="";
                if (msg.obj !=null){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.optJSONObject("data")!=null){
                            speechRate = jsonObject.optJSONObject("data").optString("speechRate");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // speechRate stays "" when the body is not JSON, has no data object or lacks the
                // field, and the success callback is still made.
                mView.onAPISuccessResult(msg.obj2.toString(),speechRate);
                break;
        }
    }


    /**
     * 视频渠道
     *
     * @param msg
     */
    private void resolveVideoConfig(MVPMessage msg) {
        // Three outcomes: the view gets data.videoChannel on code 200 with a data object; it gets
        // a fixed message on unparseable JSON or missing data; it gets the server message for any
        // other code.
        JSONObject jsonObject = null;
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
    /**
     * 当前并发量
     *
     * @param msg
     */
    private void resolveCurrentCount(MVPMessage msg) {
        // Data presence is tested before the code, and both a missing data object and a non-200
        // code give the same fixed error text.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            MsLog.e(TAG, "resolveCurrentCount Exception:" + e.getMessage());
            mView.onAPIErrorResult(msg.obj2.toString(), "并发量获取异常");
            return;
        }
        if (jsonObject.optJSONObject("data") != null) {
            if (jsonObject.optInt("code") == 200) {
                int currentCount = jsonObject.optJSONObject("data").optInt("currentCount");
                int concurrency = jsonObject.optJSONObject("data").optInt("concurrency");
                Log.e("测试", "获取的currentCount=" + currentCount + "   concurrency=" + concurrency);
                // The check is strictly greater than: currentCount 5 with concurrency 5 passes,
                // while 6 with 5 fails. Missing fields read as 0, so both missing still passes.
                if (currentCount > concurrency) {
                    mView.onAPIErrorResult(msg.obj2.toString(), "并发量已超出最大值");
                } else {
                    // On success the view receives the whole raw body, not the two counts.
                    mView.onAPISuccessResult(msg.obj2.toString(), msg.obj.toString());
                }
            } else {
                MsLog.e(TAG, "resolveCurrentCount error:" + jsonObject.toString());
                mView.onAPIErrorResult(msg.obj2.toString(), "并发量获取异常");
            }
        } else {
            mView.onAPIErrorResult(msg.obj2.toString(), "并发量获取异常");
        }
    }

    /**
     * 推送业务数据
     *
     * @param msg
     */
    private void resolvePushBusinessData(MVPMessage msg) {
        // On code 200 the view gets data as a string; optString gives "" when data is absent, and
        // an object value arrives as its JSON text.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            MsLog.e(TAG, "resolvePushBusinessData Exception:" + e.getMessage());
            mView.onAPIErrorResult(msg.obj2.toString(), "推送业务数据失败");
            return;
        }
        if (jsonObject.optInt("code") == 200) {
            mView.onAPISuccessResult(msg.obj2.toString(), jsonObject.optString("data"));
            MsLog.d(TAG, "resolvePushBusinessData result:" + jsonObject.toString());
        } else {
            MsLog.e(TAG, "resolvePushBusinessData result:" + jsonObject.toString());
            mView.onAPIErrorResult(msg.obj2.toString(), jsonObject.optString("message"));
        }
    }

    /**
     * 下单解析
     *
     * @param msg
     */
    private void resolveOrder(MVPMessage msg) {
        // On code 200 the view gets data.orderSerialNumber. Any other code reports the server
        // message.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            MsLog.e(TAG, "addOrderRequest Exception:" + e.getMessage());
            mView.onAPIErrorResult(msg.obj2.toString(), "添加订单失败");
            return;
        }
        if (jsonObject.optInt("code") == 200) {
            // A code-200 response without a data object only logs and makes no view callback.
            if (jsonObject.optJSONObject("data") != null) {
                mView.onAPISuccessResult(msg.obj2.toString(), jsonObject.optJSONObject("data").optString("orderSerialNumber"));
            }
            MsLog.d(TAG, "addOrderRequest result:" + jsonObject.toString());
        } else {
            MsLog.e(TAG, "addOrderRequest result:" + jsonObject.toString());
            mView.onAPIErrorResult(msg.obj2.toString(), jsonObject.optString("message"));
        }
    }

    /**
     * 用户身份校验
     *
     * @param msg
     */
    private void resolveIdAuth(MVPMessage msg) {
        // Success needs code 200, a data object, and data.resultDetailCode equal to "00"; the view
        // then gets an empty string.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            MsLog.e(TAG, "resolveIdAuth Exception:" + e.getMessage());
            mView.onAPIErrorResult(msg.obj2.toString(), "校验用户信息有误");
            return;
        }
        if (jsonObject.optInt("code") == 200) {
            if (jsonObject.optJSONObject("data") != null) {
                // On a failed check the error text is read from the top-level resultDetailMsg, not
                // from data.
                if ("00".equals(jsonObject.optJSONObject("data").optString("resultDetailCode"))) {
                    mView.onAPISuccessResult(msg.obj2.toString(), "");
                } else {
                    mView.onAPIErrorResult(msg.obj2.toString(), jsonObject.optString("resultDetailMsg"));
                }
            } else {
                mView.onAPIErrorResult(msg.obj2.toString(), "校验用户信息有误");
            }
            MsLog.d(TAG, "resolveIdAuth result:" + jsonObject.toString());
        } else {
            MsLog.e(TAG, "resolveIdAuth result:" + jsonObject.toString());
            mView.onAPIErrorResult(msg.obj2.toString(), jsonObject.optString("message"));
        }
    }

    /**
     * 获取检测项列表
     *
     * @param msg
     */
    private void resolveCheckList(MVPMessage msg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.obj.toString());

            // getInt throws when code is missing or not numeric, which lands in the catch branch
            // instead of the non-200 branch.
            int code = jsonObject.getInt("code");

            if (code != 200) {
                MsLog.e(TAG, "resolveCheckList result:" + jsonObject.toString());
                mView.onAPIErrorResult(msg.obj2.toString(), "检测列表解析失败");
                return;
            }
            // getString throws when data is missing; the catch branch then reports the error and
            // also posts code 2 to hide loading.
            String result = jsonObject.getString("data");
            mView.onAPISuccessResult(msg.obj2.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
            MsLog.e(TAG, "resolveCheckList Exception:" + e.getMessage());
            mView.onAPIErrorResult(msg.obj2.toString(), "检测列表解析失败");
            // Only this exception path posts hide-loading; the non-200 branch returns without it.
            sendHandleMsg(2, 0, 0, null, null);
            return;
        }
    }

    /**
     * 终端检测解析
     *
     * @param msg
     */
    private void resolveCheckDevice(MVPMessage msg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.obj.toString());

            // Same pattern as resolveCheckList: a missing code or data goes to the catch branch,
            // which also posts hide-loading.
            int code = jsonObject.getInt("code");

            if (code != 200) {
                MsLog.e(TAG, "resolveCheckDevice result:" + jsonObject.toString());
                mView.onAPIErrorResult(msg.obj2.toString(), "终端检测解析失败");
                return;
            }
            String result = jsonObject.getString("data");
            mView.onAPISuccessResult(msg.obj2.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
            MsLog.e(TAG, "resolveCheckDevice Exception:" + e.getMessage());
            mView.onAPIErrorResult(msg.obj2.toString(), "终端检测解析失败");
            sendHandleMsg(2, 0, 0, null, null);
            return;
        }
    }

    /**
     * 主渠道判断解析
     *
     * @param msg
     */
    private void resolveIsDZMain(MVPMessage msg) {
        // Success needs a data object, code 200 and data.doubleIs true; the view then receives the
        // full raw body.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            MsLog.e(TAG, "resolveIsDZMain Exception:" + e.getMessage());
            mView.onAPIErrorResult(msg.obj2.toString(), "对账解析失败");
            return;
        }
        if (jsonObject.optJSONObject("data") != null) {
            if (jsonObject.optInt("code") == 200 && jsonObject.optJSONObject("data").optBoolean("doubleIs")) {
                // consIs is written to a static field on ChatConfig, shared beyond this presenter,
                // and only on the success path.
                ChatConfig.consIs = jsonObject.optJSONObject("data").optBoolean("consIs");
                mView.onAPISuccessResult(msg.obj2.toString(), msg.obj.toString());
            } else {
                MsLog.e(TAG, "resolveIsDZMain error:" + jsonObject.toString());
                mView.onAPIErrorResult(msg.obj2.toString(), "对账解析失败");
            }
        } else {
            mView.onAPIErrorResult(msg.obj2.toString(), "对账解析失败");
        }

    }

    /**
     * The getLiveImgPath response is routed here, and this method makes no view callback.
     */
    private void resolveGetLiveImgPath(MVPMessage msg) {
    }

    /**
     * 获取业务流水号解析
     *
     * @param msg
     */
    private void resolveCustomerSerial(MVPMessage msg) {
        // Uses getInt and getString like resolveCheckList, so a missing code or data goes to the
        // catch branch with hide-loading.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.obj.toString());

            int code = jsonObject.getInt("code");

            if (code != 200) {
                MsLog.e(TAG, "resolveCustomerSerial result:" + jsonObject.toString());
                mView.onAPIErrorResult(msg.obj2.toString(), "获取业务流水号失败");
                return;
            }
            String result = jsonObject.getString("data");
            // The serial is stored through MsFileUtils before the view is notified.
            MsFileUtils.setSerialNumber(result);
            mView.onAPISuccessResult(msg.obj2.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
            MsLog.e(TAG, "resolveCustomerSerial Exception:" + e.getMessage());
            mView.onAPIErrorResult(msg.obj2.toString(), "获取业务流水号失败");
            sendHandleMsg(2, 0, 0, null, null);
            return;
        }
    }

    /**
     * 获取基础规则解析
     *
     * @param msg
     */
    private void resolveProductBaseRule(MVPMessage msg) {
        // A non-200 response reports the server message. getString throws if that message is
        // missing, which falls through to the catch branch with the fixed text.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.obj.toString());

            int code = jsonObject.getInt("code");

            if (code != 200) {
                MsLog.e(TAG, "resolveProductBaseRule result:" + jsonObject.toString());
                mView.onAPIErrorResult(msg.obj2.toString(), jsonObject.getString("message"));
                return;
            }
            String result = jsonObject.optString("data");
            // optString yields "" when data is absent, and Gson returns null for empty input, so
            // the view may receive null while the stored settings stay unchanged.
            ProductBaseRule productBaseRule = new Gson().fromJson(result, ProductBaseRule.class);
            if (productBaseRule != null) {
                DoubleRecordConfig.setIsServerRecord(mContext, productBaseRule.getRecordType());
                // The speed is scaled by 100 before storing, so a speechSpeed of 1.5 is saved as
                // 150.0.
                DoubleRecordConfig.setSoundRate(mContext, (float) productBaseRule.getSpeechSpeed() * 100.0F);
                DoubleRecordConfig.setCompareFaceScore(productBaseRule.getFaceCompareThreshold());
            }
            mView.onAPISuccessResult(msg.obj2.toString(), productBaseRule);
        } catch (JSONException e) {
            e.printStackTrace();
            MsLog.e(TAG, "resolveProductBaseRule Exception:" + e.getMessage());
            mView.onAPIErrorResult(msg.obj2.toString(), "基础规则解析失败");
            sendHandleMsg(2, 0, 0, null, null);
            return;
        }
    }

    @Override
    public void isDzMain(String businessCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("doubleTypeCode", businessCode);
        params.put("merchantCode", ChatConfig.getMerchantCode(mContext));
        mModel.isDzMain(params, new Callback("isDzMain"));
    }

    @Override
    public void getCheckList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("merchantCode", ChatConfig.getMerchantCode(mContext));
        params.put("device", DeviceUtils.isHarmonyOS()?"3":"2");
        mModel.getCheckList(params, new Callback("getCheckList"));
    }


    @Override
    public void getProductBaseRule(String productCode, String productVersionsCode, String businessCode) {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(productCode))
            params.put("processVersion", productCode);
        params.put("productCode", productVersionsCode);
        params.put("sceneCode", businessCode);
        mModel.getProductBaseRule(params, new Callback("getProductBaseRule"));
    }

    @Override
    public void getCustomerSerial(HashMap<String, String> params) {
        mModel.getCustomerSerial(params, new Callback("getCustomerSerial"));
    }

    @Override
    public void getSpeechRate( String productCode) {
        // The "getSpeechRate" tag has no case of its own, so its result is read by the default
        // branch for data.speechRate.
        mModel.getSpeechRate(productCode,new Callback("getSpeechRate"));

    }

    @Override
    public void getLiveImgPath(HashMap<String, String> params) {
        mModel.getLiveImgPath(params, new Callback("getLiveImgPath"));
    }

    @Override
    public void idAuth(HashMap<String, String> params) {
        mModel.idAuth(params, new Callback("idAuth"));
    }

    @Override
    public void pushBusinessData( HashMap<String, String> params) {
        mModel.pushBusinessData(params, new Callback("pushBusinessData"));
    }

    @Override
    public void selectVideoConfig(HashMap<String, String> params) {
        mModel.selectVideoConfig(params, new Callback("selectVideoConfig"));
    }


    @Override
    public void startProcess(String scale, String productCode, String businessCode,boolean video, String domain, HashMap<String, String> params, ArrayList<InterchangeBean> mArraysBean, String baoKangTuringNo, TTSBean.OnProcessListener listener) {
        mTTtsBean.setVoice(video);
        mTTtsBean.setOnProcessListener(listener);
        mTTtsBean.startProcess(scale, productCode, businessCode, domain, params, mArraysBean, baoKangTuringNo );
    }


    @Override
    public void failureRecordUpload(String serialNumber, int sampleRate, int synthesisStyle) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    // Waits one second before reading paths; an interrupt is only printed, and the
                    // upload still proceeds.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                List<UpFileEntity> entityList = new ArrayList<>();
                UpFileEntity upFileEntity = new UpFileEntity();
                upFileEntity.setmSerialNumber(serialNumber);
                // Folder and file paths are read from MsFileUtils when the thread runs, after the
                // delay, not when the method was called.
                upFileEntity.setDirPath(MsFileUtils.getCurrentFolder());
                upFileEntity.setScreenPath(MsFileUtils.getScreenName());
                upFileEntity.setVideoPath(MsFileUtils.getVideoName());
                upFileEntity.setAudioPath(MsFileUtils.getAudioPcmFilePath());
                upFileEntity.setTtsAudioPath(MsFileUtils.getTTSAudioPcmFilePath());
                upFileEntity.setTtsSampleRate(sampleRate);
                // processStatus "2" marks the entity, and the sample rate and synthesis style are
                // passed through unchanged.
                upFileEntity.setProcessStatus("2");
                upFileEntity.setSynthesisStyle(synthesisStyle);
                entityList.add(upFileEntity);
                UpDataServiceNew.startActionUpdata(mContext, entityList);
            }
        }.start();
    }
    @Override
    public void requestPermission(String... permission) {
        // Results come back through the Handler with the tag "requestPermission": granted posts
        // code 7, and denied posts code 8 with the denied list.
        PermissionRequester.with(mContext).request(new PermissionRequest.Builder().permissions(permission).build(), new PermissionCallback() {
            @Override
            public void onDenied(List<String> permissions) {
                // The denied list is sent as its toString text, and case 8 appends a denial suffix
                // before calling onError.
                sendHandleMsg(8, 0, 0, permissions.toString(), "requestPermission");
            }

            @Override
            public void onGranted() {
                // Code 7 hides loading and calls onSuccess with an empty message, because obj is
                // null.
                sendHandleMsg(7, 0, 0, null, "requestPermission");
            }
        });
    }


    /**
     * Packs the arguments into a fresh MVPMessage, with arg1 going to arg and arg2 to arg2, and
     * posts it.
     */
    private void sendHandleMsg(int what, int arg1, int arg2, Object obj, Object obj2) {
        mMvpMessage = new MVPMessage();
        mMvpMessage.what = what;
        mMvpMessage.arg = arg1;
        mMvpMessage.arg2 = arg2;
        mMvpMessage.obj = obj;
        mMvpMessage.obj2 = obj2;
        sendHandleMsg(mMvpMessage);
    }

    private void sendHandleMsg(final MVPMessage msg) {
        // Posting rather than calling directly keeps every view call on the main thread and in
        // posting order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 1 show loading, 2 hide loading, 3 API result, 4/6 error, 5/7 success, 8 permission denied
                switch (msg.what) {
                    case 1:
                        mView.showLoading();
                        break;
                    case 2:
                        mView.hideLoading();
                        break;
                    case 7:
                    case 5: {
                        String messages = "";
                        if (msg.obj != null) {
                            messages = msg.obj.toString();
                        }
                        mView.hideLoading();
                        mView.onSuccess(msg.obj2.toString(), messages);
                    }
                    break;
                    case 6:
                    case 4:
                        mView.hideLoading();
                        // Failure callbacks carry an Exception, which the first test matches; any
                        // other object is wrapped in a new Throwable holding its text.
                        if (msg.obj instanceof Throwable)
                            mView.onError(msg.obj2.toString(), (Throwable) msg.obj);
                        else if (msg.obj instanceof Exception)
                            mView.onError(msg.obj2.toString(), (Exception) msg.obj);
                        else
                            mView.onError(msg.obj2.toString(), new Throwable(msg.obj.toString()));
                        break;
                    case 8:
                        // Unlike cases 4 and 7, the permission-denied case does not hide loading.
                        mView.onError(msg.obj2.toString(), new Throwable(msg.obj.toString() + "权限拒绝"));
                        break;
                    // Case 3 does not hide loading itself; the parser it dispatches to decides the
                    // view callback.
                    case 3:
                        resolveAPIResule(msg);
                        break;
                }
            }
        });
    }
}
