/*
 * Draws a tinted overlay with up to four see-through rectangular windows. Each window is a
 * ModeConfig slot in listMode; the show methods fill a slot, and onDraw renders every active slot.
 * Each frame, the reused layer mDisPlayBitmap is cleared and filled with the background color of
 * the last configured slot. Each active slot then cuts its rectangle out with a CLEAR paint and
 * adds tip text, plus a bouncing scan line in frame mode. The layer is finally drawn over the
 * view. Icons and guide images go directly onto the view canvas, beneath the layer, so they show
 * only through the cleared windows.
 */
package com.pelnerex.ai.commonlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelnerex.ai.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * initCanvas must run with the view size before the first onDraw, because onDraw draws into
 * mCanvas unconditionally.
 */
public class MultiMaskView extends View {

    private Paint mBitmapPatin;
    /**
     * The CLEAR xfermode sets pixels to fully transparent. It wipes the whole layer at the start
     * of each frame and cuts each window out of the tint.
     */
    private Paint mClearPaint;
    /**
     * ARGB_8888 keeps an alpha channel, so cleared pixels stay transparent when the layer is drawn
     * over the view.
     */
    private Bitmap mDisPlayBitmap;
    private Canvas mCanvas;

    /**
     * A slot's MODE_DRAW is 0 when hidden, DRAW_RECT for a guide frame with scan line, and
     * DRAW_RECT_RESULT_OK for a frame showing a result icon.
     */
    private final int DRAW_RECT = 1;

    private final int DRAW_RECT_RESULT_OK = 2;

    private List<ModeConfig> listMode;

    /**
     * Selects the slot whose mbackgroundColor tints the whole layer. Each show call that passes
     * the index check sets it; dismissing a slot does not reset it.
     */
    private int mCurIndexFlag;

    private boolean isStartScan;
    /**
     * Pixels the scan line moves per frame while scanning is on.
     */
    private int mScanSpeed;

    /**
     * Number of slots, so valid indices are 0 to 3.
     */
    private final int MAX_SUPER = 4;

    /**
     * Set to true by the scan-line overload of showFloatRectBySize and to false by
     * dissmissFloatRec.
     */
    private boolean isShowNow = false;

    /**
     * Tip size applied only by the scan-line overload of showFloatRectBySize.
     */
    private float mTextSize = 45;

    public class ModeConfig {

        private int MODE_DRAW;

        private Paint mPaint;
        private Paint mTextPaint;

        private Rect mRect;
        private Bitmap mIcon;
        private String mResultTip;
        private int mTipTop;
        private int mImageWidth;
        private int mImagetHeight;

        private int mRectWidth;
        private int mRectHeight;

        /**
         * Guide image scaled to half the frame height and drawn inside the window.
         */
        private Bitmap txBitmap;

        private boolean isFront;

        private Bitmap mScanIconUp;
        private Bitmap mScanIconDown;

        /**
         * mScanTop is the line's current y. It bounces between mScanTopMax and mScanBootomMax, and
         * mScanUp gives the direction of travel.
         */
        private boolean mScanUp;
        private int mScanLeft;
        private int mScanRight;
        private int mScanTop;
        private int mScanBootomMax;
        private int mScanTopMax;

        private int mbackgroundColor = 0;

        public ModeConfig() {
            mPaint = new Paint();
            mTextPaint = new Paint();
            mRect = new Rect();
        }
    }

    public MultiMaskView(Context context) {
        super(context);
        initView();
    }

