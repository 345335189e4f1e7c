/*
 * Drives GestureHook with synthetic multi-finger MotionEvents and checks both the gestures it
 * reports and the keys the factory map sends for them. touch sends the fingers down one at a time,
 * moves them in five steps, holds, lifts them in reverse order, and advances the main looper's
 * clock so that time-based recognition runs. tap and settle are shared with EditorTest.
 */
package im.vortex.narwhal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import im.vortex.GestureHook.GestureHook;
import im.vortex.GestureHook.Gestures;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class GestureTest extends AppTest {

    /**
     * Fingers sit 60 px apart in a row from (100, 300) and all move by dx and dy; with two fingers
     * and no move, x is 100 and 160.
     */
    private static MotionEvent event(int action, int fingers, float dx, float dy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 60 * i + dx;
            coords[i].y = 300 + dy;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, fingers, properties, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Fingers go down, move by (dx, dy) in steps, stay for holdMillis and go up. */
    static void touch(View view, int fingers, float dx, float dy, long holdMillis) {
        // Only the first finger uses ACTION_DOWN; each further finger gets POINTER_DOWN with its
        // index in the high bits, so the second finger's action is 5 | (1 << 8).
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 0, 0));
        for (int i = 1; i < fingers; i++)
            view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN
                    | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), i + 1, 0, 0));
        // Each step moves a fifth of the way; for dx 200 the x offsets are 40, 80, 120, 160 and
        // 200.
        for (int step = 1; step <= 5; step++)
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, fingers, dx * step / 5, dy * step / 5));
        // Advancing the looper clock makes the hold time pass, which separates a press held for
        // 1000 ms from a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        // Every release event carries the final positions, so the whole move counts up to the last
        // finger lifted.
        for (int i = fingers - 1; i > 0; i--)
            view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP
                    | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), i + 1, dx, dy));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, dx, dy));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void tap(View view, int fingers) {
        touch(view, fingers, 0, 0, 50);
    }

    static void settle() {
        // Advances the clock a further second, so timers posted by the recognisers can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void assertKeys(String vkCode) throws Exception {
        // Each key arrives as two lines, the press and then the release.
        JSONObject pressed = pc.nextJson(), released = pc.nextJson();
        assertEquals(vkCode + " true", pressed.getString("vk_code") + " " + pressed.getBoolean("pressed"));
        assertEquals(vkCode + " false", released.getString("vk_code") + " " + released.getBoolean("pressed"));
    }

    @Test
    public void gesturesSendTheFactoryMapsKeys() throws Exception {
        View area = activity.findViewById(R.id.gestureArea);
        // This swipe comes before connect, so caughtGesture returns early and nothing is queued
        // for the PC.
        touch(area, 1, 200, 0, 0);
        settle();

        connect();
        touch(area, 1, 200, 0, 0);
        // With the factory map a one-finger right swipe sends 39, a double tap 13 and a two-finger
        // tap 17; a two-finger swipe down sends no line within 300 ms.
        assertKeys("39");
        tap(area, 1);
        tap(area, 1);
        settle();
        assertKeys("13");
        tap(area, 2);
        settle();
        assertKeys("17");
        touch(area, 2, 0, 200, 0);
        settle();
        assertNull(pc.next(300));
    }

    @Test
    public void eachGestureIsReportedAlone() {
        // A plain View that is not attached works here, and the listener collects the gestures in
        // the order they are reported.
        View view = new View(activity);
        List<Gestures> caught = new ArrayList<>();
        GestureHook hook = new GestureHook(view);
        hook.AddListener(caught::add);
        hook.createRecognisers();

        tap(view, 1);
        tap(view, 1);
        settle();
        tap(view, 2);
        settle();
        tap(view, 1);
        touch(view, 1, 0, 0, 1000);
        settle();
        touch(view, 3, -200, 0, 0);
        settle();
        // Two taps are reported once as a double tap, and a tap followed by a one-second hold is
        // reported only under that name.
        assertEquals(List.of(Gestures.DOUBLETAP1FINGER, Gestures.TAP2FINGERS,
                Gestures.LONGDOUBLONGLETAP1FINGER, Gestures.SWIPELEFT3FINGERS), caught);
    }

    @Test
    public void aLowerFingerLimitKeepsEachGesturesName() {
        View view = new View(activity);
        List<Gestures> caught = new ArrayList<>();
        GestureHook hook = new GestureHook(view);
        hook.AddListener(caught::add);
        // Set before createRecognisers; three-finger gestures still keep their own names.
        hook.setFingerLimit(3);
        hook.createRecognisers();

        tap(view, 1);
        tap(view, 1);
        settle();
        tap(view, 3);
        settle();
        assertEquals(List.of(Gestures.DOUBLETAP1FINGER, Gestures.TAP3FINGERS), caught);
    }
}
