/*
 * Tests the gesture editor end to end. One sequence is recorded from keys and another is given as
 * characters; both are saved, read back after the editor restarts, and sent to the PC when their
 * gestures are made. The factory and clear buttons must replace the user map: clearing leaves
 * "none" on every gesture, and factory brings back the original rows.
 */
package im.vortex.narwhal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import im.vortex.GestureHook.Gestures;
import im.vortex.narwhal.Activities.GestureToKeyEditorActivity;
import im.vortex.narwhal.Activities.MainActivity;
import im.vortex.narwhal.Models.KeyJsonCommand;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EditorTest extends AppTest {
    private GestureToKeyEditorActivity editor;

    /**
     * Reads every row from the adapter; each row looks like "GESTURE - name".
     */
    private List<String> rows() {
        ListView list = editor.findViewById(R.id.gestureList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    private void pick(Gestures gesture) {
        ListView list = editor.findViewById(R.id.gestureList);
        int position = 0;
        // Matching on the gesture name plus " - " keeps a name from matching a longer name that
        // starts the same way; a gesture with no row runs past the end and throws.
        while (!rows().get(position).startsWith(gesture + " - "))
            position++;
        // Goes through the editor's item click listener, which turns the position into the
        // selected gesture.
        list.performItemClick(null, position, position);
    }

    private void save(String name, String characters) {
        ((EditText) editor.findViewById(R.id.sequenceName)).setText(name);
        ((EditText) editor.findViewById(R.id.charactersToType)).setText(characters);
        editor.findViewById(R.id.save).performClick();
    }

    @Test
    public void savedSequencesAreSentByTheirGestures() throws Exception {
        activity.findViewById(R.id.editor).performClick();
        // The editor is built from the intent MainActivity actually started, which shows the
        // button opens this activity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        ActivityController<GestureToKeyEditorActivity> controller =
                Robolectric.buildActivity(GestureToKeyEditorActivity.class, opened).setup();
        editor = controller.get();

        editor.findViewById(R.id.save).performClick();
        assertEquals("Pick a gesture first", ShadowToast.getTextOfLatestToast());

        pick(Gestures.SWIPEUP2FINGERS);
        // Checking the box makes the service hand the following key events to the editor.
        editor.findViewById(R.id.recordKeys).performClick();
        NarwhalKeyboardHookService service = Robolectric.setupService(NarwhalKeyboardHookService.class);
        // Scan codes 29 and 46, each pressed and released, give four events; they are expected
        // back as vk 17 and 67, pressed and then released.
        for (int scanCode : new int[]{29, 46})
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                service.onKeyEvent(new KeyEvent(now, now, action, 0, 0, 0, 0, scanCode));
            }
        // Empty characters keep the recorded keys as the sequence.
        save("Copy", "");
        pick(Gestures.TAP3FINGERS);
        save("Hi", "hi");
        // Destroying the editor clears its registration with the service.
        controller.destroy();

        // started anew, the map is read back from the user's file
        editor = Robolectric.buildActivity(GestureToKeyEditorActivity.class).setup().get();
        assertTrue(rows().contains("SWIPEUP2FINGERS - Copy"));
        List<KeyJsonCommand> keys = new MapIO((NarwhalApplication) activity.getApplication())
                .loadMap().get(Gestures.SWIPEUP2FINGERS).getKeys();
        assertEquals("[17 true, 17 false, 67 true, 67 false]", keys.stream()
                .map(k -> k.optString("vk_code") + " " + k.optBoolean("pressed")).toList().toString());

        // A new main activity loads the saved map when it resumes, so the gestures use the edited
        // bindings.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        connect();
        // Two fingers moving 200 px up make SWIPEUP2FINGERS, which sends the four recorded
        // commands in order.
        GestureTest.touch(activity.findViewById(R.id.gestureArea), 2, 0, -200, 0);
        for (String vkCode : new String[]{"17", "17", "67", "67"})
            assertEquals(vkCode, pc.nextJson().getString("vk_code"));
        GestureTest.tap(activity.findViewById(R.id.gestureArea), 3);
        // Idles the looper for a second before the "hi" keys are read.
        GestureTest.settle();
        assertEquals("104", pc.nextJson().getString("vk_code"));
        assertEquals("105", pc.nextJson().getString("vk_code"));
    }

    @Test
    public void factoryMapAndClearAllReplaceTheUserMap() {
        editor = Robolectric.buildActivity(GestureToKeyEditorActivity.class).setup().get();
        List<String> factory = rows();
        assertTrue(factory.contains("SWIPERIGHT1FINGER - Right arrow"));
        // Overwriting a factory binding shows that the factory button discards the user's changes.
        pick(Gestures.SWIPERIGHT1FINGER);
        save("Other", "");

        editor.findViewById(R.id.clearAll).performClick();
        // Clearing leaves one row for each gesture, all bound to "none".
        assertEquals(Gestures.values().length, rows().size());
        assertTrue(rows().stream().allMatch(row -> row.endsWith(" - none")));

        editor.findViewById(R.id.factoryMap).performClick();
        assertEquals(factory, rows());
    }
}
