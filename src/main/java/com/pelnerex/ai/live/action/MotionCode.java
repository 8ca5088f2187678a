package com.pelnerex.ai.live.action;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The action that ActionLive.inputYuv checks a frame for: one of ActionLive's action constants.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({ActionLive.ACTION_BLINK, ActionLive.ACTION_SHAKE_HEAD, ActionLive.ACTION_NOD,
        ActionLive.OPEN_MOUTH, ActionLive.FRONT_LENS})
public @interface MotionCode {
}
