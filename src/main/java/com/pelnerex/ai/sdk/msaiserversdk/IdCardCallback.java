/*
 * Handles the OCR server's reply for an ID card image of either side and reports it through a
 * two-argument callback that takes a front and a back result. MsAiServiceManager.idCard creates it
 * with the prepared file actually uploaded, the caller's original file, and the isFront flag that
 * is also sent to OcrClient.recognizeIdCard. The wrapped callback is an IdCardFrontCallback or an
 * IdCardBackCallback, and each keeps only one of the two arguments.
 */
package com.pelnerex.ai.sdk.msaiserversdk;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.pelnerex.ai.sdk.logger.MyLog;
import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;
import com.pelnerex.ai.sdk.msaiserversdk.model.IdCardBackResponse;
import com.pelnerex.ai.sdk.msaiserversdk.model.IdCardResponse;

import kotlin.jvm.functions.Function1;

import java.io.File;

import kotlin.Unit;

import org.json.JSONObject;

public final class IdCardCallback extends Lambda implements Function1 {
    public final File file;
    public final File idCardFile;
    public final Function2 callBack;
    public final boolean isFront;

    public IdCardCallback(File file, File idCardFile, Function2 callBack, boolean isFront) {
        super(1);
        this.file = file;
        this.idCardFile = idCardFile;
        this.callBack = callBack;
        this.isFront = isFront;
    }

    @Override
    public Object invoke(Object obj) {
        invoke((DataResponse) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(DataResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // 处理后的文件与原文件不同时，删除处理后的文件
        if (!Intrinsics.areEqual(file.getAbsolutePath(), idCardFile.getAbsolutePath())) {
            file.delete();
        }
        // On errors both results carry the same code, so either single-side wrapper sees it: -1
        // gives 10001 and 500 gives 10002.
        switch (response.getCode()) {
            case -1:
                callBack.invoke(new IdCardResponse(10001, null), new IdCardBackResponse(10001, null));
                break;
            case 500:
                callBack.invoke(new IdCardResponse(10002, null), new IdCardBackResponse(10002, null));
                break;
            // Any other code counts as success with 10000, and only the side named by isFront is
            // filled while the other argument is null. Example: a back-side reply yields (null,
            // IdCardBackResponse(10000, data)), and IdCardBackCallback forwards the second
            // argument.
            default:
                JSONObject json = (JSONObject) response.getData();
                if (isFront) {
                    IdCardResponse.Data data = null;
                    // A null payload still reports 10000, but with null data.
                    if (json != null) {
                        data = IdCardResponse.Companion.parseData(json);
                    }
                    callBack.invoke(new IdCardResponse(10000, data), null);
                } else {
                    IdCardBackResponse.Data data = null;
                    if (json != null) {
                        data = IdCardBackResponse.Companion.parseData(json);
                    }
                    callBack.invoke(null, new IdCardBackResponse(10000, data));
                }
                break;
        }
        MyLog.dTag("MsAiService", "idCard->" + response);
    }
}
