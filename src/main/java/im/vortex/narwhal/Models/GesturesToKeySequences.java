/*
 * Insertion-ordered map from gesture to key sequence that can list its entries as display strings.
 */
package im.vortex.narwhal.Models;

import im.vortex.GestureHook.Gestures;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GesturesToKeySequences extends LinkedHashMap<Gestures,KeySequence> {

    /**
     * Gives one "gesture - sequence name" string per entry in insertion order, so a gesture mapped
     * to a sequence named Copy yields "<gesture> - Copy".
     */
    public List<String> getKeyList(){
        List<String> temp = new ArrayList<String>(Gestures.values().length);
        this.keySet().forEach((key)->{
            temp.add(key.toString() + " - " + this.get(key).getName());
        });
        return temp;
    }
}
