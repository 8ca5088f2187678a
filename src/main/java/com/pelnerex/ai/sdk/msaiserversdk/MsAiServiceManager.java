/*
 * Entry point for remote face comparison and card OCR. Each public method checks its inputs and
 * reports PARAMETER_ERROR straight to the caller when they fail. Otherwise it starts a request on
 * FaceClient or OcrClient, using a callback adapter from this package that maps the server reply
 * to a typed response. Results arrive only through the Kotlin function callbacks, never as return
 * values. The two ID card methods share the private idCard, which always calls back with a front
 * and a back result, and each public wrapper keeps one side.
 */
package com.pelnerex.ai.sdk.msaiserversdk;

import android.content.Context;

import app.ai.FaceClient;
import app.ai.FileUtils2;
import app.ai.OcrClient;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import com.pelnerex.ai.sdk.logger.MyLog;
import com.pelnerex.ai.sdk.msaiserversdk.model.BankCardResponse;
import com.pelnerex.ai.sdk.msaiserversdk.model.FaceCompareResponse;
import com.pelnerex.ai.sdk.msaiserversdk.model.IdCardBackResponse;
import com.pelnerex.ai.sdk.msaiserversdk.model.IdCardResponse;
import com.pelnerex.ai.finance.livingbody.model.NetBaseData;

import java.io.File;

import kotlin.Unit;

/**
 * AI 服务接口，主要功能有：
 * <p>
 * 1. 识别身份证正反面
 * 2. 人脸比对
 * 3. 识别银行卡
 * <p>
 * 使用前需先创建实例{@link #MsAiServiceManager(Context, NetBaseData)}
 */
public final class MsAiServiceManager {

    /**
     * Client for the face comparison requests. It and the OCR client are built from the same
     * package name and init data.
     */
    public final FaceClient mLivingBodyApi;

    public final OcrClient mOCRApi;

