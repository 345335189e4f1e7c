/*
 * An accessibility service that receives hardware key events through onKeyEvent and routes them.
 * While MainActivity is sending keys, each event goes to sendKey and is consumed, and a few scan
 * codes are kept for local control. Otherwise, a GestureToKeyEditorActivity that is listening
 * records the key. The activities are registered through static fields, and isOn reads the system
 * settings to tell whether this service is enabled.
 */
package im.vortex.narwhal;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import im.vortex.narwhal.Activities.GestureToKeyEditorActivity;
import im.vortex.narwhal.Activities.MainActivity;

public class NarwhalKeyboardHookService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    public void onInterrupt() {

    }

    /**
     * Set from outside. While both activity fields are null, every event is passed on untouched.
     */
    public static MainActivity mainActivity;
    static GestureToKeyEditorActivity gestureToKeyEditorActivity;

    /**
     * Set in onCreate so that other code can reach the running service.
     */
    public static NarwhalKeyboardHookService instance;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    public static void setGestureToKeyEditorActivity(GestureToKeyEditorActivity gestureToKeyEditorActivity) {
        NarwhalKeyboardHookService.gestureToKeyEditorActivity = gestureToKeyEditorActivity;
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        Log.d("tasta", String.valueOf(event.getScanCode()));

        if(mainActivity != null){
            // In debug mode each key press, but not each release, has its scan code spoken,
            // flushing other speech.
            if (mainActivity.isDebug() && event.getAction() == KeyEvent.ACTION_DOWN) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.tts.speak(String.valueOf(event.getScanCode()), TextToSpeech.QUEUE_FLUSH, null);
                    }
                });
            }

            // Releasing scan code 87 toggles key forwarding and announces the new state; releasing
            // 29 stops speech. Both checks run whether forwarding is on or off.
            if(event.getScanCode() == 87 && event.getAction() == KeyEvent.ACTION_UP) {
                if (mainActivity.isSendKeys()) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.setSendKeys(false);
                            mainActivity.tts.speak(mainActivity.getResources().getString(R.string.msgNotSendingKeys), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    });
                } else {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.setSendKeys(true);
                            mainActivity.tts.speak(mainActivity.getResources().getString(R.string.msgSendingKeys), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    });
                }
            }else if(event.getScanCode() == 29 && event.getAction() == KeyEvent.ACTION_UP) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.tts.stop();
                    }
                });
            }

            // While forwarding, every event is sent to the server and consumed, so the editor
            // branch below is skipped. Only scan code 58 is also passed on to the device.
            if (mainActivity.isSendKeys()) {
                mainActivity.sendKey(event);

                if (event.getScanCode() == 58)
                    return false;
                return true;
            }
        }
        // Reached when forwarding is off or no MainActivity is registered. An error while
        // recording a key is only printed.
        if(gestureToKeyEditorActivity != null) {
            if (gestureToKeyEditorActivity.isListeningForKeys() == true) {
                try {
                    gestureToKeyEditorActivity.addKeyToEditingSequence(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // continue delivering event
        return super.onKeyEvent(event);
    }

    public static boolean isOn(Context context) {
        int accessibilityEnabled = 0;
        // Enabled services are stored as package/class names, for example
        // "pkg/im.vortex.narwhal.NarwhalKeyboardHookService", so the same form is built for the
        // comparison.
        final String service = context.getPackageName() + "/" + NarwhalKeyboardHookService.class.getCanonicalName();
        try {
            // If the setting is missing, the value stays 0 and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("accserv", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("accserv", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("accserv", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                // The setting lists enabled services separated by colons, and the match below
                // ignores case.
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v("accserv", "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v("accserv", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("accserv", "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }
}
