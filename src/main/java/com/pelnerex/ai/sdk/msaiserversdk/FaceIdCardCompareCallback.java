/*
 * Turns the server's reply to a face-versus-ID-card comparison into a FaceCompareResponse for the
 * caller. MsAiServiceManager.faceIdCardCompare creates it with the same isNeedFacePic flag that it
 * sends to FaceClient.faceIdCard. Here the flag decides whether a face picture is decoded from the
 * reply. invoke builds the result, passes it to the wrapped callback, and then logs the raw
 * response.
 */
package com.pelnerex.ai.sdk.msaiserversdk;

import android.util.Base64;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.pelnerex.ai.sdk.logger.MyLog;
import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;
import com.pelnerex.ai.sdk.msaiserversdk.model.FaceCompareResponse;

import kotlin.text.StringsKt;

import org.json.JSONObject;

import kotlin.Unit;

/**
 * 比对请求返回值处理
 */
public final class FaceIdCardCompareCallback extends Lambda implements Function1 {
    public final Function1 callBack;
    public final boolean isNeedFacePic;

    public FaceIdCardCompareCallback(boolean isNeedFacePic, Function1 callBack) {
        super(1);
        this.isNeedFacePic = isNeedFacePic;
        this.callBack = callBack;
    }

    @Override
    public Object invoke(Object obj) {
        invoke((DataResponse) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(DataResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        FaceCompareResponse.Data compareData = null;
        // Only a 200 code with a JSONObject payload counts as success, and instanceof already
        // excludes a null payload.
        if (response.getCode() == 200 && (response.getData() instanceof JSONObject)) {
            Object data = response.getData();
            if (data != null) {
                JSONObject json = (JSONObject) data;
                Bitmap facePicBitmap = null;
                if (isNeedFacePic) {
                    String facePic = json.optString("facePic");
                    // optString gives an empty string when facePic is absent; isBlank skips that,
                    // so the bitmap stays null.
                    if (facePic != null && !StringsKt.isBlank(facePic)) {
                        byte[] bytes = Base64.decode(facePic, Base64.DEFAULT);
                        // Base64.decode throws IllegalArgumentException on malformed input.
                        // BitmapFactory returns null when the bytes are not a decodable image, so
                        // the bitmap can still be null even with isNeedFacePic set.
                        facePicBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                }
                // Missing result or resultScore fields default to false and 0.0.
                compareData = new FaceCompareResponse.Data(json.optBoolean("result", false), json.optDouble("resultScore", 0.0D), facePicBitmap);
            }
            callBack.invoke(new FaceCompareResponse(10000, compareData));
        } else {
            // These replies carry no data. Code -1 maps to 10001 (SDK_INIT_FAIL), and every other
            // code maps to 10002 (NETWORK_ERROR), including a 200 whose payload is not a
            // JSONObject.
            callBack.invoke(new FaceCompareResponse(response.getCode() == -1 ? 10001 : 10002, null));
        }
        MyLog.dTag("MsAiService", "faceIdCardCompare->" + response);
    }
}
