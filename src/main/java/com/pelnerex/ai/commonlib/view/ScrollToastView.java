/*
 * Shows short text messages stacked in a LinearLayout of the host activity and removes each one
 * about two seconds after it was added. showMessage posts two messages to a Handler on the main
 * looper. The first inflates a row and records it in textViewHashMap under its creation time. The
 * second starts a sweep that drops rows older than 2000 ms and repeats every 200 ms while any
 * remain. Rows fade in and out through the container's LayoutTransition.
 */
package com.pelnerex.ai.commonlib.view;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerex.ai.commonlib.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支持大量Toast并列显示
 */
public class ScrollToastView {
    public Activity mActivity;
    private LinearLayout llContainer;
    public LayoutTransition transition;
    private HashMap<String, View> textViewHashMap;

    private final int MESSAGE_CHECK_TIME_OUT = 3;

    @SuppressLint("ResourceType")
    public ScrollToastView(Activity activity) {

        textViewHashMap = new HashMap<>();
        this.mActivity = activity;
        // The activity layout must contain R.id.ll_container; otherwise setLayoutTransition below
        // is called on null.
        llContainer = activity.findViewById(R.id.ll_container);
        transition = new LayoutTransition();

        //选择要应用动画的类型
        //设置appearing类型的动画的持续时间
        ObjectAnimator oa = (ObjectAnimator) ObjectAnimator.ofPropertyValuesHolder(null, PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
                .setDuration(transition.getDuration(LayoutTransition.APPEARING));
        // These animators have no target because the LayoutTransition applies them to each child
        // as it is added or removed; their durations reuse the transition's defaults.
        transition.setAnimator(LayoutTransition.APPEARING, oa);

        ObjectAnimator oa2 = (ObjectAnimator) ObjectAnimator.ofPropertyValuesHolder(null, PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
                .setDuration(transition.getDuration(LayoutTransition.DISAPPEARING));
        transition.setAnimator(LayoutTransition.DISAPPEARING, oa2);
        llContainer.setLayoutTransition(transition);

    }


    /**
     * Bound to the main looper, so rows are added and removed on the UI thread whichever thread
     * calls showMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_ADD_VIEW:
                    llContainer.addView(obtainTextView((String) msg.obj));
                    break;
                case MESSAGE_CHECK_TIME_OUT:
                    // Expired keys are collected first and removed afterwards, because removing
                    // from the map while iterating its key set would throw.
                    ArrayList<String> keyNeedRemove = new ArrayList<>();
                    for (String key : textViewHashMap.keySet()) {
                        // Keys are millisecond timestamps stored as strings; for example, a row
                        // keyed 1000 is removed by the first sweep that runs after time 3000.
                        if (System.currentTimeMillis() - Long.valueOf(key) > 2000) {
                            keyNeedRemove.add(key);
                        }
                    }
                    for (String key : keyNeedRemove) {
                        llContainer.removeView(textViewHashMap.remove(key));
                    }
                    keyNeedRemove.clear();
                    // The sweep reschedules itself only while rows remain; each showMessage call
                    // starts another sweep.
                    if (textViewHashMap.size() > 0) {
                        sendEmptyMessageDelayed(MESSAGE_CHECK_TIME_OUT, 200);
                    }
                    break;

            }
        }
    };

    private int dp2px(float dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    private final int MESSAGE_ADD_VIEW = 0;


    private View obtainTextView(String data) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mActivity);
        View mActionView;
        mActionView = mLayoutInflater.inflate(R.layout.sdk_view_scroll_toast_item, null);
        TextView mtoastTextView = (TextView) mActionView.findViewById(R.id.tv_toast_item);
        mtoastTextView.setText(data);
        // Keyed by the current millisecond; if that key is already taken, the next free
        // millisecond is used so no earlier entry is replaced.
        long key = System.currentTimeMillis();
        while (textViewHashMap.containsKey("" + key)) {
            key++;
        }
        textViewHashMap.put("" + key, mActionView);
        return mActionView;
    }

    public void showMessage(String data) {
        // Both messages go to the same queue, so the row is added before the sweep posted with it
        // runs.
        Message message = Message.obtain(handler, MESSAGE_ADD_VIEW, data);
        handler.sendMessage(message);
        handler.sendEmptyMessage(MESSAGE_CHECK_TIME_OUT);
    }

    public void hideView() {
        // INVISIBLE keeps the container's space in the layout; queued rows are still added and
        // expired while it is hidden.
        llContainer.setVisibility(View.INVISIBLE);//view消失
    }

    public void showView() {
        llContainer.setVisibility(View.VISIBLE);

    }


}
