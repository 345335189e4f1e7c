/*
 * Owns the TLS connection to the server and sends outgoing messages in order from a HandlerThread.
 * After start, onLooperPrepared loads a BKS keystore from a raw resource and connects. It then
 * starts a ClientReader on the same socket and sends the connect command with the configured key.
 * waitUntilReady installs the static handler, which turns queued messages into JSON lines on the
 * socket. disconnect shuts down both threads and is called from either one.
 */
package im.vortex.narwhal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.LogPrinter;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.vortex.narwhal.Activities.MainActivity;
import im.vortex.narwhal.Models.ConnectData;
import im.vortex.narwhal.Models.ConnectJsonCommand;
import im.vortex.narwhal.Models.KeyJsonCommand;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ClientWriter extends HandlerThread {
    SSLSocket socket = null;
    /**
     * One handler is shared by every instance, and each waitUntilReady call replaces it. Other
     * code posts messages to it.
     */
    public static Handler handler;
    /**
     * Package-visible because ClientReader's utterance callback writes index replies to it
     * directly. It stays null if connecting fails, so the handler checks it before each write.
     */
    BufferedWriter out = null;
    private BufferedReader in = null;

    private InputStream keyIn;

    Context context;
    KeyTranslator keyTranslator;
    MainActivity activity;
    ClientReader clientReader;
    ConnectData connectData;

    public ClientWriter(MainActivity activity, ConnectData connectData) {
        super("ClientWriter");

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.keyIn = context.getResources().openRawResource(R.raw.nvdara);
        keyTranslator = new KeyTranslator(context);
        this.connectData = connectData;
    }

    void disconnect(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setConnected(false);
            }
        });

        try {
            // Closing the socket makes a reader blocked in readLine throw, so the reader leaves
            // its loop without waiting out the 10 s timeout.
            if (socket != null)
                socket.close();
        }catch (IOException e){
                Log.i("soclu", e.getMessage());
        }

        if (clientReader != null)
            clientReader.running = false;

        // Joining the current thread would never return. If clientReader is null, the join throws
        // a NullPointerException, which the empty catch absorbs.
        try{
            // the reader calls this itself when the server ends the connection
            if (Thread.currentThread() != clientReader)
                clientReader.join();
        }catch (Exception e){

        }

        // The looper stops once messages already queued are handled; messages posted afterwards
        // are not delivered.
        this.quitSafely();
    }

    @Override
    protected void onLooperPrepared() {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");

            trusted.load(keyIn, "1234".toCharArray());
            keyIn.close();

            AllowAllSSLSocketFactory factory = new AllowAllSSLSocketFactory(trusted);

            factory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            Socket s;
            try {
                s = new Socket(connectData.getHost(), connectData.getPort());
                // TLS is layered over a plain socket that is already connected. The false flag
                // leaves the plain socket open when the TLS socket closes.
                socket = (SSLSocket) factory.createSocket(s, connectData.getHost(), connectData.getPort(), false);
                socket.startHandshake();
                // Set after the handshake, so it limits only the reader's later reads, whose
                // timeouts ClientReader skips over.
                socket.setSoTimeout(10000);
            } catch (SocketTimeoutException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.msgHostTimeout),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                this.disconnect();
                return;
            }

            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            in = new BufferedReader(new InputStreamReader((socket.getInputStream())));
            clientReader = new ClientReader(in, activity, this);
            clientReader.setPriority(MAX_PRIORITY);
            clientReader.start();

            // The connect command carrying the key is the first line written to the server.
            ConnectJsonCommand connectJsonCommand = new ConnectJsonCommand(connectData.getKey());
            out.write(connectJsonCommand.toString() + "\n");
            out.flush();
        } catch (IOException | KeyStoreException | CertificateException | NoSuchAlgorithmException | KeyManagementException | UnrecoverableKeyException e) {
            Log.i("asdf", e.getMessage());
            e.printStackTrace();
        }

        // Only waitUntilReady assigns handler, so that call must finish before this line is
        // reached.
        handler.dump(new LogPrinter(Log.INFO, "thread handler"), "");
    }

    /**
     * getLooper blocks until the thread's looper exists, so this can run right after start while
     * onLooperPrepared is still connecting.
     */
    public synchronized void waitUntilReady() {
        handler = new Handler(getLooper()) {
            /*
     * handleMessage() defines the operations to perform when
     * the Handler receives a new Message to process.
     */
            @Override
            public void handleMessage(Message inputMessage) {
                Log.i("primit", "received");
                KeyJsonCommand keyJsonCommand = new KeyJsonCommand();
                // Message codes: 0 carries a KeyEvent to translate, 2 carries a ready
                // KeyJsonCommand and -1 asks to disconnect. Any other code sends an empty command.
                if (inputMessage.what == 0) {
                    KeyEvent keyEvent = (KeyEvent) inputMessage.obj;
                    try {
                        keyJsonCommand = keyTranslator.translateKeyEventToCommand(keyEvent);
                    }catch (Exception e){
                        // If translation fails, the scan code is reported and the empty default
                        // command is still sent.
                        if(keyEvent != null)
                            FirebaseCrashlytics.getInstance().setCustomKey("keycode", keyEvent.getScanCode());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else if (inputMessage.what == 2) {
                    keyJsonCommand = (KeyJsonCommand) inputMessage.obj;
                }

                try {
                    if (inputMessage.what == -1) {
                        // A bare newline goes out before closing. The -1 case does not return, so
                        // the empty default command is still written afterwards if out is set.
                        if(out != null) {
                            out.write('\n');
                            out.flush();
                        }
                        disconnect();
                    }
                    if(out != null) {
                        out.write(keyJsonCommand.toString() + "\n");
                        Log.i("trimit", keyJsonCommand.toString());
                        out.flush();
                    }
                }catch (IOException e){
                    Log.i("exceptie", e.getMessage());
                }
            }
        };
    }
}
