/*
 * Narrows the two-argument ID card callback to the front side for MsAiServiceManager.idCardFront,
 * ignoring the back result.
 */
package com.pelnerex.ai.sdk.msaiserversdk;

import com.pelnerex.ai.sdk.msaiserversdk.model.IdCardBackResponse;
import com.pelnerex.ai.sdk.msaiserversdk.model.IdCardResponse;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class IdCardFrontCallback extends Lambda implements Function2 {
    public final Function1 callBack;

    public IdCardFrontCallback(Function1 callBack) {
        super(2);
        this.callBack = callBack;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke((IdCardResponse) obj, (IdCardBackResponse) obj2);
        return Unit.INSTANCE;
    }

    public final void invoke(IdCardResponse idCardResponse, IdCardBackResponse idCardBackResponse) {
        // IdCardCallback sends a null front result for a back-side reply. That case is reported as
        // 10003 (PARAMETER_ERROR) so the caller never gets null.
        if (idCardResponse == null) {
            callBack.invoke(new IdCardResponse(10003, null));
        } else {
            callBack.invoke(idCardResponse);
        }
    }
}
