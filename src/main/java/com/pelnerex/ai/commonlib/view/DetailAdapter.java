/*
 * Shows a list of SubmitData.ListBean entries in a RecyclerView, one inflated sdk_item_detail_list
 * row per entry. onCreateViewHolder always builds a ViewHolder, and onBindViewHolder hands the
 * entry and its position to that holder's setData, which fills the title, option, content and
 * score views. The list passed in is held by reference, not copied.
 */
package com.pelnerex.ai.commonlib.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerex.ai.commonlib.R;
import com.pelnerex.ai.commonlib.bean.SubmitData;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.BaseAdapter> {

    /**
     * Starts empty so the one-argument constructor yields zero rows; the two-argument constructor
     * replaces it with the caller's list, which may be null.
     */
    private List<SubmitData.ListBean> mAnswers = new ArrayList<>();
    private Context mContext;

    public DetailAdapter(Context context) {
        this.mContext = context;
    }

    public DetailAdapter(Context context, List<SubmitData.ListBean> answers) {
        this.mContext = context;
        this.mAnswers = answers;
    }

    @Override
    @NonNull
    public BaseAdapter onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdk_item_detail_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseAdapter holder, int position) {
        // Dispatches through the holder's overridden setData; the position is passed along so the
        // row can number itself.
        holder.setData(mAnswers.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return mAnswers == null ? 0 : mAnswers.size();
    }


    /**
     * Base holder whose setData does nothing, so subclasses override it to bind their own views.
     */
    public class BaseAdapter extends RecyclerView.ViewHolder {
        public BaseAdapter(@NonNull View itemView) {
            super(itemView);

        }

        public void setData(SubmitData.ListBean bean, int position) {

        }

    }


    public class ViewHolder extends BaseAdapter {
        public TextView tv_title;
        public Button btn_option;
        public TextView tv_content;
        public TextView tv_score;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            btn_option = itemView.findViewById(R.id.btn_option);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_score = itemView.findViewById(R.id.tv_score);
        }

        @Override
        public void setData(SubmitData.ListBean bean, int position) {
            super.setData(bean, position);
            // Numbering starts at 1: position 0 with subject "X" shows "1、X".
            tv_title.setText((position + 1) + "、" + bean.getSubject());
            btn_option.setText(bean.getOptions());
            tv_content.setText(bean.getContent());
            // The score is wrapped in an HTML font tag so Html.fromHtml renders only the number in
            // #1F74FF after the plain label.
            String text = "得分:  <font color=#1F74FF>" + bean.getScore() + "</font>";
            tv_score.setText(Html.fromHtml(text));
        }
    }


}
