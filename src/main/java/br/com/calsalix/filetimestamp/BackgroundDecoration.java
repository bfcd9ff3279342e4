/*
 * Fills the gap that opens between rows while the item animator runs, such as when neighbours
 * slide into a removed row's place. On each draw it scans the layout manager's children in order.
 * It keeps the last child shifted upward and the first shifted downward, then paints a solid
 * drawable between their visual edges. The drawable is built on the first draw and reused after
 * that.
 */
package br.com.calsalix.filetimestamp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Pinta na cor escura o espaço entre os itens que se movem durante a animação
final class BackgroundDecoration extends RecyclerView.ItemDecoration {

    BackgroundDecoration(FileListLoader loader)
    {
        super();
        this.loader = loader;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerview, RecyclerView.State state) {

        // Same color string as the swipe strip in SwipeCallback, so the gap matches what was shown
        // while swiping.
        if(!initialized){
            background = new ColorDrawable(Color.parseColor("#63646c"));
            initialized =  true;
        }
        // Paints only while getItemAnimator().isRunning() is true. super.onDraw is called either way.
        if (recyclerview.getItemAnimator().isRunning()) {
            // Each upward-moving child overwrites prevMovingUp, so it ends as the lowest one,
            // while prevMovingDown keeps the first, highest one.
            View prevMovingDown = null;
            View prevMovingUp   = null;
            int childCount = recyclerview.getLayoutManager().getChildCount();
            int top     = 0;
            int bottom  = 0;
            int width   = recyclerview.getWidth();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerview.getLayoutManager().getChildAt(i);
                if (child.getTranslationY() < 0) {
                    prevMovingUp = child;
                } else if (child.getTranslationY() > 0) {
                    if (prevMovingDown == null) {
                        prevMovingDown = child;
                    }
                }
            }

            if (prevMovingUp != null && prevMovingDown != null) {
                // Example: an up row with bottom 300 and translationY -100 gives top 200, and a
                // down row with top 400 and translationY 50 gives bottom 450.
                top     = prevMovingUp.getBottom() + (int) prevMovingUp.getTranslationY();
                bottom  = prevMovingDown.getTop() + (int) prevMovingDown.getTranslationY();
            } else if (prevMovingUp != null) {
                top     = prevMovingUp.getBottom() + (int) prevMovingUp.getTranslationY();
                bottom  = prevMovingUp.getBottom();
            } else if (prevMovingDown != null) {
                top     = prevMovingDown.getTop();
                bottom  = prevMovingDown.getTop() + (int) prevMovingDown.getTranslationY();
            }
            // With no shifted child, top and bottom both stay 0, so the bounds have zero height.
            background.setBounds(0, top, width, bottom);
            background.draw(canvas);
        }
        super.onDraw(canvas, recyclerview, state);
    }

    boolean initialized;
      Drawable background;

    final FileListLoader loader;
}
