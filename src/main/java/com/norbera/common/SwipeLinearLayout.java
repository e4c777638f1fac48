/*
 * Reports horizontal flings over this layout to an OnSwipeListener. Every touch reaching the
 * layout's own onTouchEvent is consumed and fed to a GestureDetector, whose fling callback picks
 * the direction.
 */
package com.norbera.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Linear Layout that reports left/right swipes
 *
 */
public class SwipeLinearLayout extends LinearLayout {

    public static interface OnSwipeListener {
        void onSwipeRight();
        void onSwipeLeft();
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private GestureDetector gestureDetector = new GestureDetector(getContext(), new LeftRightSwipeListener());
    private OnSwipeListener  listener;

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including the first down, keeps the rest of the gesture
        // coming here so the detector sees the whole fling.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private class LeftRightSwipeListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MAX_OFF_PATH = 250; // Thresholds for determine a left/right swipe
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    listener.onSwipeRight();
                } else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    listener.onSwipeLeft();
                }
            } catch (Exception e) {
            }
            return false;
        }

    }
}
