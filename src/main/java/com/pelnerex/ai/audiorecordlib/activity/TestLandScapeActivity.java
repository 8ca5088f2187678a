package com.pelnerex.ai.audiorecordlib.activity;

import com.pelnerex.ai.audiorecordlib.R;

/**
 * The landscape test launcher that TestActivity.start opens for type 2: TestActivity with the
 * landscape layout, held in landscape (the manifest).
 */
public class TestLandScapeActivity extends TestActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_test_landscape;
    }
}
