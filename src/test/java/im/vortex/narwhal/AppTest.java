/*
 * Base class for the Robolectric tests. Before each test it starts a RelayServer on port 0, whose
 * real port is read back with getPort, and builds a MainActivity. await and Pc.next both run the
 * main looper while they wait, because the app posts its callbacks there and Robolectric runs them
 * only when told to idle. After each test stopApp disconnects if the button shows "Disconnect" and
 * closes the relay.
 */
package im.vortex.narwhal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import im.vortex.narwhal.Activities.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import relay.RelayServer;

/**
 * Starts the relay stand-in and MainActivity; connect() joins the app and a PC client to one channel.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected RelayServer relay;
    protected MainActivity activity;
    protected Pc pc;

    @Before
    public void startApp() throws Exception {
        relay = new RelayServer(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopApp() throws Exception {
        // The button label shows the connection state; the test waits for "Connect" so the writer
        // has stopped before the relay closes.
        if (button(R.id.connect).getText().toString().equals("Disconnect")) {
            button(R.id.connect).performClick();
            await(() -> button(R.id.connect).getText().toString().equals("Connect"));
        }
        relay.close();
    }

    protected void connect() throws Exception {
        // The PC joins channel "k1" before the app connects with key "k1", so both end up on the
        // same channel.
        pc = new Pc(relay.getPort(), "k1");
        type(R.id.host, "127.0.0.1");
        type(R.id.port, String.valueOf(relay.getPort()));
        type(R.id.key, "k1");
        button(R.id.connect).performClick();
        // Connected means that setConnected has changed the label, not only that the click was
        // made.
        await(() -> button(R.id.connect).getText().toString().equals("Disconnect"));
    }

    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected Button button(int id) {
        return activity.findViewById(id);
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all; after that the assertion fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Running the looper performs the app's posted work; the sleep gives background
            // threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The PC's side: a second client of the app's channel. */
    protected static class Pc {
        private final Writer out;
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Pc(int port, String channel) throws Exception {
            // A plain TCP socket is opened first and TLS is layered on it; the null truststore is
            // only passed to the superclass.
            Socket socket = new AllowAllSSLSocketFactory(null)
                    .createSocket(new Socket("127.0.0.1", port), "127.0.0.1", port, true);
            out = new OutputStreamWriter(socket.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Lines are queued by a daemon thread, so a reader still blocked after the test does
            // not keep the JVM alive.
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; )
                        lines.add(line);
                } catch (IOException e) {
                    // the test is over
                }
            });
            reader.setDaemon(true);
            reader.start();
            // The constructor fails unless the reply to the join, within ten seconds, contains
            // channel_joined.
            send("{\"type\":\"join\",\"channel\":\"" + channel + "\"}");
            assertTrue(next(10000).contains("channel_joined"));
        }

        void send(String line) throws IOException {
            // The protocol is one JSON text per line, and each line is flushed at once.
            out.write(line + "\n");
            out.flush();
        }

        /** The next line, or null when none comes within the time; the main looper runs meanwhile. */
        String next(long millis) throws InterruptedException {
            long deadline = System.currentTimeMillis() + millis;
            String line = null;
            // Polls in 10 ms slices; null on time-out lets tests assert that nothing was sent.
            while (line == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                line = lines.poll(10, TimeUnit.MILLISECONDS);
            }
            return line;
        }

        JSONObject nextJson() throws Exception {
            String line = next(10000);
            // A missing line fails with a clear message instead of a JSONException on null.
            assertTrue("no line came", line != null);
            return new JSONObject(line);
        }
    }
}
