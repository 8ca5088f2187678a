/*
 * Shows a full-width popup with up to three text choices, inflated from a fixed layout. Clicks on
 * the rows are mapped to indices 0, 1 and 2 and passed to the listener set through
 * setItemSelectListener. The third row is hidden when its text is null or empty, so then only 0
 * and 1 can be reported.
 */
package com.pelnerex.ai.selfai.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnerex.ai.selfai.R;

public class SpinnerPopWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Kept only so that init can inflate the layout; the constructor sets it before calling init.
     */
    private Context mContext;

    private TextView tvItem1;
    private TextView tvItem2;
    private TextView tvItem3;


    private MItemSelectListener mItemSelectListener;

    public SpinnerPopWindow(Context mContext, String item1, String item2,String item3) {
        super(mContext);
        this.mContext = mContext;
        init(item1,item2,item3);
    }

    private void init(String item1, String item2, String item3) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_spinner_idcard, null);
        setContentView(view);
        tvItem1 = (TextView) view.findViewById(R.id.pop_tv_item1_idcard);
        tvItem2 = (TextView) view.findViewById(R.id.pop_tv_item2_idcard);
        tvItem3 = (TextView) view.findViewById(R.id.pop_tv_item3_idcard);
        tvItem1.setOnClickListener(this);
        tvItem2.setOnClickListener(this);
        tvItem3.setOnClickListener(this);

        tvItem1.setText(item1);
        tvItem2.setText(item2);
        // TextUtils.isEmpty treats null and "" alike, so either value removes the third row with
        // GONE rather than leaving a blank row.
        if(!TextUtils.isEmpty(item3)){
            tvItem3.setText(item3);
        }else{
            tvItem3.setVisibility(View.GONE);
        }


        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable that also accepts outside touches is
        // dismissed by a tap outside it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x30000000));
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped, not queued.
        if (mItemSelectListener == null) return;
        if (v.getId() == R.id.pop_tv_item1_idcard) {
            mItemSelectListener.onItemClick(0);
        } else if (v.getId() == R.id.pop_tv_item2_idcard) {
            mItemSelectListener.onItemClick(1);
        }else if(v.getId() == R.id.pop_tv_item3_idcard){
            mItemSelectListener.onItemClick(2);
        }
    }

    public interface MItemSelectListener {
        void onItemClick(int item);
    }

    public void setItemSelectListener(MItemSelectListener mItemSelectListener) {
        this.mItemSelectListener = mItemSelectListener;
    }

}
