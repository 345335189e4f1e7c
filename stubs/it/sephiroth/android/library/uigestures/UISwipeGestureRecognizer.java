/*
 * Stand-in for the uigestures gesture-recognizer library (not served on Maven Central): a swipe
 * of a number of fingers in one of the directions set, decided when the last finger goes up.
 */
package it.sephiroth.android.library.uigestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class UISwipeGestureRecognizer extends UIGestureRecognizer {
    public static final int RIGHT = 2;
    public static final int LEFT = 4;
    public static final int UP = 8;
    public static final int DOWN = 16;

    private final int minimumDistance;
    private int touchesRequired = 1;
    private int direction = RIGHT;

    public UISwipeGestureRecognizer(Context context) {
        super(context);
        minimumDistance = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setNumberOfTouchesRequired(int touchesRequired) {
        this.touchesRequired = touchesRequired;
    }

    /** One or more of RIGHT, LEFT, UP and DOWN. */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return;
        }
        int swiped = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP);
        if (fingers == touchesRequired && Math.hypot(dx, dy) >= minimumDistance && (direction & swiped) != 0) {
            complete();
        } else {
            fail();
        }
    }
}
