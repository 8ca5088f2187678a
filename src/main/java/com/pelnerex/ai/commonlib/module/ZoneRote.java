/*
 * Defines three integer role codes, 1 to 3, and a source-only annotation that lets lint check
 * values against them.
 */
package com.pelnerex.ai.commonlib.module;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ZoneRote {
    int ROLE_AGENT=1;//代理人
    int ROLE_INSURE=2;//投保人
    int ROLE_BENEFIT=3;//受益人

    @IntDef({ROLE_AGENT, ROLE_INSURE, ROLE_BENEFIT})
    @Retention(RetentionPolicy.SOURCE)
    @interface ZONE_ROLE {

    }
}
