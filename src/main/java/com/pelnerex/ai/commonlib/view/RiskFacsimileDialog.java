/*
 * Runs a full-screen copy exercise in which the user hand-writes a prompt sentence one character
 * at a time. onCreate sets the given layout and initView binds its views. initView shows the
 * prompt, with whitespace removed, in a RiskFacsimileHintView and shows the current character as a
 * watermark in a RiskFacsimileWriteView. The confirm, reset and finish buttons only check
 * mCurrIndex and hand the event to OnUserOperationListener. The index moves only when nextWord or
 * reset is called, and the thumbnail changes only through setRiskFacsimileResult. These public
 * methods use the views bound in initView, so they work only after the dialog has been created.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.pelnerex.ai.commonlib.R;
import com.pelnerex.ai.commonlib.utils.ClickTimeUtil;
import com.pelnerex.ai.commonlib.utils.Tools;

/**
 * 高危临摹
 */
public class RiskFacsimileDialog extends Dialog {
    private Context mContext;

    private View riskFacsimileRoot;//根布局
    private TextView tvRiskFacsimileHint;//顶部提示
    private RiskFacsimileHintView riskFacsimileTip;//临摹整句提示 滚动自动定位 高亮显示抄写进度
    private RiskFacsimileWriteView riskFacsimileWritePan;//抄写画板 带水印 需要支持抄写一个字验证
    private View riskFacsimileOperaClear;//操作 清除画板
    private View riskFacsimileOperaConfirm;//操作 确认此字
    private ImageView ivRiskFacsimileResult;//缩略结果图
    private View riskFacsimileBottomReset;//底部重置
    private View riskFacsimileBottomFinish;//底部完成 回调


    private OnUserOperationListener mOnUserOperationListener;

    /**
     * Number of characters already confirmed, from 0 up to the prompt length; it is also the index
     * of the character to write next.
     */
    private int mCurrIndex;//当前抄写到的字符索引 NO.
    private int mLayoutId;
    private CharSequence mRiskFacsimileHint;
    private CharSequence mRiskFacsimileTip;

    public RiskFacsimileDialog(@NonNull Context context, @LayoutRes int layoutId, CharSequence hint, CharSequence tip) {
        super(context,R.style.signature_full_dialog);

        mContext = context;
        mLayoutId = layoutId;
        mRiskFacsimileHint = (hint == null) ? "" : hint;
        mRiskFacsimileTip = (tip == null) ? "" : tip;
        // Whitespace is removed so that each index points to a character the user has to write;
        // for example "ab c" becomes "abc" with length 3.
        mRiskFacsimileTip = mRiskFacsimileTip.toString().replaceAll("\\s+", "");
    }

