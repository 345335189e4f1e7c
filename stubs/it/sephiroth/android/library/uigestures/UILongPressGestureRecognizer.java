/*
 * Stand-in for the uigestures gesture-recognizer library (not served on Maven Central): a press of
 * a number of fingers held past the long-press timeout, after tapsRequired - 1 taps.
 */
package it.sephiroth.android.library.uigestures;

import android.content.Context;

/** Counts its taps as a tap recognizer does; tapsRequired includes the long press. */
public class UILongPressGestureRecognizer extends UITapGestureRecognizer {

    public UILongPressGestureRecognizer(Context context) {
        super(context);
    }

    @Override
    void held() {
        if (taps == tapsRequired - 1 && fingers == touchesRequired) {
            complete();
        } else {
            fail();
        }
    }

    /** Released before the timeout, the press was a tap. */
    @Override
    void lastTapReleased() {
        fail();
    }
}
