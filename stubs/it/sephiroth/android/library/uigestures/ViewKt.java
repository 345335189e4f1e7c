/*
 * Stand-in for the uigestures gesture-recognizer library (not served on Maven Central): attaches a
 * delegate to a view.
 */
package it.sephiroth.android.library.uigestures;

import android.view.View;

public final class ViewKt {
    private ViewKt() {
    }

    /** Feeds the view's touch events to the delegate. */
    public static void setGestureDelegate(View view, UIGestureRecognizerDelegate delegate) {
        view.setOnTouchListener((v, event) -> delegate.onTouchEvent(event));
    }
}
