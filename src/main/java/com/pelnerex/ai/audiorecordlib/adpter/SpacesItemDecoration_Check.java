/*
 * Adds `space` pixels to the left and bottom of every item and none on the right. Top space goes
 * to the first item only, so each gap between rows is a single bottom spacing rather than doubled.
 */
package com.pelnerex.ai.audiorecordlib.adpter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration_Check extends RecyclerView.ItemDecoration{
    private int space;

    public SpacesItemDecoration_Check(int space) {
        this.space=space;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left=space;
        outRect.right=0;
        outRect.bottom=space;
        if(parent.getChildPosition(view)==0){
            outRect.top=space;
        }
    }
}
