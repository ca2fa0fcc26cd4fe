/*
 * Adds empty space around RecyclerView items by setting their offsets; it draws nothing. In a
 * grid, each item gets top and left spacing, and the last column also gets right spacing so the
 * row is spaced on both sides.
 */
package com.ralranix.agri.operation.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    //间距大小
    private int space;

    /**
     * space is in pixels, because it is written straight into the offset rect.
     */
    public ItemSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The span count is read each time, so a change to the grid's span count takes effect
            // on the next layout.
            int spanCount = gridLayoutManager.getSpanCount();
            // 每行最后一列额外设置右边距
            if(parent.getChildAdapterPosition(view) % spanCount == spanCount-1){
                outRect.top = space;
                outRect.left = space;
                outRect.right = space;
            }else{
                outRect.top = space;
                outRect.left = space;
            }
        }else{
            // With any other layout manager there is no right spacing.
            outRect.top = space;
            outRect.left = space;
        }
    }
}
