/*
 * Narrows the two-argument ID card callback to the back side only, for
 * MsAiServiceManager.idCardBack. The front result it receives is ignored.
 */
package com.pelnerex.ai.sdk.msaiserversdk;

import com.pelnerex.ai.sdk.msaiserversdk.model.IdCardBackResponse;
import com.pelnerex.ai.sdk.msaiserversdk.model.IdCardResponse;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class IdCardBackCallback extends Lambda implements Function2 {
    public final Function1 callBack;

    public IdCardBackCallback(Function1 callBack) {
        super(2);
        this.callBack = callBack;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke((IdCardResponse) obj, (IdCardBackResponse) obj2);
        return Unit.INSTANCE;
    }

    public final void invoke(IdCardResponse idCardResponse, IdCardBackResponse idCardBackResponse) {
        IdCardBackResponse backResponse;
        // IdCardCallback passes null as the back argument for a front-side reply. A null back
        // result is turned into 10003 (PARAMETER_ERROR), so the caller never receives null.
        if (idCardBackResponse == null) {
            backResponse = new IdCardBackResponse(10003, null);
        } else {
            backResponse = idCardBackResponse;
        }
        callBack.invoke(backResponse);
    }
}
