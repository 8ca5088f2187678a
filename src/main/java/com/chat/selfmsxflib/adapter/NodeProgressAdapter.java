/*
 * Feeds a RecyclerView with one progress marker per node entity, where a marker's only state is
 * whether its status view is selected. refreshAdapter swaps in a new list and redraws every row;
 * until it is first called the list is null.
 */
package com.chat.selfmsxflib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.selfmsxflib.R;
import com.pelnerex.localrec.lib.model.NodeEntity;

import java.util.List;

public class NodeProgressAdapter extends RecyclerView.Adapter<NodeProgressAdapter.MyViewHolder> {
    private List<NodeEntity> mDataList;
    private Context mContext;

    public NodeProgressAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so RecyclerView never calls onBindViewHolder, which
        // reads mDataList without a null check.
        return mDataList == null ? 0 : mDataList.size();
    }

    public void refreshAdapter(List<NodeEntity> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // status 2 marks the node as selected
        if (mDataList.get(position).getStatus() == 2) {
            // Both branches set the flag explicitly because a recycled holder would otherwise keep
            // the selection of the row it showed before.
            holder.mStatusViewe.setSelected(true);
        } else {
            holder.mStatusViewe.setSelected(false);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sel_rec_progress_node_list_item, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View mStatusViewe;

        public MyViewHolder(View itemView) {
            super(itemView);
            mStatusViewe = itemView.findViewById(R.id.progress_node_status);
        }
    }
}
