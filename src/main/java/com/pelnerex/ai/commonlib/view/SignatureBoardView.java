/*
 * Implements a signature pad view. Each touch gesture builds one smoothed Path; on release the
 * stroke is painted onto an offscreen bitmap shown by onDraw and appended to a saved-stroke list.
 * Undo and redo move strokes between the saved list and a deleted list, then rebuild the bitmap
 * from the saved list alone. onSizeChanged must run with a nonzero size before any touch, undo or
 * export, because it creates the paint, the bitmap and both lists. getBitmap renders the saved
 * strokes onto a separate transparent bitmap for export, and resizeImage scales that result.
 */
package com.pelnerex.ai.commonlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

/**
 * 签名板 <br/>
 */
public class SignatureBoardView extends View {

    /**
     * Replaced by a new Paint object on each setPanit call, so strokes already stored keep the
     * paint they were drawn with.
     */
    private Paint mPaint;

    private int mPaintWidth = 10;

    private int mPaintColor = Color.BLACK;

    private Path mPath;

    /**
     * Holds every finished stroke drawn over mBgColor; onDraw blits it before the live path.
     */
    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;
    /**
     * Export surface, rebuilt from mSavePath on every getBitmap call and always started fully
     * transparent.
     */
    private Bitmap mWhiteBitmap;
    private Canvas mWhiteBitmapCanvas;

    /**
     * Last accepted touch point, used both as the quadratic control point and for the 3-pixel
     * movement threshold.
     */
    private float mX, mY;

    /**
     * Stroke currently being drawn, or the most recently started one; it is not cleared on release
     * or undo, only by clear().
     */
    private DrawPath mDrawPath;

    private List<DrawPath> mSavePath;// 保存的涂鸦路径
    private List<DrawPath> mDeletePath;// 被删除的涂鸦路径

    private OnPathChangedListener mOnPathChangedListener;// 路径改变回调接口

    private int mBgColor = Color.TRANSPARENT;

    public SignatureBoardView(Context context) {
        super(context);
    }
    public SignatureBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SignatureBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public SignatureBoardView(Context context, int bgColor) {
        super(context);
        mBgColor = bgColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // On release the live path is committed to the bitmap and history, and the redo
                // list is emptied, so any new stroke discards pending redos. Setting mPath to null
                // stops onDraw from drawing it a second time as a live path.
                mBitmapCanvas.drawPath(mPath, mPaint);
                mSavePath.add(mDrawPath);
                mDeletePath.clear();
                mPath = null;
                if (null != mOnPathChangedListener) {
                    mOnPathChangedListener.onPathChanged();
                }
                break;

            default:
                break;
        }
        // Redraws after every event so the live path follows the finger.
        invalidate();

