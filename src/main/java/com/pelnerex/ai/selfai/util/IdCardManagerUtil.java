/*
 * Static entry points that open the bank-card and ID-card capture activities and turn their
 * callbacks into code-based results. Bank-card results are 1000 with "OK" when an entity arrives
 * and 1001 with "error" and null otherwise; ID results follow the activity's success flag and pass
 * the info object either way. Overloads differ only in the optional values they forward, passing
 * null where an order number or ID card isn't given. A null callback is allowed, and the result is
 * then dropped.
 */
package com.pelnerex.ai.selfai.util;

import android.content.Context;

import com.pelnerex.ai.selfai.activity.BankCardActivity;
import com.pelnerex.ai.selfai.activity.IdcardActivity;
import com.pelnerex.ai.commonlib.module.BankCardEntity;
import com.pelnerex.ai.selfai.entity.IDAndBankCardInfo;

/**
 * 身份证识别
 */
public class IdCardManagerUtil {

    /**
     * Codes passed to onResult: 1000 success, 1001 failure.
     */
    public interface IDCardInfoCallback{
        int ID_CERT_SUCCESS = 1000;
        int ID_CERT_ERROR = 1001;
        void onResult(int code, String msg, IDAndBankCardInfo Entity);
    }
    /**
     * Same code values as IDCardInfoCallback, kept as a separate type for bank-card results.
     */
    public interface  BankCardInfoCallback{
        int ID_CERT_SUCCESS = 1000;
        int ID_CERT_ERROR = 1001;
        void onResult(int code, String msg, BankCardEntity bankCardEntity);
    }
    /**
     * 银行卡识别
     * @param context
     * @param callback  银行卡识别回调
     */
    public static void bankCardCertification(Context context ,final BankCardInfoCallback callback){
        // No order number is forwarded.
        BankCardActivity.enterBankCardActivity(context, null, new BankCardActivity.BankCardCallback() {
            @Override
            public void callBack(BankCardEntity bankCardEntity) {
                if(callback != null){
                    // Success depends only on a non-null entity; the activity gives no separate
                    // flag.
                    if(bankCardEntity != null){
                        callback.onResult(BankCardInfoCallback.ID_CERT_SUCCESS,"OK",bankCardEntity);

                    }else{
                        // bankCardEntity is null here, so callers get null with the error code.
                        callback.onResult(BankCardInfoCallback.ID_CERT_ERROR,"error",bankCardEntity);
                    }
                }
            }
        });
    }


    /**
     * Same mapping as above, with the order number forwarded to the activity.
     */
    public static void bankCardCertification(Context context ,String orderNo,final BankCardInfoCallback callback){

        BankCardActivity.enterBankCardActivity(context, orderNo, new BankCardActivity.BankCardCallback() {
            @Override
            public void callBack(BankCardEntity bankCardEntity) {
                if(callback != null){
                    if(bankCardEntity != null){
                        callback.onResult(BankCardInfoCallback.ID_CERT_SUCCESS,"OK",bankCardEntity);

                    }else{
                        callback.onResult(BankCardInfoCallback.ID_CERT_ERROR,"error",bankCardEntity);
                    }
                }
            }
        });
    }

    /**
     *
     * @param context
     * @param isforceOnline  是否强制走在线
     * @param callback
     */
    public static void idCertification(Context context, boolean isforceOnline, final IDCardInfoCallback callback){

        // Opens the ID-card activity with no ID card value; isforceOnline is forwarded as is.
        IdcardActivity.startIdCardActivity(context, null,isforceOnline,new IdcardActivity.IDCardInfoCallback() {
            @Override
            public void call(boolean isSuccess, IDAndBankCardInfo idIDAndBankCardInfo) {
                // The code follows the flag alone, and the info object is forwarded unchanged on
                // both codes, so callers should check the code before reading it.
                if(isSuccess){
                    if(callback != null){
                        callback.onResult(IDCardInfoCallback.ID_CERT_SUCCESS,"ok",idIDAndBankCardInfo);
                    }
                }else{
                    if(callback != null){
                        // Failure gives 1001 with "error" and whatever info the activity passed.
                        callback.onResult(IDCardInfoCallback.ID_CERT_ERROR,"error",idIDAndBankCardInfo);
                    }
                }
            }
        });
    }

    /**
     * 身份证识别
     * @param context
     * @param idCard
     * @param isforceOnline  是否强制走在线
     * @param callback
     */
    public static void idCertification(Context context,String idCard, boolean isforceOnline, final IDCardInfoCallback callback){

        // Same as above but forwards idCard to the activity.
        IdcardActivity.startIdCardActivity(context, idCard,isforceOnline,new IdcardActivity.IDCardInfoCallback() {
            @Override
            public void call(boolean isSuccess, IDAndBankCardInfo idIDAndBankCardInfo) {
                if(isSuccess){
                    if(callback != null){
                        callback.onResult(IDCardInfoCallback.ID_CERT_SUCCESS,"ok",idIDAndBankCardInfo);
                    }
                }else{
                    if(callback != null){
                        callback.onResult(IDCardInfoCallback.ID_CERT_ERROR,"error",idIDAndBankCardInfo);
                    }
                }
            }
        });
    }

    /**
     * 身份证识别
     * @param context
     * @param idCard
     * @param isforceOnline     是否强制走在线
     * @param isCheckFace      五官检测
     * @param callback
     */
    public static void idCertification(Context context,String idCard, boolean isforceOnline,boolean isCheckFace, final IDCardInfoCallback callback){

        // Adds isCheckFace, which goes to the five-argument startIdCardActivity; the result
        // mapping is unchanged.
        IdcardActivity.startIdCardActivity(context, idCard,isforceOnline,isCheckFace,new IdcardActivity.IDCardInfoCallback() {
            @Override
            public void call(boolean isSuccess, IDAndBankCardInfo idIDAndBankCardInfo) {
                if(isSuccess){
                    if(callback != null){
                        callback.onResult(IDCardInfoCallback.ID_CERT_SUCCESS,"ok",idIDAndBankCardInfo);
                    }
                }else{
                    if(callback != null){
                        callback.onResult(IDCardInfoCallback.ID_CERT_ERROR,"error",idIDAndBankCardInfo);
                    }
                }
            }
        });
    }
}
