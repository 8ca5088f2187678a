/*
 * Draws up to four overlay frames onto an offscreen ARGB bitmap and then copies that bitmap onto
 * the view. Each frame lives in a ModeConfig slot, which the public show methods fill with a mode,
 * rectangle, paints and tip text before calling invalidate. onDraw tints the offscreen bitmap with
 * the background colour of the most recently configured slot, then clears each active rectangle to
 * cut a see-through window. The scan animation keeps itself going: while the scan flag is set,
 * onDraw moves each slot's scan line and requests another frame. initCanvas must run before the
 * first draw, because onDraw paints through mCanvas.
 */
package com.chat.selfmsxflib.customView;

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

import com.chat.selfmsxflib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * name: 二代身份证view
 */
public class MultiMaskView extends View {
    /**
     * Offscreen layer that onDraw clears, paints and copies onto the view canvas each frame.
     */
    private Bitmap mDisPlayBitmap;
    private Canvas mCanvas;
    private Paint mBitmapPatin,mClearPaint;
    /**
     * Slot whose background colour is used for the tint; each show method sets it to its own
     * index.
     */
    private int mCurIndexFlag; //当前模式下标

    //模式1框、文案
    private final int DRAW_RECT=1;

    //模式2框、文案、显示图像
    private final int DRAW_RECT_RESULT_OK=2;

    //支持最大的模式数量
    private final int MAX_SUPER=4;

    //控件里的模式配置
    private List<ModeConfig> listMode;

    //扫描速度
    private int mScanSpeed;

    //扫描动画开关,默认不扫描
    private boolean isStartScan;

    /**
     * Each constructor only runs initView, so the four slots exist before any show call.
     */
    public MultiMaskView(Context context) {
        super(context);
        initView();
    }

