/*
 * Touch listener that feeds each event of a view to a GestureDetector and calls onSwipeLeft for a
 * long, fast, mostly horizontal fling to the left.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Watches the touches of a view and calls onSwipeLeft when they make a fling to the left. The
 * touches still reach the view itself.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float distanceX = e2.getX() - e1.getX();
                // For a leftward fling, x must fall by more than 100 px, the horizontal move must
                // beat the vertical one, and the speed must exceed 100 px/s. From x 300 to 150
                // with y moving 20, distanceX is −150, so the call happens; a rightward fling has
                // positive distanceX and is ignored.
                if (-distanceX > SWIPE_DISTANCE && Math.abs(distanceX) > Math.abs(e2.getY() - e1.getY()) && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    onSwipeLeft();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event must reach the detector, including the down, or it cannot recognise the
        // fling.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Meant to be overridden; the base does nothing.
     */
    public void onSwipeLeft() {
    }
}
