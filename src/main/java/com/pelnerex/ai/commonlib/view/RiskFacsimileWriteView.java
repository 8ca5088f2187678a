/*
 * Combines a watermark character and a transparent signature board into one square writing pad.
 * The TextView is added first and the board second, so strokes are drawn over the watermark.
 * clear, isEmpty, getFacsimileBitmap and setOnPathChangedListener all pass straight through to the
 * board. Setting a new watermark always wipes the board.
 */
package com.pelnerex.ai.commonlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnerex.ai.commonlib.R;

/**
 * 风险临摹区域 包含
 * 水印提示 画板
 * 抄写区域高度 < 宽度 水印字体大小
 */

public class RiskFacsimileWriteView extends FrameLayout {

    private Context mContext;

    private TextView mWaterHintView;
    private SignatureBoardView mSignatureBoardView;

    public RiskFacsimileWriteView(@NonNull Context context) {
        this(context, null);
    }

    public RiskFacsimileWriteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RiskFacsimileWriteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mContext = context;

        //初始化水印视图
        mWaterHintView = new TextView(mContext);
        mWaterHintView.setTextColor(Color.parseColor("#7FDF7A76"));
        mWaterHintView.setGravity(Gravity.CENTER);
        mWaterHintView.setBackgroundResource(R.drawable.sdk_ico_sign_tz_board);
        addView(mWaterHintView);

        // 初始化签字板 背景色透明
        mSignatureBoardView = new SignatureBoardView(mContext, Color.parseColor("#00000000"));

        //初始化画笔宽度 避免环境差异
        float density = mContext.getResources().getDisplayMetrics().density;
        mSignatureBoardView.setPaintWidth((int) (density * 7));

        //添加画板
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mSignatureBoardView, params);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 画板区域 需要保持正方形效果
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The side is the smaller of the two offered sizes, so a 300 x 500 spec gives a 300 x 300
        // pad, and both children are measured at that exact size.
        int squareSize = Math.max(0, Math.min(widthSize, heightSize));
        int squareWidthSpec = MeasureSpec.makeMeasureSpec(squareSize, MeasureSpec.EXACTLY);
        int squareHeightSpec = MeasureSpec.makeMeasureSpec(squareSize, MeasureSpec.EXACTLY);

        // 更新字符宽高 水印字体大小为边长的78%
        LayoutParams layoutParams = (LayoutParams) mWaterHintView.getLayoutParams();
        layoutParams.width = squareSize;
        layoutParams.height = squareSize;
        layoutParams.gravity = Gravity.CENTER;
        // Worked example: a 300 px side gives a 234 px watermark glyph.
        mWaterHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,squareSize * 0.78f);

        super.onMeasure(squareWidthSpec, squareHeightSpec);
    }

    public void setWaterHintText(String text) {
        mWaterHintView.setText(text);
        // Clearing here keeps strokes made for the previous character off the next one.
        clear();
    }

    public void clear() {
        mSignatureBoardView.clear();
    }

    public Bitmap getFacsimileBitmap() {
        return mSignatureBoardView.getBitmap();
    }

    public boolean isEmpty() {
        // True when the board reports that nothing has been signed.
        return !mSignatureBoardView.isSign();
    }

    public void setOnPathChangedListener(OnPathChangedListener listener) {
        mSignatureBoardView.setOnPathChangedListener(listener);
    }
}
