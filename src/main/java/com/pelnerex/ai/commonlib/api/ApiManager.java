/*
 * Gives the app one static entry point per backend operation. Each method builds its endpoint URL
 * and hands the request to the OkHttpUtils singleton, which delivers the result to the caller's
 * BaseCallback or OnDownloadListener. Most methods first call ChatConfig.initBaseUrl(context) and
 * only then read the URL getter, because the getters return addresses built on the base URL that
 * ChatConfig holds. Depending on the operation, the arguments are sent as a form map, an object
 * map, a JSON string, multipart files or URL segments. The shared state all lives in ChatConfig:
 * the base URL, and the consIs, orderNo and productName fields that dzUpdAndStop reads.
 */
package com.pelnerex.ai.commonlib.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.bean.Resp;
import com.pelnerex.ai.commonlib.bean.SpecialPhoneModel;
import com.pelnerex.ai.commonlib.bean.SubmitData;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.net.Md5Utils;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.net.OkHttpUtils.BaseCallback;
import com.pelnerex.ai.commonlib.net.OkHttpUtils.OnDownloadListener;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.StringUtil;
import com.pelnerex.ai.commonlib.utils.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds no fields or instances: every method is static, so state carried between calls sits in
 * ChatConfig and the OkHttpUtils singleton.
 */
public class ApiManager {

    /**
     * 初始提交资料
     * {cardBack=/storage/emulated/0/DCIM/Camera/d7f0fee4-1ff3-4fca-b5c3-3db0a66c60e6c.jpg,
     * cardFace=/storage/emulated/0/DCIM/Camera/2f62a7c1-b1a8-4b72-bd1a-42971628030e
     * c.jpg,
     * audio1=/storage/emulated/0/DCIM/Camera/1ec86f08-b12c-4e77-bdfe-faa4fbc9c5f0c.jpg,
     * audio2=/storage/emulated/0/DCIM/Camera/0c2e73a1-6b16-451a-b229-c8eefc38b9bfc.jpg,
     * image1=/storage/emulated/0/DCIM/Camera/8454082c-7ba3-4fe1-915f-3e5e9dd4f1e7c.jpg,
     * image2=/storage/emulated/0/DCIM/Camera/56861005-6c84-4992-9d16-6a1a38f0c001c.jpg}
     */
    public static void combinationProcess(final Context context, HashMap<String, String> params, HashMap<String, File> files, BaseCallback callback) {
        // Initialises the base URL before reading it; the multipart body combines the text fields
        // in params with the files in files.
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.combinationProcess();
        OkHttpUtils.getInstance().formPostUploadFile(context, url, params, files, callback);
    }

    /**
     * Same upload as combinationProcess, but it targets the URL from getCombinationProcessUrl,
     * which is a different getter.
     */
    public static void psotCombinationProcess(final Context context, HashMap<String, String> params, HashMap<String, File> files, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getCombinationProcessUrl();
        OkHttpUtils.getInstance().formPostUploadFile(context, url, params, files, callback);
    }

    //底层获取从标
    public static void getProcess(final Context context, HashMap params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getNewProcess();
        // This overload takes a map and passes an extra false flag to post. The String overload
        // further down posts the business code as a raw body to the URL from
        // ChatConfig.getProcess.
        OkHttpUtils.getInstance().post(context, url, params, false, callback);
    }


    //获取业务key等的流程v3
    public static void getV3Process(final Context context, HashMap params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // Same four-argument post with the flag set to false as getProcess(HashMap), but it uses
        // the v3 endpoint.
        url = ChatConfig.getV3ProcessJson();
        OkHttpUtils.getInstance().post(context, url, params, false, callback);
    }


    /**
     * 查询排队结果
     *
     * @param callback
     */
    public static void randomSelectQuestion(final Context context, String id, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.randomSelectQuestion();
        // The id string itself is the request body; it is not added to the URL.
        OkHttpUtils.getInstance().post(context, url, id, callback);
    }

    /**
     * 初始化时获取上传资料类型
     */
    public static void getProcess(final Context context, String businessCode, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getProcess();
        // Overload of getProcess that posts businessCode as the whole body to a different endpoint
        // than the map-based version.
        OkHttpUtils.getInstance().post(context, url, businessCode, callback);
    }

