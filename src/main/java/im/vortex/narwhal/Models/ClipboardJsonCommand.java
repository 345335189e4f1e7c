/*
 * JSON object whose constructor sets only the type field, to set_clipboard_text.
 */
package im.vortex.narwhal.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardJsonCommand extends JSONObject {

    public ClipboardJsonCommand() throws JSONException {
        this.put("type","set_clipboard_text");
    }
}