    public MsAiServiceManager(Context context, NetBaseData initData) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(initData, "initData");
        String packageName = context.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "context.packageName");
        this.mLivingBodyApi = new FaceClient(packageName, initData);
        String packageName2 = context.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName2, "context.packageName");
        this.mOCRApi = new OcrClient(packageName2, initData);
        // The cache directory is created if absent. The result of mkdirs is ignored, so a failure
        // to create it is not reported here.
        File dirFile = new File(FileUtils2.cacheDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * 请求人脸与身份证照片对比，返回对比结果和对比分数
     *
     * @param serialNo       请求序列号
     * @param faceFile       人脸照片
     * @param idCardFile     身份证照片
     * @param isNeedFacePic  是否返回人脸照片
     * @param callBack       结果回调
     */
    public final void faceIdCardCompare(String serialNo, File faceFile, File idCardFile, boolean isNeedFacePic, Function1<? super FaceCompareResponse, Unit> callBack) {
        Intrinsics.checkNotNullParameter(serialNo, "serialNo");
        Intrinsics.checkNotNullParameter(faceFile, "faceFile");
        Intrinsics.checkNotNullParameter(idCardFile, "idCardFile");
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        // Blank serial numbers and paths that are missing or are directories are rejected
        // synchronously. The callback runs on the calling thread with 10003, and no request is
        // sent.
        if (StringsKt.isBlank(serialNo) || !faceFile.exists() || !faceFile.isFile() || !idCardFile.exists() || !idCardFile.isFile()) {
            MyLog.eTag("MsAiService", "faceIdCardCompare->parameter error");
            callBack.invoke(new FaceCompareResponse(10003, null));
            return;
        }
        // isNeedFacePic goes both to the request and to the adapter, which decodes the facePic
        // field only when the flag is set.
        this.mLivingBodyApi.faceIdCard(serialNo, faceFile, idCardFile, isNeedFacePic, new FaceIdCardCompareCallback(isNeedFacePic, callBack));
    }

    /**
     * 请求两张人脸照片比对，返回比对结果和比对分数
     *
     * @param serialNo 请求序列号
     * @param face1    人脸照片1
     * @param face2    人脸照片2
     * @param callBack 结果回调
     */
    public final void faceLiveCompare(String serialNo, File face1, File face2, Function1<? super FaceCompareResponse, Unit> callBack) {
        Intrinsics.checkNotNullParameter(serialNo, "serialNo");
        Intrinsics.checkNotNullParameter(face1, "face1");
        Intrinsics.checkNotNullParameter(face2, "face2");
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        // Same validation as faceIdCardCompare, applied to both face files.
        if (StringsKt.isBlank(serialNo) || !face1.exists() || !face1.isFile() || !face2.exists() || !face2.isFile()) {
            MyLog.eTag("MsAiService", "faceLiveCompare->parameter error");
            callBack.invoke(new FaceCompareResponse(10003, null));
            return;
        }
        this.mLivingBodyApi.faceLive(serialNo, face1, face2, new FaceLiveCompareCallback(callBack));
    }

    /**
     * 请求银行卡信息识别
     *
     * @param bankCardFile 银行卡照片
     * @param callBack     结果回调
     */
    public final void bankCard(File bankCardFile, Function1<? super BankCardResponse, Unit> callBack) {
        Intrinsics.checkNotNullParameter(bankCardFile, "bankCardFile");
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        // Validity is decided by FileUtils2.isValidFile, and a failure reports 10003 without
        // sending a request.
        if (!FileUtils2.isValidFile(bankCardFile)) {
            MyLog.eTag("MsAiService", "bankCard->parameter error");
            callBack.invoke(new BankCardResponse(10003, null));
            return;
        }
        // The file to upload comes from prepareFile, and a null result also reports 10003. When
        // its path differs from bankCardFile, BankCardCallback deletes it once the reply arrives.
        File file = FileUtils2.prepareFile(bankCardFile);
        if (file == null) {
            MyLog.eTag("MsAiService", "bankCard->parameter error  file error");
            callBack.invoke(new BankCardResponse(10003, null));
            return;
        }
        this.mOCRApi.recognizeBankCard(file, new BankCardCallback(file, bankCardFile, callBack));
    }

    /**
     * 请求身份证信息识别
     *
     * @param idCardFile 身份证照片
     * @param isFront    是否为正面
     * @param callBack   结果回调
     */
    private final void idCard(File idCardFile, boolean isFront, Function2<? super IdCardResponse, ? super IdCardBackResponse, Unit> callBack) {
        // There are no null checks here because the public wrappers do them. Both results carry
        // 10003, so whichever single-side wrapper is used reports the error.
        if (!FileUtils2.isValidFile(idCardFile)) {
            MyLog.eTag("MsAiService", "idCard->parameter error  isFront:" + isFront);
            callBack.invoke(new IdCardResponse(10003, null), new IdCardBackResponse(10003, null));
            return;
        }
        File file = FileUtils2.prepareFile(idCardFile);
        if (file == null) {
            MyLog.eTag("MsAiService", "idCard->parameter error  file error");
            callBack.invoke(new IdCardResponse(10003, null), new IdCardBackResponse(10003, null));
            return;
        }
        // isFront goes to the OCR client and to IdCardCallback, which fills only that side's
        // result.
        this.mOCRApi.recognizeIdCard(file, isFront, new IdCardCallback(file, idCardFile, callBack, isFront));
    }

    /**
     * 请求身份证信息识别(正面)
     *
     * @param idCardFile 身份证正面照片
     * @param callBack   结果回调
     */
    public final void idCardFront(File idCardFile, Function1<? super IdCardResponse, Unit> callBack) {
        Intrinsics.checkNotNullParameter(idCardFile, "idCardFile");
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        // IdCardFrontCallback keeps only the first argument of the pair and replaces a null with
        // 10003.
        idCard(idCardFile, true, new IdCardFrontCallback(callBack));
    }

    /**
     * 请求身份证信息识别(反面)
     *
     * @param idCardFile 身份证反面照
     * @param callBack   结果回调
     */
    public final void idCardBack(File idCardFile, Function1<? super IdCardBackResponse, Unit> callBack) {
        Intrinsics.checkNotNullParameter(idCardFile, "idCardFile");
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        // IdCardBackCallback keeps only the second argument of the pair and replaces a null with
        // 10003.
        idCard(idCardFile, false, new IdCardBackCallback(callBack));
    }

    /**
     * Result codes carried in responses. OK marks a handled reply, and SDK_INIT_FAIL marks reply
     * code -1. NETWORK_ERROR marks 500, or any other non-success code for face comparisons.
     * PARAMETER_ERROR marks rejected input.
     */
    public static final class Code {

        public static final int NETWORK_ERROR = 10002;

        public static final int OK = 10000;

        public static final int PARAMETER_ERROR = 10003;

        public static final int SDK_INIT_FAIL = 10001;

        public static final Companion Companion = new Companion(null);

        public static final class Companion {

            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
            }

        }

    }

}
