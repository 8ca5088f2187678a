/*
 * Shows a text as rows that are dyed from left to right as a progress fraction from 0 to 1
 * advances. setNewText must come first: it trims the text and creates the position list and the
 * set of already-reported rows that onDraw uses. The first onDraw after new text splits the text
 * into width-limited rows and newline rows through autoSplit and addTest, and gives each row a
 * cumulative share of the total width. It then resizes the view and reports the height through
 * AttributeCallback. Later onDraw calls paint every row grey into an offscreen bitmap and use
 * SRC_IN to colour only the text pixels up to the current progress, reporting each passed newline
 * row once through onEnter.
 */
package com.pelnerex.ai.commonlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps its own row list and row height rather than the TextView layout's lines, so all dye
 * geometry uses rows of mTextHeight starting at y 0.
 */
@SuppressLint("AppCompatCustomView")
public class TtsView extends TextView {
    private final long REFRESH_SPEED = 200L; // 刷新间隔（毫秒）
    private Paint mPaint;
    private Paint mTargetPaint;
    private Bitmap mTextBGBitmap; // 文字背景位图
    /**
     * -1 selects the yellow fallback in onDraw; since the int -1 is also opaque white, passing
     * white selects yellow as well.
     */
    private int mDyeingColor = -1;
    /**
     * Fraction of the total row width already read, compared against each row's cumulative
     * process; 0 means nothing is dyed.
     */
    private float mCurProgress; // 当前的百分比
    private long mTotalMillisecond; // 总时间
    /**
     * Built on the first onDraw after new text and null until then; getViewHeight returns 0 while
     * it is null or empty.
     */
    private List<TextLine> mTextList;
    /**
     * Row height used for both drawing and dyeing: font bottom minus top plus mSpace, so each row
     * includes the 26 px gap.
     */
    private float mTextHeight;
    /**
     * Ratio of one row to the height reported by onHeight, passed to onEnter; it stays 0 unless a
     * callback was set during the first pass.
     */
    private float mProportion;
    /**
     * Sum of the rounded widths of all rows, newline rows included; progress times this gives the
     * read width in pixels.
     */
    private long totalWidth = 0;
    /**
     * Any text row resets it to zero, so after the split it counts only the newline rows at the
     * end of the list.
     */
    private int mLastContinuousNum;//最后面连着的换行符数量
    private int mSpace = 26;//文字行间距
    public final int COLOR_DEFAULT = Color.parseColor("#DCDCDC");//设置染色前颜色 浅灰色
    public static final int COLOR_SELECT = Color.parseColor("#55FEFF");//设置染色颜色 青色
    /**
     * Start and end offsets into mText plus widths, filled by autoSplit and addTest; only
     * setNewText creates the list.
     */
    private ArrayList<TextPosition> textPostionList;

    private String mText;
    private AttributeCallback mAttributes;//高度、换行回调

    public TtsView(Context context) {
        this(context, null);
    }

    public TtsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TtsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private PorterDuffXfermode xformode;
    private Paint.FontMetrics fontMetrics;
    /**
     * False means the next onDraw splits and measures the text; true means it paints the dyed
     * bitmap. setNewText, reSet and setProgress(1) clear it.
     */
    private boolean has = false;
    private boolean isFirstHeight = false;//第一次计算高度

    private int mViewWidth; // View的实际宽度（px像素值）
    private int mViewHeight; // View的实际高度（px像素值）
    /**
     * Keys are row indices whose onEnter has already fired, so each newline row reports only once
     * per text.
     */
    private HashMap<Integer, Float> mEnterMaps;//已回调过的换行
    private float mColorSpeed = 100;

