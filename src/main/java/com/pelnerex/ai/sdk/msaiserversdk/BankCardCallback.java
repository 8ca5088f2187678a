/*
 * Adapts the OCR client's reply for a bank card request into a BankCardResponse for the caller's
 * callback. MsAiServiceManager.bankCard builds it with the prepared file actually sent to the
 * server, the caller's original file and the caller's callback. When invoke runs, it first removes
 * the prepared copy if that copy differs from the original, then maps the reply code to an SDK
 * result code, and finally logs the raw response.
 */
package com.pelnerex.ai.sdk.msaiserversdk;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.pelnerex.ai.sdk.logger.MyLog;
import com.pelnerex.ai.sdk.msaiserversdk.model.BankCardResponse;
import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse;

import java.io.File;

import kotlin.Unit;

import org.json.JSONObject;

public final class BankCardCallback extends Lambda implements Function1 {
    public final File file;
    public final File bankCardFile;
    public final Function1 callBack;

    public BankCardCallback(File file, File bankCardFile, Function1 callBack) {
        super(1);
        this.file = file;
        this.bankCardFile = bankCardFile;
        this.callBack = callBack;
    }

    @Override
    public Object invoke(Object obj) {
        invoke((DataResponse) obj);
        return Unit.INSTANCE;
    }

    /**
     * Code -1 becomes 10001 (SDK_INIT_FAIL) and 500 becomes 10002 (NETWORK_ERROR). Any other code,
     * including 200, is reported as 10000 with data parsed from the JSONObject payload, or with
     * null data when the payload is null.
     */
    public final void invoke(DataResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // 处理后的文件与原文件不同时，删除处理后的文件
        if (!Intrinsics.areEqual(file.getAbsolutePath(), bankCardFile.getAbsolutePath())) {
            file.delete();
        }
        switch (response.getCode()) {
            case -1:
                callBack.invoke(new BankCardResponse(10001, null));
                break;
            case 500:
                callBack.invoke(new BankCardResponse(10002, null));
                break;
            default:
                JSONObject json = (JSONObject) response.getData();
                BankCardResponse.Data data = null;
                if (json != null) {
                    data = BankCardResponse.Companion.parseData(json);
                }
                callBack.invoke(new BankCardResponse(10000, data));
                break;
        }
        MyLog.dTag("MsAiService", "bankCard->" + response);
    }
}
