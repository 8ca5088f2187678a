/*
 * Keeps the SDK's network configuration in static fields and builds endpoint URLs from one base
 * address. setBaseUrl (called directly or through setBaseInfo) turns a raw address into BASE_URL
 * plus two socket addresses, and saves the raw address through MsSpUtils. When BASE_URL is later
 * empty, getBaseUrl rebuilds it from the saved value, so mContext must already hold a Context.
 * Merchant code and key follow the same pattern: saved by setSignConfig and read back from storage
 * whenever a Context is known. Several endpoint getters pick a path from isVersionTwo, which only
 * getVersionTwo loads from storage.
 */
package com.pelnerex.ai.commonlib.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;

import java.util.HashMap;

public class ChatConfig {
    /**
     * Shared by every static method for storage access; setContext and initBaseUrl set it only
     * when it is still null, but setBaseUrl, getBaseUrl(Context) and setHeaderParameter overwrite
     * it.
     */
    private static Context mContext;
    public static boolean consIs = false;
    public static String orderNo;
    public static String productName;
    public static final String CHANNEL_TYPE = "2";
    public static final String CARD_TYPE = "0";
    public static String apiAudioVoice = "1";
    public static String apiAudioVolume = "100";
    public static String apiAudioSpeechRate = "100";
    public static String apiAudioSampleRate = "2";
    public static String apiAudioCodec = "2";
    //身份证号码
    public static String ID_NUM;
    /**
     * Evaluates to 3000.
     */
    public final static int F_DELAY_START_GLOABLE_AI_TIME = 3 * 1000;

    /**
     * Socket message type codes; the values of these constants are all distinct, so each one
     * identifies a single message type.
     */
    public static final int SOCKET_MESSAGE_CALL = 3;
    public static final int SOCKET_MESSAGE_CHANGE_SEAT_FAILED = 18;
    public static final int SOCKET_MESSAGE_CHANGE_SEAT_SUCCESS = 17;
    public static final int SOCKET_MESSAGE_DENY_QUEUE = 14;
    public static final int SOCKET_MESSAGE_OK = 200;
    public static final int SOCKET_MESSAGE_QUEUE = 1;
    public static final int SOCKET_MESSAGE_QUEUE_OFFLINE = 15;
    public static final int SOCKET_MESSAGE_QUEUE_REFRESH = 2;
    public static final int SOCKET_MESSAGE_RECEIVE_QUEUE_BID = 13;
    public static final int SOCKET_MESSAGE_RECEIVE_QUEUE_CANCEL = 10;
    public static final int SOCKET_MESSAGE_REJECT = 5;
    public static final int SOCKET_MESSAGE_RECEIVE_SEAT_STATE = 16;
    public static final int SOCKET_MESSAGE_SEAT_NETWORK_FAILED = 28;
    public static final int SOCKET_MESSAGE_VIDEO = 4;
    private static String BASE_API_URL; //主要作为其他方式传值 到控件之后的存储地址
    public static String BASE_URL = "";
    /**
     * Template for BASE_URL; setBaseUrl formats it and then normalises the result so that it ends
     * in exactly one slash.
     */
    public static String BASE_TEMPLATE_URL = "%s/";

    public static String MSXFCHAT_SOCKET_IP = "";
    /**
     * Formatted with the ws/wss form of the base address.
     */
    public static String MSXFCHAT_SOCKET_TEMPLATE_IP = "%s/seat/websocket/APP/";

    public static String MSXFCHAT_SOCKET_CLOSE_IP = "";
    /**
     * Formatted with the http/https form of the base address, not the socket form.
     */
    public static String MSXFCHAT_SOCKET_CLOSE_TEMPLATE_IP = "%s/seat/webSocket/onClose";

    /**
     * Returned by getMerchantCode() only while mContext is null; once a Context is known, the
     * stored value is used instead.
     */
    private static String MERCHANTCODE = "YOUR_MERCHANT_CODE";

