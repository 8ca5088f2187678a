/*
 * Starts the face detection and OCR engines on request and merges their asynchronous init results
 * into one success or error callback on the caller's IFactory. init counts how many engines were
 * asked for, and each engine that becomes ready adds a marker (1 for face, 2 for OCR) to a shared
 * list. Success fires once the list size reaches that count. The first failure fires the error
 * instead and sets isCallback, so no later error is reported. Both engines are lazily created
 * static instances that unInit releases.
 */
package com.pelnerex.ai.selfai.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.selfai.Component;
import com.pelnerex.ai.selfai.impls.DetectFaceHelper2;
import com.pelnerex.ai.selfai.impls.OCRDetection;

import java.util.ArrayList;

/**
 * Description ：AI算法工厂
 */
public class AIFactory extends Factory {

    /**
     * Codes handed to the caller's onError: 1001 for a face init failure, 1002 for an OCR failure.
     */
    private final int F_AI_ERR_CODE = 1001;
    private final int F_OCR_ERR_CODE = 1002;

    /**
     * Set once a final result has been reported; init clears it so each new round can report
     * again.
     */
    public boolean isCallback = false;

    /**
     * Static, so every AIFactory instance returns the same engine once it has been created.
     */
    private static DetectFaceHelper2 detectFaceHelper;
    private static OCRDetection ocrDetection;

    @Override
    public synchronized Component.IDetectFaceHelper createDetectFaceHelper() {
        if (detectFaceHelper == null)
            detectFaceHelper = new DetectFaceHelper2();
        return detectFaceHelper;
    }

    @Override
    public synchronized Component.IOCRDetection createOCRDetection() {
        if (ocrDetection == null)
            ocrDetection = new OCRDetection();
        return ocrDetection;
    }

    @Override
    public void init(final Context context, boolean initFaceCompare, boolean initOCR, final Component.IFactory factory) {
        // Counts the engines requested: 2 when both flags are true, 1 when one is, and 0 when
        // neither is, in which case no callback is made.
        final int F_AI_NUM = initOCR ? initFaceCompare ? 2 : 1 : initFaceCompare ? 1 : 0;
        isCallback = false;
        // Both anonymous callbacks close over this list and add their marker to it.
        final ArrayList aiList = new ArrayList();
        if (initFaceCompare) {
            createDetectFaceHelper().init(context, 40, 4, new Component.IFactory() {
                @Override
                public void onSuccess() {
                    // Example: with both engines requested, F_AI_NUM is 2; face success brings the
                    // size to 1, so nothing fires, and a later OCR success brings it to 2 and
                    // fires onSuccess.
                    aiList.add(1);
                    //是否所有项都完成
                    if (aiList.size() == F_AI_NUM) {
                        isCallback = true;
                        factory.onSuccess();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (!isCallback) {
                        isCallback = true;
                        factory.onError(F_AI_ERR_CODE, "AI能力初始化失败");
                    }
                }
            });
        }

        if (initOCR) {
            // A true return from init counts OCR as ready at once. A false return reports the OCR
            // error unless a result was already reported.
            if (createOCRDetection().init(context, false, 4f, new com.pelnerex.ai.ocr.standard.detect.OCRDetection.CallBack() {
                @Override
                public void ocrDetStatusChange(com.pelnerex.ai.ocr.standard.detect.OCRDetection.Status status, Bitmap bitmap, String s, Rect rect) {
                    if (com.pelnerex.ai.ocr.standard.detect.OCRDetection.Status.SUCCESS == status) {
                        // Both this callback and the return value of init can record OCR, and this
                        // check keeps it counted once.
                        if (aiList.contains(2)) return;
                        aiList.add(2);
                        //是否所有项都完成
                        if (aiList.size() == F_AI_NUM) {
                            isCallback = true;
                            factory.onSuccess();
                        }
                    } else {
                        // Any status other than SUCCESS counts as a failure.
                        if (!isCallback) {
                            isCallback = true;
                            factory.onError(F_OCR_ERR_CODE, "OCR能力初始化失败");
                        }
                    }
                }

                @Override
                public void onProcessingState(com.pelnerex.ai.ocr.standard.detect.OCRDetection.ProcessingStatus processingStatus) {
                    MsLog.d("OCRFactory", "onProcessingState status:" + processingStatus.toString());
                }
            })) {
                if (aiList.contains(2)) return;
                aiList.add(2);
                //是否所有项都完成
                if (aiList.size() == F_AI_NUM) {
                    isCallback = true;
                    factory.onSuccess();
                }
            } else {
                if (!isCallback) {
                    isCallback = true;
                    factory.onError(F_OCR_ERR_CODE, "OCR能力初始化失败");
                }
            }
        }
    }

    @Override
    public void unInit() {
        // Goes through the create methods, so it releases the shared instances, first creating any
        // that was never made.
        createOCRDetection().release();
        createDetectFaceHelper().release();
    }
}
