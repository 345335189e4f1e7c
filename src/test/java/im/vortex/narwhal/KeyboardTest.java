/*
 * Tests the keyboard hook service by feeding it KeyEvents that carry only scan codes. Releasing
 * scan code 87 switches sending to the PC on and off, which the spoken messages confirm, and while
 * it is on each key arrives as a vk code with a pressed flag. Further tests check that a control
 * release stops speech, that the debug box speaks scan codes, and that the accessibility button
 * hides once the service is enabled in secure settings.
 */
package im.vortex.narwhal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class KeyboardTest extends AppTest {
    private NarwhalKeyboardHookService service;

    @Before
    public void startService() {
        service = Robolectric.setupService(NarwhalKeyboardHookService.class);
    }

    private void key(int action, int scanCode) {
        long now = SystemClock.uptimeMillis();
        // The key code is KEYCODE_UNKNOWN, so the service can work only from the scan code.
        service.onKeyEvent(new KeyEvent(now, now, action, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, scanCode));
    }

    private void press(int scanCode) {
        key(KeyEvent.ACTION_DOWN, scanCode);
        key(KeyEvent.ACTION_UP, scanCode);
    }

    private String spoken() throws InterruptedException {
        await(() -> true);
        return shadowOf(activity.tts).getLastSpokenText();
    }

    private void assertKey(String vkCode, boolean pressed) throws Exception {
        JSONObject key = pc.nextJson();
        assertEquals(vkCode, key.getString("vk_code"));
        assertEquals(pressed, key.getBoolean("pressed"));
    }

    @Test
    public void keysGoToThePcWhileF11HasTurnedSendingOn() throws Exception {
        connect();
        press(30);
        // Releasing scan code 87, the F11 key sent as vk 122, turns sending on, as the spoken
        // message confirms.
        key(KeyEvent.ACTION_UP, 87);
        assertEquals("Sending keys to the PC", spoken());
        // the F11 release was sent too: nothing was sent before it
        assertKey("122", false);

        press(30);
        // While sending is on, scan code 30 goes out as vk 65, pressed and then released.
        assertKey("65", true);
        assertKey("65", false);
        key(KeyEvent.ACTION_DOWN, 56);
        // Scan code 56 is sent with extended false; 28 becomes vk 13 and 127 becomes vk 93.
        assertFalse(pc.nextJson().getBoolean("extended"));
        key(KeyEvent.ACTION_DOWN, 28);
        assertKey("13", true);
        key(KeyEvent.ACTION_DOWN, 127);
        assertKey("93", true);

        // a scan code that keys.csv lacks does not stop the app
        key(KeyEvent.ACTION_DOWN, 250);
        // Whatever line the unknown scan code sends is read and ignored, so the next assertion
        // sees the following key.
        pc.nextJson();
        key(KeyEvent.ACTION_DOWN, 30);
        assertKey("65", true);

        // A second F11 release turns sending off, and a later key press sends no line within 300
        // ms.
        key(KeyEvent.ACTION_UP, 87);
        assertEquals("Not sending keys to the PC", spoken());
        press(30);
        assertNull(pc.next(300));
    }

    @Test
    public void controlStopsSpeechAndDebugSpeaksScanCodes() throws Exception {
        // No connect is needed: releasing scan code 29 stops speech by itself.
        key(KeyEvent.ACTION_UP, 29);
        await(() -> true);
        assertTrue(shadowOf(activity.tts).isStopped());

        // With the debug box checked, a key press speaks its scan code.
        activity.findViewById(R.id.debug).performClick();
        key(KeyEvent.ACTION_DOWN, 30);
        assertEquals("30", spoken());
    }

    @Test
    public void accessibilityButtonShowsWhileTheServiceIsOff() {
        View open = activity.findViewById(R.id.accessibility);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Marks the service as enabled in secure settings; a new activity then hides the button
        // when it resumes.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "im.vortex.narwhal/im.vortex.narwhal.NarwhalKeyboardHookService");
        activity = Robolectric.buildActivity(im.vortex.narwhal.Activities.MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.accessibility).getVisibility());
    }
}
