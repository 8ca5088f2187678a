/*
 * Displays the copy prompt inside a vertical scroll area and colours it in three parts around the
 * current character: already written, current, and still to write. setText, setSplitTextColor and
 * setIndex each store their value and then rebuild the coloured text in refresh. refresh also
 * scrolls so that the line holding the current character stays in view once that line passes the
 * visible height. setText always moves the position back to the start.
 */
package com.pelnerex.ai.commonlib.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 荧光效果 风险临摹提示 根据索引 分割显示字体颜色
 *
 */

public class RiskFacsimileHintView extends ScrollView {

    private final static String TAG = "RiskFacsimileHintView";

    private Context mContext;
    private TextView mTextView;//内部显示控件
    private CharSequence mText;//提示文字 全量文字

    private int mBeforeColor = Color.BLACK;//已经抄写完成部分颜色值
    private int mCurrColor = Color.BLACK;//当前抄写部分颜色值
    private int mAfterColor = Color.BLACK;//将要抄写部分颜色值

    /**
     * Kept between 0 and the text length by setIndex; a value equal to the length means the whole
     * prompt has been written.
     */
    private int mCurrIndex;//当前抄写到的字符索引

    public RiskFacsimileHintView(Context context) {
        this(context, null);
    }

    public RiskFacsimileHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RiskFacsimileHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mContext = context;
        setVerticalScrollBarEnabled(false);

        //初始化控件类
        mTextView = new TextView(mContext);
        // The break strategy and hyphenation settings exist only from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //API 23 android 6.0
            mTextView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            mTextView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL);
        }

        //添加内部控件
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mTextView, params);
    }

    /**
     * 刷新显示文字 分割颜色设置+滚动效果
     */
    private void refresh() {
        // 颜色分割字体设置
        if (TextUtils.isEmpty(mText)) {
            Log.d(TAG, "mText is Empty.");
            return;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(mText);

        ForegroundColorSpan beforeColorSpan = new ForegroundColorSpan(mBeforeColor);
        ForegroundColorSpan currColorSpan = new ForegroundColorSpan(mCurrColor);
        ForegroundColorSpan afterColorSpan = new ForegroundColorSpan(mAfterColor);

        // Example with a 5-character text and index 2: the before span covers 0 to 3, the current
        // span 2 to 3 and the after span 3 to 5. Characters 0 and 1 get the before colour, 2 the
        // current colour, and 3 and 4 the after colour. The current span is added later, so on the
        // shared character it is applied after the before span. At index 5 or more, only the
        // before span is used.
        if (mCurrIndex >= mText.length()) {
            sb.setSpan(beforeColorSpan, 0, mText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            sb.setSpan(beforeColorSpan, 0, mCurrIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(currColorSpan, mCurrIndex, mCurrIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(afterColorSpan, mCurrIndex + 1, mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mTextView.setText(sb);

        // 滚动效果 当前字符所在行超出显示区域时自动滚动
        if (mTextView.getLineCount() <= 0) {
            return;
        }

        // 显示区域高度
        int paddingVertical = getPaddingTop() + getPaddingBottom();
        int viewDisplayHeight = getHeight() - paddingVertical;

        // 如果内部文字未超过显示区域 则停止滚动
        if (mTextView.getHeight() <= viewDisplayHeight) {
            return;
        }

        // 内部文字行高
        int textLineHeight = mTextView.getLineHeight();
        // 当前抄写行
        int revisedLine = mTextView.getLayout().getLineForOffset(mCurrIndex);
        //当前抄写行超出显示区域时，滚动到该行顶部
        if (((revisedLine + 1) * textLineHeight) > viewDisplayHeight) {
            scrollTo(0, textLineHeight * revisedLine);
        }
    }

    /**
     * 设置当前抄写字符索引
     */
    public void setIndex(int index) {

        //不允许 出现索引 小于0情况
        if (index < 0) {
            return;
        }

        mCurrIndex = index;
        // Without text, the index is stored but nothing is drawn; a later setText resets it to 0
        // anyway.
        if (mText != null) {
            int len = mText.length();
            if (mCurrIndex > len) {
                mCurrIndex = len;
            }
            refresh();
        }
    }

    /**
     * 设置三段字符分割区域颜色
     */
    public void setSplitTextColor(int beforeColor, int currColor, int afterColor) {
        mBeforeColor = beforeColor;
        mCurrColor = currColor;
        mAfterColor = afterColor;
        refresh();
    }

    /**
     * 设置文字内容
     */
    public void setText(CharSequence text) {
        mText = text;
        mCurrIndex = 0;
        refresh();
    }

    /**
     * 设置文字大小
     */
    public void setTextSize(float textSize){
        // Only the size changes; the colouring is not rebuilt.
        mTextView.setTextSize(textSize);
    }
}
