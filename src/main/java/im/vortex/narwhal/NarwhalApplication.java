/*
 * Holds app-wide state: a TextToSpeech engine created on first use and the handler used for
 * network writes.
 */
package im.vortex.narwhal;

import android.app.Application;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

public class NarwhalApplication extends Application {

    private TextToSpeech tts;

    private Handler netWriteHandler;

    public TextToSpeech getTts() {
        if(tts == null)
            tts = new TextToSpeech(this, null);
        return tts;
    }

    public void setTts(TextToSpeech tts) {
        this.tts = tts;
    }

    public Handler getNetWriteHandler() {
        return netWriteHandler;
    }

    public void setNetWriteHandler(Handler netWriteHandler) {
        this.netWriteHandler = netWriteHandler;
    }
}
