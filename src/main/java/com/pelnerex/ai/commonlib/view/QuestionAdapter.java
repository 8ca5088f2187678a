/*
 * Lists AnswerOption rows in a RecyclerView and keeps the selection in each option's own flag. In
 * single-choice mode a tap clears every other flag and selects the tapped row; in multiple-choice
 * mode a tap toggles it. After each tap the listener gets whether anything is selected, plus the
 * selected identifications joined by "、". Every row is then rebound. addDataList sets the content
 * and the mode, and isSoundType turns taps off entirely.
 */
package com.pelnerex.ai.commonlib.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerex.ai.commonlib.R;
import com.pelnerex.ai.commonlib.bean.AnswerOption;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.BaseAdapter> {
    private Context mContext;
    /**
     * Never reassigned; only cleared and appended, so getItemCount and the click handlers all see
     * the same list.
     */
    private List<AnswerOption> mAnswerOptions = new ArrayList<>();
    /**
     * Set by the latest addDataList call and applied to every row, including rows added earlier.
     */
    private boolean isSingle = true;
    private OnSelectListener mOnSelectListener;
    /**
     * When true, a tap changes no flag, sends no callback and triggers no refresh.
     */
    public boolean isSoundType = false;

    public QuestionAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Clears every option's flag; a single-choice tap runs this before marking the tapped option.
     */
    private void refreshData() {
        if (mAnswerOptions != null && mAnswerOptions.size() > 0){
            for (AnswerOption option : mAnswerOptions) {
                option.setSelect(false);
            }
        }
    }

    /**
     * With isClear false, the new options go after the current ones and keep whatever select flags
     * they arrive with.
     */
    public void addDataList(List<AnswerOption> list, boolean isClear, boolean isSingle) {
        //清除掉原先的数据
        if (isClear) {
            mAnswerOptions.clear();
        }
        this.isSingle = isSingle;
        mAnswerOptions.addAll(list);
        //刷新适配器
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseAdapter holder, int position) {
        holder.setData(mAnswerOptions.get(position), position);
    }

    @NonNull
    @Override
    public BaseAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sdk_item_quest_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return mAnswerOptions == null ? 0 : mAnswerOptions.size();
    }

    public class ViewHolder extends BaseAdapter {

        public View itemView;
        public Button btn_option;
        public TextView tv_content;
        public RelativeLayout rly_option;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            btn_option = itemView.findViewById(R.id.btn_option);
            tv_content = itemView.findViewById(R.id.tv_content);
            rly_option = itemView.findViewById(R.id.rly_option);
        }

        @Override
        public void setData(AnswerOption data, int i) {
            super.setData(data, i);
            // TextUtils.equals treats null as not equal to "1", so a null isDefault shows the row.
            // INVISIBLE hides the row but keeps its space in the list.
            if(TextUtils.equals(data.isDefault,"1")){
                itemView.setVisibility(View.INVISIBLE);
            }else{
                itemView.setVisibility(View.VISIBLE);
            }

            tv_content.setText(data.answerName);
            btn_option.setText(data.answerIdentification);

            // Both branches set every styled property, because a recycled holder would otherwise
            // keep the look of the row it showed before.
            if (data.isSelect()) {
                btn_option.setSelected(true);
                tv_content.setTextColor(Color.parseColor("#FFFFFF"));
                rly_option.setSelected(true);
                btn_option.setTextColor(Color.parseColor("#1D72FF"));
            } else {
                btn_option.setSelected(false);
                tv_content.setTextColor(Color.parseColor("#6B7C99"));
                rly_option.setSelected(false);
                btn_option.setTextColor(Color.parseColor("#6B7C99"));
            }
            // A new listener is built on each bind and captures the bound option, so a tap always
            // acts on the option currently in this holder.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSoundType) {
                        return;
                    }
                    // Tapping an option that is already chosen leaves it chosen, and the listener
                    // is still called with the unchanged selection.
                    if (isSingle) {
                        if (!data.isSelect()) {
                            refreshData();
                            data.setSelect(true);
                        }
                    } else {
                        data.setSelect(!data.isSelect());
                    }
                    if (mOnSelectListener != null) {
                        boolean isSelect = false;
                        // Example: with A and C selected, the loop builds "A、C、" and the last
                        // character is dropped, giving "A、C" with isSelect true. With nothing
                        // selected, the result is false and an empty string.
                        StringBuilder stringBuilder = new StringBuilder();
                        if (mAnswerOptions != null && mAnswerOptions.size() > 0) {
                            for (AnswerOption option : mAnswerOptions) {
                                if (option.isSelect()){
                                    stringBuilder.append(option.answerIdentification).append("、");
                                    isSelect = true;
                                }
                            }
                        }
                        if (stringBuilder.length() > 0) {
                            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        }

                        mOnSelectListener.onClick(isSelect, stringBuilder.toString());
                    }
                    // Rebinds all rows, since a single-choice tap can clear flags on rows other
                    // than this one.
                    notifyDataSetChanged();
                }
            };
            rly_option.setOnClickListener(onClickListener);
            btn_option.setOnClickListener(onClickListener);
        }


    }

    public void setOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }

    public interface OnSelectListener {

        void onClick(boolean isSelect, String str);
    }

    /**
     * Base holder whose setData does nothing; ViewHolder overrides it, and onBindViewHolder calls
     * it with each row's option and position.
     */
    public class BaseAdapter extends RecyclerView.ViewHolder {

        public BaseAdapter(@NonNull View itemView) {
            super(itemView);
        }

        public void setData(AnswerOption data, int position) {
        }
    }
}
