/*
 * Draws a sine wave across the view whose height follows the last volume given. setVolume clamps
 * the volume to 0..100 and asks for a redraw. onDraw then rebuilds the path from the centre line
 * for each pixel column.
 */
package com.pelnerex.ai.commonlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave across the view whose height follows the microphone's volume (0..100).
 */
public class VoiceLineView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mVolume;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.parseColor("#086AFF"));
    }

    public void setVolume(int volume) {
        mVolume = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        // At volume 100 the wave touches the top and bottom edges; e.g. height 200 at volume 50
        // gives an amplitude of 50 px.
        float amplitude = middle * mVolume / 100f;
        // The path object is reused, so without the reset each frame's wave would pile onto the
        // previous ones.
        mPath.reset();
        mPath.moveTo(0, middle);
        for (int x = 1; x <= getWidth(); x++) {
            // The phase x·4π/width spans two full sine periods across the width.
            mPath.lineTo(x, (float) (middle + amplitude * Math.sin(x * 4 * Math.PI / Math.max(1, getWidth()))));
        }
        canvas.drawPath(mPath, mPaint);
    }
}
