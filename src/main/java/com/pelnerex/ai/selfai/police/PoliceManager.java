/*
 * Runs a two-step identity check over the network: policCheck stores its inputs in static fields,
 * validates them, optionally shows a loading dialog and asks for a serial number. The serial, the
 * file and the name, ID number and card type are then sent to the ocr endpoint. Every outcome goes
 * to the stored callback as a code (1000 match, 1001 no match, 1002 bad input, 1003 network or
 * service error), a message and a confidence. All state is static and shared, so a second call
 * before the first ends overwrites what the pending requests read; release clears the callback,
 * context and stored strings.
 */
package com.pelnerex.ai.selfai.police;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.view.LoadingDialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PoliceManager {

    /**
     * Held statically until release; passed as the context of the second request.
     */
    private static Context mContexts;
    /** 文件路径*/
    private static String mFilePath;
    /** 名字*/
    private static String mIdName;
    /** 卡证类型*/
    private static int mFileType;
    /** 身份证号*/
    private static String mIdNumber;

    /**
     * Sole receiver of results; when null, checks report nothing and responses only close the
     * dialog.
     */
    private static PoliceChcekCallBack pCallBack;

    /**
     * 公安联网核查
     * @param ctxs 上下文
     * @param filePath 文件路径
     * @param idName 名字
     * @param fileType  卡证类型
     * @param idNumber 身份证号
     * @param callBack 回调方法
     */
    public static void policCheck(Context ctxs, String filePath, String idName,
                                  int fileType, String idNumber, PoliceChcekCallBack callBack){
        // Same check with the loading dialog shown.
        policCheck(ctxs,filePath,idName,fileType,idNumber, true, callBack);
    }
    /**
     * 公安联网核查
     * @param ctxs 上下文
     * @param filePath 文件路径
     * @param idName 名字
     * @param fileType  卡证类型
     * @param idNumber 身份证号
     * @param showLoading 是否显示loading
     * @param callBack 回调方法
     */
    public static void policCheck(Context ctxs, String filePath, String idName, int fileType,
                                  String idNumber, boolean showLoading, PoliceChcekCallBack callBack){
        // Assigned before validation because checkParam reads these statics rather than the
        // arguments.
        mContexts = ctxs;
        mFilePath = filePath;
        mIdName = idName;
        mFileType = fileType;
        mIdNumber = idNumber;
        pCallBack = callBack;
        // 检查参数
        if (!checkParam()) {
            // No dialog has been shown yet, so nothing needs closing on this path.
            return;
        }
        if(showLoading){
            LoadingDialog.getInstance().showDialog(ctxs,"");
        }
        // 获取流水号
        getCustomerSerial(mContexts, "zz");
    }

    private static boolean checkParam() {
        if (pCallBack == null) {
            // With no callback there is nowhere to report, so the call ends silently.
            return false;
        }
        if (TextUtils.isEmpty(mFilePath)
                || TextUtils.isEmpty(mIdName)
                || TextUtils.isEmpty(mIdNumber)) {
            pCallBack.onResult(1002, "请检查参数", 0);
            return false;
        }
        // Only existence is checked; for example a path to a deleted photo yields 1002 with
        // "文件不存在".
        File file = new File(mFilePath);
        if (!file.exists()) {
            pCallBack.onResult(1002, "文件不存在", 0);
            return false;
        }
        return true;
    }

    /**
     * 获取流水号
     *
     * @param mContext 上下文
     * @param type     流水号类型
     */
    private static void getCustomerSerial(Context mContext, String type) {
        HashMap<String,String> params = new HashMap<>();
        params.put("type",type);

        ApiManager.getCustomerSerial(mContext, params, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                if (pCallBack == null) {
                    // The dialog is closed even when no callback is left, for example after
                    // release.
                    LoadingDialog.getInstance().destory();
                    return;
                }
                pCallBack.onResult(1003, "获取流水号网络异常",0);
                LoadingDialog.getInstance().destory();
            }

            @Override
            public void onSuccess(String data) {
                if (pCallBack == null) {
                    LoadingDialog.getInstance().destory();
                    return;
                }
                if (TextUtils.isEmpty(data)) {
                    LoadingDialog.getInstance().destory();
                    pCallBack.onResult(1003, "获取流水号服务异常",0);
                    return;
                }
                try {
                    JSONObject o = new JSONObject(data);
                    // getInt throws when code is missing or not numeric, which lands in the catch
                    // below as 1003.
                    int code = o.getInt("code");
                    if (code != 200) {
                        LoadingDialog.getInstance().destory();
                        pCallBack.onResult(1003, "获取流水号服务异常",0);
                        return;
                    }
                    String serialNumber = o.getString("data");
                    // The dialog stays open here; the second request's callbacks close it.
                    requestPoliceCheck(serialNumber);

                } catch (JSONException e) {
                    pCallBack.onResult(1003, "获取流水号服务异常",0);
                    LoadingDialog.getInstance().destory();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求公安联网check
     *
     * @param customerSerialNumber 流水号
     */
    private static void requestPoliceCheck(String customerSerialNumber) {
        File file = new File(mFilePath);
        HashMap<String, File> fileParams = new HashMap<>();
        // The image read from the stored path is passed as the file part keyed data[file].
        fileParams.put("data[file]",file);
        HashMap<String,String> params = new HashMap<>();
        params.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        params.put("allowFailTimes", "3");
        params.put("applicationChannel", "1");
        params.put("atomServiceBid", "1031");
        params.put("corder", "-1");
        params.put("ctype", "1");
        params.put("customerSerialNumber", customerSerialNumber);
        params.put("failTimes", "-1");
        params.put("nodeBid", "-1");
        params.put("norder", "-1");
        params.put("processBid", "-1");
        params.put("productBid", "-1");
        params.put("data[name]", mIdName);
        params.put("data[idCard]", mIdNumber);
        // The card type goes as its decimal text, for example 2 becomes "2".
        params.put("data[caType]", String.valueOf(mFileType));

        ApiManager.ocr(mContexts, params, fileParams, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                // Closed before the callback check so the dialog ends even after release.
                LoadingDialog.getInstance().destory();
                if (pCallBack == null) {
                    return;
                }
                pCallBack.onResult(1003, "公安联网网络异常",0);
            }

            @Override
            public void onSuccess(String data) {
                LoadingDialog.getInstance().destory();
                if (pCallBack == null) {
                    return;
                }
                try {
                    JSONObject o = new JSONObject(data);
                    // optInt yields 0 for a missing code, so a body without code counts as a
                    // service error rather than throwing.
                    if (o.optInt("code") != 200) {
                        pCallBack.onResult(1003, "公安联网服务异常",0);
                        return;
                    }
                    JSONObject object = o.optJSONObject("data");
                    if (object == null) {
                        pCallBack.onResult(1003, "公安联网服务异常",0);
                        return;
                    }
                    // Only status 1 is a match; any other value, including a missing one read as
                    // 0, gives 1001 with the server's errorMessage or the default text, and
                    // confidence falls back to 0 when absent.
                    int verificationStatus = object.optInt("verificationStatus");
                    double confidence = object.optDouble("confidence",0d);
                    if(verificationStatus == 1){
                        pCallBack.onResult(1000, "公安联网比对成功",confidence);
                    }else{
                        String msg = object.optString("errorMessage","公安联网比对失败");
                        pCallBack.onResult(1001,msg,confidence);
                    }
                } catch (JSONException e) {
                    // Reached when the body isn't a JSON object.
                    pCallBack.onResult(1003, "公安联网服务异常",0);
                    e.printStackTrace();
                }
            }
        });

    }

    public static void release(){
        // With the callback gone, late responses close the dialog and return without reporting.
        mContexts = null;
        mFilePath = null;
        mIdName = null;
        mIdNumber = null;
        pCallBack = null;
    }


}
