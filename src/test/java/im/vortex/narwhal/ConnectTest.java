/*
 * End-to-end tests of the connection through the relay. The PC side sends speak, clipboard and
 * error messages and the test checks what the app speaks, stores or shows. Speech indexes must
 * come back to the PC one by one, in order. Further tests check that the app disconnects on the
 * user's click or when an empty line arrives, that saved fields return in a new activity, and that
 * an empty field stops the connect.
 */
package im.vortex.narwhal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import im.vortex.narwhal.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class ConnectTest extends AppTest {

    private String lastSpoken() {
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null while no TextToSpeech instance exists yet, so await keeps waiting instead of
        // failing.
        return speech == null ? null : shadowOf(speech).getLastSpokenText();
    }

    @Test
    public void connectsSpeaksWhatThePcSendsAndDisconnects() throws Exception {
        connect();

        pc.send("{\"type\":\"speak\",\"sequence\":[\"hello\"]}");
        await(() -> "hello".equals(lastSpoken()));

        // The text parts are spoken as one string, "onetwo", and the IndexCommand between them
        // makes the app send an index line with 5.
        pc.send("{\"type\":\"speak\",\"sequence\":[\"one\",[\"IndexCommand\",{\"index\":5}],\"two\"]}");
        await(() -> "onetwo".equals(lastSpoken()));
        assertEquals("{\"type\":\"index\",\"index\":5}", pc.next(10000));

        pc.send("{\"type\":\"set_clipboard_text\",\"text\":\"abc\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        await(() -> clipboard.hasPrimaryClip()
                && "abc".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()));

        pc.send("{\"type\":\"error\",\"error\":\"incorrect_password\"}");
        // An incorrect_password error from the server shows up as the "Wrong key" toast.
        await(() -> "Wrong key".equals(ShadowToast.getTextOfLatestToast()));

        button(R.id.connect).performClick();
        await(() -> button(R.id.connect).getText().toString().equals("Connect"));
        // After the user disconnects, the PC receives an empty line.
        assertEquals("", pc.next(10000));

        // A new activity reads the preferences, which shows that the connect saved host, port and
        // key.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.host)).getText().toString());
        assertEquals(String.valueOf(relay.getPort()), ((EditText) again.findViewById(R.id.port)).getText().toString());
        assertEquals("k1", ((EditText) again.findViewById(R.id.key)).getText().toString());
    }

    @Test
    public void eachIndexIsSentWhenItsOwnSpeechEnds() throws Exception {
        connect();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        pc.send("{\"type\":\"speak\",\"sequence\":[\"one\",[\"IndexCommand\",{\"index\":5}]]}");
        pc.send("{\"type\":\"speak\",\"sequence\":[\"two\",[\"IndexCommand\",{\"index\":6}]]}");
        // both are spoken before the main looper runs the speech callbacks
        for (int i = 0; i < 1000 && !shadowOf(speech).getSpokenTextList().contains("two"); i++)
            Thread.sleep(10);
        assertEquals("{\"type\":\"index\",\"index\":5}", pc.next(10000));
        assertEquals("{\"type\":\"index\",\"index\":6}", pc.next(10000));
    }

    @Test
    public void theAppDisconnectsWhenTheServerSendsAnEmptyLine() throws Exception {
        NarwhalApplication app = (NarwhalApplication) activity.getApplication();
        connect();
        // The writer's thread is captured now so the test can check later that it has ended.
        Thread writer = app.getNetWriteHandler().getLooper().getThread();
        // An empty line from the server makes the app stop the writer thread and return the label
        // to "Connect".
        pc.send("");
        await(() -> !writer.isAlive() && button(R.id.connect).getText().toString().equals("Connect"));
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        // The host is left empty: it gets the "Required" error, no handler is stored and the label
        // stays "Connect".
        type(R.id.port, String.valueOf(relay.getPort()));
        type(R.id.key, "k1");
        button(R.id.connect).performClick();
        assertEquals("Required", ((EditText) activity.findViewById(R.id.host)).getError().toString());
        assertNull(((NarwhalApplication) activity.getApplication()).getNetWriteHandler());
        assertEquals("Connect", button(R.id.connect).getText().toString());
    }
}
