/*
 * Wraps a native ID-card detector with the same lifecycle as the bank-card wrapper. init copies
 * the "idCard" model assets and passes their path and a licence to native code. startDet chooses
 * which card side to look for, and frames go in as bitmaps or YUV buffers, each returning an
 * IdCardResult. Only a 0 from init sets the ready flag that the input methods check, and unInit
 * clears it. Quality, distance, tilt, address and timeout settings reach native code only through
 * setOcrConfig. All native methods are synchronized on the instance, so concurrent calls run one
 * after another.
 */
package com.pelnerex.ai.sdk.ocr.mnn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IdCardDetection {
    private static final String TAG = "IdCardDetection";
    private boolean isInitOver;


    private native synchronized int nativeInit(Context context, String modelPath,String licence, int threadCount);

    private native synchronized void nativeSetConfig(boolean bFaceQuality, boolean bWordQuality, boolean bDistanceControl,
                                                    boolean bLeanAngleControl, float distanceThreshold, float blurThres,
                                                    int angleThreshold, boolean bAddressCheck, int outTime);




    private native synchronized void nativeUnInit();

    /**
     * Card-side values for startDet: 1 selects the face side and 2 the national-emblem side. They
     * are plain ints passed straight to native code.
     */
    public static final int CARD_TYPE_FACE = 1;
    public static final int CARD_TYPE_NATIONAL_EMBLEM = 2;



    private native synchronized int nativeStart(@IdCardDetection.CardType int cardType);

    private native synchronized void nativeStop();

    private native synchronized IdCardResult nativeInputRGB(Bitmap bmp, int left, int top, int width, int height);

    private native synchronized IdCardResult nativeInputYuv(byte[] yuvData, int width, int height,
                                                            int left, int top, int Right, int bottom, int rotate);

    @Retention(RetentionPolicy.SOURCE)
    public @interface CardType {}

    public int init(Context context, String licence) {
        String modelPath;
        int rst;
        try {
            modelPath = Utils.copyModelFile(context, "idCard");
        }  catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "模型文件copy error  " + e.getMessage());
            return -1;
        }
        int threadCount = 4;
        rst = nativeInit(context, modelPath, licence, threadCount);
        if (rst == 0) {
            isInitOver = true;
        }
        return rst;
    }

    /**
     * Returns the native start status; unlike the input methods, this does not check whether init
     * succeeded.
     */
    public int startDet(@CardType int type) {
        int rst = nativeStart(type);
        return rst;
    }

    public void stopDet() {
        nativeStop();
    }

    public IdCardResult inputRGB(Bitmap bitmap, Rect rect) {
        if (!isInitOver) {
            return new IdCardResult(OcrCode.ERROR_NO_INIT);
        }
        if (rect == null) {
            rect = new Rect(0, 0, bitmap.getWidth()-1, bitmap.getHeight()-1);
        }
        return nativeInputRGB(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    public IdCardResult inputYuv(byte[] data, int width, int height, Rect rect, int orientationDegrees) {
        if (!isInitOver) {
            return new IdCardResult(OcrCode.ERROR_NO_INIT);
        }
        if (rect == null) {
            // With no region given, the whole frame is used, and width and height are swapped for
            // 90 or 270 degrees.
            if (orientationDegrees == 0 || orientationDegrees == 180) {
                rect = new Rect(0, 0, width - 1, height - 1);
            } else {
                rect = new Rect(0, 0, height - 1, width - 1);
            }
        }
        return nativeInputYuv(data, width, height, rect.left, rect.top, rect.width(), rect.height(), orientationDegrees);
    }

    public void unInit() {
        nativeUnInit();
        isInitOver = false;
    }

    public void setOcrConfig(OcrConfig ocrConfig){
        // A null config is ignored, leaving whatever settings native code already holds; otherwise
        // all nine values are passed in the order the native signature declares.
        if(ocrConfig == null){return;}
        nativeSetConfig(ocrConfig.isbFaceQuality(), ocrConfig.isbWordQuality(), ocrConfig.isbDistanceControl(),
                ocrConfig.isbLeanAngleControl(), ocrConfig.getDistanceThreshold(), ocrConfig.getBlurThres(),
                ocrConfig.getAngleThreshold(), ocrConfig.isbAddressCheck(), ocrConfig.getOutTime());
    }

    static {
        System.loadLibrary("MNN");
        System.loadLibrary("msxf-mnn-ocr");
    }
}
