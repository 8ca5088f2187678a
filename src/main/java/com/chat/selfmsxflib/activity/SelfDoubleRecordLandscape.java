/*
 * Landscape variant of SelfDoubleRecord that supplies landscape record, finish and failure screens
 * through the three class-returning overrides.
 */
package com.chat.selfmsxflib.activity;

import com.chat.selfmsxflib.activity.selfRecord.SelfRecordLandscapeActivity;

public class SelfDoubleRecordLandscape extends SelfDoubleRecord {
    @Override
    public Class<?> getSelfRecordActivityClass() {
        return SelfRecordLandscapeActivity.class;
    }

    @Override
    public Class<?> getFinishActivityClass() {
        return FinishLandscapeActivity.class;
    }

    @Override
    public Class<?> getFailureActivityClass() {
        return FailureLandscapeActivity.class;
    }
}