    private static String PRIVATEKEY = "YOUR_PRIVATE_KEY";

    public static String TOKEN;
    public static String SENSITIVE = "false";
    public static boolean SIGN = true;

    /**
     * Stays false until getVersionTwo() is called, so versioned getters use their older paths
     * before that call.
     */
    private static boolean isVersionTwo = false;
    private static int sAudioSampleRate = 8000;

    /**
     * 初始化
     */
    public static void initBaseUrl(Context context) {
        // The first non-null Context is kept; later calls here leave it unchanged.
        if (mContext == null && context != null) {
            mContext = context;
        }
        // Called for its side effect: if BASE_URL is empty, this rebuilds it from the saved
        // "base_api_url" value.
        getBaseUrl();
    }

    public static void setContext(Context context) {
        if (mContext == null && context != null) {
            mContext = context;
        }
    }

    /**
     * 仅配置请求前缀
     *
     * @param url
     */
    public static void setBaseUrl(Context context, String url) {
        // A null or empty address leaves every URL field and mContext as they were.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OkHttpUtils.getInstance().init(context);
        mContext = context;
        BASE_API_URL = url;
        // The raw address is saved before any scheme is added, so getBaseApiUrl later returns it
        // in that form.
        MsSpUtils.save(context, "base_api_url", url);
        String baseWSUrl = url.replace("https://", "wss://").replace("http://", "ws://");
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = "https://" + url;
        }
        if (!baseWSUrl.startsWith("wss://") && !baseWSUrl.startsWith("ws://")) {
            baseWSUrl = "wss://" + baseWSUrl;
        }
        BASE_URL = replace(String.format(BASE_TEMPLATE_URL, url));
        MSXFCHAT_SOCKET_IP = String.format(MSXFCHAT_SOCKET_TEMPLATE_IP, baseWSUrl);
        MSXFCHAT_SOCKET_CLOSE_IP = String.format(MSXFCHAT_SOCKET_CLOSE_TEMPLATE_IP, url);
        setSign(true);
    }

    /**
     * 配置请求签名参数
     *
     * @param merchantCode
     * @param merchantKey
     * @param isSensitive
     */
    public static void setSignConfig(Context context, String merchantCode, String merchantKey, boolean isSensitive) {
        // An empty code leaves the stored code and the header parameters as they were.
        if (!TextUtils.isEmpty(merchantCode)) {
            MERCHANTCODE = merchantCode;
            MsSpUtils.save(context, "msxf_sdk_merchant_code", merchantCode);
            // Any header parameters already saved are read back as JSON and merged, so only the
            // "businessCode" entry is replaced.
            String headerParams = MsSpUtils.get(context, "header_parameter");
            HashMap<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(headerParams)) {
                params = new Gson().fromJson(headerParams, new HashMap<String, String>().getClass());
            }
            params.put("businessCode", merchantCode);
            setHeaderParameter(context, params);
        }
        if (!TextUtils.isEmpty(merchantKey)) {
            PRIVATEKEY = merchantKey;
            MsSpUtils.save(context, "msxf_sdk_merchant_key", merchantKey);
        }
        // The token and the sensitivity flag are reset on every call, even when both the code and
        // the key are empty.
        TOKEN = null;
        SENSITIVE = String.valueOf(isSensitive);
    }

    /**
     * 配置网络请求 前缀 签名
     *
     * @param baseUrl
     * @param merchantCode
     * @param merchantKey
     * @param isSensitive
     */
    public static void setBaseInfo(Context context, String baseUrl, String merchantCode, String merchantKey, boolean isSensitive) {
        // The URL is set first; setBaseUrl() stores the Context in mContext, and
        // setSignConfig() reads the stored header parameters through the given Context. With an empty URL,
        // mContext is left as it was.
        setBaseUrl(context, baseUrl);
        setSignConfig(context, merchantCode, merchantKey, isSensitive);
    }

    /**
     * Strips trailing slashes one at a time through recursion and then appends a single slash, so
     * "a//" becomes "a/" and "a" becomes "a/". Null or empty input is returned unchanged.
     */
    private static String replace(String url) {

        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith("/")) {
                return replace(url.substring(0, url.length() - 1));
            } else {
                return url + '/';
            }
        } else {
            return url;
        }
    }

    public static String getBaseApiUrl() {
        // Reads the saved address lazily, only when the in-memory value is empty and a Context is
        // available; otherwise it returns the current field, which may be null.
        if (TextUtils.isEmpty(BASE_API_URL)) {
            if (mContext != null) {
                BASE_API_URL = MsSpUtils.get(mContext, "base_api_url");
            }
        }
        return BASE_API_URL;
    }

    public static String getBaseUrl(Context context) {
        // This path replaces mContext unconditionally before rebuilding; a non-empty BASE_URL is
        // returned without the normalisation done by getBaseUrl().
        if (TextUtils.isEmpty(BASE_URL)) {
            mContext = context;
            setBaseUrl(context, getBaseApiUrl());
        }
        return BASE_URL;
    }

    public static String getBaseUrl() {
        if (TextUtils.isEmpty(BASE_URL)) {
            // Rebuilding needs a saved address; if none exists, setBaseUrl returns early and
            // BASE_URL stays "".
            setBaseUrl(mContext, getBaseApiUrl());
        }

        // Normalises the trailing slash on every call, since BASE_URL is public and can be
        // assigned directly: "x" becomes "x/", "x//" becomes "x/", and "x/" is left as is.
        if (!TextUtils.isEmpty(BASE_URL)) {
            if (BASE_URL.endsWith("/")) {
                if (BASE_URL.endsWith("//")) {
                    BASE_URL = replace(BASE_URL);
                }
            } else {
                BASE_URL += "/";
            }
        }
        return BASE_URL;
    }

    /**
     * Serialises the map as JSON under "header_parameter"; setSignConfig reads that key back and
     * merges into it.
     */
    public static void setHeaderParameter(Context context, HashMap<String, String> params) {
        mContext = context;
        MsSpUtils.save(context, "header_parameter", new Gson().toJson(params));
    }

    public static String getMerchantCode() {
        // With a Context, the value comes from storage, not from MERCHANTCODE, even if
        // setSignConfig was never called.
        if (mContext != null) {
            return MsSpUtils.get(mContext, "msxf_sdk_merchant_code");
        }
        return MERCHANTCODE;
    }

    public static String getMerchantKey() {
        // Same lookup rule as getMerchantCode(): storage when mContext is set, otherwise
        // PRIVATEKEY.
        if (mContext != null) {
            return MsSpUtils.get(mContext, "msxf_sdk_merchant_key");
        }
        return PRIVATEKEY;
    }

    public static String getMerchantCode(Context context) {
        return MsSpUtils.get(context, "msxf_sdk_merchant_code");
    }

    public static String getMerchantKey(Context context) {
        return MsSpUtils.get(context, "msxf_sdk_merchant_key");
    }

    public static void setSign(boolean sign) {
        SIGN = sign;
    }

    public static String uploadlog() {
        return ChatConfig.getBaseUrl() + "dataEx/ifs/upload";
    }

    public static String getMerchentID() {
        // Like the other versioned getters, this returns the path chosen by the current
        // isVersionTwo field without loading it.
        if (isVersionTwo) {
            return ChatConfig.getBaseUrl() + "manage/operation/msDrPlatBusiness/getBusinessListToApp";
        }
        return ChatConfig.getBaseUrl() + "manage/msDrPlatBusiness/getBusinessListToApp";
    }

    public static String getPorductByBusinCode() {
        if (isVersionTwo) {
            return ChatConfig.getBaseUrl() + "dataEx/managePlat/findByBusinCode/";
        }
        return ChatConfig.getBaseUrl() + "manage/product/findByBusinCode/";
    }

    public static String getPorductByBusinCodeandType() {
        if (isVersionTwo) {
            return ChatConfig.getBaseUrl() + "dataEx/managePlat/findByBusinessCode";
        }
        return ChatConfig.getBaseUrl() + "manage/product/findByBusinessCode";
    }

    public static String getPorductInfo() {
        return ChatConfig.getBaseUrl() + "manage/product/findByBusinBid/";
    }

    public static String getProcess() {
        return ChatConfig.getBaseUrl() + "manage/productConfiguration/getProcessJson";
    }

    public static String getNewProcess() {
        return ChatConfig.getBaseUrl() + "dataEx/managePlat/productConfiguration/getProcessJson";
    }

    public static String upload() {
        return ChatConfig.getBaseUrl() + "dataEx/ifs/upload";
    }

    public static String getRemoteRecordUrl() {
        // Reads BASE_URL directly, so no lazy rebuild happens; if the base was never set, only the
        // path is returned.
        return BASE_URL + "/dataEx/av/record";
    }

    public static String getRemoteRefineRecordUrl() {
        return BASE_URL + "/dataEx/av/record/refine";
    }

    public static String getTTSFile() {
        return ChatConfig.getBaseUrl() + "dataEx/ifs/download";
    }

    public static String getRemoteRefineRecordWithUrl() {
        return BASE_URL + "/dataEx/av/record/refineFileList";
    }

    public static String getToken() {
        return ChatConfig.getBaseUrl() + "token";
    }

    public static String getCode() {
        // Uses BASE_URL without getBaseUrl(), so the result depends on setBaseUrl or another
        // getter having filled it first.
        return BASE_URL + "manage/sys/getCode";
    }

    public static String getRecordDot() {
        return BASE_URL + "seat/fixLocation/get";
    }

    public static String setRecordDot() {
        return BASE_URL + "/seat/fixLocation/save";
    }

    public static String idAuth() {
        // Goes through getBaseUrl(), so the base is rebuilt from storage if needed before the path
        // is appended.
        return ChatConfig.getBaseUrl() + "/dataEx/hbtrust/idAuth";
    }

    public static String pushBusinessData() {
        return ChatConfig.getBaseUrl() + "/dataEx/hbtrust/pushBusinessData";
    }

    public static String getUserSign() {
        return ChatConfig.getBaseUrl() + "/dataEx/zrtc/getUserSign";
    }

    public static String getTemplateByRoomId() {
        return ChatConfig.getBaseUrl() + "/dataEx/app/room/getTemplateByRoomId";
    }

    public static String modifyOrderAddCustomerSerialNumber() {
        return ChatConfig.getBaseUrl() + "dataEx/order/modifyOrderAddCustomerSerialNumber";
    }

    public static String randomSelectQuestion() {
        return ChatConfig.getBaseUrl() + "dataEx/managePlat/quality/randomSelectQuestion";
    }

    public static String getUploadSignatureImg() {
        return ChatConfig.getBaseUrl() + "seat/upload/uploadSignatureImg";
    }

    public static String getWorkTimeAndIsYc() {
        return ChatConfig.getBaseUrl() + "dataEx/queue/getWorkTimeAndIsYc";
    }

    public static String getPekingTime() {
        return ChatConfig.getBaseUrl() + "dataEx/app/fixLocation/getPekingTime";
    }

    public static String dzUpdAndStop() {
        return ChatConfig.getBaseUrl() + "manage/merchant/sdk/consumerHis/updAndStop";
    }

    public static String isDzMain() {
        return ChatConfig.getBaseUrl() + "manage/merchant/sdk/consumerHis/isDzMain";
    }

    public static String videoMark() {
        // Selects between two save paths according to the isVersionTwo field.
        if (isVersionTwo) {
            return ChatConfig.getBaseUrl() + "dataEx/app/fixLocation/touch";
        }
        return ChatConfig.getBaseUrl() + "seat/fixLocation/save";
    }

    public static String initMark() {
        if (isVersionTwo) {
            return ChatConfig.getBaseUrl() + "dataEx/app/fixLocation/saveRecordStartTime";
        }
        return ChatConfig.getBaseUrl() + "dataEx/fixLocation/saveRecordStartTime";
    }

    public static String fixMark() {
        if (isVersionTwo) {
            return ChatConfig.getBaseUrl() + "dataEx/app/fixLocation/amendment";
        }
        return ChatConfig.getBaseUrl() + "dataEx/fixLocation/amendment";
    }

    public static String getVideoMark() {
        if (isVersionTwo) {
            return ChatConfig.getBaseUrl() + "dataEx/app/fixLocation/get";
        }
        return ChatConfig.getBaseUrl() + "seat/fixLocation/get";
    }

    public static String mixRecordStarted() {
        return ChatConfig.getBaseUrl() + "dataEx/app/room/mixRecord/started";
    }

    public static String getSelectDictByGroup() {
        return ChatConfig.getBaseUrl() + "dataEx/managePlat/sysDict/selectDictByGroup";
    }

    public static String getAiSimpleUrl() {
        return ChatConfig.getBaseUrl() + "dataEx/ai/process/simple";
    }

    public static String getCustomerSerial() {
        return ChatConfig.getBaseUrl() + "dataEx/managePlat/getCustomerSerial";
    }

    public static String getLogBatch() {
        return ChatConfig.getBaseUrl() + "dataEx/ai/logBatch";
    }

    public static String getLiveImgPath() {
        return ChatConfig.getBaseUrl() + "/dataEx/hbtrust/filePathToId";
    }

    public static String getProductBaseRule() {
        return ChatConfig.getBaseUrl() + "dataEx/v3/flowBaseRule/getByProductCode";
    }

    public static String getV3ProcessJson() {
        return ChatConfig.getBaseUrl() + "dataEx/v3/flow/getProcessJson";
    }

    public static String getQualityCompositeStatus() {
        return ChatConfig.getBaseUrl() + "dataEx/managePlat/quality/getQualityCompositeStatus";
    }

    public static String updateQuality() {
        return ChatConfig.getBaseUrl() + "dataEx/managePlat/quality/updateQuality";
    }

    public static String updateQualityV3() {
        return ChatConfig.getBaseUrl() + "dataEx/managePlat/quality/updateQualityV3";
    }

    public static String getMerchantOrderList() {
        // The choice follows isVersionTwo, which reflects storage only after getVersionTwo() has
        // run.
        if (isVersionTwo) {
            return ChatConfig.getBaseUrl() + "dataEx/managePlat/getMerchantOrderList";
        }
        return ChatConfig.getBaseUrl() + "manage/quality/getMerchantOrderList";
    }

    public static String getManageToken() {
        if (isVersionTwo) {
            return ChatConfig.getBaseUrl() + "dataEx/managePlat/getToken";
        }
        return ChatConfig.getBaseUrl() + "manage/token/getToken";
    }

    public static String getTTSPOSTUrl() {
        return getBaseUrl() + "dataEx/ai/process";
    }

    public static String getTTSGETUrl() {
        return getBaseUrl() + "dataEx/ai/tts";
    }

    public static String getSeatTTSPOSTUrl() {
        // Returns the same URL as getSeatTTSGETUrl(), and reads BASE_URL directly.
        return BASE_URL + "seat/ai/process";
    }

    public static String getSeatTTSGETUrl() {
        return BASE_URL + "seat/ai/process";
    }

    public static String getDowanloadOcrUrl() {
        return getBaseUrl() + "dataEx/ai/file";
    }

    public static String getDowanloadPreviewFileUrl() {
        return getBaseUrl() + "dataEx/ai/previewFile";
    }

    public static String getOcrUrl() {
        return getBaseUrl() + "dataEx/ai/process";
    }

    public static String getPointUrl() {
        return getBaseUrl() + "dataEx/ai/log";
    }

    public static String getCheckListUrl() {
        return getBaseUrl() + "dataEx/merchant/checkBase/getCheckBaseByMerchantBid";
    }

    public static String getOneRecordInfo() {
        return getBaseUrl() + "/dataEx/app/room/tell/oneRecordInfo";
    }

    public static String getRiskCommitUrl() {
        return getBaseUrl() + "dataEx/ai/process/riskCommit";
    }

    public static String getSaveCheckResultUrl() {
        return getBaseUrl() + "dataEx/checkLog/save";
    }

    public static String getImageUploadUrl() {
        return BASE_URL + "seat/upload/uploadImgBase64";
    }

    public static String getSign() {
        return BASE_URL + "seat/sign";
    }

    public static String getContractFileId() {
        return BASE_URL + "seat/ai/getContractFileId";
    }

    public static String subMission() {
        return BASE_URL + "seat/subMission";
    }

    public static String selectFlowParagraphList() {
        return BASE_URL + "dataEx/v3/paragraph/selectFlowParagraphList";
    }

    public static String getSignImage() {
        return BASE_URL + "seat/upload/getFile/";
    }

    public static String getCancelCallUrl() {
        return getBaseUrl() + "seat/webSocket/appCallingCancel";
    }

    public static String cancel() {
        return BASE_URL + "seat/cancel";
    }

    public static String getFileUrlForFileId(String fileId) {
        return BASE_URL.replace("/gw/", "/") + "export/attachment/load/" + fileId;
    }

    public static String getRecordVideoPath(String fileId) {
        // The file id is used twice, as fileId and as the file name with ".mp4" appended.
        return BASE_URL + "manage/discourseDoc/downLoadFile?fileId=" + fileId + "&fileName=" + fileId + ".mp4";
    }

    public static String getCheckDeviceUrl() {
        return getBaseUrl() + "dataEx/checkDevice/checkDevice";
    }

    public static String getCheckRoomInfoUrl() {
        return getBaseUrl() + "dataEx/app/room/verify";
    }

    public static String getChannel() {
        return getBaseUrl() + "dataEx/ai/channel/";
    }

    public static String getUpdateUserUrl() {
        return getBaseUrl() + "dataEx/app/room/modify/user";
    }

    public static String getUpdateUserListUrl() {
        return getBaseUrl() + "dataEx/app/room/modify/userList";
    }

    public static String getBusinessInfo() {
        return BASE_URL + "manage/msDrPlatBusiness/getBusinessInfo";
    }

    public static String getSpeechRate() {
        return getBaseUrl() + "app/speechRate/";
    }

    public static String getHistoryRecord() {
        return BASE_URL + "seat/historyRecord";
    }

    public static String getDict() {
        return BASE_URL + "seat/platRemote/getdict";
    }

    public static String getDataHistory() {
        return BASE_URL + "seat/queryByAccountNumber";
    }

    public static String getCustomerInfo() {
        return BASE_URL + "seat/inner/customer/getCustomerInfo";
    }

    public static String getSignature() {
        return BASE_URL + "seat/ai/signature";
    }

    public static String hangUp() {
        return BASE_URL + "seat/hangUp";
    }

    public static String rejectTalk() {
        return BASE_URL + "seat/rejectTalk";
    }

    public static String reserveVerify() {
        return ChatConfig.getBaseUrl() + "dataEx/app/room/reserveVerify";
    }

    public static String getRejectInterface() {
        return BASE_URL + "app/seat/v3/bCancel";
    }

    public static String getCommitHistoryRecord() {
        return BASE_URL + "seat/submitHistoryRecord";
    }

    public static String getCommitQaUrl() {
        return getBaseUrl() + "dataEx/app/msDrScfpDemoAnswerResult/addAnswer";
    }

    public static String getSubmitInterface() {
        return BASE_URL + "app/seat/v3/bSubMissionCannel";
    }

    public static String getRiskTranscriptionUrl() {
        return getBaseUrl() + "dataEx/ai/process/riskTranscription";
    }

    public static String getOrderList() {
        return getBaseUrl() + "app/order/page";
    }

    public static String getOrderDetail() {
        return getBaseUrl() + "app/order/detail/";
    }

    public static String getAppQueueLineInfo() {
        return BASE_URL + "seat/queue/getAppQueueLineInfo";
    }

    public static String getBanner() {
        return getBaseUrl() + "app/reserve/banner/";
    }

    public static String getReserveList() {
        return getBaseUrl() + "app/reserve/page";
    }

    public static String getCancelReserve() {
        return getBaseUrl() + "app/reserve/cancel/";
    }

    public static String findDoubleTypeByParam() {
        return getBaseUrl() + "app/findDoubleTypeByParam/";
    }

    public static String addReservation() {
        return getBaseUrl() + "app/reserve/add";
    }

    public static String findSeatsByParam() {
        return getBaseUrl() + "app/findSeatsByParam/";
    }

    public static String getReserveDetail() {
        return getBaseUrl() + "app/reserve/detail/";
    }

    public static String detail() {
        return getBaseUrl() + "app/reserve/detail/";
    }

    public static String getIncomingAccessUrl() {
        return BASE_URL + "app/seat/v3/handle";
    }

    public static String enterRoomVerify() {
        return ChatConfig.getBaseUrl() + "app/v3/reserve/customer/joinVerify";
    }

    public static String enterRoomVerifyRoom() {
        return ChatConfig.getBaseUrl() + "app/v3/reserve/customer/joinVerifyRoom";
    }

    public static String sureTalk() {
        return BASE_URL + "seat/isSureTalk";
    }

    public static String getAddOrderUrlV3() {
        return getBaseUrl() + "dataEx/v3/order/addOrder";
    }

    public static String getAddOrderUrl() {
        return getBaseUrl() + "dataEx/app/order/addOrder";
    }

    public static String getEditOrderUrl() {
        return getBaseUrl() + "dataEx/app/order/editOrder";
    }

    public static String getCurrentCountUrl() {
        return getBaseUrl() + "dataEx/app/order/queryCurrentCount";
    }

    public static String addQualityExt() {
        return getBaseUrl() + "dataEx/managePlat/quality/addQualityExt";
    }

    public static String addQualityExtV3() {
        return getBaseUrl() + "dataEx/managePlat/v3/quality/addQualityExt";
    }

    public static String getHangUpInterface() {
        return BASE_URL + "app/seat/v3/bHangUp";
    }

    public static String reserveVerifyEnterRoom() {
        return ChatConfig.getBaseUrl() + "app/v3/reserve/joinVerify";
    }

    public static String findProductList() {
        return BASE_URL + "dataEx/v3/product/findProductList";
    }

    public static String finishNotStartHandleHangUp() {
        return BASE_URL + "app/seat/v3/bHangUpNoCustomers";
    }

    public static String remoteV3Touch() {
        return getBaseUrl() + "/app/seat/v3/touch";
    }

    public static boolean getVersionTwo() {
        // Loads the stored flag with a default of true, caches it in isVersionTwo for the URL
        // getters, and returns it; mContext must be set for the lookup.
        return isVersionTwo = MsSpUtils.getBoolean(mContext, "is_Version_Two", true);
    }

    public static String enterRoomGetVariable() {
        return getBaseUrl() + "app/v3/reserve/customer/getVariable";
    }

    public static String combinationProcess() {
        return ChatConfig.getBaseUrl() + "dataEx/ai/combination/process";
    }

    public static String selectVideoConfig() {
        return ChatConfig.getBaseUrl() + "/dataEx/video/selectVideoConfig";
    }

    public static int getAudioSampleRate() {
        // Always returns 8000, because this class has no setter for the value.
        return sAudioSampleRate;
    }

    public static String getCombinationProcessUrl() {
        // Builds the same URL as combinationProcess().
        return ChatConfig.getBaseUrl() + "dataEx/ai/combination/process";
    }
}
