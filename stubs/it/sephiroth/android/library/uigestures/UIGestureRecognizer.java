/*
 * Stand-in for the uigestures gesture-recognizer library (not served on Maven Central), written
 * from what GestureHook calls: the base of the recognizers, with the state they share.
 */
package it.sephiroth.android.library.uigestures;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public abstract class UIGestureRecognizer {
    enum State { POSSIBLE, WAITING, FAILED, RECOGNIZED }

    State state = State.POSSIBLE;
    final Handler handler = new Handler(Looper.getMainLooper());
    final int touchSlop;

    private Object tag;
    private Function1<? super UIGestureRecognizer, ?> actionListener;
    private UIGestureRecognizer requiredToFail;
    private final List<UIGestureRecognizer> waitingForMyFailure = new ArrayList<>();

    // The current touch, from its first finger down to its last finger up.
    private final float[] startX = new float[32], startY = new float[32];
    private int firstPointerId;
    /** How far the first finger has gone. */
    float dx, dy;
    /** The most fingers down at once. */
    int fingers;
    /** Whether a finger went further than the touch slop. */
    boolean moved;

    public UIGestureRecognizer(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setActionListener(Function1<? super UIGestureRecognizer, ?> actionListener) {
        this.actionListener = actionListener;
    }

    /** This recognizer fires only once the other one has failed, and fails if the other fires. */
    public void setRequireFailureOf(UIGestureRecognizer other) {
        requiredToFail = other;
        other.waitingForMyFailure.add(this);
    }

    /** Takes the next touch event while the gesture is still possible. */
    abstract void onTouchEvent(MotionEvent event);

    boolean isActive() {
        return state == State.POSSIBLE || state == State.WAITING;
    }

    void reset() {
        handler.removeCallbacksAndMessages(null);
        state = State.POSSIBLE;
    }

    void handle(MotionEvent event) {
        int action = event.getActionMasked();
        if (state == State.WAITING
                && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {
            fail();
        } else if (state == State.POSSIBLE) {
            if (action == MotionEvent.ACTION_CANCEL) {
                fail();
                return;
            }
            track(event);
            onTouchEvent(event);
        }
    }

    private void track(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            firstPointerId = event.getPointerId(0);
            fingers = 0;
            moved = false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            int index = event.getActionIndex();
            startX[event.getPointerId(index)] = event.getX(index);
            startY[event.getPointerId(index)] = event.getY(index);
            fingers = Math.max(fingers, event.getPointerCount());
        }
        for (int i = 0; i < event.getPointerCount(); i++) {
            int id = event.getPointerId(i);
            float x = event.getX(i) - startX[id], y = event.getY(i) - startY[id];
            moved |= Math.hypot(x, y) > touchSlop;
            if (id == firstPointerId) {
                dx = x;
                dy = y;
            }
        }
    }

    /** The gesture is made: it fires now, or once the recognizer it waits for has failed. */
    void complete() {
        if (requiredToFail == null || requiredToFail.state == State.FAILED) {
            recognize();
        } else {
            handler.removeCallbacksAndMessages(null);
            state = State.WAITING;
        }
    }

    void fail() {
        if (!isActive()) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        state = State.FAILED;
        for (UIGestureRecognizer waiting : waitingForMyFailure) {
            if (waiting.state == State.WAITING) {
                waiting.recognize();
            }
        }
    }

    private void recognize() {
        handler.removeCallbacksAndMessages(null);
        state = State.RECOGNIZED;
        if (actionListener != null) {
            actionListener.invoke(this);
        }
        for (UIGestureRecognizer waiting : waitingForMyFailure) {
            waiting.fail();
        }
    }
}
