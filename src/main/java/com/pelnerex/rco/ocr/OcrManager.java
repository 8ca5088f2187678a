/*
 * Wraps an ID card detector and a bank card detector that both load the same license file name.
 * Their shared initialized state lives in the static StatusBarUtils.initialized, so it is common
 * to every OcrManager instance. Calls run in order: initDetectors, optionally applyConfig, a start
 * method, detect calls, the matching stop, and finally release. Start methods and detection entry
 * points return codes or result objects that mapIdCardResult and mapBankResult turn into
 * DetectResultCode values.
 */
package com.pelnerex.rco.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.pelnerex.ai.ocr.standard.detect.IdcardOcrConfig;
import com.pelnerex.ai.ocr.standard.detect.OCRDetection;
import com.pelnerex.ai.sdk.logger.MyLog;
import com.pelnerex.ai.sdk.ocr.mnn.BankCardDetection;
import com.pelnerex.ai.sdk.ocr.mnn.BankResult;
import com.pelnerex.ai.sdk.ocr.mnn.IdCardDetection;
import com.pelnerex.ai.sdk.ocr.mnn.IdCardResult;
import com.pelnerex.ai.sdk.ocr.mnn.OcrConfig;

import java.nio.ByteBuffer;

public final class OcrManager {

    private static final String TAG = "MsOCR";

    /**
     * Starts true and is cleared by startIdCardDetection, so stopIdCardDetection calls stopDet
     * only after a start.
     */
    public boolean idCardStopped = true;
    public final IdCardDetection idCardDetector = new IdCardDetection();
    public boolean bankCardStopped = true;
    public final BankCardDetection bankCardDetector = new BankCardDetection();

    /**
     * Ignored before initDetectors succeeds, and applies only to the ID card detector. The
     * out-time is divided by 1000 and truncated, e.g. 15500 becomes 15.
     */
    public void applyConfig(@NonNull IdcardOcrConfig idcardOcrConfig) {
        if (!StatusBarUtils.initialized) {
            return;
        }
        OcrConfig ocrConfig = new OcrConfig.Builder().blurThres(idcardOcrConfig.getBlurThres())
                .bAddressCheck(idcardOcrConfig.isbAddressCheck())
                .bDistanceControl(idcardOcrConfig.isbDistanceControl())
                .distanceThreshold(idcardOcrConfig.getDistanceThreshold())
                .bLeanAngleControl(idcardOcrConfig.isbLeanAngleControl())
                .angleThreshold(idcardOcrConfig.getAngleThreshold())
                .outTime((int) (idcardOcrConfig.getOutTime() / 1000))
                .build();
        idCardDetector.setOcrConfig(ocrConfig);
    }

    /**
     * Returns true at once when the shared flag is already set, even if another instance set it.
     * The bank card detector is initialized only if the ID card detector returned 0. The flag is
     * set only when both return 0, so after a partial failure the next call runs both init calls
     * again.
     */
    public synchronized boolean initDetectors(@NonNull Context context) {
        if (StatusBarUtils.initialized) {
            return true;
        }
        boolean isSuccessIdCard = false;
        boolean isSuccessBankCard = false;
        int licIdCard = idCardDetector.init(context, "msidcard_ocr_android.lic");
        isSuccessIdCard = (licIdCard == 0);
        if (isSuccessIdCard) {
            int licBankCard = bankCardDetector.init(context, "msidcard_ocr_android.lic");
            isSuccessBankCard = (licBankCard == 0);
        }
        boolean isSuccess = isSuccessIdCard && isSuccessBankCard;
        MyLog.dTag(TAG, "init is success " + isSuccess);
        if (isSuccess) {
            StatusBarUtils.initialized = true;
        }
        return isSuccess;
    }

    public synchronized void release() {
        if (!StatusBarUtils.initialized) {
            return;
        }
        // The flag is cleared before unInit, so start methods already report -101 while teardown
        // runs.
        StatusBarUtils.initialized = false;
        MyLog.dTag(TAG, "unInit");
        idCardDetector.unInit();
        bankCardDetector.unInit();
    }

    /**
     * -101 and 100 match the codes of ERROR_NO_INIT and PROCESSING.
     */
    public synchronized int startBankCardDetection() {
        if (!StatusBarUtils.initialized) {
            return -101;
        }
        bankCardStopped = false;
        MyLog.dTag(TAG, "startBankCardDetection");
        bankCardDetector.startDet();
        return 100;
    }

    public synchronized void stopBankCardDetection() {
        if (bankCardStopped) {
            return;
        }
        bankCardStopped = true;
        MyLog.dTag(TAG, "stopBankCardDetection");
        bankCardDetector.stopDet();
    }

