package im.vortex.narwhal.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyJsonCommand extends JSONObject implements Serializable {

    /**
     * Defaults describe a pressed extended key with scan code 1; vk_code exists only via the other
     * constructors.
     */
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
    public KeyJsonCommand(String vk_code){
        this();
        try {
            this.put("vk_code", vk_code);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * The code is stored as a string, so 13 is sent as "13".
     */
    public KeyJsonCommand(int vk_code){
        this(String.valueOf(vk_code));
    }

}
