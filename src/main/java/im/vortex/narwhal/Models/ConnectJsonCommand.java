/*
 * Builds a join message as a JSON object, with connection_type master and the given channel; a
 * null channel leaves that key out.
 */
package im.vortex.narwhal.Models;

import org.json.JSONObject;

public class ConnectJsonCommand extends JSONObject {

    public ConnectJsonCommand(String channel) {
        super();
        try {
            put("type", "join");
            put("connection_type", "master");
            put("channel", channel);
        }catch(Exception e){
            //Not gonna happen
        }
    }
}
