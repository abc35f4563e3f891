/*
 * Checks OnSwipeTouchListener's swipe decision by sending a down, a halfway move and an up event
 * to a plain view and recording which callback fires. A drag longer than 100 px along its longer
 * axis fires that axis's direction, and a shorter drag fires nothing.
 */
package com.zalvenex.misc;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalvenex.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The swipe thresholds every swipe screen rests on: more than 100 px along the longer axis (a tie
 * is vertical), and the direction of that axis.
 */
public class OnSwipeTouchListenerTest extends AppTest {

    /**
     * Callbacks append in drag order, so one list comparison checks both the directions and their
     * sequence.
     */
    private final List<String> swipes = new ArrayList<>();

    /**
     * Each drag gets a new view and listener starting at (300, 300), so no gesture state carries
     * from one drag to the next.
     */
    private void drag(float dx, float dy) {
        View view = new View(app);
        view.setOnTouchListener(new OnSwipeTouchListener(app) {
            public void onSwipeLeft() {
                swipes.add("left");
            }

            public void onSwipeRight() {
                swipes.add("right");
            }

            public void onSwipeTop() {
                swipes.add("top");
            }

            public void onSwipeBottom() {
                swipes.add("bottom");
            }
        });
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    @Test
    public void onlyLongEnoughDragsSwipeAlongTheirLongerAxis() {
        drag(-150, 40);
        drag(150, -40);
        drag(40, -150);
        drag(-40, 150);
        // An exact tie of 120 by 120 counts as vertical, and a positive dy gives bottom.
        drag(-120, 120);
        assertEquals(Arrays.asList("left", "right", "top", "bottom", "bottom"), swipes);

        swipes.clear();
        // Exactly 100 px fires nothing, so the distance must be strictly greater than 100.
        drag(-100, 0);
        drag(0, 90);
        assertEquals(Collections.emptyList(), swipes);
    }
}
