/*
 * Builds swipe, tap and long-press recognizers for one view and reports each recognized gesture to
 * registered listeners as a Gestures constant. The constructor captures the view and its context.
 * createRecognisers then creates every recognizer, tags it with the index of its gesture,
 * registers it with one shared delegate and attaches that delegate to the view. Each recognizer
 * calls gestureReceived, which turns the tag back into a Gestures constant and hands it to every
 * listener in list order. setFingerLimit only has an effect if it is called before
 * createRecognisers.
 */
package im.vortex.GestureHook;

import android.content.Context;
import android.view.View;

import it.sephiroth.android.library.uigestures.UIGestureRecognizer;
import it.sephiroth.android.library.uigestures.UIGestureRecognizerDelegate;
import it.sephiroth.android.library.uigestures.UILongPressGestureRecognizer;
import it.sephiroth.android.library.uigestures.UISwipeGestureRecognizer;
import it.sephiroth.android.library.uigestures.UITapGestureRecognizer;
import it.sephiroth.android.library.uigestures.ViewKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class GestureHook {


    /**
     * Recognizers in creation order; createRecognisers looks back fingerLimit entries in this list
     * to link multi-tap recognizers, so entries must stay in that order.
     */
    private List<UIGestureRecognizer> recognizers;

    /**
     * Read each time a gesture is recognized, so listeners added or replaced after
     * createRecognisers still receive events.
     */
    private List<IGestureListener> Listeners;

    public List<IGestureListener> getListeners() {
        return Listeners;
    }

    public void setListeners(List<IGestureListener> listeners) {
        this.Listeners = listeners;
    }

    /**
     * Highest finger count given a recognizer; every gesture row reserves four slots, one per
     * finger count, so values below 4 leave the upper slots without a recognizer.
     */
    private int fingerLimit = 4;

    private View view;

    private Context context;

    public GestureHook(View view) {

        recognizers = new ArrayList<>(Gestures.values().length);
        Listeners = new ArrayList<IGestureListener>();
        this.context = view.getContext();
        this.view = view;
    }

    public int getFingerLimit() {
        return fingerLimit;
    }

    public void setFingerLimit(int fingerLimit) {
        this.fingerLimit = fingerLimit;
    }

    public void AddListener(IGestureListener listener) {
        this.Listeners.add(listener);
    }

    /**
     * Shared action listener for all recognizers. The tag set in createRecognisers is the
     * gesture's ordinal, so parsing its string form indexes straight back into Gestures.values().
     */
    Function1 gestureReceived = new Function1<UIGestureRecognizer, Object>() {
        @Override
        public Object invoke(UIGestureRecognizer rec) {
            Listeners.forEach(e -> {
                e.caughtGesture(Gestures.values()[Integer.parseInt(rec.getTag().toString())]);
            });
            return null;
        }
    };

    /**
     * Maps each swipe direction to the library's direction constant; declaration order fixes the
     * order of swipe gestures, four slots per direction.
     */
    private enum Directions {
        UP(UISwipeGestureRecognizer.UP), LEFT(UISwipeGestureRecognizer.LEFT),
        RIGHT(UISwipeGestureRecognizer.RIGHT), DOWN(UISwipeGestureRecognizer.DOWN);

        int dir;

        Directions(int dir) {
            this.dir = dir;
        }
    }

    public void createRecognisers() {

        UIGestureRecognizerDelegate delegate = new UIGestureRecognizerDelegate();


        // j is the index of the gesture the next recognizer reports
        int j = 0;
        // Each row of four skips the finger counts above fingerLimit, so one pass brings j to 48 and
        // the loop ends. A limit above 4 runs j past the last constant and throws.
        for (int i = 0; j < Gestures.values().length; i++) {

            for (Directions d : Directions.values()) {
                for (i = 1; i <= fingerLimit; i++, j++) {
                    UISwipeGestureRecognizer swipeGrec = new UISwipeGestureRecognizer(context);
                    swipeGrec.setNumberOfTouchesRequired(i);
                    swipeGrec.setDirection(d.dir);
                    // The ordinal of values()[j] is j itself, stored as the tag that
                    // gestureReceived parses back.
                    swipeGrec.setTag(Gestures.values()[j].ordinal());
                    swipeGrec.setActionListener(gestureReceived);
                    delegate.addGestureRecognizer(swipeGrec);
                    recognizers.add(swipeGrec);
                }
                // Skips the unused finger-count slots so the next direction starts on a multiple
                // of four; with fingerLimit 2, UP fills slots 0 and 1 and LEFT starts at 4.
                j += 4 - fingerLimit;
            }

            //TAPS
            //Taps types:
            //1 finger | | 2 finger | | 3 finger || 4 finger

            for (int Tap_f = 1; Tap_f <= 4; Tap_f++) {
                for (int Finger = 1; Finger <= fingerLimit; Finger++, j++) {
                    UITapGestureRecognizer tap = new UITapGestureRecognizer(context);
                    // Tap rows run from one to four taps, and each row holds one recognizer per
                    // finger count.
                    tap.setTapsRequired(Tap_f);
                    tap.setTouchesRequired(Finger);
                    tap.setTag(Gestures.values()[j].ordinal());
                    tap.setActionListener(gestureReceived);
                    delegate.addGestureRecognizer(tap);
                    // size() - fingerLimit is the same finger count one row back, as each row has
                    // fingerLimit entries.
                    if (Tap_f > 1) {
                        // the recognizer with one tap fewer waits until this one has failed
                        recognizers.get(recognizers.size() - fingerLimit).setRequireFailureOf(tap);
                    }
                    recognizers.add(tap);
                }
                j += 4 - fingerLimit;
            }

            //Long Taps
            //Taps types:
            //1 finger | | 2 finger | | 3 finger || 4 finger


            for (int Tap_f = 1; Tap_f <= 4; Tap_f++) {
                for (int Finger = 1; Finger <= fingerLimit; Finger++, j++) {
                    UILongPressGestureRecognizer tap = new UILongPressGestureRecognizer(context);
                    // Long-press rows mirror the tap rows, so long-press gestures follow the taps
                    // in the same tap-count and finger order.
                    tap.setTapsRequired(Tap_f);
                    tap.setTouchesRequired(Finger);
                    tap.setTag(Gestures.values()[j].ordinal());
                    tap.setActionListener(gestureReceived);
                    delegate.addGestureRecognizer(tap);
                    if (Tap_f > 1) {
                        // the recognizer with one tap fewer waits until this one has failed
                        recognizers.get(recognizers.size() - fingerLimit).setRequireFailureOf(tap);
                    }
                    recognizers.add(tap);
                }
                j += 4 - fingerLimit;
            }
        }

        // Attaches the delegate, which now holds every recognizer created above, to the view
        // through the library's Kotlin extension.
        ViewKt.setGestureDelegate(view, delegate);
    }

}
