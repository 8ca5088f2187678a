/*
 * Shows failed node names in a list, with ignore and retry buttons, as a DialogFragment. The
 * three-argument constructor keeps at most three names plus a "..." row, and onCreateView binds
 * that list to NodeAdapter. onSaveInstanceState stores the list so a fragment recreated through
 * the no-argument constructor can rebuild its rows.
 */
package com.pelnerex.ai.commonlib.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelnerex.ai.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class NodeFailDialog extends DialogFragment{
       private Context mContext;
       private ListView mListView;
       private TextView mTvIgnore;
       private TextView mTvAgain;
       private OnClickListener mOnClickListener;
       /**
        * The adapter holds this same list instance rather than a copy.
        */
       private List<String> mData= new ArrayList<>();
       private static final String KEY_NODE_DATA = "node_fail_data";

       /**
        * On recreation, mContext stays null (so getContext() supplies the adapter context) and
        * mData starts empty.
        */
       public NodeFailDialog(){

       }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sdk_dialog_nodefail,null);

        mListView = view.findViewById(R.id.list_node);
        mTvIgnore = view.findViewById(R.id.tv_ignore);
        mTvAgain = view.findViewById(R.id.tv_again);

        // Restoring only into an empty list keeps entries from the constructor from being added
        // twice.
        if (savedInstanceState != null && mData.isEmpty()) {
            ArrayList<String> saved = savedInstanceState.getStringArrayList(KEY_NODE_DATA);
            if (saved != null) {
                mData.addAll(saved);
            }
        }

        // The adapter gets the constructor's context when one was given, else the fragment's
        // current context.
        NodeAdapter adapter = new NodeAdapter(mContext != null ? mContext : getContext(),mData);
        mListView.setAdapter(adapter);

        // The dialog is dismissed before the listener runs. The listener is absent after the
        // fragment is recreated, in which case the tap only dismisses the dialog.
        mTvIgnore.setOnClickListener(v -> {
            dismiss();
            if (mOnClickListener != null) {
                mOnClickListener.ignore();
            }
        });

        mTvAgain.setOnClickListener(v -> {
                    dismiss();
                    if (mOnClickListener != null) {
                        mOnClickListener.again();
                    }

        });
        return view;
    }

    @SuppressLint("ValidFragment")
    public NodeFailDialog(Context context, List<String> list, OnClickListener onClickListener) {

        this.mContext = context;

        // Five names a..e give rows a, b, c, "...". Three or fewer are copied unchanged. A null
        // list throws here.
        if(list.size()>3){
            mData.add(list.get(0));
            mData.add(list.get(1));
            mData.add(list.get(2));
            mData.add("...");
        }else{
            mData.addAll(list);
        }

        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into a new ArrayList because the Bundle method takes an ArrayList.
        outState.putStringArrayList(KEY_NODE_DATA, new ArrayList<>(mData));
    }

    public interface OnClickListener {
        void ignore();
        void again();
    }

    /**
     * A new row is inflated for every position; the recycled view passed in is not reused.
     */
    public class NodeAdapter extends BaseAdapter{
        private List<String> mList;
        private Context mContext;

        public NodeAdapter(Context context , List<String> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if(mList==null){
                return 0;
            }
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View view1 = LayoutInflater.from(mContext).inflate(R.layout.sdk_item_node_fail,null);

            TextView textView = view1.findViewById(R.id.tv_node);
            ImageView imageView = view1.findViewById(R.id.img_node);

            // Only a truncated list has a fourth row, and that row is the "..." marker, so its
            // image is hidden.
            if(i==3){
                imageView.setVisibility(View.INVISIBLE);
            }

            textView.setText(mList.get(i));

            return view1;
        }
    }

}
