/*
 * Converts the server's reply to a two-face comparison into a FaceCompareResponse, hands it to the
 * caller's callback, and then logs the raw response. MsAiServiceManager.faceLiveCompare passes it
 * to FaceClient.faceLive. The mapping matches the face-versus-ID-card case, except that no face
 * picture is decoded.
 */
package com.pelnerex.ai.sdk.msaiserversdk;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.pelnerex.ai.sdk.logger.MyLog;
import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;
import com.pelnerex.ai.sdk.msaiserversdk.model.FaceCompareResponse;

import org.json.JSONObject;

import kotlin.Unit;

public final class FaceLiveCompareCallback extends Lambda implements Function1 {
    public final Function1 callBack;

    public FaceLiveCompareCallback(Function1 callBack) {
        super(1);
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
        // Success needs both code 200 and a JSONObject payload. Otherwise -1 gives 10001 and every
        // other code gives 10002, both with null data.
        if (response.getCode() == 200 && (response.getData() instanceof JSONObject)) {
            Object data = response.getData();
            if (data != null) {
                JSONObject json = (JSONObject) data;
                // The bitmap is left null, so this result never carries a face picture. Missing
                // fields give false and 0.0.
                compareData = new FaceCompareResponse.Data(json.optBoolean("result", false), json.optDouble("resultScore", 0.0D), null);
            }
            callBack.invoke(new FaceCompareResponse(10000, compareData));
        } else {
            callBack.invoke(new FaceCompareResponse(response.getCode() == -1 ? 10001 : 10002, null));
        }
        // The log call comes after the callback, so an exception thrown by the caller's callback
        // skips the log.
        MyLog.dTag("MsAiService", "faceLiveCompare->" + response);
    }
}
