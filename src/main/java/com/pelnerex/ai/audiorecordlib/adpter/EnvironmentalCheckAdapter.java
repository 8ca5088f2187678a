/*
 * Binds EnvironmentalCheckEntity items into RecyclerView rows, each with a title, an icon, a
 * status badge, and either a progress bar or a result message. An entity's status picks the row
 * layout: 0 (pending) and 1 (checking) show the progress bar, and 2 (done) shows the message and a
 * divider. For status 2, the entity's type picks the badge colour and text and which mCheckRule
 * message appears. The list is read by position at bind time, so the caller owns its contents and
 * must notify the adapter after changes.
 */
package com.pelnerex.ai.audiorecordlib.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.audiorecordlib.module.EnvironmentalCheckEntity;

import java.util.List;

public class EnvironmentalCheckAdapter extends RecyclerView.Adapter<EnvironmentalCheckAdapter.ViewHolder>{
    /**
     * Stores the caller's list reference as given; later changes to it show up only after a notify
     * call.
     */
    private List<EnvironmentalCheckEntity> mList;
    private Context mContext;
    /**
     * A null list is accepted; getItemCount then reports 0 and nothing is bound.
     */
    public EnvironmentalCheckAdapter(Context context, List<EnvironmentalCheckEntity> mList){
        this.mContext = context;
        this.mList = mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the row take layout params from the parent, while
        // RecyclerView still adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_environment_check,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind sets every view afresh because holders are recycled between rows.
        holder.tvTitle.setText(mList.get(position).title); // 标题设置
        holder.ivPic.setBackgroundResource(mList.get(position).iconID); // 图片设置

        // 状态设置
        switch (mList.get(position).status){
            case 0: // 待检测
                holder.tvStatus.setText("待检测");
                holder.tvStatus.setTextColor(Color.parseColor("#6B7C99"));
                holder.tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.radius_tv_check_bg_one));
                // The bar shows the entity's own progress value; ProgressBar clamps values outside
                // its range.
                holder.pb.setProgress(mList.get(position).progress);
                holder.tvInfo.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                break;
            case 1: // 检测中
                holder.tvStatus.setText("检测中");
                holder.tvStatus.setTextColor(Color.parseColor("#176CFF"));
                holder.tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.radius_tv_check_bg_two));
                holder.pb.setProgress(mList.get(position).progress);
                holder.tvInfo.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                break;
            case 2: // 检测完毕
                // For a finished check the progress bar is hidden, and the result text and divider
                // line take its place.
                holder.tvInfo.setVisibility(View.VISIBLE);
                holder.pb.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                // Types 3 and 4 share the "不通过" badge and notAllowedMessage; type 1 uses
                // passMessage and type 2 warnMessage. mCheckRule must be non-null for any of these
                // types, and any other type leaves the badge and text from the previous binding.
                switch (mList.get(position).type){ // 检查结果
                    case 1:
                        holder.tvStatus.setTextColor(Color.parseColor("#ffffff"));
                        holder.tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.radius_tv_check_bg_three));
                        // The padding spaces make this two-character label as wide as the
                        // three-character "不通过" badge.
                        holder.tvStatus.setText("  通过  ");
                        holder.tvInfo.setText(mList.get(position).mCheckRule.passMessage);
                        break;
                    case 2: // 预警
                        holder.tvStatus.setTextColor(Color.parseColor("#ffffff"));
                        holder.tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.radius_tv_check_bg_fore));
                        holder.tvStatus.setText("  预警  ");
                        holder.tvInfo.setText(mList.get(position).mCheckRule.warnMessage);
                        break;
                    case 3: // 不通过
                    case 4: // 不通过
                        holder.tvStatus.setTextColor(Color.parseColor("#ffffff"));
                        holder.tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.radius_tv_check_bg_five));
                        holder.tvStatus.setText("不通过");
                        holder.tvInfo.setText(mList.get(position).mCheckRule.notAllowedMessage);
                        break;
                }
                break;
        }
    }

    private String getInfoByType(int type,int status){
        switch (type){
            case 1:
                if (status == 0){
                    return "周边环境比较安静，符合办理双录。";
                }else if (status == 1){
                    return "网络环境良好，检测通过。";
                }else if (status == 2){
                    return "当前电量满足双录业务办理。";
                }else if (status == 3){
                    return "内存充足，检测通过";
                }
                return "";
            case 2:
                if (status == 0){
                    return "建议您到安静的环境下办理业务。";
                }else if (status == 1){
                    return "当前网络不稳定，请切换到稳定的网络环境。";
                }else if (status == 2){
                    return "请及时充电，可能会电量不足导致关机，将无法办理业务。";
                }else if (status == 3){
                    return "建议清理手机内存，使与存储音视频文件。";
                }
                return "";
            case 3:
                if (status == 0){
                    return "您周边环境嘈杂，可能会导致您双录办理失败。";
                }else if (status == 1){
                    return "网络带宽不合格，在双录过程中可能会卡顿或业务办理失败。";
                }else if (status == 2){
                    return "电量不足，关机将导致业务办理失败，请接上电源重新检测。";
                }else if (status == 3){
                    return "手机内存空间不足，会导致录制视频存储失败。";
                }
                return "";
            case 4:
                return "当前无网络信号，无法办理双录业务。";
        }
        return "";
    }

    @Override
    public int getItemCount() {
        // The null check matches the constructor accepting a null list.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the row's child views once at creation, so onBindViewHolder only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvInfo;
        private TextView tvTitle;
        private TextView tvStatus;
        private ImageView ivPic;
        private ProgressBar pb;
        private View line;
        private View itemView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvInfo = itemView.findViewById(R.id.tv_item_environment_check_info);
            tvTitle = itemView.findViewById(R.id.tv_item_environment_check_title);
            tvStatus = itemView.findViewById(R.id.tv_item_environment_check_status);
            ivPic = itemView.findViewById(R.id.iv_item_environment_check_icon);
            pb = itemView.findViewById(R.id.pb_item_environment_check_);
            line = itemView.findViewById(R.id.line_item_environment_check);
            this.itemView = itemView;
        }
    }
}
