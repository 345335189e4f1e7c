/*
 * Builds fixed sequences of key commands as KeyJsonCommand objects.
 */
package im.vortex.narwhal;

import im.vortex.narwhal.Models.KeyJsonCommand;

import org.json.JSONException;

public class KeyCommandHelper {

    public static boolean leftArrowPressed = true;

    /**
     * Returns, in order: press 92, press 68, release 68, release 92. Only the two releases set
     * pressed, and any JSONException from put is ignored.
     */
    public static KeyJsonCommand[] GoToDesktop(){
        KeyJsonCommand win_r = new KeyJsonCommand(), d = new KeyJsonCommand(),
        dRelease = new KeyJsonCommand(), winRelease = new KeyJsonCommand();
        try {
            win_r.put("vk_code", String.valueOf(92));
            d.put("vk_code", String.valueOf(68));
            dRelease.put("vk_code", String.valueOf(68));
            dRelease.put("pressed", false);
            winRelease.put("vk_code", String.valueOf(92));
            winRelease.put("pressed", false);
        }
        catch (JSONException e){

        }
        return new KeyJsonCommand[] {win_r, d, dRelease, winRelease};
    }


}
