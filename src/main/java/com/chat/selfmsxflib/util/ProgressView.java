/*
 * Draws a horizontal step-progress bar: completed steps appear as a bitmap, the current step as an
 * outlined pill holding a pie-style progress circle and a text label, and later steps as dark gray
 * dots, with a line between each pair of neighbours. Either setFinishPercentage overload computes
 * the counts, the sweep angle, the total width and the length of each joining line, and then calls
 * invalidate. onDraw then walks the steps from left to right, moving the shared cursor mStart past
 * each shape and line. The measured width is mWidth, so the view measures and draws nothing until
 * a setter has run. getScroll returns the x offset of the current step, and close releases the
 * bitmap.
 */
package com.chat.selfmsxflib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.chat.selfmsxflib.R;
import com.pelnerex.localrec.lib.model.NodeEntity;

import java.util.List;

/**
 * 自定义进度条View
 * <p>
 * 1：根据数列填充小节点
 * 2：根据当前是几的比例填充矩阵块
 */
public class ProgressView extends View {

    /**
     * 灰色
     */
    private static final int DEFAULT_GRAY = Color.parseColor("#999999");
    /**
     * Dark gray for every line drawn after the current step and for every unfinished dot; XML
     * attributes cannot change it.
     */
    private static final int DEFAULT_GRAY_TWO = Color.parseColor("#4B4B4B");
    /**
     * 白色
     */
    private static final int DEFAULT_WHITE = Color.parseColor("#FFFFFF");

    /**
     * Default label color when the text-color attribute is missing.
     */
    private static final int DEFAULT_WHITE_TWO = Color.parseColor("#60FFFFFF");
    /**
     * 红色
     */
    private static final int DEFAULT_BLUE = Color.parseColor("#C50C32");

    /**
     * 默认矩阵块高度
     */
    private static final float DEFAULT_MATRIX_HEIGHT = 60f;

    /**
     * 进度条画板颜色值
     */
    private int mMatrixBg;
    /**
     * Colors for the parts of the current step: the full circle, the progress sector, the small
     * centre dot and the label text.
     */
    private int mBigCircularBg;
    private int mSectorBg;
    private int mSmallBg;
    private int mTextBg;

    /**
     * 默认文字大小
     */
    private static final float DEFAULT_TEXT_SIZE = 36f;

    /**
     * 默认节点大小
     */
    private static final float DEFAULT_FINISH_SIZE = 48f;
    /**
     * 未完成节点半径
     */
    private int mUnFinishNodeRadius = 0;

    /**
     * Only this height sets the unfinished dot's diameter; mUnFinishNodeWidth only moves the
     * cursor past the dot.
     */
    private int mUnFinishNodeHeight;

    private int mUnFinishNodeWidth;

    /**
     * 矩阵块大小
     */
    private int mMatrixWidth = 0;
    private int mMatrixHeight = 0;
    private int mMatrixRadius = 0;

    private float mTextSize;

    /**
     * 布局大小
     */
    private int mWidth = 0;
    /**
     * Equal to the matrix height. It is set only in the attribute constructor and serves both as
     * the measured height and as the reference for vertical centering.
     */
    private int mHeight = 0;

    /**
     * Holds a sweep angle in degrees, not a fraction: 0.5 is stored as 180.
     */
    private float mFinishPercentage = 0;
    /**
     * 每个线段长度
     */
    private int mLineWidth = 0;

    /**
     * 矩阵块中间文字
     */
    private String mInfo = "";

    private Context mContext;

    /**
     * 节点数量
     */
    private int mSum = 0;

    /**
     * 已完成节点数量
     */
    private int mFinishNum = 0;

    /**
     * 未完成节点数量
     */
    private int mUnFinishNum = 0;


    /**
     * Above this many steps, each line's length is computed as if only ten steps shared the
     * screen, so the view grows wider than the screen.
     */
    private static final int DEFAULT_CUT_NUM = 10;

