/*
 * Drives a library OCR detector for the front or back of an ID card, fed either raw frame buffers
 * or bitmaps. The detector and activity are static, so every instance shares them, and release on
 * any instance clears them for all. init must run first. begin restarts detection when needed and
 * then passes the frame along with a region rectangle. That rectangle is built from the frame size
 * once per restart and reused for the frames that follow.
 */
package com.pelnerex.ai.selfai.impls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.ocr.standard.detect.IdcardOcrConfig;
import com.pelnerex.ai.selfai.Component;

public class OCRDetection implements Component.IOCRDetection{
    private static AppCompatActivity activity;
    private static com.pelnerex.ai.ocr.standard.detect.OCRDetection detectIdCard;


    /**
     * Time of the last accepted bitmap frame; only the Bitmap overload of begin uses it, to
     * throttle by intervalMS.
     */
    private long mDectIdCardTimer;


    @Override
    public void begin(boolean  isFrameReady, boolean isFront, long  intervalMS, int width, int height, byte[] buff, int detectTime) {
        if( detectIdCard == null ){
            return;
        }
        // Detection restarts when the caller signals a new start or when the detector reports it
        // has stopped. rect is cleared so that the next frame's size defines the region.
        if (!isFrameReady || detectIdCard.isStop()) {
            com.pelnerex.ai.ocr.standard.detect.OCRDetection.Type detectItem = isFront?
                    com.pelnerex.ai.ocr.standard.detect.OCRDetection.Type.ID_CARD_FRONT: com.pelnerex.ai.ocr.standard.detect.OCRDetection.Type.ID_CARD_BACK;
            rect = null;
            try {
                detectIdCard.startDet(detectItem, detectTime);
            } catch (Exception e) {
                MsLog.e(activity.getClass().getSimpleName(), "startDetectIdCard:" + e.getMessage());
            }
        }
        detectIdCard(width, height, buff);
    }

    private Rect rect;

    private void detectIdCard(int width, int height, byte[] buff) {
        if (detectIdCard != null  && buff != null) {
            // Frames that arrive while the detector is stopped are dropped.
            if (detectIdCard.isStop()) {
                return;
            }

            if (rect == null) {
                // The region is the frame inset by one pixel on each side; a 640x480 frame gives
                // Rect(1, 1, 639, 479).
                rect = new Rect(1, 1, width - 1, height - 1);
            }
            try {
                detectIdCard.onPreviewFrameRGB(buff, width, height, rect);
            }catch (Exception t){
                MsLog.e(activity != null ? activity.getClass().getSimpleName() : "OCRDetection", "detectIdCard:" + t.getMessage());
            }

        }
    }

    @Override
    public boolean init(Context context, boolean frontCamera, float scaleFactor, com.pelnerex.ai.ocr.standard.detect.OCRDetection.CallBack ocrCallBack) {
        // The context must be an AppCompatActivity, or this cast throws.
        activity = (AppCompatActivity) context;

        detectIdCard = new com.pelnerex.ai.ocr.standard.detect.OCRDetection( activity, ocrCallBack );
        IdcardOcrConfig.Builder ocrConfigBuilder = new IdcardOcrConfig.Builder();
        // scaleFactor is passed as the blur threshold; the lean angle, distance and address checks
        // are turned off.
        detectIdCard.setOcrConfig(ocrConfigBuilder.blurThres(scaleFactor).bLeanAngleControl(false).bDistanceControl(false).bAddressCheck(false).build());
        return detectIdCard.isInitSuccess();

    }


    @Override
    public void stop(){
        if( detectIdCard != null ){
            detectIdCard.stopDet();
        }
    }

    @Override
    public void release() {
        stop();
        // With the statics cleared, both begin overloads do nothing until init runs again.
        detectIdCard = null;
        activity = null;
    }

    /**
     *
     * @param isFrameReady  为false时重新开始检测
     * @param isFront  身份证识别的正反面类型
     * @param intervalMS 两次检测的最小间隔
     * @param bitmap 待检测的图像
     * @param detectTime 检测时间参数
     */
    @Override
    public void begin(boolean isFrameReady, boolean isFront, long  intervalMS, Bitmap  bitmap , int detectTime) {
        // Frames that arrive within intervalMS of the last accepted one are skipped; the timer
        // advances only for accepted frames.
        if( System.currentTimeMillis() < mDectIdCardTimer + intervalMS) {
            return;
        }
        mDectIdCardTimer = System.currentTimeMillis();

        // Unlike the buffer overload, this one restarts only on !isFrameReady, not when the
        // detector has stopped, and the bitmap path feeds frames without checking isStop.
        if( !isFrameReady && detectIdCard != null) {
            com.pelnerex.ai.ocr.standard.detect.OCRDetection.Type detectItem = isFront ? com.pelnerex.ai.ocr.standard.detect.OCRDetection.Type.ID_CARD_FRONT : com.pelnerex.ai.ocr.standard.detect.OCRDetection.Type.ID_CARD_BACK;
            rect = null;
            try {
                detectIdCard.startDet(detectItem, detectTime);
            } catch (Exception e) {
                MsLog.e(activity.getClass().getSimpleName(), "startDetectIdCard:" + e.getMessage());
            }
        }

        detectIdCard(bitmap);


    }


    private void detectIdCard(Bitmap bitmap) {
        // Recycled bitmaps are skipped.
        if( detectIdCard != null && bitmap != null && !bitmap.isRecycled()  ) {

            if (rect == null) {
                rect = new Rect(1, 1, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
            }

            try {
                detectIdCard.onPreviewFrameRGB( bitmap, rect);
            } catch (Exception t) {
                MsLog.e(activity != null ? activity.getClass().getSimpleName() : "OCRDetection", "detectIdCard:" + t.getMessage());
            }
        }
    }





}
