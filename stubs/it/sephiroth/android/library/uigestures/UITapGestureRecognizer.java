/*
 * Stand-in for the uigestures gesture-recognizer library (not served on Maven Central): a number
 * of taps of a number of fingers, each next tap within the double-tap timeout.
 */
package it.sephiroth.android.library.uigestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class UITapGestureRecognizer extends UIGestureRecognizer {
    int tapsRequired = 1;
    int touchesRequired = 1;
    /** The taps made so far. */
    int taps;

    public UITapGestureRecognizer(Context context) {
        super(context);
    }

    public void setTapsRequired(int tapsRequired) {
        this.tapsRequired = tapsRequired;
    }

    public void setTouchesRequired(int touchesRequired) {
        this.touchesRequired = touchesRequired;
    }

    @Override
    void reset() {
        super.reset();
        taps = 0;
    }

    @Override
    void onTouchEvent(MotionEvent event) {
        if (moved || fingers > touchesRequired) {
            fail();
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::held, ViewConfiguration.getLongPressTimeout());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            handler.removeCallbacksAndMessages(null);
            if (fingers != touchesRequired) {
                fail();
            } else if (++taps == tapsRequired) {
                lastTapReleased();
            } else {
                handler.postDelayed(this::fail, ViewConfiguration.getDoubleTapTimeout());
            }
        }
    }

    /** A touch is held past the long-press timeout: held as long as a long press, it is no tap. */
    void held() {
        fail();
    }

    void lastTapReleased() {
        complete();
    }
}
