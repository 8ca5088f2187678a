/*
 * Wraps a native bank-card detector. init copies the "bank" model assets to app storage and hands
 * their path and a licence to native code. Frames are then fed in as bitmaps or YUV buffers
 * between startDet and stopDet, and each returns a BankResult. The only Java-side state is a ready
 * flag: a 0 from init sets it, the input methods check it and unInit clears it. Every native
 * method is synchronized on the instance, so native calls from several threads run one at a time.
 */
package com.pelnerex.ai.sdk.ocr.mnn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public class BankCardDetection {
    private static final String TAG = "BankCardDetection";
    private boolean isInitOver;
    private native synchronized int nativeInit(Context context, String modelPath, String licence, int thread_cnt);

    private native synchronized void nativeUnInit();

    private synchronized native void nativeStart();

    private synchronized native void nativeStop();

    private synchronized native BankResult nativeInputRGB(Bitmap bmp, int  left, int top, int width, int height);

    private synchronized native BankResult nativeInputYuv(byte[] yuvData, int width, int height, int left, int top, int Right, int bottom, int rotate);

    public synchronized native void setConfig(int timeout);

    public int init(Context context, String licence) {
        int rst;
        String modelPath;
        try {
            modelPath = Utils.copyModelFile(context, "bank");
        }  catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "模型文件copy error  " + e.getMessage());
            return -1;
        }
        int thread_cnt = 4;
        rst =  nativeInit(context, modelPath, licence, thread_cnt);
        // A model copy failure returns -1 without reaching native code; otherwise the native
        // status is passed through unchanged.
        if (rst == 0) {
            isInitOver = true;
        }
        return rst;
    }

    public void startDet() {
        nativeStart();
    }

    public void stopDet() {
        nativeStop();
    }

    public BankResult inputRGB(Bitmap bitmap, Rect rect) {
        if (!isInitOver) {
            return new BankResult(OcrCode.ERROR_NO_INIT);
        }
        if (rect == null) {
            rect = new Rect(0, 0, bitmap.getWidth()-1, bitmap.getHeight()-1);
        }
        return nativeInputRGB(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    public BankResult inputYuv(byte[] data, int width, int height, Rect rect, int orientationDegrees) {
        if (!isInitOver) {
            return new BankResult(OcrCode.ERROR_NO_INIT);
        }
        if (rect == null) {
            if (orientationDegrees == 0 || orientationDegrees == 180) {
                rect = new Rect(0, 0, width - 1, height - 1);
            } else {
                // For 90 or 270 degrees the default region trades width and height: a 640×480
                // frame yields a rectangle spanning 0..479 across and 0..639 down.
                rect = new Rect(0, 0, height - 1, width - 1);
            }
        }
        return nativeInputYuv(data, width, height, rect.left, rect.top, rect.width(), rect.height(), orientationDegrees);
    }

    public void unInit() {
        nativeUnInit();
        isInitOver = false;
    }

    static {
        System.loadLibrary("MNN");
        System.loadLibrary("msxf-mnn-ocr");
    }
}
