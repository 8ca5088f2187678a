/*
 * Draws a coloured overlay with a transparent rectangular window, optionally with a result message
 * and icon below it. The show methods store colours, sizes and the rectangle in fields, set
 * MODE_DRAW and call invalidate; onDraw then clears the canvas and paints according to that mode.
 * showRectResult reuses the rectangle and background colour of an earlier call, while
 * showRectResultText builds its own rectangle. A mode other than the two drawing ones, such as the
 * initial 0 or the -1 set by dissmissFloatRec, leaves the view fully cleared.
 */
package com.pelnerex.ai.commonlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class MaskView extends View {
    private int mbackgroundColor;
    private Paint mPaint;
    private Paint mClearPaint;

    private Paint mTextPaint;

    private Rect mRect;
    private Bitmap mIcon;
    private int mImageWidth;
    private int mImagetHeight;
    private String mResultTip;
    private int mTipTop;
    /**
     * MODE_DRAW values: 1 draws the framed window only, 2 adds the text and optional icon below
     * it.
     */
    private final int DRAW_RECT = 1;
    private final int DRAW_RECT_RESULT_OK = 2;
    private int MODE_DRAW;

    public int getmRectHeight() {
        return mRectHeight;
    }

    public int getmRectWidth() {
        return mRectWidth;
    }

    /**
     * Window size as last set by showFloatRectBySize or showFloatRectBymargin; showRectResultText
     * does not update these.
     */
    private int mRectWidth;
    private int mRectHeight;

    public MaskView(Context context) {
        super(context);
        initView();
    }

    public void dissmissFloatRec() {
        // -1 matches no case in onDraw, so the next draw only clears the canvas.
        MODE_DRAW = -1;
        invalidate();
    }

    public void initView() {
        mPaint = new Paint();
        mClearPaint = new Paint();

        mTextPaint = new Paint();

        // CLEAR mode makes anything drawn with this paint wipe pixels to transparent; it erases
        // the whole canvas and cuts the window.
        mClearPaint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Wipes the previous frame first, so each draw starts from transparent pixels.
        canvas.drawPaint(mClearPaint);
        switch (MODE_DRAW) {
            case DRAW_RECT:
                canvas.drawColor(mbackgroundColor);
                canvas.drawRect(mRect, mPaint);
                // mClearPaint has the default fill style, so this erases the whole rect interior,
                // including the inner half of the stroke just drawn, leaving a see-through window
                // framed by the stroke's outer half.
                canvas.drawRect(mRect, mClearPaint);

                break;
            case DRAW_RECT_RESULT_OK:
                canvas.drawColor(mbackgroundColor);
                canvas.drawRect(mRect, mPaint);
                canvas.drawRect(mRect, mClearPaint);
                int textWidth = (int) mTextPaint.measureText(mResultTip);
                // Both operands are int, so the division truncates before the float conversion:
                // view width 1080 and text width 301 give x = 389.
                float x2Center = (this.getWidth() - textWidth) / 2;
                Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
                // Baseline sits mTipTop below the window's bottom edge plus ascent height minus
                // descent: bottom 800, mTipTop 50, ascent -30, descent 8 give 872.
                float y2baseLine = mRect.bottom + mTipTop + (Math.abs(fontMetrics.ascent) - fontMetrics.descent);

                canvas.drawText(mResultTip, x2Center, y2baseLine, mTextPaint);
                if (mIcon != null) {
                    // The icon goes left of the text, separated by half of mTipTop, its top
                    // mTipTop below the window: with x 389, icon width 40 and mTipTop 50 it spans
                    // 324 to 364 horizontally.
                    Rect imageRect = new Rect((int) x2Center - mImageWidth - mTipTop / 2, (int) mRect.bottom + mTipTop, (int) x2Center - mTipTop / 2, (int) mRect.bottom + +mTipTop + mImagetHeight);
                    canvas.drawBitmap(mIcon, null, imageRect, mPaint);
                }
                break;
        }
    }

    /**
     * Window given by its top-left corner and size, so mRect spans left to left+width and top to
     * top+height.
     */
    public void showFloatRectBySize(int backgroundColor, int RectColor, int left, int top, int width, int height, int stroke_width) {
        MODE_DRAW = DRAW_RECT;
        this.mbackgroundColor = backgroundColor;
        mPaint.setColor(RectColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke_width);

        //设置矩形
        mRect = new Rect(left, top, left + width, top + height);
        mRectWidth = width;
        mRectHeight = height;
        invalidate();

    }

    /**
     * Window given by insets from each view edge, so the view must already be laid out, since
     * before layout getWidth() and getHeight() are 0. Example: width 1080 with left and right 100
     * gives a window from 100 to 980, 880 wide.
     */
    public void showFloatRectBymargin(int backgroundColor, int RectColor, int left, int top, int right, int bottom, int stroke_width) {
        MODE_DRAW = DRAW_RECT;
        this.mbackgroundColor = backgroundColor;
        mPaint.setColor(RectColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke_width);

        //设置矩形
        mRect = new Rect(left, top, this.getWidth() - right, this.getHeight() - bottom);
        mRectWidth = this.getWidth() - left - right;
        mRectHeight = this.getHeight() - top - bottom;
        invalidate();

    }

    public MaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void showRectResult(int rectColor, @Nullable int iconRes, int icon_width, int icon_height, String result_text, int textColor, float textSize, int margin) {
        // Leaves mRect, the background colour and the paint style as they were, so an earlier
        // showFloatRect call must have set mRect before this draws.
        MODE_DRAW = DRAW_RECT_RESULT_OK;
        mImageWidth = icon_width;
        mImagetHeight = icon_height;
        mPaint.setColor(rectColor);
        // -1 means no icon; otherwise the resource is decoded into a bitmap that onDraw scales
        // into the icon rect.
        if (iconRes != -1) {
            mIcon = BitmapFactory.decodeResource(this.getResources(), iconRes);
        } else {
            mIcon = null;
        }
        mResultTip = result_text;
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);
        mTipTop = margin;
        invalidate();
    }

    public void showRectResultText(int rectColor, @Nullable int iconRes, int rect_top, int rect_left, int icon_width, int icon_height, String result_text, int textColor, float textSize) {
        MODE_DRAW = DRAW_RECT_RESULT_OK;
        mImageWidth = icon_width;
        mImagetHeight = icon_height;
        mPaint.setColor(rectColor);
        if (iconRes != -1) {
            mIcon = BitmapFactory.decodeResource(this.getResources(), iconRes);
        } else {
            mIcon = null;
        }
        mResultTip = result_text;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);

        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);

        // The text gap is fixed at 50 here, and the window is sized by icon_width and icon_height
        // with its top-left corner at rect_left, rect_top.
        mTipTop = 50;
        mRect = new Rect(rect_left, rect_top, rect_left + icon_width, rect_top + icon_height);
        invalidate();
    }

    public int getMODE_DRAW() {
        return MODE_DRAW;
    }


}
