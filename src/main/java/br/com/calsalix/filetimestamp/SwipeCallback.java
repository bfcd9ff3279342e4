/*
 * Drives swipe-to-delete on the file list through ItemTouchHelper, where rows can only be swiped
 * left and never dragged. While a row is swiped, it paints a strip over the uncovered area and a
 * white delete icon near the right edge, then lets the base class move the row. A finished swipe
 * removes the row at once, or in selection mode marks the entry selected and posts a
 * PendingRemoval three seconds later. In selection mode getSwipeDirs blocks rows already selected,
 * and onSwiped checks too, so each entry gets one pending removal.
 */
package br.com.calsalix.filetimestamp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import br.com.calsalix.filetimestamp.table.PendingRemoval;
import br.com.calsalix.filetimestamp.table.TimestampAdapter;
import br.com.calsalix.filetimestamp.table.TimestampEntry;

//Controla a interação de swipe para a lixeira
final class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    SwipeCallback(FileListLoader loader)
    {
        // No drag directions and only LEFT as the swipe direction; getSwipeDirs falls back to
        // this.
        super(0, ItemTouchHelper.LEFT);
        this.loader = loader;
    }

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerview, RecyclerView.ViewHolder viewholder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewholder.itemView;

        int swipePosition = viewholder.getAdapterPosition();
        // A holder with no adapter position draws nothing, and super is not called.
        if (swipePosition != RecyclerView.NO_POSITION){
            if (!initialized) {
                background = new ColorDrawable(Color.parseColor("#63646c"));
                deleteIcon = ContextCompat.getDrawable(loader.activity, br.com.calsalix.filetimestamp.R.drawable.ic_delete);
                // SRC_ATOP tints the icon white.
                deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                // Pixels between the icon and the row's right edge, since setBounds takes pixel
                // coordinates.
                iconMargin = 10;
                initialized = true;
            }

            int itemHeight = (itemView.getBottom() - itemView.getTop());
            int intrinsicWidth = deleteIcon.getIntrinsicWidth();
            int intrinsicHeight = deleteIcon.getIntrinsicHeight();
            // dX is the horizontal offset, negative when swiping left. With right 1080 and dX -200,
            // the background covers 880 to 1080.
            background.setBounds(itemView.getRight() + (int) dX,itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(canvas);
            // Calculate position of delete icon
            int deleteIconLeft    = itemView.getRight() - iconMargin - intrinsicWidth;
            int deleteIconRight   = itemView.getRight() - iconMargin;
            int deleteIconTop     = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
            int deleteIconBottom  = deleteIconTop + intrinsicHeight;

            deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
            deleteIcon.draw(canvas);
            // The base class applies dX and dY as the row's translation, which is what shifts the
            // row sideways.
            super.onChildDraw(canvas, recyclerview, viewholder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public final int getSwipeDirs(RecyclerView recyclerview, RecyclerView.ViewHolder viewholder) {
        int position = viewholder.getAdapterPosition();
        TimestampAdapter adapter = (TimestampAdapter) recyclerview.getAdapter();
        // Returning 0 makes a selected row unswipeable, so a second swipe cannot schedule it
        // again.
        if (adapter.selectionEnabled) {
            TimestampEntry timestampentry = adapter.items.get(position);
            if (adapter.selectedItems.contains(timestampentry))
                return 0;
        }
        return super.getSwipeDirs(recyclerview, viewholder);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerview, RecyclerView.ViewHolder viewholder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewholder, int direction) {

        int position = viewholder.getAdapterPosition();

        // The adapter comes from loader.recyclerView, the list FileListLoader filled, and must be
        // a TimestampAdapter for the cast.
        TimestampAdapter adapter = (TimestampAdapter) loader.recyclerView.getAdapter();
        if (adapter.selectionEnabled) {

            TimestampEntry timestampentry = adapter.items.get(position);
            if (!adapter.selectedItems.contains(timestampentry)) {
                adapter.selectedItems.add(timestampentry);
                adapter.notifyItemChanged(position);
                PendingRemoval pendingremoval = new PendingRemoval(adapter, timestampentry);
                // PendingRemoval runs on the adapter's handler after 3000 ms and is kept in
                // pendingRunnables under its entry.
                adapter.handler.postDelayed(pendingremoval, 3000L);
                adapter.pendingRunnables.put(timestampentry, pendingremoval);
            }
        } else {
            // Outside selection mode the row is removed immediately, with no delay.
            adapter.removeItem(position);
        }
    }

    boolean initialized;
    Drawable deleteIcon;
    Drawable background;
    int iconMargin;
    final FileListLoader loader;
}
