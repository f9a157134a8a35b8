/*
 * Item decoration that adds spacing to the right of and below every item, with none on the top or
 * left, whatever the item's position.
 */
package com.meltavex.zhangfei.views.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Offset applied on the right and bottom edges, in the pixel units of the Rect.
     */
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = 0;
        outRect.left = 0;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
