/*
 * Blinks a red frame by turning it on and off every 500 ms. startFlash shows the view and posts a
 * runnable that flips the lit flag, invalidates the view and posts itself again; onDraw strokes
 * the frame only while it is lit. cancelFlashInner removes the pending runnable and clears both
 * flags, and startFlash calls it first, so a second start restarts the one loop instead of adding
 * another.
 */
package com.pelnerex.ai.commonlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A frame that blinks to draw the eye to where the user should look.
 */
public class FlashBox extends View {

    private static final long BLINK_MS = 500;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mFlashing;
    private boolean mLit;

    private final Runnable mBlink = new Runnable() {
        @Override
        public void run() {
            // Each tick flips the state, so one full on-off cycle takes 1000 ms.
            mLit = !mLit;
            invalidate();
            postDelayed(this, BLINK_MS);
        }
    };

    public FlashBox(Context context) {
        this(context, null);
    }

    public FlashBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 6 dp, converted to pixels with the screen density.
        mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.parseColor("#C50C32"));
    }

    public void startFlash() {
        cancelFlashInner();
        mFlashing = true;
        setVisibility(VISIBLE);
        // The first tick runs on the next pass of the message queue, so the frame lights almost at
        // once.
        post(mBlink);
    }

    /** Stops and hides the frame. */
    public void cancelFlash() {
        cancelFlashInner();
        setVisibility(GONE);
    }

    /** Stops the blinking, leaving the view's visibility as it is. */
    public void cancelFlashInner() {
        mFlashing = false;
        mLit = false;
        removeCallbacks(mBlink);
        invalidate();
    }

    public boolean isFlashing() {
        return mFlashing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLit) {
            // A stroke is centred on the rectangle's edge, so insetting by half its width keeps
            // the whole line inside the view, e.g. a 6 px stroke is inset by 3 px.
            float half = mPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
        }
    }
}
