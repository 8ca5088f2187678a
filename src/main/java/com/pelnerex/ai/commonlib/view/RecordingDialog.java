/*
 * Shows one shared two-button prompt dialog and forwards the button press to a listener supplied
 * by the caller. Callers get the single instance through getInstance and call showDialog with a
 * context that is an Activity. When a button is pressed, onClick dismisses the dialog and then
 * calls OnConfirmListener or OnCancelListener. The dialog, its context and the current listener
 * are held in the instance, so a later showDialog call that gets past the showing check replaces
 * the previous listener. close hides the dialog but keeps the instance, while destory also clears
 * the instance so the next getInstance builds a new one.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnerex.ai.commonlib.R;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

/**
 * 提示视图
 */
public class RecordingDialog implements View.OnClickListener {

    /**
     * Written inside the lock in getInstance and read outside it; volatile makes the newly built
     * object visible to threads that skip the lock.
     */
    private static volatile RecordingDialog mInstance;//实例对象

    private onRecordClickListener mOnRecordClickListener;
    private Dialog mDialog;

    private Context mCurrContext;
    private TextView bt_confirm, bt_cancel;//确认 取消
    private TextView bt_reserve1, bt_reserve2;
    private String mTitle;

    //获得实例对象
    public static RecordingDialog getInstance() {
        // Checked once without the lock and again inside it, so only the first caller that finds
        // no instance creates one.
        if (mInstance == null) {
            synchronized (LoadingDialog.class) {
                if (mInstance == null) {
                    mInstance = new RecordingDialog();
                }
            }
        }
        return mInstance;
    }

    /**
     * 隐藏dialog
     */
    public void close() {
        try {
            if (mDialog != null) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                // Nulling the reference makes the next showDialog build a fresh Dialog, even for
                // the same context.
                mDialog = null;
            }
        } catch (Exception e) {
            MsLog.d("RecordingDialog", "close : " + e.getMessage());
        }
    }

    public void destory() {
        close();
        // After this, getInstance returns a new object, while any caller still holding the old one
        // keeps its fields.
        if (null != mInstance)
            mInstance = null;
    }

    /**
     * 对应的Dialog实现了isShowing方法
     *
     * @return ture if the dialog is showing, false otherwise
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }


    /*点击确认或者取消按钮*/
    @Override
    public void onClick(View v) {
        // The dialog is dismissed and dropped before the listener runs, so a listener that calls
        // showDialog again gets a newly built dialog.
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.cancel();
            mDialog.dismiss();
            mDialog = null;
        }

        // Only the two buttons registered in showDialog reach here; any other view id triggers no
        // callback.
        int id = v.getId();
        if (id == R.id.tv_confirm) {//确认
            mOnRecordClickListener.OnConfirmListener();

        } else if (id == R.id.tv_cancel) {//取消
            mOnRecordClickListener.OnCancelListener();
        }
    }

    /**
     * 显示提示内容对话框
     *
     * @param context
     * @param isShowCancel     为true时隐藏取消按钮
     * @param title            标题
     * @param info             内容信息
     * @param confirmContent   确认按钮描述
     * @param cancelContent    取消按钮描述
     * @param isCancelable     是否可以取消
     * @param onCompanyType    确认/取消点击回调
     */
    public void showDialog(Context context, boolean isShowCancel, String title, CharSequence info,
                           String confirmContent, String cancelContent, boolean isCancelable,
                           onRecordClickListener onCompanyType) {

        // 如果当前在activity ，并且已经finishing了，就不再显示
        if (context != null && ((Activity) context).isFinishing())
            return;

        // A dialog is reused only when it was created for the same context. isCancelable is
        // applied only when a new Dialog is built, so a reused dialog keeps its earlier setting.
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.sdk_record_dialog_style);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(isCancelable);
        } else {
            if (mCurrContext != context) {
                //前一个实例，未消除，这里新建
                close();
                mDialog = new Dialog(context, R.style.sdk_record_dialog_style);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(isCancelable);
            }
        }

        mCurrContext = context;

        // If the dialog is already up, the call returns before the listener, texts and buttons are
        // replaced, so the visible prompt keeps its first content.
        if (mDialog.isShowing())
            return;

        mOnRecordClickListener = onCompanyType;
        // A new view tree is inflated on every call that gets this far, so the button fields and
        // the getters refer to the latest layout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.sdk_view_recording, null);

        TextView titleInfoTV = rootView.findViewById(R.id.tv_title);
        TextView infoTV = rootView.findViewById(R.id.tv_info);

        bt_confirm = rootView.findViewById(R.id.tv_confirm);
        bt_cancel = rootView.findViewById(R.id.tv_cancel);
        View line = rootView.findViewById(R.id.view_vertical_line);

        //为true时隐藏取消按钮，只显示一个确定按钮
        if (isShowCancel) {
            line.setVisibility(View.GONE);
            bt_cancel.setVisibility(View.GONE);
        }

        //确认和取消按钮可以动态设置描述变为选填
        if (confirmContent != null) {
            bt_confirm.setText(confirmContent);
        }
        if (cancelContent != null) {
            bt_cancel.setText(cancelContent);
        }

        mTitle = title;
        // The title view is hidden for null or empty text, but setText below still runs for an
        // empty string.
        titleInfoTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        if (null != title) //标题
            titleInfoTV.setText(title);
        if (null != info) //内容
            infoTV.setText(info);

        bt_confirm.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        mDialog.setContentView(rootView);

        // The two extra views are only looked up and exposed through the getters; this class sets
        // nothing on them.
        bt_reserve1 = rootView.findViewById(R.id.tc_reserve1);
        bt_reserve2 = rootView.findViewById(R.id.tc_reserve2);

        mDialog.show();
    }

    /*确认/取消点击回调*/
    public interface onRecordClickListener {

        void OnConfirmListener();

        void OnCancelListener();
    }

    /**************setter and getter******************************/
    public TextView getBt_cancel() {
        return bt_cancel;
    }

    public TextView getBt_confirm() {
        return bt_confirm;
    }

    public TextView getBt_reserve1() {
        return bt_reserve1;
    }

    public TextView getBt_reserve2() {
        return bt_reserve2;
    }

    public String getTitle() {
        return mTitle;
    }
}
