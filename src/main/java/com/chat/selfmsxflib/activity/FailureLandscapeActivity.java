/*
 * Same failure screen and results, shown with a landscape layout.
 */
package com.chat.selfmsxflib.activity;

import com.chat.selfmsxflib.R;

//补充横屏布局
public class FailureLandscapeActivity extends FailureActivity {

    @Override
    public int getLayoutId() {
        return R.layout.sel_rec_activity_failure_landscape;
    }
}
