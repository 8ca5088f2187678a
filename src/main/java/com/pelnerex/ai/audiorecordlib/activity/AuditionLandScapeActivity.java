/*
 * Landscape variant of AuditionActivity whose two overrides supply the landscape layout and
 * BeginAuditionLandScapeActivity as the begin-test class.
 */
package com.pelnerex.ai.audiorecordlib.activity;

import com.pelnerex.ai.audiorecordlib.R;

public class AuditionLandScapeActivity extends AuditionActivity {
    @Override
    public Class<?> getBeginTestActivityClass() {
        return BeginAuditionLandScapeActivity.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_landscape;
    }
}
