/*
 * Draws the theme's list divider after each visible row of a RecyclerView and reserves room for it
 * under every item. The constructor reads the drawable from android.R.attr.listDivider and sets
 * orientation to 1. Nothing else in the class changes orientation, so onDraw always takes the
 * vertical-list branch, painting a line across the padded width below each child. For the same
 * reason, getItemOffsets always adds a bottom inset equal to the divider's intrinsic height.
 */
package br.com.calsalix.filetimestamp.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = a.getDrawable(0);
        a.recycle();
        this.orientation = 1;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        int i;
        View child;
        int dividerStart;
        int dividerEnd;
        int top;
        int childCount;
        if (this.orientation == 1) {
            int left = recyclerView.getPaddingLeft();
            int right = recyclerView.getWidth() - recyclerView.getPaddingRight();
            childCount = recyclerView.getChildCount();
            for (i = 0; i < childCount; i++) {
                child = recyclerView.getChildAt(i);
                // Each line sits just under the child and its bottom margin: a child with bottom
                // 200 and bottomMargin 8, with a divider 2 pixels high, gets bounds top 208 and
                // bottom 210.
                dividerStart = ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin + child.getBottom();
                dividerEnd = this.divider.getIntrinsicHeight() + dividerStart;
                this.divider.setBounds(left, dividerStart, right, dividerEnd);
                this.divider.draw(canvas);
            }
            return;
        }
        top = recyclerView.getPaddingTop();
        int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        childCount = recyclerView.getChildCount();
        for (i = 0; i < childCount; i++) {
            child = recyclerView.getChildAt(i);
            dividerStart = ((RecyclerView.LayoutParams) child.getLayoutParams()).rightMargin + child.getRight();
            dividerEnd = this.divider.getIntrinsicHeight() + dividerStart;
            this.divider.setBounds(dividerStart, top, dividerEnd, bottom);
            this.divider.draw(canvas);
        }
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.orientation == 1) {
            rect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            rect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }
}
