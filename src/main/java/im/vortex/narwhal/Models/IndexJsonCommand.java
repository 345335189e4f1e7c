/*
 * JSON message with type index and the given integer; for example, 3 gives fields type "index" and
 * index 3.
 */
package im.vortex.narwhal.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexJsonCommand extends JSONObject {
    public IndexJsonCommand(int index) {
        super();
        try {
            this.put("type","index");
            this.put("index", index);
        } catch (JSONException e) {
            //Not gonna happen
        }
    }
}