    public static void getCheckList(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getCheckListUrl();
        // Uses the post overload that takes no Context, so context here only feeds initBaseUrl.
        OkHttpUtils.getInstance().post(url, params, callback);
    }


    /**
     * 获取商户号
     */
    public static void getMerchantID(final Context context, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getMerchentID();
        // Posts an empty string body, because the endpoint needs no arguments beyond what the
        // transport adds.
        OkHttpUtils.getInstance().post(context, url, "", callback);
    }

    /**
     * 添加业务（v3版本）
     */
    public static void addOrder(Context context, String s, BaseCallback callback) {
        // Unlike most methods here, it does not call ChatConfig.initBaseUrl, so the URL reflects
        // whatever base ChatConfig holds at call time. The string s is posted as the body.
        String url;
        url = ChatConfig.getAddOrderUrlV3();
        OkHttpUtils.getInstance().post(context, url, s, callback);
    }

    /**
     * 修改业务
     */
    public static void editOrder(Context context, String s, BaseCallback callback) {
        // Same as addOrder: it skips initBaseUrl and posts s unchanged, so it depends on the base
        // URL already having been set.
        String url;
        url = ChatConfig.getEditOrderUrl();
        OkHttpUtils.getInstance().post(context, url, s, callback);
    }

    /**
     * 语速
     */
    public static void getSpeechRate(final Context context, String id, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // The id is appended directly to the getter's result with no separator, so the getter's
        // value has to end where the id belongs. For example, a prefix ending in "rate/" with id
        // "7" gives "rate/7".
        url = ChatConfig.getSpeechRate() + id;
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 获取当前商户的banner url
     */
    public static void getBanner(final Context context, String merchantId, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // Builds a GET URL by concatenating merchantId onto the banner path, in the same way as
        // getSpeechRate.
        url = ChatConfig.getBanner() + merchantId;
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 风险复核信息提交
     */
    public static void riskCommit(final Context context, Map<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getRiskCommitUrl();
        // Sends params as a multipart form with a null file map, so the request carries text
        // fields only.
        OkHttpUtils.getInstance().formPostUploadFile(context, url, params, null, callback);
    }

    /**
     * 风险复核报告合并传真件
     * 该接口功能：图片和传真信息传入后生成风险复核自动化报告和传真件的合成版
     */
    public static void riskTranscription(Context context, Map<String, String> params, Map<String, File> files, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getRiskTranscriptionUrl();
        // Downloads the generated merge into the directory from
        // MsFileUtils.getCurrImagePath(null), under the fixed name
        // MsFileUtils.IMG_RISK_FACSIMILE_MERGE. A later call writes to that same path.
        OkHttpUtils.getInstance().formDownloadPost(context, url, MsFileUtils.getCurrImagePath(null), MsFileUtils.IMG_RISK_FACSIMILE_MERGE, params, files, callback);
    }

    /**
     * 获取管理token
     */
    public static void getManageToken(final Context context, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getManageToken();
        // A plain GET with no parameters; the callback receives the server's reply.
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 预约列表
     */
    public static void getReserveList(Context context, HashMap params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getReserveList();
        // Posts the paging or filter map as given; it shares the same base URL setup as the other
        // list calls.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 预约详情
     */
    public static void getReserveDetail(Context context, String id, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // The reservation id becomes the last URL segment of a GET request, appended with no
        // separator.
        url = ChatConfig.getReserveDetail() + id;
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 业务列表
     */
    public static void getOrderList(Context context, HashMap params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getOrderList();
        // Same request shape as getReserveList, but it targets the order list endpoint.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 业务详情
     */
    public static void getOrderDetail(Context context, String id, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // Appends the order id to the detail path and fetches it with GET.
        url = ChatConfig.getOrderDetail() + id;
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 获取服务器时间
     *
     * @param context
     * @param callback
     */
    public static void getPekingTime(Context context, BaseCallback callback) {
        //一定要初始化
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getPekingTime();
        // Posts an empty body. initBaseUrl has to come first, because getPekingTime builds on the
        // base URL.
        OkHttpUtils.getInstance().post(context, url, "", callback);

    }

    /**
     * 风险提示指令（更新用户提示风险状态）
     */
    public static void isDzMain(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.isDzMain();
        // Posts the risk-status map unchanged to the isDzMain endpoint.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 详单更新
     */
    public static void dzUpdAndStop(Context context, HashMap<String, Object> params, BaseCallback callback) {
        // When ChatConfig.consIs is false, the method returns before any request is made, so
        // callback is never invoked and the caller gets no reply.
        if (!ChatConfig.consIs) {
            return;
        }
        // Writes into the caller's own map, overwriting any businessOrderCode it already held. An
        // empty or null ChatConfig.orderNo leaves the map's existing value untouched.
        if (!TextUtils.isEmpty(ChatConfig.orderNo)) {
            params.put("businessOrderCode", ChatConfig.orderNo);
        }
        // businessName follows the same rule: it is set from ChatConfig.productName only when that
        // value is non-empty, and replaces any earlier value.
        if (!TextUtils.isEmpty(ChatConfig.productName)) {
            params.put("businessName", ChatConfig.productName);
        }
        // The base URL is initialised only after the early return, so a call that bails out never
        // touches ChatConfig's URL state.
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.dzUpdAndStop();
        // Uses postObject because the map values are Objects rather than Strings.
        OkHttpUtils.getInstance().postObject(context, url, params, callback);
    }

    /**
     * 打点上报
     */
    public static void point(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getPointUrl();
        // Sends the tracking map as a String-valued post. point1 below reaches the same endpoint
        // with a JSON body instead.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    public static void point1(Context context, HashMap<String, Object> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getPointUrl();
        // Copying into a TreeMap sorts the keys in natural order, so the JSON fields come out in a
        // stable order. For example, {b=2, a=1} serialises as {"a":1,"b":2}. A null params map, or
        // a null key, makes this constructor throw NullPointerException.
        TreeMap bodyMap1 = new TreeMap(params);
        // Gson writes the sorted map as a JSON object string, and post sends that string as the
        // raw body.
        String json = new Gson().toJson(bodyMap1);
        OkHttpUtils.getInstance().post(context, url, json, callback);
    }

    /**
     * 根据业务编码获取商品名
     */
    public static void getPorductByBusinCode(Context context, String id, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // The business code is appended to the path and the body is empty, so all input travels in
        // the URL.
        url = ChatConfig.getPorductByBusinCode() + id;
        OkHttpUtils.getInstance().post(context, url, "", callback);
    }

    /**
     * 根据业务编码获取商品名
     */
    public static void getPorductByBusinCodeAndType(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getPorductByBusinCodeandType();
        // Same lookup as getPorductByBusinCode, but the code and type travel in a parameter map
        // instead of the URL.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 根据id获取商品信息
     */
    public static void getPorductInfo(Context context, String id, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getPorductInfo() + id;
        // Appends the product id to the info path and posts an empty body.
        OkHttpUtils.getInstance().post(context, url, "", callback);
    }

    /**
     * 获取token
     */
    public static void getUserSign(Context context, String id, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // Inserts a slash between the getter's path and id. For example, path "sign" with id "9"
        // gives "sign/9".
        url = ChatConfig.getUserSign() + "/" + id;
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 以传入的地址请求
     */
    public static void getMerchantID(Context context, String customerSerial, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        // The argument is used as the complete URL, so no ChatConfig getter is involved even
        // though initBaseUrl still runs.
        String url = customerSerial;
        OkHttpUtils.getInstance().post(context, url, "", callback);
    }

    /**
     * 通知后台广告指令批注成功
     */
    public static void postAI(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getAiSimpleUrl();
        // Multipart post with text fields only; the four-argument overload below adds files to the
        // same endpoint.
        OkHttpUtils.getInstance().formPostUploadFile(context, url, params, null, callback);
    }

    /**
     * 反馈广告指令批注成功
     */
    public static void postAI(Context context, HashMap<String, String> params, HashMap<String, File> files, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getAiSimpleUrl();
        // Same endpoint as the three-argument postAI, but the files map is included in the
        // multipart body.
        OkHttpUtils.getInstance().formPostUploadFile(context, url, params, files, callback);
    }

    /**
     * 音频提交
     */
    public static void postTTS(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getTTSPOSTUrl();
        // Sends the params as multipart form fields with no files attached.
        OkHttpUtils.getInstance().formPostUploadFile(context, url, params, null, callback);
    }

    /**
     * 语音合成
     */
    public static void getTTS(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // Moves params into the query string: StringUtil.getPath joins them with "&", and the
        // result follows a "?" on the TTS path before the GET is sent.
        url = ChatConfig.getTTSGETUrl() + "?" + StringUtil.getPath(params, "&");
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 清除队列
     */
    public static void cancel(String url) {
        // The tag passed to cancelTag is the MD5 of the given string, not the raw URL.
        // Cancellation therefore matches on this hash, and passing a value that is already hashed
        // would hash it a second time.
        url = Md5Utils.md5(url);
        //取消当前正在进行的网络请求
        OkHttpUtils.getInstance().cancelTag(url);
    }

    /**
     * 获取坐席
     */
    public static void getChannle(Context context, String id, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getChannel() + id;
        // Appends the id to the channel path and posts an empty body.
        OkHttpUtils.getInstance().post(context, url, "", callback);
    }

    /**
     * pushBusinessData
     */
    public static void pushBusinessData(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.pushBusinessData();
        // Uses the context-free post overload; context only takes part through initBaseUrl.
        OkHttpUtils.getInstance().post(url, params, callback);
    }

    /**
     * 基础配置
     * 开关
     */
    public static void getProductBaseRule(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getProductBaseRule();
        // Fetches the product's base rules and switches with the same context-free post.
        OkHttpUtils.getInstance().post(url, params, callback);
    }

    /**
     * 下载单张图片
     */
    public static void downloadPreviewFile(Context context, String dir, String path, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getDowanloadPreviewFileUrl();
        // Posts params and saves the response file under dir with the name path.
        OkHttpUtils.getInstance().formDownloadPost(context, url, dir, path, params, callback);
    }

    /**
     * 下载AI单张图片
     */
    public static void downloadAIFile(Context context, String dir, String path, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getDowanloadOcrUrl();
        // Same download flow as downloadPreviewFile, but it targets the OCR download URL.
        OkHttpUtils.getInstance().formDownloadPost(context, url, dir, path, params, callback);
    }

    /**
     * ocr
     */
    public static void ocr(Context context, HashMap<String, String> params, HashMap<String, File> files, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        // Stamps fixEndTime with Tools.getDateTime() only when the caller has not supplied it, so
        // an explicit value wins. When params is null, no stamp is added and null is passed on to
        // the upload.
        if (params != null && !params.containsKey("fixEndTime")) {
            params.put("fixEndTime", Tools.getDateTime());
        }
        String url;
        url = ChatConfig.getOcrUrl();
        OkHttpUtils.getInstance().formPostUploadFile(context, url, params, files, callback);
    }

    /**
     * 更新用户状态
     */
    public static void getUpdateUserUrl(Context context, HashMap<String, Object> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getUpdateUserUrl();
        // Object-valued map, so it uses postObject like dzUpdAndStop.
        OkHttpUtils.getInstance().postObject(context, url, params, callback);
    }

    /**
     * 批量更新用户状态
     */
    public static void getUpdateUserListUrl(Context context, HashMap<String, Object> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getUpdateUserListUrl();
        // Batch variant of getUpdateUserUrl: same postObject transport, different endpoint.
        OkHttpUtils.getInstance().postObject(context, url, params, callback);
    }

    /**
     * 上传签名图片
     */
    public static void uploadSignatureImg(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getUploadSignatureImg();
        // Uses formPost, a form encoding without the file part that formPostUploadFile carries.
        OkHttpUtils.getInstance().formPost(context, url, params, callback);
    }

    /**
     * 上传当前画质等级
     */
    public static void getCurrentCount(Context context, String params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getCurrentCountUrl();
        // The params string is posted as the raw body, not as a map.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 获取当日单量和打点顺序
     */
    public static void getWorkTimeAndIsYc(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getWorkTimeAndIsYc();
        // GET with a parameter map; how the map is attached is left to OkHttpUtils.get.
        OkHttpUtils.getInstance().get(context, url, params, callback);
    }

    /**
     * 视频水印
     */
    public static void getVideoMark(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getVideoMark();
        // Posts the watermark request map as given.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 获取落槛页模板
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void getTemplateByRoomId(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getTemplateByRoomId();
        // Another GET that passes a parameter map, just like getWorkTimeAndIsYc.
        OkHttpUtils.getInstance().get(context, url, params, callback);
    }

    /**
     * 设备检测结果保存
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void saveCheckResult(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getSaveCheckResultUrl();
        // Sorts the keys through a TreeMap before Gson serialisation, giving a deterministic JSON
        // field order as in point1. Null keys or a null map throw.
        TreeMap bodyMap1 = new TreeMap(params);
        String json = new Gson().toJson(bodyMap1);
        OkHttpUtils.getInstance().post(context, url, json, callback);
    }

    /**
     * 业务接入
     */
    public static void incomingAccess(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getIncomingAccessUrl();
        // Posts the access map to the incoming-access endpoint.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 提交检测、排队接口（挂断也使用）
     */
    public static void submitInterface(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getSubmitInterface();
        // Shared by submission, queueing and hang-up callers, so a change to this request affects
        // all three.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 添加坐席评价视频或音频
     */
    public static void addQualityExt(Context context, HashMap params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.addQualityExt();
        // Raw HashMap parameter, so the map is passed through without type checks on its entries.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 添加坐席评价视频或音频（v3版本）
     */
    public static void addQualityExtV3(Context context, HashMap params, boolean isVideo, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.addQualityExtV3();
        // isVideo is handed on as the boolean flag of the four-argument post, the same slot that
        // getProcess fills with false.
        OkHttpUtils.getInstance().post(context, url, params, isVideo, callback);
    }

    /**
     * 更新质检
     */
    public static void updateQuality(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.updateQuality();
        // The v3 variant below differs only in the URL getter.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 更新质检（v3版本）
     */
    public static void updateQualityV3(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.updateQualityV3();
        // Same post as updateQuality, but it targets the v3 endpoint.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 查询质检合成状态
     */
    public static void getQualityCompositeStatus(Context context, String customerSerialNumber, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // The serial is concatenated into the query string as given. For example, "abc" yields a
        // URL ending in "?customerSerialNumber=abc", and the post itself has an empty body.
        url = ChatConfig.getQualityCompositeStatus() + "?customerSerialNumber=" + customerSerialNumber;
        OkHttpUtils.getInstance().post(context, url, "", callback);
    }

    /**
     * <p>
     * 给支付后的订单预约加上唯一识别用户编号
     */
    public static void modifyOrderAddCustomerSerialNumber(Context context, HashMap<String, String> params,
                                                          BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.modifyOrderAddCustomerSerialNumber();
        // Posts the order and serial-number map to link a paid reservation to a customer.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 详情
     */
    public static void detail(Context context, String id, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.detail() + id;
        // Appends the id to the detail path and issues a GET.
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 初始化
     */
    public static void initMark(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.initMark();
        // initMark and fixMark share this shape and differ only in endpoint.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 打点
     */
    public static void fixMark(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.fixMark();
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 挂断（如果取消流程，调用该接口挂断）
     */
    public static void hangUpInterface(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getHangUpInterface();
        // Posts the hang-up map; callers use it when a flow is cancelled.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 打点落槛截图保存
     *
     * @param context
     * @param id
     * @param tel
     * @param cardNumber
     * @param callback
     */
    public static void enterRoomVerify(Context context, String id, String tel, String cardNumber, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.enterRoomVerify() + "/" + id;
        // The method builds its own body map with the fixed keys tel and cardNo, while id travels
        // as the last path segment after a "/".
        HashMap<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("cardNo", cardNumber);
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 获取视频水印变量
     */
    public static void enterRoomGetVariable(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.enterRoomGetVariable();
        // Posts the map that asks for the watermark variables.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 落槛打点验证
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void enterRoomVerifyRoom(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.enterRoomVerifyRoom();
        // Passes false as the extra post flag, the same way getProcess and getSelectDictByGroup
        // do.
        OkHttpUtils.getInstance().post(context, url, params, false, callback);
    }

    /**
     * 检测业务编码、姓名和手机号，返回房间号
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void reserveVerifyEnterRoom(Context context, String code, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // code becomes the last path segment, and the request goes out through the context-free
        // post.
        url = ChatConfig.reserveVerifyEnterRoom() + "/" + code;
        OkHttpUtils.getInstance().post(url, params, callback);
    }

    /**
     * 预约校验
     */
    public static void reserveVerify(Context context, String first, String second, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // Builds a two-segment path. For example, first "A" and second "B" give ".../A/B", fetched
        // with GET.
        url = ChatConfig.reserveVerify() + "/" + first + "/" + second;
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 查询房间信息
     */
    public static void getCheckRoomInfo(Context context, String first, String second, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // Same two-segment URL pattern as reserveVerify, on the room-info path.
        url = ChatConfig.getCheckRoomInfoUrl() + "/" + first + "/" + second;
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 视频打点
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void videoMark(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.videoMark();
        // Posts the video mark map unchanged.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 双录点
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void findDoubleTypeByParam(Context context, String params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // The string is appended verbatim, so the caller must supply whatever separator or query
        // prefix the path expects.
        url = ChatConfig.findDoubleTypeByParam() + params;
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 获取指令
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void findSeatsByParam(Context context, String params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // Same verbatim append as findDoubleTypeByParam.
        url = ChatConfig.findSeatsByParam() + params;
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    //取消预约查询
    public static void getCancelReserve(Context context, String params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getCancelReserve() + params;
        // Again appends the caller's string directly to the path before the GET.
        OkHttpUtils.getInstance().get(context, url, callback);
    }

    /**
     * 查询坐席是否存在
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void findProductList(Context context, HashMap params, BaseCallback callback) {
        // Skips initBaseUrl, so the URL depends on a base URL that an earlier call has already set
        // in ChatConfig.
        String url;
        url = ChatConfig.findProductList();
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 判断用户是不是新手还是老手
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void selectFlowParagraphList(Context context, HashMap params, BaseCallback callback) {
        // Also reads the URL without initBaseUrl, just like findProductList.
        String url;
        url = ChatConfig.selectFlowParagraphList();
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    //获取是否开启证件校验接口
    public static void getSelectDictByGroup(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getSelectDictByGroup();
        // Uses the four-argument post with the flag set to false.
        OkHttpUtils.getInstance().post(context, url, params, false, callback);
    }

    //视频配置查询
    public static void selectVideoConfig(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.selectVideoConfig();
        // Context-free post; context only drives initBaseUrl.
        OkHttpUtils.getInstance().post(url, params, callback);
    }


    //终态是否存在，不存在，则未点击开始处理就挂断,才通知后台不存在
    public static void finishNotStartHandleHangUp(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.finishNotStartHandleHangUp();
        // Posts the map that reports a hang-up made before handling started.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 商户业务列表
     */
    public static void getMerchantOrderList(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getMerchantOrderList();
        // Posts the filter map for the merchant's order list.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 单条记录信息
     */
    public static void oneRecordInfo(Context context, String params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getOneRecordInfo();
        // The params string is sent as the raw body.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 获取客户编号
     */
    public static void getCustomerSerial(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getCustomerSerial();
        // Posts the map that requests a customer serial number.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 获取脸部身份证路径
     */
    public static void getLiveImgPath(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getLiveImgPath();
        // Context-free post, like idAuth below.
        OkHttpUtils.getInstance().post(url, params, callback);
    }

    /**
     * 身份认证
     */
    public static void idAuth(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.idAuth();
        // Sends the identity parameters through the post overload that takes no Context.
        OkHttpUtils.getInstance().post(url, params, callback);
    }

    /**
     * 添加预约
     */
    public static void addReservation(Context context, String params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.addReservation();
        // The reservation is posted as a prepared string body.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 提交评价
     */
    public static void commitQA(Context context, SubmitData submitData, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getCommitQaUrl();
        // Gson serialises the whole SubmitData bean, so each of its fields that Gson writes ends
        // up in the JSON body.
        String json = new Gson().toJson(submitData);
        OkHttpUtils.getInstance().post(context, url, json, callback);
    }

    /**
     * 预约添加日志
     */
    public static void addLogBatch(Context context, HashMap<String, Object> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getLogBatch();
        // Sorts keys through a TreeMap before Gson serialisation, so the log batch JSON has a
        // stable field order. A null map or a null key throws.
        TreeMap bodyMap1 = new TreeMap(params);
        String json = new Gson().toJson(bodyMap1);
        OkHttpUtils.getInstance().post(context, url, json, callback);
    }

    /**
     * 取消呼叫
     */
    public static void cancelCalling(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getCancelCallUrl();
        // Posts the map that cancels an outgoing call.
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * 设备检查
     */
    public static void deviceCheck(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.getCheckDeviceUrl();
        // Context-free post of the device check result.
        OkHttpUtils.getInstance().post(url, params, callback);
    }

    /**
     * [上传控制指令状态]
     */
    public static void remoteV3Touch(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.remoteV3Touch();
        // Context-free post of the control command state.
        OkHttpUtils.getInstance().post(url, params, callback);
    }

    /**
     * 混合录制开始通知，参数拼接在地址上
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void mixRecordStarted(Context context, HashMap<String, String> params, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        // All parameters travel in the query string, so the post body is an empty map.
        url = ChatConfig.mixRecordStarted() + "?" + StringUtil.getPath(params, "&");
        OkHttpUtils.getInstance().post(context, url, new HashMap<String, String>(), callback);
    }

    /**
     * 上传文件
     */
    public static void upload(Context context, HashMap<String, File> files, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.upload();
        // An empty raw HashMap is used for the form fields, so only the files are uploaded.
        OkHttpUtils.getInstance().formPostUploadFile(context, url, new HashMap(), files, callback);
    }

    /**
     * 上传日志文件
     */
    public static void uploadLog(Context context, HashMap<String, File> files, BaseCallback callback) {
        ChatConfig.initBaseUrl(context);
        String url;
        url = ChatConfig.uploadlog();
        // Same upload as upload(), but it targets the log endpoint.
        OkHttpUtils.getInstance().formPostUploadFile(context, url, new HashMap(), files, callback);
    }

    public static void downTTS(Context context, String url, String dir, String path, OnDownloadListener listener) {
        ChatConfig.initBaseUrl(context);
        // Treats url as a path relative to the base URL, which is prepended after initialisation.
        url = ChatConfig.getBaseUrl() + url;
        OkHttpUtils.getInstance().download(context, url, dir, path, listener);
    }

    public static void downTTSFile(Context context, String url, HashMap<String, String> params, String dir, String path, OnDownloadListener listener) {
        ChatConfig.initBaseUrl(context);
        // Joins the TTS file path and the given url with "/"; the result is downloaded to
        // dir/path.
        url = ChatConfig.getTTSFile() + "/" + url;
        OkHttpUtils.getInstance().download(context, url, dir, path, listener);
    }


    /**
     * 单个下载
     *
     * @param context
     * @param url
     * @param dir
     * @param path
     * @param listener
     */
    public static void download(Context context, String url, String dir, String path, OnDownloadListener listener) {
        ChatConfig.initBaseUrl(context);
        // Uses url exactly as given, so initBaseUrl has no effect on this request's address.
        OkHttpUtils.getInstance().download(context, url, dir, path, listener);
    }

    public static void getSpecialPhoneModel(BaseCallback<Resp<List<SpecialPhoneModel>>> callback) {
        // Skips initBaseUrl and appends a fixed relative path to whatever base URL ChatConfig
        // returns.
        String url = ChatConfig.getBaseUrl() + "dataEx/questionDevice/1/list";
        // Passes a null Context and an empty map. The callback's type makes the reply parse as a
        // Resp wrapping a list of SpecialPhoneModel.
        OkHttpUtils.getInstance().post(null, url, new HashMap<String, String>(), callback);
    }

    /**
     * 单批日志上传
     *
     * @param log
     */
    public static void logReport(String log) {
        // Like getSpecialPhoneModel, it appends a fixed path to the current base URL without
        // initialising it first.
        String url = ChatConfig.getBaseUrl() + "dataEx/logReport/add";
        // The log string is the raw body, and the null Context and null callback leave no way for
        // the caller to see the reply.
        OkHttpUtils.getInstance().post(null, url, log, null);
    }
}
