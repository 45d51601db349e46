/*
 * Turns raw touch events on a RecyclerView into tap and long-press callbacks carrying the touched
 * child view and its adapter position. Each event the RecyclerView offers for interception goes to
 * a GestureDetector. Its listener finds the child under the touch point and forwards the event to
 * the CanalFragment.RecyclerViewOnClickListener given at construction. Interception always returns
 * false, so the list still scrolls and its rows still get their own touches.
 */
package com.calbetix.hdduos3.classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calbetix.hdduos3.fragment.CanalFragment;

public class OnClickListenerRecyclerView implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private CanalFragment.RecyclerViewOnClickListener mRecyclerViewOnClickListener;
    private RecyclerView mRecyclerView;
    private Context context;

    public OnClickListenerRecyclerView(Context context, final RecyclerView recyclerView, CanalFragment.RecyclerViewOnClickListener recyclerViewOnClickListener) {

        this.context = context;
        mRecyclerViewOnClickListener = recyclerViewOnClickListener;
        mRecyclerView = recyclerView;

        gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap in empty space below the last row finds no child, so no callback fires.
                View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (view != null && mRecyclerViewOnClickListener != null) {
                    mRecyclerViewOnClickListener.onClick(view, mRecyclerView.getChildAdapterPosition(view));
                }

                // Returning true only tells the detector the tap was handled; whether the
                // RecyclerView consumes the event is decided in onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (view != null && mRecyclerViewOnClickListener != null) {
                    mRecyclerViewOnClickListener.onLongClick(view, mRecyclerView.getChildAdapterPosition(view));
                }
            }
        });
    }




    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the event with the RecyclerView and its children, so the detector
        // only observes the stream.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
