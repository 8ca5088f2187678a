package com.pelnerex.ai.finance.livingbody.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The action names that FaceLivingRequestModel.actionQueue takes, in the order they are to run;
 * LivingBodyActivity plays them.
 */
public class ActionQueue {
    public static final String BLINK = "BLINK";
    public static final String SHAKE = "SHAKE";
    public static final String NOD = "NOD";
    public static final String MOUTH = "MOUTH";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({BLINK, SHAKE, NOD, MOUTH})
    public @interface LivingAction {
    }
}