    public MultiMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultiMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initCanvas(int width, int height) {
        mDisPlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mDisPlayBitmap);
    }

    /**
     * Creates all four slots up front, so listMode.get returns a usable slot for any index from 0
     * to 3.
     */
    public void initView() {
        mBitmapPatin = new Paint();
        mClearPaint = new Paint();
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mClearPaint.setXfermode(porterDuffXfermode);

        listMode = new ArrayList<>();
        for (int i = 0; i < MAX_SUPER; i++) {
            listMode.add(new ModeConfig());
        }
    }

    /**
     * Only sets flags; the animation advances because onDraw keeps invalidating while isStartScan
     * is true. A speed of 0 becomes 5; any other value, negative included, is used as given.
     */
    public void startScan(int modeDraw) {
        isStartScan = true;
        if (modeDraw != 0) {
            mScanSpeed = modeDraw;
        } else {
            mScanSpeed = 5;
        }
    }

    public void stopScan() {
        isStartScan = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The layer is reused between frames, so the previous frame is erased first.
        mCanvas.drawPaint(mClearPaint);

        boolean draw_flag = false;
        for (ModeConfig modeConfig : listMode) {
            if (modeConfig.MODE_DRAW != 0) {
                draw_flag = true;
            }
        }

        // The tint is applied only if at least one slot is active. With every slot hidden, the
        // layer stays fully transparent.
        if (draw_flag) {
            mCanvas.drawColor(listMode.get(mCurIndexFlag).mbackgroundColor);
        }

        for (ModeConfig modeConfig : listMode) {
            switch (modeConfig.MODE_DRAW) {
                case DRAW_RECT_RESULT_OK:
                    // The stroke is centered on the rectangle's edges. Clearing the filled
                    // rectangle afterwards also erases the stroke's inner half, leaving a border
                    // outside a transparent window.
                    mCanvas.drawRect(modeConfig.mRect, modeConfig.mPaint);
                    mCanvas.drawRect(modeConfig.mRect, mClearPaint);

                    // Result mode measures the tip without a null check, so the tip passed to
                    // showRectResult must not be null.
                    int textLen = (int) modeConfig.mTextPaint.measureText(modeConfig.mResultTip);

                    // The tip is centered on the view width, not on the frame: a view 1080 wide
                    // and text 400 wide give x = 340.
                    int textstartX = (getWidth() - textLen) / 2;

                    // The text baseline sits a fixed 60 px above the frame's top edge.
                    float textStartY = modeConfig.mRect.top - 60;

                    mCanvas.drawText(modeConfig.mResultTip, textstartX, textStartY, modeConfig.mTextPaint);

                    if (modeConfig.mIcon != null) {
                        int iconWidth = modeConfig.mIcon.getWidth();
                        int iconHeight = modeConfig.mIcon.getHeight();
                        // The icon is centered in the frame: rect (100,200,500,600) with an 80x80
                        // icon gives (260,360).
                        int iconStartX = (modeConfig.mRect.right + modeConfig.mRect.left - iconWidth) / 2;
                        int iconStartY = (modeConfig.mRect.bottom + modeConfig.mRect.top - iconHeight) / 2;
                        // This draws on the view canvas before the layer is composited. The tint
                        // then covers everything except the cleared window, where the icon shows.
                        canvas.drawBitmap(modeConfig.mIcon, iconStartX, iconStartY, mBitmapPatin);
                    }

                    break;
                case DRAW_RECT:
                    mCanvas.drawRect(modeConfig.mRect, modeConfig.mPaint);
                    mCanvas.drawRect(modeConfig.mRect, mClearPaint);

                    // In frame mode a null tip is allowed; it measures as 0 and is not drawn.
                    int textLenDraw = modeConfig.mResultTip == null ? 0 : (int) modeConfig.mTextPaint.measureText(modeConfig.mResultTip);

                    int textstartXDraw = (getWidth() - textLenDraw) / 2;

                    Paint.FontMetrics fontMetrics = modeConfig.mTextPaint.getFontMetrics();

                    float textStartYDraw = modeConfig.mRect.top - 60;

                    if (modeConfig.mResultTip != null) {
                        mCanvas.drawText(modeConfig.mResultTip, textstartXDraw, textStartYDraw, modeConfig.mTextPaint);
                    }

                    if (modeConfig.txBitmap != null) {
                        if (modeConfig.isFront) {
                            // Both insets use an eighth of the frame height, so the image sits
                            // equally far from the left and top edges.
                            int iconStartX = modeConfig.mRect.left + modeConfig.mRectHeight / 8;
                            int iconStartY = modeConfig.mRect.top + modeConfig.mRectHeight / 8;
                            canvas.drawBitmap(modeConfig.txBitmap, iconStartX, iconStartY, mBitmapPatin);
                        } else {
                            // With isFront false, the image is placed flush against the frame's
                            // top-right corner.
                            int iconStartX = modeConfig.mRect.left + modeConfig.mRect.width() - modeConfig.txBitmap.getWidth();
                            int iconStartY = modeConfig.mRect.top;
                            canvas.drawBitmap(modeConfig.txBitmap, iconStartX, iconStartY, mBitmapPatin);
                        }
                    }

                    // The scan line is drawn into the layer after the window is cleared, so it
                    // stays visible inside the window.
                    drawScanLine(modeConfig);
                    break;
            }
        }

        canvas.drawBitmap(mDisPlayBitmap, 0, 0, mBitmapPatin);

        // Each frame schedules the next one while scanning, which drives the scan-line animation.
        if (isStartScan) {
            invalidate();
        }
    }

    /**
     * Does nothing unless both line images exist and scanning is on. Each call moves the line by
     * mScanSpeed and reverses at the bounds. Going down at speed 5 from 498 with a bottom bound of
     * 500 gives 503, which is clamped to 500 and flips mScanUp.
     */
    private void drawScanLine(ModeConfig modeConfig) {
        if (modeConfig.mScanIconUp == null || modeConfig.mScanIconDown == null)
            return;
        if (!isStartScan) {
            return;
        }
        if (modeConfig.mScanUp) {
            modeConfig.mScanTop -= mScanSpeed;
        } else {
            modeConfig.mScanTop += mScanSpeed;
        }

        if (modeConfig.mScanTop < modeConfig.mScanTopMax) {
            modeConfig.mScanUp = false;
            modeConfig.mScanTop = modeConfig.mScanTopMax;
        } else if (modeConfig.mScanTop > modeConfig.mScanBootomMax) {
            modeConfig.mScanUp = true;
            modeConfig.mScanTop = modeConfig.mScanBootomMax;
        }
        // The up image is used while moving up, including on the frame where the line is clamped
        // at the bottom.
        if (modeConfig.mScanUp) {
            mCanvas.drawBitmap(modeConfig.mScanIconUp, modeConfig.mScanLeft, modeConfig.mScanTop, mBitmapPatin);
        } else {
            mCanvas.drawBitmap(modeConfig.mScanIconDown, modeConfig.mScanLeft, modeConfig.mScanTop, mBitmapPatin);
        }
    }

    /**
     * Stops scanning and sets only the frame geometry and colors. The tip, guide image and scan
     * images already stored in this slot are still drawn. An index below 0 is not caught and makes
     * listMode.get throw. Example: l=100, t=300, width 800, height 500 give Rect(100,300,900,800).
     */
    public void showFloatRectBySize(int index, int bgColor, int color, int l, int t
            , int width, int hight
            , int strokeWidth) {

        if (index >= MAX_SUPER) {
            return;
        }
        stopScan();

        mCurIndexFlag = index;

        listMode.get(index).MODE_DRAW = DRAW_RECT;
        listMode.get(index).mbackgroundColor = bgColor;
        listMode.get(index).mPaint.setColor(color);
        listMode.get(index).mPaint.setStyle(Paint.Style.STROKE);
        listMode.get(index).mPaint.setStrokeWidth(strokeWidth);
        listMode.get(index).mRect = new Rect(l, t, l + width, t + hight);
        listMode.get(index).mRectWidth = width;
        listMode.get(index).mRectHeight = hight;


        invalidate();
    }

    public void showFloatRectBySize( boolean isSFZid,int index, int bgColor, int color, int l, int t
            , int width, int hight
            , int strokeWidth ,Bitmap scanLineUp , Bitmap scanLineDown) {

        if (index >= MAX_SUPER) {
            return;
        }
        isShowNow = true;
        // Scanning always starts at speed 5 here, whatever the caller passes.
        startScan(5);

        mCurIndexFlag = index;

        listMode.get(index).MODE_DRAW = DRAW_RECT;
        listMode.get(index).mbackgroundColor = bgColor;
        listMode.get(index).mPaint.setColor(color);
        listMode.get(index).mPaint.setStyle(Paint.Style.STROKE);
        listMode.get(index).mPaint.setStrokeWidth(strokeWidth);
        listMode.get(index).mRect = new Rect(l, t, l + width, t + hight);
        listMode.get(index).mRectWidth = width;
        listMode.get(index).mRectHeight = hight;

        // 扫描线相关
        if (scanLineUp != null && scanLineDown != null) {

            // The line is scaled to 80% of the frame width: width 600 gives 480, so a 240 px image
            // is scaled by 2. The same matrix is used for both images.
            float scanMaxWidth = width / 10f * 8;
            float scale = scanMaxWidth / (float) scanLineUp.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            listMode.get(index).mScanIconUp
                    = Bitmap.createBitmap(scanLineUp, 0, 0,
                    scanLineUp.getWidth(), scanLineUp.getHeight(), matrix, true);

            listMode.get(index).mScanIconDown
                    = Bitmap.createBitmap(scanLineDown, 0, 0,
                    scanLineDown.getWidth(), scanLineDown.getHeight(), matrix, true);

            // With top 200, height 400 and a 20 px line, the line travels from y=280 to y=500, a
            // quarter of the height in from each edge.
            listMode.get(index).mScanTopMax = listMode.get(index).mRect.top + hight / 4 - listMode.get(index).mScanIconUp.getHeight();
            listMode.get(index).mScanBootomMax = listMode.get(index).mRect.bottom - hight / 4;

            listMode.get(index).mScanTop = listMode.get(index).mScanTopMax;

            // A left offset of a tenth of the width centers the 80%-wide line in the frame.
            int scanlineMendge = width / 10;

            listMode.get(index).mScanLeft = listMode.get(index).mRect.left + scanlineMendge;
            listMode.get(index).mScanRight = listMode.get(index).mRect.right - scanlineMendge;

        }

        // isSFZid picks one of two fixed prompts, and isFront is set to its opposite, which
        // chooses the image corner used by onDraw.
        listMode.get(index).mResultTip = isSFZid ? "请出示身份证国徽面" : "请出示身份证人像面";
        listMode.get(index).mTextPaint.setColor(Color.parseColor("#aaffffff"));
        listMode.get(index).mTextPaint.setTextSize(mTextSize);

        listMode.get(index).isFront = !isSFZid;

        Matrix matrix = new Matrix();

        Bitmap tx = null;
        if (isSFZid) {
            tx = BitmapFactory.decodeResource(getResources(), R.drawable.common_icon_sfsb_gh);
        } else {
            tx = BitmapFactory.decodeResource(getResources(), R.drawable.common_icon_sfsb_tx);
        }
        // The guide image is scaled to half the frame height: a frame 500 high and an image 200
        // high give scale 1.25.
        float scale = hight / 2f / (float) tx.getHeight();
        matrix.postScale(scale, scale);
        listMode.get(index).txBitmap = Bitmap.createBitmap(tx, 0, 0,
                tx.getWidth(), tx.getHeight(), matrix, true);

        invalidate();
    }

    public void showFloatRectBySize(boolean isSFZid, int index, int bgColor, int color, int l, int t
            , int width, int hight
            , int strokeWidth) {

        // Both scan-line images are decoded again on every call.
        Bitmap scanUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_rec_scan_line_up);
        Bitmap scanDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_rec_scan_line_down);

        showFloatRectBySize( isSFZid,index,  bgColor,   color,   l,   t
                ,   width,  hight
                ,   strokeWidth,scanUpBitmap,scanDownBitmap);
    }

    /**
     * The rectangle is inset from each view edge by the given margins, so the view must already be
     * laid out. Example: a 1080x1920 view with l=r=90, t=400, b=800 gives (90,400,990,1120), 900
     * wide and 720 high. Scanning state is left as it is.
     */
    public void showFloatRectBymargin(int index, int bgColor, int color, int l, int t
            , int r, int b
            , int strokeWidth) {

        if (index >= MAX_SUPER) {
            return;
        }

        mCurIndexFlag = index;

        listMode.get(index).MODE_DRAW = DRAW_RECT;
        listMode.get(index).mbackgroundColor = bgColor;
        listMode.get(index).mPaint.setColor(color);
        listMode.get(index).mPaint.setStyle(Paint.Style.STROKE);
        listMode.get(index).mPaint.setStrokeWidth(strokeWidth);
        listMode.get(index).mRect = new Rect(l, t, getWidth() - r, getHeight() - b);

        listMode.get(index).mRectWidth = getWidth() - l - r;
        listMode.get(index).mRectHeight = getHeight() - t - b;

        invalidate();
    }

    /***
     *
     * @param isIdCard 是否超时
     * @param index 索引
     * @param bgColor 框的颜色
     * @param isIdCard1 是否识别成功
     * @param txWidth  图片宽度
     * @param txHight  图片高度
     * @param tipString  提示语
     * @param tipColor   提示语颜色
     * @param tipTextSize 提示语字体大小
     * @param textMargin  提示语边距
     */
    public void showRectResult(boolean isIdCard, int index, int bgColor, boolean isIdCard1
            , int txWidth, int txHight
            , String tipString, int tipColor, float tipTextSize, int textMargin) {
        // isIdCard has priority: when it is true, the timeout icon is used whatever isIdCard1
        // says.
        int resId = isIdCard ? R.drawable.common_icon_sfsb_timeout
                : (isIdCard1 ? R.drawable.common_icon_sfsb_ok : R.drawable.common_icon_sfsb_error);
        showRectResult(index, bgColor, resId, txWidth, txHight, tipString, tipColor, tipTextSize, textMargin);
    }

    public void showRectResult(int index, int bgColor, boolean isIdCard1, int txWidth, int txHight, String tipString, int
            tipColor, float tipTextSize, int textMargin) {
        // Timeout is detected only by an exact match on this tip text.
        int resId = "识别超时，未检测到证件".equals(tipString) ? R.drawable.common_icon_sfsb_timeout
                : (isIdCard1 ? R.drawable.common_icon_sfsb_ok : R.drawable.common_icon_sfsb_error);
        showRectResult(index, bgColor, resId, txWidth, txHight, tipString, tipColor, tipTextSize, textMargin);
    }

    /**
     * A resIcon of -1 means no icon. bgColor recolors the frame stroke (mPaint), not the tint.
     * Scanning is not stopped, but result mode never draws the scan line.
     */
    public void showRectResult(int index, int bgColor, @Nullable int resIcon, int txWidth, int txHight, String
            tipString, int tipColor, float tipTextSize, int textMargin) {
        if (index >= MAX_SUPER) {
            return;
        }

        mCurIndexFlag = index;

        Log.e("11111111133333333", "showRectResultshowRectResultshowRectResultshowRectResultshowRectResult");

        listMode.get(index).MODE_DRAW = DRAW_RECT_RESULT_OK;
        listMode.get(index).mImageWidth = txWidth;
        listMode.get(index).mImagetHeight = txHight;

        listMode.get(index).mPaint.setColor(bgColor);

        if (resIcon != -1) {
            listMode.get(index).mIcon = BitmapFactory.decodeResource(getResources(), resIcon);
        } else {
            listMode.get(index).mIcon = null;
        }

        listMode.get(index).mResultTip = tipString;
        listMode.get(index).mTextPaint.setColor(tipColor);
        listMode.get(index).mTextPaint.setTextSize(tipTextSize);
        listMode.get(index).mTipTop = textMargin;

        invalidate();
    }

    /**
     * Stops scanning and redraws even when the index is out of range. Once no slot is active, the
     * layer is left transparent.
     */
    public void dissmissFloatRec(int index) {
        isShowNow = false;
        stopScan();
        if (index > -1 && index < listMode.size()) {
            listMode.get(index).MODE_DRAW = 0;
        }

        invalidate();
    }

    /**
     * These getters do no range check, so an index outside 0 to 3 throws.
     */
    public int getmRectWidth(int index) {
        return listMode.get(index).mRectWidth;
    }

    public int getmRectHeight(int index) {
        return listMode.get(index).mRectHeight;
    }

    public int getMODE_DRAW(int index) {
        return listMode.get(index).MODE_DRAW;
    }

    public boolean getIsShow(){
        return isShowNow;
    }

    /**
     * Existing slots keep their size; only later calls to the scan-line overload use the new
     * value.
     */
    public void setTextSize(float textSize){
        mTextSize = textSize;
    }

    public float getTextSize(){
        return mTextSize;
    }
}
