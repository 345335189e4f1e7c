/*
 * Builds a JSON key-event message that starts with type key, scan_code 1, and pressed and extended
 * true, and can add a vk_code. Java serialization writes and reads the object's JSON text, because
 * JSONObject state is not carried by the default mechanism.
 */
package im.vortex.narwhal.Models;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyJsonCommand extends JSONObject implements Serializable {

    public KeyJsonCommand(){
        super();
        try {
            this.put("type", "key");
            this.put("scan_code", 1);
            this.put("pressed", true);
            this.put("extended", true);
        }catch(JSONException e){
            //Not Gonna Happen
        }
    }
    /**
     * Calls the no-argument constructor first, so the default fields are present before vk_code is
     * added; vk_code is always stored as a string.
     */
    public KeyJsonCommand(String vk_code){
        this();
        try {
            this.put("vk_code", vk_code);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    public KeyJsonCommand(int vk_code){
        // Converts the int to text, so 65 is stored as "65".
        this(String.valueOf(vk_code));
    }

    // JSONObject is not Serializable, so the keys travel as the object's JSON text.
    private void writeObject(ObjectOutputStream out) throws IOException {
        // writeUTF throws UTFDataFormatException if the encoded text exceeds 65535 bytes.
        out.writeUTF(toString());
    }

    /**
     * Parses the saved text and copies every key into this object; malformed text is rethrown as
     * InvalidObjectException so deserialization fails cleanly.
     */
    private void readObject(ObjectInputStream in) throws IOException {
        try {
            JSONObject saved = new JSONObject(in.readUTF());
            for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(key, saved.get(key));
            }
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
