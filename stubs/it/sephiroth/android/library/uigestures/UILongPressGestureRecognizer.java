/*
 * Stand-in for the uigestures gesture-recognizer library (not served on Maven Central): a press of
 * a number of fingers held past the long-press timeout, after tapsRequired - 1 taps.
 */
package it.sephiroth.android.library.uigestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** Counts its taps as a tap recognizer does; tapsRequired includes the long press. */
public class UILongPressGestureRecognizer extends UITapGestureRecognizer {

    public UILongPressGestureRecognizer(Context context) {
        super(context);
    }

    @Override
    void onTouchEvent(MotionEvent event) {
        if (moved || fingers > touchesRequired) {
            fail();
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::held, ViewConfiguration.getLongPressTimeout());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // released before the timeout: a tap
            handler.removeCallbacksAndMessages(null);
            if (fingers != touchesRequired || ++taps == tapsRequired) {
                fail();
            } else {
                handler.postDelayed(this::fail, ViewConfiguration.getDoubleTapTimeout());
            }
        }
    }

    private void held() {
        if (taps == tapsRequired - 1 && fingers == touchesRequired) {
            complete();
        } else {
            fail();
        }
    }
}