    /**
     * Throws RuntimeException if any required view id is missing from the layout; onCreate catches
     * it and dismisses the dialog.
     */
    private void initView() {

        //初始化控件
        riskFacsimileRoot = findViewById(R.id.riskFacsimileRoot);
        tvRiskFacsimileHint = findViewById(R.id.tvRiskFacsimileHint);
        riskFacsimileTip = findViewById(R.id.riskFacsimileTip);
        riskFacsimileWritePan = findViewById(R.id.riskFacsimileWritePan);
        riskFacsimileOperaClear = findViewById(R.id.riskFacsimileOperaClear);
        riskFacsimileOperaConfirm = findViewById(R.id.riskFacsimileOperaConfirm);
        ivRiskFacsimileResult = findViewById(R.id.ivRiskFacsimileResult);
        riskFacsimileBottomReset = findViewById(R.id.riskFacsimileBottomReset);
        riskFacsimileBottomFinish = findViewById(R.id.riskFacsimileBottomFinish);

        // 非空判断
        if( riskFacsimileRoot == null ||
                tvRiskFacsimileHint == null ||
                riskFacsimileTip == null ||
                riskFacsimileWritePan == null ||
                riskFacsimileOperaClear == null ||
                riskFacsimileOperaConfirm == null ||
                ivRiskFacsimileResult == null ||
                riskFacsimileBottomReset == null ||
                riskFacsimileBottomFinish == null) {
            throw new RuntimeException("关键控件id不匹配");
        }

        //顶部区域
        if (TextUtils.isEmpty(mRiskFacsimileHint)) {
            tvRiskFacsimileHint.setVisibility(View.GONE);
        } else {
            tvRiskFacsimileHint.setText(mRiskFacsimileHint);
        }

        //中部区域-提示行区域
        riskFacsimileTip.setSplitTextColor(Color.parseColor("#FF176CFF"), Color.parseColor("#FFFF5043"), Color.parseColor("#7F262626"));
        riskFacsimileTip.setTextSize(14);
        riskFacsimileTip.setText(mRiskFacsimileTip);
        // With an empty prompt, charAt(0) throws here too, which also ends with onCreate
        // dismissing the dialog.
        riskFacsimileWritePan.setWaterHintText("" + mRiskFacsimileTip.charAt(mCurrIndex));

        //中部区域-操作行按钮初始状态
        riskFacsimileOperaConfirm.setActivated(false);//确认按钮不可用

        //中部区域-抄写区域 触摸事件监听
        riskFacsimileWritePan.setOnPathChangedListener(new OnPathChangedListener() {
            @Override
            public void onPathChanged() {
                // Activated only changes how the confirm button looks; its click handler checks
                // for an empty board again because an inactive button still receives clicks.
                if (riskFacsimileWritePan.isEmpty()) {
                    riskFacsimileOperaConfirm.setActivated(false);
                } else {
                    riskFacsimileOperaConfirm.setActivated(true);
                }
            }
        });

        //中部区域-操作行按钮区域 清空 确认
        riskFacsimileOperaClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickTimeUtil.isCanlick()){
                    riskFacsimileWritePan.clear();
                }
            }
        });
        riskFacsimileOperaConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickTimeUtil.isCanlick()){
                    // 判断逻辑
                    if (mCurrIndex >= mRiskFacsimileTip.length()) {
                        Tools.showToast(mContext, "您已抄录完成，请检查无误后，进行提交");
                        return;
                    }

                    if (riskFacsimileWritePan.isEmpty()) {
                        // 单字抄写校验
                        Tools.showToast(mContext, "请抄录文字");
                        return;
                    }
                    // 内回调
                    if (mOnUserOperationListener != null) {
                        // The current board bitmap is passed together with the index. The index
                        // itself stays unchanged here until nextWord is called.
                        mOnUserOperationListener.onSingleWordConfirm(mRiskFacsimileTip, mCurrIndex, riskFacsimileWritePan.getFacsimileBitmap());
                    }
                }
            }
        });

        //底部区域 重置 完成
        riskFacsimileBottomReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickTimeUtil.isCanlick()){
                    // 判断逻辑
                    if (mCurrIndex <= 0) {
                        Tools.showToast(mContext, "无内容输入，无需重置");
                        return;
                    }
                    // 内回调
                    if (mOnUserOperationListener != null) {
                        mOnUserOperationListener.onRiskFacsimileReset();
                    }
                }
            }
        });
        riskFacsimileBottomFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickTimeUtil.isCanlick()){
                    // 判断逻辑
                    if (mCurrIndex != mRiskFacsimileTip.length()) {
                        Tools.showToast(mContext, "抄录文字不完整无法提交");
                        return;
                    }
                    // 内回调
                    if (mOnUserOperationListener != null) {
                        mOnUserOperationListener.onRiskFacsimileSubmit();
                    }
                }
            }
        });
    }

    /**
     * Moves past the confirmed character and moves the highlight; setWaterHintText also clears the
     * board. For the prompt "abc", index 2 becomes 3, which equals the length, so the watermark is
     * blanked instead of reading charAt(3). Once the index is at the length, the call does
     * nothing.
     */
    public void nextWord() {
        if (mCurrIndex < mRiskFacsimileTip.length()) {
            mCurrIndex++;
            riskFacsimileTip.setIndex(mCurrIndex);
            if (mCurrIndex == mRiskFacsimileTip.length()) {
                riskFacsimileWritePan.setWaterHintText("");
            } else {
                riskFacsimileWritePan.setWaterHintText("" + mRiskFacsimileTip.charAt(mCurrIndex));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and touches outside cannot dismiss the dialog, so it closes only through
        // code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // initView looks up the views only after the layout has been set here.
        setContentView(mLayoutId);

        // Any exception during setup, including a missing view id, is printed and the dialog is
        // dismissed instead of staying open half-built.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * Returns to the first character, moves the highlight back, shows that character as the
     * watermark (which clears the board) and removes the thumbnail. It reads charAt(0), so the
     * prompt must not be empty.
     */
    public void reset() {
        mCurrIndex = 0;
        riskFacsimileTip.setIndex(mCurrIndex);
        riskFacsimileWritePan.setWaterHintText("" + mRiskFacsimileTip.charAt(mCurrIndex));
        ivRiskFacsimileResult.setImageBitmap(null);
    }

    public void setOnUserOperationListener(OnUserOperationListener listener) {
        mOnUserOperationListener = listener;
    }

    /**
     * Only displays the bitmap; mCurrIndex is left unchanged.
     */
    public void setRiskFacsimileResult(Bitmap bitmap) {
        ivRiskFacsimileResult.setImageBitmap(bitmap);
    }

    /**
     * Callbacks for the three button actions; each one fires only after the dialog's own index
     * checks pass.
     */
    public interface OnUserOperationListener {
        // 单字抄写确认
        void onSingleWordConfirm(CharSequence tip, int index, Bitmap bitmap);
        // 重置
        void onRiskFacsimileReset();
        // 完成 全文回调
        void onRiskFacsimileSubmit();
    }
}