    public MultiMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }
    public MultiMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();

    }

    //初始化控件
    public void initView(){
        mBitmapPatin =new Paint();

        mClearPaint = new Paint();
        PorterDuffXfermode md = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mClearPaint.setXfermode(md);

        //初始化窗口个数
        listMode=new ArrayList<>();
        // The slot list is filled once with MAX_SUPER (4) empty configs and never resized; indexes
        // 0 to 3 are valid.
        for (int i=0;i<MAX_SUPER;i++){
            ModeConfig modeConfig=new ModeConfig();
            listMode.add(modeConfig);
        }

    }

    /**
     * Size should match the view, because the result is drawn at 0,0 and the rectangles are in
     * view coordinates.
     */
    public void initCanvas(int width, int height){
        mDisPlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mDisPlayBitmap);

    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clearing the whole layer with the CLEAR mode each frame stops earlier frames and
        // scan-line positions from building up.
        mCanvas.drawPaint(mClearPaint);
        boolean isDrawBackground=false;

        // The tint is painted only if at least one slot has a non-zero mode; with every slot
        // hidden the layer stays fully transparent.
        for (ModeConfig modeConfig:listMode){
            if (modeConfig.MODE_DRAW!=0){
                isDrawBackground=true;
            }
        }

        if (isDrawBackground){
            mCanvas.drawColor(listMode.get(mCurIndexFlag).mbackgroundColor);
        }

        for (ModeConfig modeConfig:listMode){
            switch (modeConfig.MODE_DRAW){
                case DRAW_RECT:
                    // The stroke is drawn first, then the same rectangle is cleared with the
                    // default fill style. This cuts a transparent window through the tint and
                    // keeps only the part of the stroke outside the rectangle.
                    mCanvas.drawRect(modeConfig.mRect, modeConfig.mPaint);
                    mCanvas.drawRect(modeConfig.mRect,mClearPaint);
                    // Centres the tip across the whole view; for a view 1080 wide and text 300
                    // wide, x = (1080-300)/2 = 390, and the baseline sits 60 px below the frame.
                    float textRoundX= (this.getWidth() - (int)modeConfig.mTextPaint.measureText(modeConfig.mResultTip))/2;
                    modeConfig.mTextPaint.getFontMetrics();
                    float textRoundY=modeConfig.mRect.bottom+60;
                    mCanvas.drawText(modeConfig.mResultTip,textRoundX,textRoundY, modeConfig.mTextPaint);
                    if (modeConfig.txBitmap!=null){
                        // Drawn straight onto the view canvas before the layer is copied over it,
                        // so this image shows through the cleared window. It is inset by one
                        // eighth of the frame height from the top-left corner.
                        canvas.drawBitmap(modeConfig.txBitmap, modeConfig.mRect.left+modeConfig.mRectHeight/8,modeConfig.mRect.top+modeConfig.mRectHeight/8,mBitmapPatin);
                    }
                    //扫描动画
                    drawScanLine(modeConfig);
                    break;

                case DRAW_RECT_RESULT_OK:
                    mCanvas.drawRect(modeConfig.mRect, modeConfig.mPaint);
                    mCanvas.drawRect(modeConfig.mRect,mClearPaint);
                    if (modeConfig.mIcon!=null){
                        int dw= modeConfig.mIcon.getWidth();
                        int dh= modeConfig.mIcon.getHeight();
                        // Centres the icon in the frame: for left 100, right 900 and an icon 200
                        // wide, x = (900+100-200)/2 = 400.
                        canvas.drawBitmap(modeConfig.mIcon, (modeConfig.mRect.right+modeConfig.mRect.left-dw)/2, (modeConfig.mRect.bottom+modeConfig.mRect.top-dh)/2,mBitmapPatin);
                    }
                    break;
                default:
                    break;
            }
        }

        // The layer goes on top of anything already drawn directly on the view canvas above.
        canvas.drawBitmap(mDisPlayBitmap, 0, 0,mBitmapPatin);

        //开启扫描动画绘制
        if (isStartScan){
            // Calling invalidate from inside onDraw schedules the next frame, which keeps the scan
            // line moving until stopScan clears the flag.
            invalidate();
        }

    }


    //模拟扫描线
    private void drawScanLine(ModeConfig modeConfig){
        // Only slots set up through the scan variant of showFloatRectBySize have both icons, so
        // other frames get no line.
        if (modeConfig.mScanIconUp!=null&&modeConfig.mScanIconDown!=null){
            if (isStartScan){
                // The line moves mScanSpeed pixels per frame. When it passes a bound it is clamped
                // there and turns around: at speed 5, moving up from 207 gives 202, which is below
                // a top bound of 205, so it resets to 205 and starts moving down.
                if (modeConfig.mScanUp){
                    modeConfig.mScanTop-=mScanSpeed;
                }else {
                    modeConfig.mScanTop+=mScanSpeed;
                }

                if (modeConfig.mScanTop<modeConfig.mScanTopMax){
                    modeConfig.mScanUp=false;
                    modeConfig.mScanTop=modeConfig.mScanTopMax;
                }else if (modeConfig.mScanTop>modeConfig.mScanBootomMax){
                    modeConfig.mScanUp=true;
                    modeConfig.mScanTop=modeConfig.mScanBootomMax;
                }

                // The icon drawn matches the current direction of travel.
                if (modeConfig.mScanUp){
                    mCanvas.drawBitmap(modeConfig.mScanIconUp, modeConfig.mScanLeft,modeConfig.mScanTop,mBitmapPatin);
                }else {
                    mCanvas.drawBitmap(modeConfig.mScanIconDown, modeConfig.mScanLeft,modeConfig.mScanTop,mBitmapPatin);
                }
            }
        }

    }


    /**
     * @param index 位置
     * @param backgroundColor 背景颜色
     * @param frameColor 框颜色
     * @param x1 与窗口的左边边距
     * @param y1 与窗口的上边边距
     * @param x2 与窗口的右边边距
     * @param y2 与窗口的下边边距
     * @param sizeStroke 框线宽
     */
    public void showFloatRectBymargin(int index,int backgroundColor, int frameColor, int x1, int y1, int x2, int y2, int sizeStroke) {
        // Only the upper bound is checked; valid indexes are 0 to 3.
        if (index>=MAX_SUPER){
            return;
        }

        mCurIndexFlag=index;
        //设置模式1
        listMode.get(index).MODE_DRAW=DRAW_RECT;

        //设置背景
        listMode.get(index).mbackgroundColor=backgroundColor;

        //设置画笔
        listMode.get(index).mPaint.setColor(frameColor);
        listMode.get(index).mPaint.setStyle(Paint.Style.STROKE);
        listMode.get(index).mPaint.setStrokeWidth(sizeStroke);

        // Margins are measured from the current view size. For a 1080x1920 view and margins 100,
        // 200, 100, 300, the rectangle is (100,200,980,1620), 880 wide and 1420 high.
        listMode.get(index).mRect=new Rect(x1, y1, getWidth() - x2, getHeight() - y2);;
        listMode.get(index).mRectWidth= getWidth() - x1-x2;
        listMode.get(index).mRectHeight= getHeight() - y1 - y2;

        invalidate();
    }

    /**
     * @param index
     * @param backgroundColor 背景颜色
     * @param frameColor 框颜色
     * @param x1 与窗口的左边边距
     * @param y1 与窗口的上边边距
     * @param width 框的宽
     * @param height 框的高
     * @param sizeStroke 框线宽
     */
    public void showFloatRectBySize(int index,int backgroundColor, int frameColor, int x1, int y1, int width, int height, int sizeStroke) {
        if (index>=MAX_SUPER){
            return;
        }

        // This variant turns the animation off but leaves any scan icons already stored in the
        // slot.
        stopScan();

        mCurIndexFlag=index;
        //设置模式1
        listMode.get(index).MODE_DRAW=DRAW_RECT;

        //设置背景
        listMode.get(index).mbackgroundColor=backgroundColor;

        //设置画笔
        listMode.get(index).mPaint.setColor(frameColor);
        listMode.get(index).mPaint.setStyle(Paint.Style.STROKE);
        listMode.get(index).mPaint.setStrokeWidth(sizeStroke);
        listMode.get(index).mRect=new Rect(x1, y1, width + x1, height + y1); ;
        listMode.get(index).mRectWidth= width;
        listMode.get(index).mRectHeight= height;

        invalidate();
    }

    public void showFloatRectBySize(boolean isNationalSide,int index, int backgroundColor, int frameColor, int x1, int y1, int width, int height, int sizeStroke,Bitmap scanIconUp,Bitmap scanIconDown) {
        if (index >= MAX_SUPER) {
            return;
        }

        // Speed 5 means the line moves 5 pixels per frame.
        startScan(5);

        mCurIndexFlag = index;
        //设置模式1
        listMode.get(index).MODE_DRAW = DRAW_RECT;

        //设置背景
        listMode.get(index).mbackgroundColor = backgroundColor;

        //设置画笔
        listMode.get(index).mPaint.setColor(frameColor);
        listMode.get(index).mPaint.setStyle(Paint.Style.STROKE);
        listMode.get(index).mPaint.setStrokeWidth(sizeStroke);
        listMode.get(index).mRect = new Rect(x1, y1, width + x1, height + y1); ;
        listMode.get(index).mRectWidth = width;
        listMode.get(index).mRectHeight = height;

        if (scanIconUp!=null&&scanIconDown!=null){
            //图标缩放
            float sx =((float)width/10*8)/scanIconUp.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sx);
            listMode.get(index).mScanIconUp = Bitmap.createBitmap(scanIconUp,0,0,scanIconUp.getWidth(), scanIconUp.getHeight(),matrix,true);
            listMode.get(index).mScanIconDown = Bitmap.createBitmap(scanIconDown,0,0,scanIconDown.getWidth(), scanIconDown.getHeight(),matrix,true);

            //扫描线的上下左右边界
            listMode.get(index).mScanTopMax=listMode.get(index).mRect.top+(int)(height/4)-listMode.get(index).mScanIconUp.getHeight();
            listMode.get(index).mScanBootomMax=listMode.get(index).mRect.bottom-(int)(height/4);
            listMode.get(index).mScanTop=listMode.get(index).mScanTopMax;
            listMode.get(index).mScanLeft=listMode.get(index).mRect.left+(int)(width/10);
            listMode.get(index).mScanRight=listMode.get(index).mRect.right-(int)(width/10);
        }

        // The flag picks the tip text and decides whether a guide picture is drawn; the
        // national-emblem side has none.
        listMode.get(index).mResultTip = (isNationalSide ? "请出示身份证国徽面" : "请出示身份证人像面");
        // Semi-transparent white, 36 px text.
        listMode.get(index).mTextPaint.setColor(Color.parseColor("#aaffffff"));
        listMode.get(index).mTextPaint.setTextSize(36);
        if (isNationalSide){
            listMode.get(index).txBitmap=null;
        }else {
            Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.sel_icon_sfsb_tx);
            // The guide picture is scaled to half the frame height: for height 500 and a bitmap
            // 300 high, sx = 250/300.
            float sx =((float)height/2)/bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sx);
            listMode.get(index).txBitmap = Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(), bitmap.getHeight(),matrix,true);
        }


        invalidate();
    }

    /**
     * Switches a slot to result mode, which draws the frame and a centred icon. Only the frame
     * colour is changed, so the stroke style and width stay as the earlier show call left them.
     */
    public void showRectResult(int index,int frameColor,int res,int width,int height,String msg,int txColor,float txSize,int  tipTop){
        if (index>=MAX_SUPER){
            return;
        }
        Log.e("11111111133333333","showRectResultshowRectResultshowRectResultshowRectResultshowRectResult");


        mCurIndexFlag=index;
        //设置模式
        listMode.get(index).MODE_DRAW=DRAW_RECT_RESULT_OK;

        //设置图片宽高
        listMode.get(index).mImageWidth=width;
        listMode.get(index).mImagetHeight=height;

        //设置框颜色
        listMode.get(index).mPaint.setColor(frameColor);
        //设置资源图
        if (res!= -1){
            listMode.get(index).mIcon = BitmapFactory.decodeResource(this.getResources(), res);
        }else {
            listMode.get(index).mIcon=null;
        }

        listMode.get(index).mResultTip=msg;
        listMode.get(index).mTextPaint.setColor(txColor);
        listMode.get(index).mTextPaint.setTextSize(txSize);
        listMode.get(index).mTipTop=tipTop;

        invalidate();
    }

    /**
     * 开始扫描动画
     * @param speed 扫描速度
     */
    public void startScan(int speed){
        isStartScan=true;

        // A speed of 0 falls back to 5 pixels per frame.
        if (speed!=0){
            mScanSpeed=speed;
        }else {
            mScanSpeed=5;
        }
    }

    /**
     * 停止扫描动画
     */
    public void stopScan(){
        isStartScan=false;
    }

    //隐藏框
    public void dissmissFloatRec(int index){
        stopScan();
        // Out-of-range indexes are ignored, but the animation is still stopped and a redraw is
        // still requested.
        if (index>-1&&index<listMode.size()){
            listMode.get(index).MODE_DRAW=0;
        }
        invalidate();
    }

    /**
     * 获取框宽度
     * @param index flag
     * @return mRectWidth
     */
    public int getmRectWidth(int index){
        // The index must be 0 to 3, or the list lookup throws.
        return listMode.get(index).mRectWidth;
    }

    public int getmRectHeight(int index){
        return listMode.get(index).mRectHeight;
    }


    //获取当前模式
    public int getMODE_DRAW(int index){
        // Returns 0 for a hidden slot, DRAW_RECT for a plain frame and DRAW_RECT_RESULT_OK for a
        // result frame.
        return listMode.get(index).MODE_DRAW;
    }


    /**
     * 窗口配置
     */
    public class ModeConfig{
        private int MODE_DRAW;
        private int mbackgroundColor=0;

        private int mRectWidth;
        private int mRectHeight;
        /**
         * Frame stroke paint, restyled by the show methods.
         */
        private Paint mPaint=new Paint();

        private Paint mTextPaint=new Paint();
        private int mTipTop;

        private Rect mRect=new Rect();
        private Bitmap mIcon,txBitmap;

        private Bitmap mScanIconUp;
        private Bitmap mScanIconDown;
        /**
         * Vertical bounds and current top of the scan line, in view coordinates, set by the scan
         * variant of showFloatRectBySize.
         */
        private int mScanTopMax;
        private int mScanBootomMax;
        private int mScanLeft;
        private int mScanRight;
        /**
         * True while the line moves up; drawScanLine flips it at each bound.
         */
        private boolean mScanUp;
        private int mScanTop;

        private int mImagetHeight;
        private int mImageWidth;

        private String mResultTip="";

    }
}