    /**
     * 替换中文标点/字符为英文标点/字符。
     *
     * @param input
     * @return
     */
    public static String ToDBC(String input) {
        // Maps the ideographic space 12288 to a normal space, and moves each char from 65281 to
        // 65374 down by 65248 into 33..126; e.g. 65281 becomes 33. Other chars are left as they
        // are.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 替换英文标点/字符为中文标点/字符。
     *
     * @param input
     * @return
     */
    public static String ToSBC(String input) {
        // Reverse mapping: space 32 becomes 12288, and every other char below 127, control
        // characters included, moves up by 65248; e.g. 33 becomes 65281.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
            } else if (c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    @SuppressLint("NewApi")
    public void init() {
        // These setters exist from API 23; older versions keep the TextView defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL);
        }
        xformode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);//SRC_IN 只保留与已绘制文字相交的部分
        // The TextView's own paint, so the row height follows the text size at init time; a later
        // text size change does not update mTextHeight.
        mTargetPaint = getPaint();
        fontMetrics = mTargetPaint.getFontMetrics();
        mTextHeight = fontMetrics.bottom - fontMetrics.top + mSpace;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // First pass after new text: it measures and splits the text, and draws nothing custom.
        if (!has) {
            super.onDraw(canvas);//字体从顶部开始，不这样的话开始高度为零
            // Before setNewText mText is null, so this return also keeps the still-null
            // textPostionList from being used.
            if (getLayout() == null || TextUtils.isEmpty(mText)) return;
            mTextList = new ArrayList();
            totalWidth = 0;
            mEnterNum = 0;
            textPostionList.clear();
            // Splits by the current view width; positions are appended to textPostionList in
            // reading order.
            autoSplit(mText, getPaint(), getWidth());
            for (int j = 0; j < textPostionList.size(); j++) {
                TextPosition pos = textPostionList.get(j);
                if (pos != null) {
                    int start = pos.start;
                    int end = pos.end;
                    TextLine TextLine = new TextLine();
                    TextLine.setEnter(pos.isEnter);
                    TextLine.setLineTxt(mText.substring(start, end));
                    if (pos.isEnter) {
                        mEnterNum++;//计算换行数量
                        mLastContinuousNum++;
                    } else {
                        mLastContinuousNum = 0;
                    }
                    TextLine.setLineWidth(pos.width);
                    mTextList.add(TextLine);
                    totalWidth += pos.width;
                }
            }
            final int size = mTextList.size();
            BigDecimal t7 = new BigDecimal(totalWidth);
            // Each row's process is the running sum of width/totalWidth, divided to 10 decimals
            // with rounding mode 4 (half up). E.g. widths 100, 50, 50 give 0.5, 0.75, 1.0. A zero
            // total leaves every process at 0.
            for (int i = 0; i < size; i++) {
                if (totalWidth == 0) {
                    mTextList.get(i).setProcess(0);
                } else {
                    if (i == 0) {
                        BigDecimal t6 = new BigDecimal(mTextList.get(i).getLineWidth());
                        mTextList.get(i).setProcess(t6.divide(t7, 10, 4).floatValue());
                    } else {
                        BigDecimal t6 = new BigDecimal(mTextList.get(i).getLineWidth());
                        mTextList.get(i).setProcess(new BigDecimal(mTextList.get(i - 1).getProcess()).add(t6.divide(t7, 10, 4)).floatValue());
                    }
                }
            }
            // The int cast applies to mTextHeight before the multiply, so a 60.5 px row with 3
            // rows gives 180.
            int viewHeight = (int) mTextHeight * size;
            // Set before the callback runs, so the next onDraw goes to the painting branch.
            has = true;
            if (mAttributes != null) {
                int singLineHeight = getMeasuredHeight() / size;//每行高度
                // Subtracts all newline rows and adds half a row. E.g. with 60 px rows, 5 rows and
                // 2 newlines: 300 - 120 + 30 = 210. With exactly one newline and no trailing
                // newline, that row is kept instead.
                int viewHeight2 = viewHeight - Math.round(mEnterNum * mTextHeight) + Math.round(mTextHeight / 2.0f);//按照换行符计算的高度
                if (mLastContinuousNum == 0 && mEnterNum == 1) {
                    viewHeight2 = viewHeight + Math.round(mTextHeight / 2.0f);
                }
                // For the view's own height only the trailing newline rows are removed; e.g. one
                // trailing newline in the same case gives 300 - 60 + 30 = 270.
                int viewHeight3 = viewHeight - Math.round(mLastContinuousNum * mTextHeight) + Math.round(mTextHeight / 2.0f);//按照换行符计算的高度
                mProportion = mTextHeight / viewHeight2;
                setHeight(viewHeight3);
                if (!TextUtils.isEmpty(getText())) {
                    mAttributes.onHeight(viewHeight2);
                }
            }
        } else {
            // A zero-sized bitmap cannot be created, so a view that has not been laid out skips
            // the frame.
            if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0)
                return;
            // A fresh copy each frame, so the xfermode and colour set below never reach the
            // TextView's own paint.
            mPaint = new Paint(mTargetPaint);
            mPaint.setXfermode(null);
            mPaint.setColor(COLOR_DEFAULT);
            try {
                // A new bitmap of the measured size is made each frame; if creating or drawing
                // into it throws an Exception, nothing is drawn for that frame.
                mTextBGBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                        Bitmap.Config.ARGB_4444);
                Canvas bitmapCanvas = new Canvas(mTextBGBitmap);
                final int size = mTextList.size();
                for (int i = 0; i < size; i++) {
                    TextLine TextLine = mTextList.get(i);
                    //普通文本
                    bitmapCanvas.drawText(TextLine.getLineTxt(), 0, mTextHeight * (i + 1) - fontMetrics.descent, mPaint);
                }
                if (mCurProgress > 0) {
                    // 使bitmap内容和原来mPaint内容交集，即，只有bitmap的文字颜色会保留
                    mPaint.setXfermode(xformode);
                    if (mDyeingColor != -1)
                        mPaint.setColor(mDyeingColor);//设置已读区主题色
                    else
                        mPaint.setColor(Color.YELLOW);

                    // index counts fully read rows. Rows before the first one whose process
                    // reaches mCurProgress are filled whole, that row is filled partly, and the
                    // loop stops.
                    int index = 0;
                    for (int i = 0; i < size; i++) {

                        TextLine TextLine = mTextList.get(i);
                        final float width = TextLine.getLineWidth();

                        // With widths 100, 50, 50 and progress 0.6, row 0 (0.5) is filled whole
                        // and row 1 (0.75) becomes the current row.
                        if (TextLine.getProcess() >= mCurProgress) {
                            // The row just before the current one, or row 0 when the current row
                            // is the first.
                            int lastIndex = index > 0 ? index - 1 : index;
                            if (mTextList.get(lastIndex).isEnter() && mAttributes != null && !TextUtils.isEmpty(getText())) {
                                if (!mEnterMaps.containsKey(lastIndex)) {
                                    mEnterMaps.put(lastIndex, getLineHeightProportion());
                                    mAttributes.onEnter(getLineHeightProportion());
                                }
                            }
                            if (i == 0) {
                                // On the first row all of the read width belongs to it: totalWidth
                                // times progress, capped at the row width.
                                float now_width = totalWidth * mCurProgress;
                                now_width = now_width >= width ? width : now_width;
                                bitmapCanvas.drawRect(new RectF(0, i * mTextHeight, now_width,
                                        (i + 1) * mTextHeight), mPaint);
                            } else {
                                // Read width past the earlier rows' share: 200 × (0.6 − 0.5) = 20
                                // px in the example, capped at the row's 50 px.
                                float now_width = totalWidth * (mCurProgress - mTextList.get(i - 1).getProcess());
                                now_width = now_width >= width ? width : now_width;
                                bitmapCanvas.drawRect(new RectF(0, i * mTextHeight, now_width,
                                        (i + 1) * mTextHeight), mPaint);
                            }
                            break;
                        }
                        TextLine = mTextList.get(i);
                        // Each fully read newline row fires onEnter once, guarded by mEnterMaps.
                        if (!TextUtils.isEmpty(getText()) && TextLine.isEnter() && mAttributes != null) {
                            if (!mEnterMaps.containsKey(i)) {
                                mEnterMaps.put(i, getLineHeightProportion());
                                mAttributes.onEnter(getLineHeightProportion());
                            }
                        }
                        float now_width = width;
                        // Fills the whole row and advances index, which gives this row's bottom
                        // edge.
                        bitmapCanvas.drawRect(new RectF(0, i * mTextHeight, now_width, ++index * mTextHeight), mPaint);
                    }
                }
                // This branch never calls super.onDraw, so only the bitmap is shown.
                canvas.drawBitmap(mTextBGBitmap, 0, 0, null);
            } catch (Exception ex) {

            }
        }
    }

    private int mEnterNum = 0;//换行数量

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Reads the measured size once, after the first global layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 测量完成后，移除监听防止多次回调
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 获得控件真实尺寸
                mViewWidth = getMeasuredWidth();
                mViewHeight = getMeasuredHeight();
            }
        });
    }

    /**
     * 设置进度的更新 0 - 1
     */
    public void setProgress(float progress) {
        // Exactly 1.0 is treated as finished: progress returns to 0 and the next onDraw splits
        // again. This branch does not itself call invalidate.
        if (progress == 1.0f) {
            mCurProgress = 0f;
            reSet();
        } else {
            mCurProgress = progress;
            invalidate();
        }

    }

    public void setNewText(String text) {
        // Resets every per-text state before setText, so the following onDraw re-splits from
        // scratch.
        has = false;
        mTextList = null;
        mProportion = 0.0f;//比例
        textPostionList = new ArrayList<>();
        mEnterMaps = new HashMap();
        mEnterNum = 0;
        mLastContinuousNum = 0;
        setProgress(0f);
        // Null becomes an empty string and other text is trimmed, so leading and trailing newlines
        // never produce rows.
        mText = TextUtils.isEmpty(text) ? "" : text.trim();
        setText(mText);
    }

    /**
     * @param color 传入一个固定颜色，如果为-1则使用默认颜色
     */
    public void setDyeingColor(int color) {
        mDyeingColor = color;
    }

    /**
     * 设置总时长（毫秒）
     */
    public void setSpeed(long millis) {
        mTotalMillisecond = millis;
    }

    /**
     * Records the tail from start to end, cutting at each newline by recursion. A leading newline
     * becomes a one-char newline row; otherwise the text before the newline becomes a row and
     * recursion continues at the newline. E.g. "ab\ncd" gives "ab", "\n" and "cd".
     */
    private void addTest(String text, int start, int end, ArrayList<String> lines) {
        String subStr = (String) text.subSequence(start, end);
        float subWidth = getPaint().measureText(text, start, end);
        String newS = "\n";
        int index = subStr.indexOf(newS);
        if (index > -1) {
            int lineEnd;
            boolean isEnter = false;
            if (index == 0) {
                lineEnd = start + 1;
                isEnter = true;
            } else {
                lineEnd = start + index;
                newS = (String) text.subSequence(start, lineEnd);
            }
            lines.add(newS);
            // Only the leading-newline case uses start + 1, and this keeps that end inside the
            // text.
            if (lineEnd > text.length()) {
                lineEnd = text.length();
            }
            subWidth = getPaint().measureText(text, start, lineEnd);
            textPostionList.add(new TextPosition(start, lineEnd, Math.round(subWidth), isEnter));
            addTest(text, lineEnd, end, lines);
        } else {
            textPostionList.add(new TextPosition(start, end, Math.round(subWidth)));
            lines.add(subStr);
        }
    }

    /**
     * Grows end one char at a time and measures start..end until it reaches the view width. It
     * then cuts the row there, or one char back if over, or at the first newline inside it. The
     * remainder, once end reaches the length, goes to addTest without a width check.
     */
    private ArrayList<String> autoSplit(String content, Paint p, float width) {
        int length = content.length();
        float textWidth = p.measureText(content);
        ArrayList<String> lines = new ArrayList<String>();
        // Text that fits on one row becomes a single position with no newline handling, even if it
        // contains newlines.
        if (textWidth <= width) { // 若宽度小于屏幕宽度，直接返回
            textPostionList.add(new TextPosition(0, length, (int) textWidth));
            lines.add(content);
            return lines;
        }
        int start = 0, end = 1;
        int lines_width = (int) Math.ceil(textWidth / width); // 计算行数
        while (start < length) {
            float width_p = p.measureText(content, start, end);
            String newS = "\n";
            // An equal width keeps the last char; a larger width drops it.
            if (width_p >= width) {
                if (width_p > width) {
                    end = end - 1;
                }
                String subStr = (String) content.subSequence(start, end);
                boolean isEnter = false;
                int index = subStr.indexOf(newS);
                if (index > -1) {
                    if (index == 0) {
                        end = start + 1;
                        isEnter = true;
                    } else {
                        end = start + index;
                        newS = (String) content.subSequence(start, end);
                    }
                    width_p = p.measureText(content, start, end);
                } else {
                    newS = subStr;
                }
                textPostionList.add(new TextPosition(start, end, Math.round(width_p), isEnter));
                lines.add(newS);
                // end is reset to start, and the += 1 below makes the next measurement one char
                // long.
                start = end;
                end = start;
            } else {
                String subStr = (String) content.subSequence(start, end);
                // A lone newline that did not fill the row is recorded with the full view width as
                // its width, so it counts as one whole row of progress.
                if (newS.equals(subStr)) {
                    boolean isEnter = true;
                    textPostionList.add(new TextPosition(start, end, Math.round(width), isEnter));
                    lines.add(subStr);
                    start = end;
                }
            }
            // When the scan reaches the last char, the remainder is handed to addTest and the loop
            // ends.
            if (end == length) {
                addTest(content, start, end, lines);
                break;
            }
            end += 1; // 若行末测量宽度小于width, 则多截取一个字符
        }
        return lines;
    }

    /**
     * @return 文字总高度
     */
    public int getViewHeight() {
        // Uses the TextView line height, not mTextHeight, so the result can differ from the height
        // set in onDraw.
        if (mTextList == null || mTextList.size() <= 0) {
            return 0;
        }
        return getLineHeight() * mTextList.size();
    }

    //比例
    public float getLineHeightProportion() {
        return mProportion;
    }

    /**
     * Only forces a re-split on the next onDraw; it does not request a redraw.
     */
    public void reSet() {
        has = false;
    }

    /**
     * One display row: its text, its width in px, the cumulative progress share at its end, and
     * whether it is a newline row.
     */
    public class TextLine {
        private String lineTxt;
        private float lineWidth;//宽度
        private float process;//百分比
        private boolean isEnter;//是否换行

        public boolean isEnter() {
            return isEnter;
        }

        public void setEnter(boolean enter) {
            isEnter = enter;
        }

        public String getLineTxt() {
            return lineTxt;
        }

        public void setLineTxt(String lineTxt) {
            this.lineTxt = lineTxt;
        }

        public float getLineWidth() {
            return lineWidth;
        }

        public void setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
        }

        public float getProcess() {
            return process;
        }

        public void setProcess(float process) {
            this.process = process;
        }

    }

    /**
     * A row's span in the text and its rounded width; the three-argument form leaves isEnter
     * false.
     */
    public class TextPosition {
        public int start, end, width;
        public boolean isEnter;

        public TextPosition(int start, int end, int width, boolean isEnter) {
            this.start = start;
            this.end = end;
            this.width = width;
            this.isEnter = isEnter;
        }

        public TextPosition(int start, int end, int width) {
            this.start = start;
            this.end = end;
            this.width = width;
        }
    }

    /**
     * The first pass resizes the view and computes mProportion only when a callback is set.
     */
    public void setAttributeCallback(AttributeCallback Attributes) {
        mAttributes = Attributes;
    }

    /**
     * onHeight gets the newline-reduced height once per split when the text is non-empty; onEnter
     * gets mProportion the first time each newline row is passed.
     */
    public interface AttributeCallback {
        void onHeight(int height);

        void onEnter(float index);
    }

}
