package br.com.calsalix.filetimestamp.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider after each visible child. The constructor fixes orientation at 1,
 * so only the first branch of the drawing code runs.
 */
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    // android.R.attr.listDivider
    private static final int[] ATTRS = new int[]{16843284};
    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context) {
        // The styled attributes are read once and recycled at once. Only the drawable is kept.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = a.getDrawable(0);
        a.recycle();
        this.orientation = 1;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        int i;
        View childAt;
        int bottom;
        int top;
        int y;
        int x;
        if (this.orientation == 1) {
            int left = recyclerView.getPaddingLeft();
            int right = recyclerView.getWidth() - recyclerView.getPaddingRight();
            x = recyclerView.getChildCount();
            for (i = 0; i < x; i++) {
                childAt = recyclerView.getChildAt(i);
                // The divider starts below the child's bottom margin, spans the padded width, and
                // is one intrinsic height tall. For example, bottom 200 with margin 4 and height 2
                // gives the bounds 204 to 206.
                bottom = ((RecyclerView.LayoutParams) childAt.getLayoutParams()).bottomMargin + childAt.getBottom();
                top = this.divider.getIntrinsicHeight() + bottom;
                this.divider.setBounds(left, bottom, right, top);
                this.divider.draw(canvas);
            }
            return;
        }
        y = recyclerView.getPaddingTop();
        int bottomLimit = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        x = recyclerView.getChildCount();
        for (i = 0; i < x; i++) {
            childAt = recyclerView.getChildAt(i);
            // The divider starts right of the child's right margin and spans the padded height.
            bottom = ((RecyclerView.LayoutParams) childAt.getLayoutParams()).rightMargin + childAt.getRight();
            top = this.divider.getIntrinsicHeight() + bottom;
            this.divider.setBounds(bottom, y, top, bottomLimit);
            this.divider.draw(canvas);
        }
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.orientation == 1) {
            // Reserves room below each item that matches the divider drawn in the first branch.
            rect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            rect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }
}