        return true;
    }

    /**
     * 选择去白边
     */
    private Bitmap clearBlank(Bitmap bitmap, int interval) {
        // 图像宽高
        int imageH = bitmap.getHeight();
        // Finds the ink bounding box by comparing each pixel with mBgColor: rows are scanned from
        // the top and from the bottom, then columns from the left and from the right. The box is
        // then padded by interval and clamped to the image. Example: on a 100x50 image with ink
        // spanning x 20..60 and y 10..30 and interval 5, the crop starts at (15,5) and is 50 wide
        // by 30 high.
        int imageW = bitmap.getWidth();
        int top = 0;
        int left = 0;
        int bottom = 0;
        int right = 0;

        boolean breakflag = false;
        // Holds one row of pixels; `pixel` below holds one column.
        int pix[] = new int[imageW];
        for (int i = 0; i < imageH; i++) {
            bitmap.getPixels(pix, 0, imageW, 0, i, imageW, 1);
            for (int j = 0; j < imageW; j++) {
                if (pix[j] != mBgColor) {
                    top = i;
                    breakflag = true;
                    break;
                }
            }
            if (breakflag) {
                break;
            }
        }

        breakflag = false;
        for (int i = imageH - 1; i >= 0; i--) {
            bitmap.getPixels(pix, 0, imageW, 0, i, imageW, 1);
            for (int j = 0; j < imageW; j++) {
                if (pix[j] != mBgColor) {
                    bottom = i;
                    breakflag = true;
                    break;
                }
            }
            if (breakflag) {
                break;
            }
        }
        breakflag = false;

        int pixel[] = new int[imageH];
        for (int k = 0; k < imageW; k++) {
            bitmap.getPixels(pixel, 0, 1, k, 0, 1, imageH);
            for (int l = 0; l < imageH; l++) {
                if (pixel[l] != mBgColor) {
                    left = k;
                    breakflag = true;
                    break;
                }
            }
            if (breakflag) {
                break;
            }
        }

        breakflag = false;
        for (int k = imageW - 1; k > 0; k--) {
            bitmap.getPixels(pixel, 0, 1, k, 0, 1, imageH);
            for (int l = 0; l < imageH; l++) {
                if (pixel[l] != mBgColor) {
                    right = k;
                    breakflag = true;
                    break;
                }
            }
            if (breakflag) {
                break;
            }
        }

        // A negative padding is treated as zero.
        if (interval < 0) {
            interval = 0;
        }
        if (left - interval > 0) {
            left = left - interval;
        } else {
            left = 0;
        }
        if (top - interval > 0) {
            top = top - interval;
        } else {
            top = 0;
        }
        if (right + interval <= imageW - 1) {
            right = right + interval;
        } else {
            right = imageW - 1;
        }
        if (bottom + interval <= imageH - 1) {
            bottom = bottom + interval;
        } else {
            bottom = imageH - 1;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private void initCanvas() {
        // Uses the current view size, so it only works after layout has given the view a nonzero
        // size.
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mBitmapCanvas = new Canvas(mBitmap);
        mBitmapCanvas.drawColor(mBgColor);
    }    
    private void initWhiteCanvas() {
        mWhiteBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mWhiteBitmapCanvas = new Canvas(mWhiteBitmap);
        mWhiteBitmapCanvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * 重新绘制路径
     */
    private void redrawBitmap() {
        // Rebuilds from scratch, so mBgColor and each stroke's own paint are applied again; undone
        // strokes disappear because only mSavePath is replayed.
        initCanvas();
        for (DrawPath drawPath : mSavePath) {
            mBitmapCanvas.drawPath(drawPath.path, drawPath.paint);
        }
        invalidate();
    }    
    /**
     * 重新绘制路径
     */
    private void redrawWhiteBitmap() {
        initWhiteCanvas();
        for (DrawPath drawPath : mSavePath) {
            // Unlike redrawBitmap it does not invalidate, because this bitmap is never shown on
            // screen.
            mWhiteBitmapCanvas.drawPath(drawPath.path, drawPath.paint);
        }
    }    

    private void setPanit() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 是否使用抗锯齿功能，会消耗较大资源，绘制图形速度会变慢。
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setColor(mPaintColor);
    }

    /**
     * Starts a new Path and a history record that shares the current mPaint; the record enters
     * mSavePath only on ACTION_UP.
     */
    private void touchDown(MotionEvent event) {
        mPath = new Path();
        float x = event.getX();
        float y = event.getY();
        mX = x;
        mY = y;
        mPath.moveTo(x, y);

        mDrawPath = new DrawPath();
        mDrawPath.path = mPath;
        mDrawPath.paint = mPaint;
    }

    private void touchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // Moves smaller than 3 pixels on both axes are ignored, and mX/mY stay put, so small moves
        // add up until one axis reaches the threshold.
        if (dx >= 3 || dy >= 3) {

            // Curves through the previous point to the midpoint for smoothing. Example: previous
            // (10,10) and new (20,14) give quadTo(10,10,15,12).
            float cX = (x + mX) / 2;
            float cY = (y + mY) / 2;

            mPath.quadTo(mX, mY, cX, cY);
            mX = x;
            mY = y;
        }
    }

    /**
     * 清除画布
     */
    public void clear() {
        // Does nothing when no stroke is saved, so the listener fires only when something was
        // actually removed.
        if (mSavePath != null && mSavePath.size() > 0) {
            mSavePath.clear();
            mDeletePath.clear();
            if (null != mDrawPath) {
                mDrawPath.path = null;
                mDrawPath = null;
            }

            redrawBitmap();

            if (null != mOnPathChangedListener) {
                mOnPathChangedListener.onPathChanged();
            }

        }
    }

    /**
     * 返回上一步
     */
    public void goBack() {
        if (mSavePath != null && mSavePath.size() > 0) {
            // Moves the newest saved stroke onto the redo stack; goForward reverses this by taking
            // the newest entry back.
            DrawPath drawPath = mSavePath.get(mSavePath.size() - 1);
            mDeletePath.add(drawPath);
            mSavePath.remove(mSavePath.size() - 1);
            redrawBitmap();

        }
    }

    /**
     * 向前
     */
    public void goForward() {
        if (mDeletePath != null && mDeletePath.size() > 0) {
            DrawPath drawPath = mDeletePath.get(mDeletePath.size() - 1);
            mSavePath.add(drawPath);
            mDeletePath.remove(mDeletePath.size() - 1);
            redrawBitmap();

        }
    }

    /**
     * Returns only committed strokes on a transparent background, whatever mBgColor is.
     */
    public Bitmap getBitmap() {
        redrawWhiteBitmap();
        return mWhiteBitmap;
    }

    /**
     * 获取当前画布路径
     */
    public Path getPath() {
        // Still returns the last started path after that stroke is undone; it returns null only
        // before any touch or after clear().
        return null == mDrawPath ? null : mDrawPath.path;
    }

    /**
     * 是否有签名, 有书写过至少有一个路径
     */
    public boolean isSign() {
        return mSavePath != null && mSavePath.size() > 0;
    }

    public Bitmap resizeImage(float width, float height) {
        Bitmap bm = getBitmap();
        // 获得图片的宽高
        int width1 = bm.getWidth();
        int height1 = bm.getHeight();
        // Dimensions below 1 fall back to 150 by 60. Example: a 600x240 signature scaled to 150x60
        // uses factors 0.25 and 0.25.
        if (width < 1) {
            width = 150;
        }
        if (height < 1) {
            height = 60;
        }
        // 计算缩放比例
        float scaleWidth = ((float) width) / width1;
        float scaleHeight = ((float) height) / height1;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width1, height1, matrix, true);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is skipped because a bitmap cannot be created with it. Any other resize
        // recreates the paint, the bitmap and both lists, which drops every stroke drawn so far.
        if (w == 0 || h == 0) {
            return;
        }
        setPanit();
        initCanvas();
        mSavePath = new ArrayList<DrawPath>();
        mDeletePath = new ArrayList<DrawPath>();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 将前面已经画过得显示出来
        if (mBitmap != null) {
            // The committed bitmap is drawn first so the live stroke appears on top of it.
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
        // 实时的显示
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * Takes effect for strokes started after this call; existing strokes keep their old color even
     * after a redraw.
     */
    public void setPaintColor(int paintColor) {
        mPaintColor = paintColor;
        setPanit();
    }

    public void setPaintWidth(int paintWidth) {
        // Values of zero or below fall back to the default width of 10.
        if (paintWidth <= 0) {
            paintWidth = 10;
        }
        mPaintWidth = paintWidth;
        setPanit();
    }

    /**
     * 改变背景颜色，全透明则设置Color.TRANSPARENT
     */
    public void setBgColor(@ColorInt int color) {
        // Not applied until the bitmap is rebuilt by undo, redo, clear or a size change. It is
        // also the colour clearBlank treats as blank.
        mBgColor = color;
    }

    /**
     * 绘制历史记录的model。相当于存储中的一条语句。
     */
    public class DrawPath {
        /**
         * Shares its Path with mPath while the stroke is being drawn.
         */
        public Path path;// 路径
        public Paint paint;// 画笔
    }

    /**
     * 设置路径改变监听
     */
    public void setOnPathChangedListener(OnPathChangedListener onPathChangedListener) {
        this.mOnPathChangedListener = onPathChangedListener;
    }

}
