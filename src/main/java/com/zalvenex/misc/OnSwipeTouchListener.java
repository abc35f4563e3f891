package com.zalvenex.misc;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into four swipe callbacks. Subclasses override the ones they need, and
 * the rest do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    //Detects gestures from the touch events
    private final GestureDetector gestureDetector;

    //New instance of TouchListener
    public OnSwipeTouchListener(Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning the detector's result tells the view whether the event was consumed.
        return gestureDetector.onTouchEvent(event);
    }

    //Private gesture listener class
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        //Distance and Velocity for swiping motion
        private static final int SWIPE_THRESHOLD = 100;
        /**
         * Distance is in pixels and speed in pixels per second. Both must be exceeded, not just
         * reached.
         */
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Claims every down event. Without it the view drops the rest of the gesture and
            // onFling is never called.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: diffX 150, diffY 40, velocityX 300 is a right swipe. A tie between the axes
            // counts as vertical.
            boolean result = false;
            try {
                //Distance for up/down of swipe motion
                float diffY = e2.getY() - e1.getY();
                //Distance for left/right of swipe motion
                float diffX = e2.getX() - e1.getX();
                //Check if left/right movement is greater than top/bottom movement
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    //Check if movement is greater than threshold
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        //Right swipe
                        if (diffX > 0) {
                            onSwipeRight();
                        //Left swipe
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                //top/bottom movement greater than left/right movement
                } else {
                    //Check if movement is greater than threshold
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        //Bottom swipe
                        if (diffY > 0) {
                            onSwipeBottom();
                        //Top swipe
                        } else {
                            onSwipeTop();
                        }
                        result = true;
                    }
                }

            } catch (Exception exception) {
                // Any exception is logged and the fling is reported as unhandled.
                exception.printStackTrace();
            }
            return result;
        }
    }

    public void onSwipeRight(){}
    public void onSwipeLeft(){}
    public void onSwipeTop(){}
    public void onSwipeBottom(){}
}
