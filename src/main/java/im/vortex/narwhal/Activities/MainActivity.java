/*
 * Main screen of the app: it keeps the server settings, starts the network writer, and turns
 * gestures on the gesture area into key commands for the PC. onCreate restores host, port and key
 * from the "server" preferences and stores the activity in
 * NarwhalKeyboardHookService.mainActivity. connect validates the fields, starts a ClientWriter
 * thread, waits for it, and stores its handler on the application. sendKey and caughtGesture post
 * messages to that handler, and both do nothing until setConnected(true) has been called. The
 * gesture map is loaded again on every resume.
 */
package im.vortex.narwhal.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import im.vortex.GestureHook.GestureHook;
import im.vortex.GestureHook.Gestures;
import im.vortex.GestureHook.IGestureListener;
import im.vortex.narwhal.ClientWriter;
import im.vortex.narwhal.KeyTranslator;
import im.vortex.narwhal.MapIO;
import im.vortex.narwhal.NarwhalApplication;
import im.vortex.narwhal.NarwhalKeyboardHookService;
import im.vortex.narwhal.R;
import im.vortex.narwhal.Models.ConnectData;
import im.vortex.narwhal.Models.GesturesToKeySequences;
import im.vortex.narwhal.Models.KeyJsonCommand;
import im.vortex.narwhal.Models.KeySequence;
import im.vortex.narwhal.Models.KeySequenceTypes;

import java.util.List;

public class MainActivity extends Activity implements IGestureListener {

    /**
     * Public and taken from the application, so the activity and the tests share a single
     * TextToSpeech instance.
     */
    public TextToSpeech tts;

    private EditText host;
    private EditText port;
    private EditText key;
    private Button connectButton;
    private Button accessibilityButton;
    private CheckBox debug;

    private SharedPreferences serverData;
    private KeyTranslator keyTranslator;
    private GesturesToKeySequences map;
    /**
     * Changed only through setConnected; it decides whether the button disconnects or connects and
     * whether keys and gestures go out.
     */
    private boolean connected = false;
    /**
     * Only stored here; it is read and written through isSendKeys and setSendKeys.
     */
    private boolean sendKeys = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set before anything else, so the service can reach the activity as soon as it has been
        // created.
        NarwhalKeyboardHookService.mainActivity = this;
        tts = getNarwhalApplication().getTts();
        keyTranslator = new KeyTranslator(this);

        host = findViewById(R.id.host);
        port = findViewById(R.id.port);
        key = findViewById(R.id.key);
        debug = findViewById(R.id.debug);
        connectButton = findViewById(R.id.connect);
        accessibilityButton = findViewById(R.id.accessibility);

        // On first run all three keys are missing and the fields start with empty strings.
        serverData = getSharedPreferences("server", MODE_PRIVATE);
        host.setText(serverData.getString("host", ""));
        port.setText(serverData.getString("port", ""));
        key.setText(serverData.getString("key", ""));

        connectButton.setOnClickListener(v -> {
            // While connected, a click only posts message -1 to the writer's handler; the label
            // changes later, when setConnected is called.
            if (connected)
                getNarwhalApplication().getNetWriteHandler().sendEmptyMessage(-1);
            else
                connect();
        });
        accessibilityButton.setOnClickListener(v ->
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)));
        findViewById(R.id.editor).setOnClickListener(v ->
                startActivity(new Intent(this, GestureToKeyEditorActivity.class)));

        // The activity registers as the listener and receives caughtGesture for each gesture
        // recognised on the gesture area.
        GestureHook gestureHook = new GestureHook(findViewById(R.id.gestureArea));
        gestureHook.AddListener(this);
        gestureHook.createRecognisers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loaded again so that the editor's changes count
        map = new MapIO(getNarwhalApplication()).loadMap();
        // Worked out on every resume, so the button hides after the user returns from the
        // accessibility settings with the service turned on.
        accessibilityButton.setVisibility(NarwhalKeyboardHookService.isOn(this) ? View.GONE : View.VISIBLE);
    }

    private NarwhalApplication getNarwhalApplication() {
        return (NarwhalApplication) getApplication();
    }

    /**
     * Marks each empty field with an error; true when none is empty.
     */
    private boolean filled(EditText... fields) {
        boolean filled = true;
        // Every field is checked rather than stopping at the first empty one, so each empty field
        // shows its own error.
        for (EditText field : fields) {
            // Trimming means a field holding only spaces counts as empty.
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(getString(R.string.fieldRequired));
                filled = false;
            }
        }
        return filled;
    }

    private void connect() {
        if (!filled(host, port, key))
            return;
        ConnectData connectData = new ConnectData(host.getText().toString().trim(),
                Integer.parseInt(port.getText().toString().trim()), key.getText().toString().trim());
        ClientWriter clientWriter = new ClientWriter(this, connectData);
        clientWriter.start();
        // Blocks until the writer is ready; only after that is the static ClientWriter.handler
        // read and stored on the application.
        clientWriter.waitUntilReady();
        getNarwhalApplication().setNetWriteHandler(ClientWriter.handler);
    }

    /**
     * Stores the same trimmed values connect uses; ConnectTest finds them in a new activity after
     * a connect.
     */
    public void saveServerData() {
        serverData.edit()
                .putString("host", host.getText().toString().trim())
                .putString("port", port.getText().toString().trim())
                .putString("key", key.getText().toString().trim())
                .apply();
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        // The label tracks the state, and the tests watch it for "Connect" and "Disconnect".
        connectButton.setText(connected ? R.string.disconnect : R.string.connect);
    }

    public boolean isSendKeys() {
        return sendKeys;
    }

    public void setSendKeys(boolean sendKeys) {
        this.sendKeys = sendKeys;
    }

    public boolean isDebug() {
        return debug.isChecked();
    }

    public void sendKey(KeyEvent event) {
        // The raw KeyEvent travels as the message object with what 0; events are dropped while
        // disconnected.
        if (connected)
            getNarwhalApplication().getNetWriteHandler().sendMessage(Message.obtain(null, 0, event));
    }

    @Override
    public void caughtGesture(Gestures type) {
        if (!connected)
            return;
        KeySequence sequence = map.get(type);
        // A characters sequence is translated when the gesture fires; for example "hi" reaches the
        // PC as vk codes 104 and 105. Any other type sends its recorded commands.
        List<KeyJsonCommand> keys = sequence.getType() == KeySequenceTypes.characters
                ? keyTranslator.translateStringToCommands(sequence.getCharactersToType())
                : sequence.getKeys();
        Handler netWriteHandler = getNarwhalApplication().getNetWriteHandler();
        // Each command is posted as what 2 in list order, so the handler receives them in the same
        // order.
        for (KeyJsonCommand keyJsonCommand : keys)
            netWriteHandler.sendMessage(Message.obtain(null, 2, keyJsonCommand));
    }
}
