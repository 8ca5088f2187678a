/*
 * Sends a card photo to an OCR service in stages: an identify method stores the context, scan type
 * (1 ID front, 2 ID back, 3 bank card) and callback in static fields; compress checks the input,
 * shows a loading dialog and shrinks the image on a worker thread; a serial number is then fetched
 * and the compressed file is posted with it. The reply becomes an IdcardEntity or BankCardEntity
 * according to the stored scan type and is delivered with a code from 1000 to 1003. Because all
 * state is static, a new call before the last one ends sends pending results to the newer callback
 * and scan type.
 */
package com.pelnerex.ai.selfai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.module.IdcardEntity;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsBitmapUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.view.LoadingDialog;
import com.pelnerex.ai.commonlib.module.BankCardEntity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OCRNetManager {

    /**
     * Result codes: 1000 recognized, 1001 OCR rejected or unreadable reply, 1002 bad input or
     * image, 1003 serial or network failure.
     */
    public interface OCRNetCallback {
        int OCRNET_SUCCESS = 1000;
        int OCRNET_FAILURE = 1001;
        int OCRNET_PARAM_ERROR = 1002;
        int OCRNET_SERVER_ERROR = 1003;

        /**
         * On success exactly one entity is set: idcard for types 1 and 2, bankCard for type 3;
         * both are null on every error.
         */
        void onResult(int code, String msg, IdcardEntity idcard,BankCardEntity bankCard);
    }

    /**
     * Shared by all stages and read again by the later requests.
     */
    private static Context mContext;
    /** 1:身份证正面 2：身份证反面 3：银行卡*/
    private static int mScanType;
    /**
     * Receives every result, input errors included, and is replaced by each identify call.
     */
    private static OCRNetCallback mOcrNetCallback;

    /**
     * OCR识别--身份证正面
     *
     * @param mContexts
     * @param imgPath
     * @param ocrNetCallback
     */
    public static void identifyIDCardFront(Context mContexts, String imgPath, OCRNetCallback ocrNetCallback) {
        // Assigned before compress because every later stage reads these statics.
        mContext = mContexts;
        mScanType = 1;
        mOcrNetCallback = ocrNetCallback;
        compress(imgPath);
    }
    /**
     * OCR识别--身份证反面
     * @param mContexts
     * @param imgPath
     * @param ocrNetCallback
     */
    public static void identifyIDCardBack(Context mContexts, String imgPath, OCRNetCallback ocrNetCallback) {
        mContext = mContexts;
        mScanType = 2;
        mOcrNetCallback = ocrNetCallback;
        compress(imgPath);
    }

    /**
     * OCR识别--银行卡
     * @param mContexts
     * @param imgPath
     * @param ocrNetCallback
     */
    public static void identifyBankCard(Context mContexts, String imgPath, OCRNetCallback ocrNetCallback) {
        mContext = mContexts;
        mScanType = 3;
        mOcrNetCallback = ocrNetCallback;
        compress(imgPath);
    }

    /**
     * 压缩图片，并获取customerSerialNumber
     *
     * @param imgPath
     */
    private static void compress(final String imgPath) {
        if(mContext == null){
            // Reported before the dialog is shown, so nothing needs closing.
            mOcrNetCallback.onResult(OCRNetCallback.OCRNET_PARAM_ERROR,"请传入正确的上下文",null,null);
            return;
        }
        if(TextUtils.isEmpty(imgPath) ||!new File(imgPath).exists()){
            mOcrNetCallback.onResult(OCRNetCallback.OCRNET_PARAM_ERROR,"文件不存在",null,null);
            return;
        }
        // Shown here; each failure path after this point closes it.
        LoadingDialog.getInstance().showDialog(mContext,"");
        // Decoding and compressing run off the calling thread. The image is sampled to a 1080 by
        // 1080 bound before compression; one that can't be read or written reports 1002 on the
        // main thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                Bitmap originBm = MsBitmapUtils.getSampleBm(imgPath, 1080, 1080);
                // The output goes to a fixed path per scan type, so each scan of a type reuses the
                // same file.
                File file = MsBitmapUtils.compress(originBm, getSavePath(mScanType), 200);
                if(file != null && file.exists()){
                    // The serial request starts from this worker thread; only the failure below is
                    // posted to the main thread explicitly.
                    getCustomerSerial("zz", file.getPath());
                } else {
                    // Posted to the main looper so the dialog is closed and the callback runs on
                    // the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.getInstance().destory();
                            mOcrNetCallback.onResult(OCRNetCallback.OCRNET_PARAM_ERROR,"照片有误请重新选择",null,null);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 保存路径
     *
     * @param scanType 1：身份证正面 2：身份证反面
     * @return
     */
    private static String getSavePath(int scanType) {
        String path;
        // Only type 1 uses the front name; types 2 and 3 share the second path, so a bank-card
        // image reuses the ID-back file.
        if (scanType == 1) {
            path = MsFileUtils.getImgFolderName(MsFileUtils.IMG_OCR_NET_FRONT_NAME);
        } else {
            path = MsFileUtils.getImgFolderName("img_ocr_net_back.jpg");
        }
        return path;
    }

    /**
     * 获取流水号
     *
     * @param type
     * @param imgPath
     */
    private static void getCustomerSerial(String type, final String imgPath) {
        HashMap<String,String> params = new HashMap<>();
        params.put("type",type);
        ApiManager.getCustomerSerial(mContext, params, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                // The exception's message goes to the caller as is and may be null.
                mOcrNetCallback.onResult(OCRNetCallback.OCRNET_SERVER_ERROR,e.getMessage(),null,null);
                LoadingDialog.getInstance().destory();
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject o = new JSONObject(data);
                    // getInt throws on a missing or non-numeric code, reported below as 1003 with
                    // "流水号解析失败".
                    int code = o.getInt("code");
                    if (code != 200) {
                        LoadingDialog.getInstance().destory();
                        mOcrNetCallback.onResult(OCRNetCallback.OCRNET_SERVER_ERROR,"获取流水号失败",null,null);
                        return;
                    }
                    String serialNumber = o.getString("data");
                    // imgPath is the compressed copy, not the caller's original; the dialog stays
                    // open for the next request.
                    requestOCRIdcard(imgPath, serialNumber);

                } catch (JSONException e) {
                    LoadingDialog.getInstance().destory();
                    mOcrNetCallback.onResult(OCRNetCallback.OCRNET_SERVER_ERROR,"流水号解析失败",null,null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 调用OCR识别身份证
     * @param imgPath
     * @param customerSerialNumber 流水号
     */
    private static void requestOCRIdcard(final String imgPath, String customerSerialNumber) {
        final File file = new File(imgPath);
        // Checked again because the compressed file sits at a shared path and is only read now.
        if(TextUtils.isEmpty(imgPath) ||!file.exists()){
            LoadingDialog.getInstance().destory();
            mOcrNetCallback.onResult(OCRNetCallback.OCRNET_PARAM_ERROR,"照片有误请重新选择",null,null);
            return;
        }
        HashMap<String, File> fileParams = new HashMap<>();
        fileParams.put("data[file]",file);
        HashMap<String,String> params = new HashMap<>();
        params.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        params.put("allowFailTimes", "3");
        params.put("applicationChannel", "1");
        // Service id by scan type: 3 gives 1019, 1 gives 1002, and any other value, type 2, gives
        // 1011.
        if(mScanType == 3){  // 银行卡
            params.put("atomServiceBid","1019");
        }else{ // 身份证
            params.put("atomServiceBid", String.valueOf(mScanType == 1 ? "1002" : "1011"));
        }
        params.put("corder", "-1");
        params.put("ctype", "1");
        params.put("customerSerialNumber", customerSerialNumber);
        params.put("failTimes", "-1");
        params.put("nodeBid", "-1");
        params.put("norder", "-1");
        params.put("processBid", "-1");
        params.put("productBid", "-1");

        ApiManager.ocr(mContext, params, fileParams, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                LoadingDialog.getInstance().destory();
                mOcrNetCallback.onResult(OCRNetCallback.OCRNET_SERVER_ERROR,"服务器异常",null,null);
            }

            @Override
            public void onSuccess(String data) {
                // Closed first so every branch below ends with the dialog gone.
                LoadingDialog.getInstance().destory();
                try {
                    JSONObject o = new JSONObject(data);
                    int code = o.getInt("code");
                    if (code != 200) {
                        LoadingDialog.getInstance().destory();
                        // A non-200 reply counts as recognition failure, 1001, with the server's
                        // message or the default text.
                        mOcrNetCallback.onResult(OCRNetCallback.OCRNET_FAILURE,o.optString("message","识别失败"),null,null);
                        return;
                    }
                    // getJSONObject throws when data is missing or not an object, which the catch
                    // reports as 1001.
                    JSONObject object = o.getJSONObject("data");
                    if(mScanType == 1){
                        IdcardEntity idcardEntity = new IdcardEntity();
                        idcardEntity.setIdName(object.optString("name"));
                        // Gender "1" maps to 男; any other value, including a missing one read as
                        // "", maps to 女.
                        idcardEntity.setIdSex(object.optString("gender").equals("1") ? "男" : "女");
                        idcardEntity.setNation(object.optString("nationality"));
                        idcardEntity.setIdNumber(object.optString("idNumber"));
                        idcardEntity.setIdAddr(object.optString("address"));
                        // The same compressed image is stored as both the front file and the head
                        // path.
                        idcardEntity.setIdFrontFilePath(imgPath);
                        idcardEntity.setIdCardHeadPath(imgPath);
                        mOcrNetCallback.onResult(OCRNetCallback.OCRNET_SUCCESS,"success",idcardEntity,null);
                    }else if(mScanType == 3){ // 银行卡
                        BankCardEntity bankEntity = new BankCardEntity();
                        bankEntity.setBankName( object.optString("bankName"));
                        bankEntity.setBankCardId(object.optString("bankCardId"));
                        bankEntity.setFilePath(imgPath);
                        mOcrNetCallback.onResult(OCRNetCallback.OCRNET_SUCCESS,"success",null,bankEntity);

                    }
                    else {
                        // Type 2, the ID back, fills only validity, issuer and the back file path.
                        IdcardEntity idcardEntity = new IdcardEntity();
                        idcardEntity.setIdValidity(object.optString("validDate"));
                        idcardEntity.setIssuer(object.optString("issuer"));
                        idcardEntity.setIdBackFilePath(imgPath);
                        mOcrNetCallback.onResult(OCRNetCallback.OCRNET_SUCCESS,"success",idcardEntity,null);

                    }
                } catch (JSONException e) {
                    LoadingDialog.getInstance().destory();
                    mOcrNetCallback.onResult(OCRNetCallback.OCRNET_FAILURE,"ocr解析异常",null,null);
                    e.printStackTrace();
                }
            }
        });
    }
}
