/*
 * Landscape variant of the self-service recording activity. It inherits its behaviour from
 * SelfServerRecordActivity and overrides only the layout hooks: it returns landscape resources and
 * reports landscape orientation. It also sizes the zoomed preview, the ID mask and the restored
 * preview from the inherited mScreenWith and mScreenHeight.
 */
package com.chat.selfmsxflib.activity.selfRecord;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chat.selfmsxflib.R;
import com.pelnerex.ai.commonlib.utils.ScreenUtils;

public class SelfRecordLandscapeActivity extends SelfServerRecordActivity {

    @Override
    public int getSignatureDialogLayout() {
        return R.layout.sel_rec_self_signature_landscape_layout;
    }

    @Override
    public int getScreenOrientation() {
        return Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public RelativeLayout.LayoutParams getZoomBottomRecordViewLayoutParams() {
        // The zoomed view takes a quarter of each screen dimension, so 1920 by 1080 gives 480 by
        // 270. It sits right-aligned above lly_pdf with 30 pixel right and bottom margins.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) (mScreenWith * 0.25f), (int) (mScreenHeight * 0.25f));
        layoutParams1.addRule(RelativeLayout.ABOVE, R.id.lly_pdf);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.setMargins(0, 0, 30, 30);
        return layoutParams1;
    }

    @Override
    public RelativeLayout.LayoutParams getZoomHeadRecordViewLayoutParams() {
        // Same quarter size, pinned to the top right with 30 pixel top and right margins.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (mScreenWith * 0.25f), (int) (mScreenHeight * 0.25f));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.setMargins(0, 30, 30, 0);
        return layoutParams2;
    }

    @Override
    public void initIdMaskViewParams() {
        // A 380 by 216 dp box converted to pixels and centred horizontally, with its top 120
        // pixels above mid-height. At density 2 on 1920 by 1080 that gives 760 by 432 at left 580,
        // top 420.
        mMVWidth2 = ScreenUtils.dip2px(this, 380f);
        mMVHeight2 = ScreenUtils.dip2px(this, 216f);
        mMVLeft2 = (mScreenWith - mMVWidth2) / 2;
        mMVTop2 = (mScreenHeight / 2 - 120);
    }

    /**
     * 恢复录制界面
     */
    @Override
    public void restoreRcordView() {
        // Clears the zoom flag before the preview is stretched back to fill its parent.
        mTextureViewIsZoom = false;
        RelativeLayout.LayoutParams textureLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTextureView.setLayoutParams(textureLayoutParams);
    }

    @Override
    public int getAsrLoadingGifId() {
        return R.drawable.sel_rec_gif_loading_transport;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sel_rec_activity_self_record_landscape;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
