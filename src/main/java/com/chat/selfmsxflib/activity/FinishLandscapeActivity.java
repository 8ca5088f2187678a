/*
 * Same finish flow as FinishActivity, with the vertical-layout view hidden after the parent has
 * set the content view.
 */
package com.chat.selfmsxflib.activity;

import android.os.Bundle;
import android.view.View;

import com.chat.selfmsxflib.R;

public class FinishLandscapeActivity extends FinishActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.view_vertical_inflate).setVisibility(View.GONE);
    }
}
