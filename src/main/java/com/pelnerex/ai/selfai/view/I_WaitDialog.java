/*
 * Keeps one shared wait Dialog behind a lazily created singleton, using a double-checked lock on
 * the volatile instance. showDialog creates the Dialog on first use, then swaps in a freshly
 * inflated layout and shows it. destory dismisses the Dialog and clears both it and the singleton,
 * so the next getInstance starts from scratch.
 */
package com.pelnerex.ai.selfai.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class I_WaitDialog {



    private static volatile I_WaitDialog mInstance;
    private Dialog mDialog;

    public static I_WaitDialog getInstance() {
        if (mInstance == null) {
            synchronized (I_WaitDialog.class){
                if(mInstance==null){
                    mInstance = new I_WaitDialog();
                }
            }
        }
        return mInstance;
    }

    public void destory(){
        if(mDialog!=null){
            if(mDialog.isShowing()){
                mDialog.dismiss();
            }
            mDialog = null;
        }
        if(mInstance!=null){
            mInstance=null;
        }
    }

    /**
     * @param resId   等待的布局
     */
    public void showDialog(Context context, String message,int resId,int theme,boolean outCancel) {
        // The theme and outCancel arguments only take effect when the Dialog is created; later
        // calls reuse it with the settings it already has until destory runs.
        if(mDialog==null){
            mDialog = new Dialog(context,theme);
            //要去掉的是点击dialog之外的地方dialog消失，点击dialog上的按钮dialog消息，默认点击其他视图dialog回消失
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(outCancel);
        }

        // A Dialog that is already showing is cancelled before its content is replaced and it is
        // shown again.
        if(mDialog.isShowing()){
            mDialog.cancel();
        }

        View v = LayoutInflater.from(context).inflate(resId,null);
        mDialog.setContentView(v);
        mDialog.show();
    }




}