    private int mFinishNodeWidth;
    private int mFinishNodeWHeight;

    /**
     * Running x cursor that onDraw advances and that the draw helpers read as the left edge of the
     * next shape.
     */
    private int mStart = 0;

    /**
     * Image for completed steps. It is loaded only when attrs is non-null and is null after close,
     * in which case completed steps leave only blank space.
     */
    private Bitmap mBitmap;

    private int mMarginEdge = 0;

    private static final float DEFAULT_MARGIN_EDGE = 36;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads sizes and colors only when attrs is non-null. The pill is 2.5 times its height, so a
     * height of 60 gives a width of 150 and a radius of 30.
     */
    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.sel_rec_ProgressView);
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sel_rec_finish_node);

            if (typedArray != null) {
                mMatrixBg = typedArray.getColor(R.styleable.sel_rec_ProgressView_sel_rec_matrix_bg, DEFAULT_GRAY);
                mMatrixHeight = (int) typedArray.getDimension(R.styleable.sel_rec_ProgressView_sel_rec_matrix_height, DEFAULT_MATRIX_HEIGHT);
                mBigCircularBg = typedArray.getColor(R.styleable.sel_rec_ProgressView_sel_rec_bigCircular_bg, DEFAULT_GRAY);
                mSectorBg = typedArray.getColor(R.styleable.sel_rec_ProgressView_sel_rec_sector_bg, DEFAULT_BLUE);
                mSmallBg = typedArray.getColor(R.styleable.sel_rec_ProgressView_sel_rec_smallCircular_bg, DEFAULT_WHITE);
                mTextBg = typedArray.getColor(R.styleable.sel_rec_ProgressView_sel_rec_text_color, DEFAULT_WHITE_TWO);
                mTextSize = typedArray.getDimension(R.styleable.sel_rec_ProgressView_sel_rec_text_size, DEFAULT_TEXT_SIZE);
                mFinishNodeWidth = (int) (typedArray.getDimension(R.styleable.sel_rec_ProgressView_sel_rec_finish_width, DEFAULT_FINISH_SIZE));
                mFinishNodeWHeight = (int) (typedArray.getDimension(R.styleable.sel_rec_ProgressView_sel_rec_finish_height, DEFAULT_FINISH_SIZE));
                mUnFinishNodeWidth = (int) (typedArray.getDimension(R.styleable.sel_rec_ProgressView_sel_rec_unfinish_width, DEFAULT_FINISH_SIZE));
                mUnFinishNodeHeight = (int) (typedArray.getDimension(R.styleable.sel_rec_ProgressView_sel_rec_unfinish_height, DEFAULT_FINISH_SIZE));
                mMarginEdge = (int) (typedArray.getDimension(R.styleable.sel_rec_ProgressView_sel_rec_margin_edge, DEFAULT_MARGIN_EDGE));
                mMatrixWidth = (int) (mMatrixHeight * 2.5);
                mHeight = mMatrixHeight;
                mMatrixRadius = mMatrixHeight / 2;
                typedArray.recycle();
            }
        }
    }

    /**
     * Reads no attributes and loads no bitmap, so every size stays zero.
     */
    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    //设置当前完成比例，比例展示信息
    public void setFinishPercentage(float finishPercentage, String info, int sum, int finishNum) {
        // Turns a fraction into a sweep angle, e.g. 0.25 becomes 90 degrees.
        mFinishPercentage = finishPercentage * 360;
        mInfo = info;
        mSum = sum;
        mFinishNum = finishNum;
        // The current step is counted in neither group: with 5 steps and 2 finished, 2 remain
        // unfinished.
        mUnFinishNum = mSum - mFinishNum - 1;

        // Available width is the screen width minus the edge margin on both sides.
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels - mMarginEdge * 2;
        if (mSum <= DEFAULT_CUT_NUM) {
            // Shares the leftover width among sum-1 gaps. With a width of 1000, 2 finished and 2
            // unfinished steps of 48 and a pill of 150: (1000-96-96-150)/4 = 164. A single step
            // divides by 1 to avoid zero.
            mLineWidth = (mWidth - mFinishNodeWidth * mFinishNum - mUnFinishNodeWidth * mUnFinishNum - mMatrixWidth) / (mSum == 1 ? 1 : mSum - 1);
        } else {
            // With 15 steps, a width of 1000, a dot width of 48 and a pill of 150, the line is
            // (1000-432-150)/9 = 46, and mWidth becomes 48*14+150+46*14 = 1466.
            mLineWidth = (mWidth - mUnFinishNodeWidth * (DEFAULT_CUT_NUM - 1) - mMatrixWidth) / (DEFAULT_CUT_NUM - 1);
            mWidth = mFinishNodeWidth * (mSum - 1) + mMatrixWidth + mLineWidth * (mSum - 1);
        }

        invalidate();
    }

    /**
     * Builds the same layout from a node list. The current step is the entry at index mFinishNum,
     * and its own finish count drives the sector.
     */
    public void setFinishPercentage(List<NodeEntity> mNodeList) {
        if (mNodeList == null) {
            return;
        }

        mSum = mNodeList.size();

        mFinishNum = 0;
        for (int i = 0; i < mNodeList.size(); i++) {
            // Status 2 counts as completed wherever the entry sits in the list.
            if (mNodeList.get(i).getStatus() == 2) {
                mFinishNum = mFinishNum + 1;
            }
        }

        // When all steps are finished, mSum and mFinishNum are already updated, but nothing is
        // recomputed or redrawn.
        if (mFinishNum >= mSum) {
            return;
        }

        int nodeSum = mNodeList.get(mFinishNum).getNodeSum();
        // Adding one counts the current sub-step itself: finish 2 of 5 shows "3/5" with a sweep of
        // 216 degrees.
        int finish = mNodeList.get(mFinishNum).getFinish() + 1;
        mFinishPercentage = ((float) finish / nodeSum) * 360;
        mInfo = (finish) + "/" + nodeSum;
        mUnFinishNum = mSum - mFinishNum - 1;

        mWidth = mContext.getResources().getDisplayMetrics().widthPixels - mMarginEdge * 2;
        if (mSum <= DEFAULT_CUT_NUM) {
            mLineWidth = (mWidth - mFinishNodeWidth * mFinishNum - mUnFinishNodeWidth * mUnFinishNum - mMatrixWidth) / (mSum == 1 ? 1 : mSum - 1);
        } else {
            mLineWidth = (mWidth - mUnFinishNodeWidth * (DEFAULT_CUT_NUM - 1) - mMatrixWidth) / (DEFAULT_CUT_NUM - 1);
            mWidth = mFinishNodeWidth * (mSum - 1) + mMatrixWidth + mLineWidth * (mSum - 1);
        }

        invalidate();
    }

    public int getFinishNum() {
        return mFinishNum;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWidth > 0) {
            // mStart is a field, so it must be reset on every draw or the shapes would drift
            // right.
            mStart = 0;
            for (int i = 0; i < mSum; i++) {
                //完成的
                if (i < mFinishNum) {
                    drawFinish(canvas);
                    mStart += mFinishNodeWidth;
                    // The last step gets no trailing line.
                    if (i != mSum - 1) {
                        // Only the lines after completed steps use the finished color.
                        drawLine(canvas, true);
                        mStart += mLineWidth;
                    }
                    //当前阶段
                } else if (i == mFinishNum) {
                    drawMatrix(canvas);
                    mStart += mMatrixWidth;
                    if (i != mSum - 1) {
                        drawLine(canvas, false);
                        mStart += mLineWidth;
                    }
                    //未完成的
                } else {
                    drawUnFinish(canvas);
                    mStart += mUnFinishNodeWidth;
                    if (i != mSum - 1) {
                        drawLine(canvas, false);
                        mStart += mLineWidth;
                    }
                }
            }
        }
    }

    /**
     * Left edge of the current step: each completed step plus its line, e.g. (164+48)*2 = 424.
     */
    public int getScroll(){
        return (mLineWidth+mFinishNodeWidth) * mFinishNum;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always reports the size computed by the setters.
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 画完成节点：直接换成draw_able图片
     *
     * @param canvas
     */
    private void drawFinish(Canvas canvas) {
        Paint paint = new Paint();
        // Centers the bitmap vertically and scales the whole image into the rect.
        int top = (mHeight - mFinishNodeWHeight) / 2;
        int left = mStart;
        if (mBitmap != null) {
            Rect rect = new Rect(left, top, left + mFinishNodeWidth, top + mFinishNodeWHeight);
            canvas.drawBitmap(mBitmap, null, rect, paint);
        }
    }

    /**
     * 画节点间线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas, boolean finish) {

        Paint paint = new Paint();
        if (finish) {
            paint.setColor(DEFAULT_BLUE);
        } else {
            paint.setColor(DEFAULT_GRAY_TWO);
        }
        paint.setStrokeWidth(6f);
        // Draws a 6-pixel line along the vertical middle, from the cursor to the cursor plus
        // mLineWidth.
        canvas.drawLine(mStart, mHeight / 2, mStart + mLineWidth, mHeight / 2, paint);
    }

    /**
     * 画当前状态节点
     *
     * @param canvas
     */
    private void drawMatrix(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The pill is only outlined; the circle drawn next is filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mMatrixBg);
        //矩阵背景
        RectF rectF = new RectF(mStart, 0, mStart + mMatrixWidth, mMatrixHeight);
        canvas.drawRoundRect(rectF, mMatrixRadius, mMatrixRadius, paint);
        //大圆环
        paint.setColor(mBigCircularBg);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mStart + mMatrixRadius, mMatrixRadius, mMatrixRadius, paint);
        //扇形
        paint.setColor(mSectorBg);
        RectF rectF1 = new RectF(mStart, 0, mStart + mMatrixHeight, mMatrixHeight);
        // Starts at 12 o'clock (-90) and sweeps clockwise, with useCenter set so it forms a pie
        // wedge inside the left circle.
        canvas.drawArc(rectF1, -90, mFinishPercentage, true, paint);
        //小圆环
        paint.setColor(mSmallBg);
        // A dot one third of the radius covers the pie's centre, so the progress looks like a
        // ring.
        canvas.drawCircle(mStart + mMatrixRadius, mMatrixRadius, mMatrixRadius / 3, paint);


        if (!TextUtils.isEmpty(mInfo)) {
            //画文字
            paint.setColor(mTextBg);
            paint.setTextSize(mTextSize);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float top = fontMetrics.top;
            float bottom = fontMetrics.bottom;
            // Subtracting the mean of the font's top and bottom from the pill's centre centers the
            // glyph box vertically.
            int baseLineY = (int) (rectF.centerY() - top / 2 - bottom / 2);
            // The label starts 10 pixels to the right of the circle.
            canvas.drawText(mInfo, mStart + mMatrixRadius * 2 + 10, baseLineY, paint);
        }
    }

    /**
     * 画未完成节点
     *
     * @param canvas
     */
    private void drawUnFinish(Canvas canvas) {
        Paint paint = new Paint();
        // The dot's left edge sits at the cursor because its centre is offset by one radius.
        mUnFinishNodeRadius = mUnFinishNodeHeight / 2;
        int top = (mHeight - mUnFinishNodeHeight) / 2;
        paint.setColor(DEFAULT_GRAY_TWO);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mStart + mUnFinishNodeRadius, top + mUnFinishNodeRadius, mUnFinishNodeRadius, paint);
    }


    /**
     * Once recycled, the bitmap is set to null so drawFinish skips it instead of drawing a
     * recycled bitmap.
     */
    public void close() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }


}
