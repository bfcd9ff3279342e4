/*
 * Turns taps on RecyclerView rows into onItemClick calls carrying the row's adapter position.
 * onInterceptTouchEvent hands each event on a row to a GestureDetector whose listener answers true
 * at single tap up. When the detector reports the event handled, the click is delivered and the
 * event is consumed.
 */
package br.com.calsalix.filetimestamp.table;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    OnItemClickListener listener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener clickListener) {
        this.listener = clickListener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public final void onLongPress(MotionEvent motionEvent) {
                View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (childView != null && RecyclerTouchListener.this.listener != null) {
                    recyclerView.getChildAdapterPosition(childView);
                }
            }
        });
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // The order of these checks matters: events outside any row, or arriving with no listener,
        // never reach the detector. So a gesture that starts on a row and lifts outside it is not
        // reported.
        if (childView == null || this.listener == null || !this.gestureDetector.onTouchEvent(motionEvent)) {
            return false;
        }
        // The position can be RecyclerView.NO_POSITION (-1) for a row whose adapter position is
        // unknown, and it is passed on unchanged.
        this.listener.onItemClick(recyclerView.getChildAdapterPosition(childView));
        return true;
    }
}
