package com.pelnerex.ai.audiorecordlib.activity;

import com.pelnerex.ai.audiorecordlib.R;

/**
 * The voice test recorder that AuditionLandScapeActivity opens: BeginAuditionActivity held in
 * landscape (the manifest), with the landscape loading animation.
 */
public class BeginAuditionLandScapeActivity extends BeginAuditionActivity {
    @Override
    public int getAsrLoadingGifId() {
        return R.drawable.gif_loading_land;
    }
}
