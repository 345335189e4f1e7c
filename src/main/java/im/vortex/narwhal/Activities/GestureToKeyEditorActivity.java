/*
 * Lets the user bind a key sequence to a gesture and store it in the user's map. The gesture list
 * shows map.getKeyList(), and picking a row sets selectedGesture. While the record box is checked,
 * key events given to NarwhalKeyboardHookService are appended to editingSequence through
 * addKeyToEditingSequence; the activity registers itself with the service in onCreate and clears
 * that in onDestroy. Save adds the typed name and any characters, puts the sequence under the
 * gesture, writes the map through MapIO and reloads the list.
 */
package im.vortex.narwhal.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import im.vortex.GestureHook.Gestures;
import im.vortex.narwhal.KeyTranslator;
import im.vortex.narwhal.MapIO;
import im.vortex.narwhal.NarwhalApplication;
import im.vortex.narwhal.NarwhalKeyboardHookService;
import im.vortex.narwhal.R;
import im.vortex.narwhal.Models.GesturesToKeySequences;
import im.vortex.narwhal.Models.KeySequence;
import im.vortex.narwhal.Models.KeySequenceTypes;

import java.util.ArrayList;

import org.json.JSONException;

public class GestureToKeyEditorActivity extends Activity {

    private MapIO mapIO;
    private GesturesToKeySequences map;
    private KeyTranslator keyTranslator;
    private ArrayAdapter<String> gestureRows;

    private Gestures selectedGesture;
    /**
     * Starts empty and is replaced after every gesture pick and every save, so recorded keys
     * belong only to the gesture picked last.
     */
    private KeySequence editingSequence = new KeySequence();

    private CheckBox recordKeys;
    private EditText sequenceName;
    private EditText charactersToType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_to_key_editor);

        NarwhalKeyboardHookService.setGestureToKeyEditorActivity(this);
        mapIO = new MapIO((NarwhalApplication) getApplication());
        keyTranslator = new KeyTranslator(this);

        recordKeys = findViewById(R.id.recordKeys);
        sequenceName = findViewById(R.id.sequenceName);
        charactersToType = findViewById(R.id.charactersToType);

        gestureRows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1);
        ListView gestureList = findViewById(R.id.gestureList);
        gestureList.setAdapter(gestureRows);
        gestureList.setOnItemClickListener((parent, view, position, id) -> {
            // The row position becomes a gesture by copying map.keySet() into a list, which relies
            // on the key set iterating in the same order that getKeyList() used to fill the
            // adapter.
            selectedGesture = new ArrayList<>(map.keySet()).get(position);
            // Picking a gesture starts a new sequence, so keys recorded before the pick are
            // dropped.
            editingSequence = new KeySequence();
        });

        findViewById(R.id.save).setOnClickListener(v -> save());
        findViewById(R.id.factoryMap).setOnClickListener(v -> {
            // After the user map is deleted, reload shows whatever loadMap returns; the editor
            // test expects the factory rows back.
            mapIO.deleteUserMap();
            reload();
        });
        findViewById(R.id.clearAll).setOnClickListener(v -> {
            mapIO.generateEmptyMap();
            reload();
        });

        // Fills the list once at start; every later change to the map goes through reload as well.
        reload();
    }

    @Override
    protected void onDestroy() {
        NarwhalKeyboardHookService.setGestureToKeyEditorActivity(null);
        super.onDestroy();
    }

    private void reload() {
        // Replaces the whole map object, so the map in memory always matches what MapIO returns.
        map = mapIO.loadMap();
        gestureRows.clear();
        gestureRows.addAll(map.getKeyList());
    }

    private void save() {
        // Without a picked gesture nothing is saved and a short toast asks for one.
        if (selectedGesture == null) {
            Toast.makeText(this, R.string.msgNoGesture, Toast.LENGTH_SHORT).show();
            return;
        }
        editingSequence.setName(sequenceName.getText().toString());
        String characters = charactersToType.getText().toString();
        // Empty characters leave the type as the new sequence had it and keep the recorded keys; a
        // non-empty string turns it into a characters sequence, which MainActivity translates when
        // the gesture fires.
        if (!characters.isEmpty()) {
            editingSequence.setType(KeySequenceTypes.characters);
            editingSequence.setCharactersToType(characters);
        }
        map.put(selectedGesture, editingSequence);
        mapIO.saveUserMap(map);
        // A fresh object, so later recording cannot change the sequence just put into the map.
        editingSequence = new KeySequence();
        reload();
    }

    public boolean isListeningForKeys() {
        return recordKeys.isChecked();
    }

    /**
     * Each event becomes one command, appended in call order; a translation failure comes out as
     * JSONException to the caller.
     */
    public void addKeyToEditingSequence(KeyEvent event) throws JSONException {
        editingSequence.getKeys().add(keyTranslator.translateKeyEventToCommand(event));
    }
}
