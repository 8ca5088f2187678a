package com.pelnerex.ai.commonlib.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView that keeps the camera preview's width:height ratio.
 */
public class AutoFitSurfaceView extends SurfaceView {

    /** Fill the space given, cropping what sticks out. */
    public static final int MODE_FILL = 2;

    private int mMode;
    private double mRatio;

    public AutoFitSurfaceView(Context context) {
        this(context, null);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ratio is width / height; with MODE_FILL the view covers the space it is given, otherwise it
     * fits inside it.
     */
    public void setAspectRatio(int mode, double ratio) {
        mMode = mode;
        mRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        boolean widthLeads = (width < height * mRatio) == (mMode == MODE_FILL);
        if (widthLeads) {
            setMeasuredDimension((int) Math.round(height * mRatio), height);
        } else {
            setMeasuredDimension(width, (int) Math.round(width / mRatio));
        }
    }
}
