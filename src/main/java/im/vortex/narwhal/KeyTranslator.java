/*
 * Turns Android key events into KeyJsonCommand objects, translating scan codes through the table
 * that CsvKeysReader loads from R.raw.keys. It also turns text into one command per character.
 */
package im.vortex.narwhal;

import android.content.Context;
import android.view.KeyEvent;

import im.vortex.narwhal.Models.KeyJsonCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class KeyTranslator {

    Context context;
    CsvKeysReader csvKeysReader;
    HashMap<Integer, Integer> linuxToWindows;

    public KeyTranslator(Context context) {
        csvKeysReader = new CsvKeysReader(context, R.raw.keys);
        linuxToWindows = csvKeysReader.readTable();
    }

    private int translateKeycodeToWindows(int keycode){
        // A scan code missing from the table unboxes null and throws a NullPointerException, which
        // ClientWriter's handler catches and reports.
        return linuxToWindows.get(keycode);
    }

    public KeyJsonCommand translateKeyEventToCommand(KeyEvent keyEvent) throws JSONException {
        KeyJsonCommand k = new KeyJsonCommand();
        k.put("vk_code", translateKeycodeToWindows(keyEvent.getScanCode()));
        // Only ACTION_UP counts as a release; every other action is sent as pressed.
        if(keyEvent.getAction() == KeyEvent.ACTION_UP)
            k.put("pressed", false);
        else
            k.put("pressed", true);

        // Only scan code 56 gets an explicit extended flag, set to false.
        if(keyEvent.getScanCode() == 56){
            k.put("extended", false);
        }
        return k;
    }

    public List<KeyJsonCommand> translateStringToCommands(CharSequence s){
        List<KeyJsonCommand> l = new ArrayList<KeyJsonCommand>();
        for(int i=0; i < s.length(); i++){
            char ch = s.charAt(i);
            l.add(new KeyJsonCommand(ch));
        }
        return l;
    }


}