    /**
     * side is passed to the detector unchanged; the return codes match startBankCardDetection.
     */
    public synchronized int startIdCardDetection(int side) {
        if (!StatusBarUtils.initialized) {
            return -101;
        }
        idCardStopped = false;
        MyLog.dTag(TAG, "startIdCardDetection");
        idCardDetector.startDet(side);
        return 100;
    }

    public synchronized void stopIdCardDetection() {
        if (idCardStopped) {
            return;
        }
        idCardStopped = true;
        MyLog.dTag(TAG, "stopIdCardDetection");
        idCardDetector.stopDet();
    }

    @NonNull
    public synchronized Object detect(int mType, @NonNull byte[] imgData, int imgWidth, int imgHeight, int scanBoxX, int scanBoxY, int scanBoxWidth, int scanBoxHeight) {
        if (mType == OCRDetection.Type.BANK_CARD.getValue()) {
            return detectBankCardRgb(imgData, imgWidth, imgHeight, scanBoxX, scanBoxY, scanBoxWidth, scanBoxHeight);
        } else {
            return detectIdCardYuv(imgData, imgWidth, imgHeight, scanBoxX, scanBoxY, scanBoxWidth, scanBoxHeight);
        }
    }

    @NonNull
    public synchronized Object detectYuv(int mType, @NonNull byte[] imgData, int imgWidth, int imgHeight, int scanBoxX, int scanBoxY, int scanBoxWidth, int scanBoxHeight, int angle) {
        if (mType == OCRDetection.Type.BANK_CARD.getValue()) {
            return detectBankCardYuv(imgData, imgWidth, imgHeight, scanBoxX, scanBoxY, scanBoxWidth, scanBoxHeight, angle);
        } else {
            return detectIdCardYuv(imgData, imgWidth, imgHeight, scanBoxX, scanBoxY, scanBoxWidth, scanBoxHeight, angle);
        }
    }

    @NonNull
    public synchronized BankResult detectBankCardRgb(@NonNull byte[] imgData, int imgWidth, int imgHeight, int scanBoxX, int scanBoxY, int scanBoxWidth, int scanBoxHeight) {
        Bitmap bmScan = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        ByteBuffer bmData = ByteBuffer.wrap(imgData);
        bmScan.copyPixelsFromBuffer(bmData);

        // Right and bottom are x + width and y + height, e.g. x=10, width=100 gives right=110.
        Rect box = new Rect(scanBoxX, scanBoxY, scanBoxX + scanBoxWidth, scanBoxY + scanBoxHeight);

        synchronized (this) {
            BankResult idcardDetectionInputData = bankCardDetector.inputRGB(bmScan, box);

            String mTypeString = "银行卡";

            MyLog.dTag(TAG, "bankCardDetectionInputDataRGB  " + "检测类型:" + mTypeString + "  imgWidth:" + imgWidth + "  imageHeight:" + imgHeight + " scanBoxX:" + scanBoxX + " scanBoxY:" + scanBoxY + "  scanBoxWidth:" + scanBoxWidth + " scanBoxHeight:" + scanBoxHeight + " OCR检测结果:" + idcardDetectionInputData);

            return idcardDetectionInputData;
        }
    }

    @NonNull
    public synchronized BankResult detectBankCardYuv(@NonNull byte[] imgData, int imgWidth, int imgHeight, int scanBoxX, int scanBoxY, int scanBoxWidth, int scanBoxHeight, int rotationAngle) {
        Rect box = new Rect(scanBoxX, scanBoxY, scanBoxX + scanBoxWidth, scanBoxY + scanBoxHeight);
        synchronized (this) {
            BankResult idcardDetectionInputData = bankCardDetector.inputYuv(imgData, imgWidth, imgHeight, box, rotationAngle);

            String mTypeString = "银行卡";

            MyLog.dTag(TAG, "bankCardDetectionInputDataYUV  " + "检测类型:" + mTypeString + "  imgWidth:" + imgWidth + "  imageHeight:" + imgHeight + " scanBoxX:" + scanBoxX + " scanBoxY:" + scanBoxY + "  scanBoxWidth:" + scanBoxWidth + " scanBoxHeight:" + scanBoxHeight + " rotationAngle:" + rotationAngle + " OCR检测结果:" + idcardDetectionInputData);

            return idcardDetectionInputData;
        }
    }

