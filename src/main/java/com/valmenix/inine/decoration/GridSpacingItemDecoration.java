/*
 * Splits one horizontal spacing value across the columns of a grid RecyclerView, so every gap
 * between columns is the full spacing and the outer edges get none, and adds topSpacing above
 * every row except the first.
 */
package com.valmenix.inine.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 为RecyclerView的item设置偏移量
 */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int topSpacing;
    private int spanCount;



    public GridSpacingItemDecoration(int spanCount,int topSpacing,int spacing) {
        this.spanCount = spanCount;
        this.topSpacing = topSpacing;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With spanCount 4 and spacing 40, the columns get left/right offsets of 0/30, 10/20,
        // 20/10 and 30/0, so each inner gap adds up to 40 and both outer edges stay flush.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        //第一行之后的item才设置顶部间距
        if (position >= spanCount) {
            outRect.top = topSpacing;
        }
    }
}
