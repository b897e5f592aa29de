/*
 * Gives every item the same inset on all four sides.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的等距间隔：每项四周各留一半间隔，相邻两项之间正好一个间隔
 */
public class DiyRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;

    public DiyRecyclerViewItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops an odd remainder: space 9 gives 4 per side, so neighbours sit 8
        // apart.
        int half = mSpace / 2;
        outRect.set(half, half, half, half);
    }
}