    @NonNull
    public synchronized IdCardResult detectIdCardYuv(@NonNull byte[] imgData, int imgWidth, int imgHeight, int scanBoxX, int scanBoxY, int scanBoxWidth, int scanBoxHeight) {
        Bitmap bmScan = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        ByteBuffer bmData = ByteBuffer.wrap(imgData);
        bmScan.copyPixelsFromBuffer(bmData);

        Rect box = new Rect(scanBoxX, scanBoxY, scanBoxX + scanBoxWidth, scanBoxY + scanBoxHeight);
        synchronized (this) {
            IdCardResult idcardDetectionInputData = idCardDetector.inputRGB(bmScan, box);

            String mTypeString = "身份证";

            MyLog.dTag(TAG, "idCardDetectionInputDataRGBA  " + "检测类型:" + mTypeString + "  width:" + imgWidth + "  height:" + imgHeight + " scanBoxX:" + scanBoxX + " scanBoxY:" + scanBoxY + "  scanBoxWidth:" + scanBoxWidth + " scanBoxHeight:" + scanBoxHeight + " OCR检测结果:" + idcardDetectionInputData);

            return idcardDetectionInputData;
        }
    }

    @NonNull
    public synchronized IdCardResult detectIdCardYuv(@NonNull byte[] imgData, int imgWidth, int imgHeight, int scanBoxX, int scanBoxY, int scanBoxWidth, int scanBoxHeight, int rotationAngle) {
        // Only this builder subtracts 1, so x=10, width=100 gives right=109 here but 110 in the
        // other three detect methods.
        Rect box = new Rect(scanBoxX, scanBoxY, scanBoxX + scanBoxWidth - 1, scanBoxY + scanBoxHeight - 1);
        synchronized (this) {
            IdCardResult idcardDetectionInputData = idCardDetector.inputYuv(imgData, imgWidth, imgHeight, box, rotationAngle);

            String mTypeString = "身份证";

            MyLog.dTag(TAG, "idCardDetectionInputDataYUV  " + "检测类型:" + mTypeString + "  imgWidth:" + imgWidth + "  imageHeight:" + imgHeight + " scanBoxX:" + scanBoxX + " scanBoxY:" + scanBoxY + "  scanBoxWidth:" + scanBoxWidth + " scanBoxHeight:" + scanBoxHeight + " rotationAngle:" + rotationAngle + " OCR检测结果:" + idcardDetectionInputData);

            return idcardDetectionInputData;
        }
    }

    /**
     * 检测返回码
     */
    public static enum DetectResultCode {
        /* 成功 */
        SUCCESS((byte) 0),
        /* 处理中 */
        PROCESSING((byte) 100),
        /* 超时 */
        TIME_OUT((byte) 101),
        /* 未检测到 */
        NOT_DETECTED((byte) 103),
        /* 距离远 */
        DISTANCE_LONG((byte) 104),
        /* 区域外 */
        OUT_OF_RECT((byte) 105),
        /* 倾斜过大 */
        SLOPE_TOO_BIG((byte) 106),
        /*检测器没有初始化*/
        ERROR_NO_INIT((byte) (-101)),
        /*图像数据长度不符*/
        ERROR_IMG_DATA_LENGTH((byte) (-102)),
        /*图像数据为空*/
        ERROR_IMG_DATA_NONE((byte) -103),
        /*图像数据太小*/
        ERROR_IMG_DATA_SMALL((byte) -104),
        /*扫描框超出图像范围*/
        ERROR_BOX_OUT_IMG_DATA((byte) -105),
        /**
         * Fallback for any detector code not listed above.
         */
        UNKNOWN((byte) -1);

        /**
         * Stored as a byte, so the mappers compare detector codes after a byte cast.
         */
        public final byte code;

        private DetectResultCode(byte code) {
            this.code = code;
        }
    }

    @NonNull
    public DetectResultCode mapIdCardResult(@NonNull IdCardResult result) {
        DetectResultCode res;
        if (result.code == 102) {
            res = DetectResultCode.SUCCESS;
        } else {
            res = null;

            for (DetectResultCode detectResultCode : DetectResultCode.values()) {
                if (detectResultCode.code == (byte) result.code) {
                    res = detectResultCode;
                    break;
                }
            }

            if (res == null) {
                res = DetectResultCode.UNKNOWN;
            }

        }

        return res;
    }

    @NonNull
    public DetectResultCode mapBankResult(@NonNull BankResult result) {
        DetectResultCode res;
        if (result.code == 102) {
            res = DetectResultCode.SUCCESS;
        } else {
            res = null;

            for (DetectResultCode detectResultCode : DetectResultCode.values()) {
                if (detectResultCode.code == (byte) result.code) {
                    res = detectResultCode;
                    break;
                }
            }

            if (res == null) {
                res = DetectResultCode.UNKNOWN;
            }

        }

        return res;
    }
}
