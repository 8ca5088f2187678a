package com.pelnerex.ai.selfai;

import android.app.Activity;

import com.pelnerex.ai.ocr.standard.MsOCR;
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardResponse;
import com.pelnerex.ai.ocr.standard.model.OCRConfig;
import com.pelnerex.ai.ocr.standard.model.OCRTheme;
import com.pelnerex.ai.selfai.entity.ocr.MSCardOCRStatus;
import com.pelnerex.ai.selfai.entity.ocr.MSIDCardEmblemModel;
import com.pelnerex.ai.selfai.entity.ocr.MSIDCardPortraitModel;

/**
 * The automatic ID-card scans of IdcardActivity (engine rb_2): MsOCR's on-device scan screen,
 * with the image saved at the caller's path and the result in selfai's models.
 */
public class MSOCRManager {

    private static final MSOCRManager INSTANCE = new MSOCRManager();

    public static MSOCRManager getInstance() {
        return INSTANCE;
    }

    public interface Callback<T> {
        void onResponse(MSCardOCRStatus status, T result);
    }

    /** The portrait side; result is null unless the status is SUCCESS. */
    public void startAutoIDCardPortraitOCR(Activity activity, String savePath, Callback<MSIDCardPortraitModel> callback) {
        MsOCR.builder(config(savePath)).startIdCardOCR(activity, (IdCardResponse response) -> {
            IdCardResponse.Data data = response.getData();
            MSCardOCRStatus status = MSCardOCRStatus.of(response.getCode());
            callback.onResponse(status, status != MSCardOCRStatus.SUCCESS || data == null ? null
                    : new MSIDCardPortraitModel(data.getName(), data.getGender(), data.getIdNumber(), data.getAddress(), data.getImgPath()));
        });
    }

    /** The emblem side; result is null unless the status is SUCCESS. */
    public void startAutoIDCardEmblemOCR(Activity activity, String savePath, Callback<MSIDCardEmblemModel> callback) {
        MsOCR.builder(config(savePath)).startIdCardBackOCR(activity, (IdCardBackResponse response) -> {
            IdCardBackResponse.Data data = response.getData();
            MSCardOCRStatus status = MSCardOCRStatus.of(response.getCode());
            callback.onResponse(status, status != MSCardOCRStatus.SUCCESS || data == null ? null
                    : new MSIDCardEmblemModel(data.getIssuedBy(), data.getValidity(), data.getImgPath()));
        });
    }

    /** MsOCR's default settings, with the image written to savePath. */
    private static OCRConfig config(String savePath) {
        return new OCRConfig(new OCRTheme.Builder().build(), false, true, 0.4f, true, 5, savePath);
    }
}
