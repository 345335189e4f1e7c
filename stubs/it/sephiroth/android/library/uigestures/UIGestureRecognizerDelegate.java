/*
 * Stand-in for the uigestures gesture-recognizer library (not served on Maven Central): hands each
 * touch event of its view to every recognizer added.
 */
package it.sephiroth.android.library.uigestures;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class UIGestureRecognizerDelegate {
    private final List<UIGestureRecognizer> recognizers = new ArrayList<>();

    public void addGestureRecognizer(UIGestureRecognizer recognizer) {
        recognizers.add(recognizer);
    }

    boolean onTouchEvent(MotionEvent event) {
        // A new gesture starts once every recognizer has fired or failed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && recognizers.stream().noneMatch(UIGestureRecognizer::isActive)) {
            recognizers.forEach(UIGestureRecognizer::reset);
        }
        for (UIGestureRecognizer recognizer : recognizers) {
            recognizer.handle(event);
        }
        return true;
    }
}
