/*
 * Runs on its own thread and reads the server connection that ClientWriter opened, one line at a
 * time. Each line goes through the same steps: check for a password error or the end of the
 * stream, mark the session connected, choose a speech queueing mode from the gap since the last
 * line, parse the line as JSON and act on its type. Speech lines become text for a TextToSpeech
 * engine that belongs to this thread; tone, wave and clipboard lines go to Sound or the UI thread.
 * A read failure other than a timeout, or an empty line, calls ClientWriter.disconnect, which
 * clears running.
 */
package im.vortex.narwhal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.vortex.narwhal.Activities.MainActivity;
import im.vortex.narwhal.Models.IndexJsonCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientReader extends Thread{
    BufferedReader in;
    /**
     * Arrival time of the previous line in ms. It starts at 0, so the first line's gap is huge and
     * that line always flushes.
     */
    long timeReceived = 0;
    Context context;
    /**
     * Queueing mode for the next speak call. concatenateSpeechOrNot recomputes it for each line,
     * and it is forced to QUEUE_ADD when an index command is attached.
     */
    int ttsFlag;
    public boolean connected = false;
    /**
     * Cleared from another thread in ClientWriter.disconnect. The loop checks it only between
     * lines, so a blocked readLine must first return or time out.
     */
    public volatile boolean running = true;
    /**
     * Set by a speak line whose sequence holds an IndexCommand, and cleared once that phrase is
     * queued.
     */
    IndexJsonCommand indexJsonCommand = null;

    MainActivity activity;

    ClientWriter clientWriter;

    public ClientReader(BufferedReader in, MainActivity activity, ClientWriter clientWriter) {
        this.in = in;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.clientWriter = clientWriter;
    }


    void concatenateSpeechOrNot(){
        // daca intre 2 comenzi consecutive
        // a trecut timpul dat (in ms)
        // atunci tts-ul va initia un "noua propozitie"
        int timeLimit = 11;
        // Example: the previous line came at 1000 ms and this one at 1005 ms, giving 5 < 11, so
        // speech is appended; at 1020 ms the gap is 20 and queued speech is flushed.
        if(System.currentTimeMillis() - timeReceived < timeLimit){
            ttsFlag = TextToSpeech.QUEUE_ADD;
        }else{
            ttsFlag = TextToSpeech.QUEUE_FLUSH;
        }
        timeReceived = System.currentTimeMillis();
    }

    void sendConnectedDataToUI(String line){
        // Only a line containing "join" sets the flag, so until one arrives every line repeats
        // saveServerData and setConnected(true) on the UI thread.
        if(line.contains("join"))
            connected = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.saveServerData();
                activity.setConnected(true);
            }
        });
    }

    @Override
    public void run() {

        String responseType;

        final TextToSpeech speech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });

        while(running)
        {
            String line = null;

            try{
                line = in.readLine();
                if (line != null) {
                    Log.i("citesc", line);

                    // A password error only shows a toast; the loop keeps reading until the server
                    // ends the stream.
                    if (line.contains("incorrect_password")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.msgWrongKey),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
                else
                    Log.i("citesc", "e nula");

                // This check comes before the connected step, so a closed or blank stream is never
                // reported as a connection. readLine returns null at the end of the stream.
                if(line == null || line.equals("")) {
                    Log.i("citesc", "gol");
                    clientWriter.disconnect();
                    break;
                }

                if(!connected) {
                    sendConnectedDataToUI(line);
                }


            }catch (IOException e){
                Log.i("readexcept", e.getMessage());
                // a read times out after the socket's 10 s; any other failure ends the connection
                if (e instanceof SocketTimeoutException)
                    continue;
                clientWriter.disconnect();
                break;
            }

            // Runs for every line that gets this far, tone and wave lines included, so they also
            // reset the gap timer.
            concatenateSpeechOrNot();

            // If parsing fails, jsonObject stays null. getString below then throws, the failure is
            // reported with a json key of "null", and an empty phrase is still spoken.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(line);
            }catch (JSONException e){
                Log.i("exceptie", e.getMessage());
            }

            String phraseToSpeak = "";
            try {

                responseType = jsonObject.getString("type");

                if (responseType.equals("speak")) {

                    JSONArray sequence = jsonObject.getJSONArray("sequence");

                    if(sequence.length() == 1){
                        phraseToSpeak = (String)sequence.get(sequence.length() - 1);
                    }
                    else {
                        String separator = "";
                        // Only the presence of the priority key picks the separator; its value is
                        // never read.
                        if(jsonObject.has("priority")){
                            separator = ", ";
                        }

                        // Scanning from the end keeps only the last IndexCommand entry, whose
                        // second element holds the index.
                        for(int i=sequence.length() - 1; i>=0; i--){
                            if(sequence.optJSONArray(i) != null){
                                if(((String) sequence.optJSONArray(i).get(0)).equals("IndexCommand")){
                                    JSONObject index = sequence.optJSONArray(i).getJSONObject(1);
                                    indexJsonCommand = new IndexJsonCommand(index.getInt("index"));
                                    break;
                                }
                            }
                        }

                        // Array entries are skipped and the separator follows every text entry.
                        // Example: ["Hello", ["IndexCommand", {"index": 3}], "world"] with
                        // priority gives index 3 and "Hello, world, "; without priority it gives
                        // "Helloworld".
                        for(int i=0; i<sequence.length(); i++){
                            if(sequence.optJSONArray(i) != null){
                            }else {
                                phraseToSpeak += sequence.get(i) + separator;
                            }
                        }
                    }
                }
                else if (responseType.equals("tone")) {
                    double frequency = Double.parseDouble(jsonObject.getString("hz"));
                    double duration = Double.parseDouble(jsonObject.getString("length"));
                    // The int cast happens before the multiply, so a length of "4.9" becomes 4 and
                    // the tone plays for 100. The hz value is also truncated.
                    Sound.playTone((int) frequency, (int) duration * 25);
                } else if(responseType.equals("wave")){
                    String waveFileName = "";
                    //get the file name from the server and format it correctly
                    waveFileName = jsonObject.optString("fileName");
                    // A server path such as "waves\beep.wav" becomes "waves/beep.wav" before the
                    // asset lookup.
                    waveFileName = waveFileName.replace("\\", "/");

                    Sound.playWavAsset(context, waveFileName);

                }
                else if(responseType.equals("set_clipboard_text")){
                    final String clipText = jsonObject.optString("text");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("narwhal", clipText);
                            clipboard.setPrimaryClip(clip);
                        }
                    });
                }

            }catch (Exception ex){
                // Any failure while handling a message, such as a null jsonObject or a missing
                // key, is reported with the raw JSON and does not end the loop.
                FirebaseCrashlytics.getInstance().setCustomKey("json", String.valueOf(jsonObject));
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            Log.i("vorbesc", phraseToSpeak);

            // Non-speech lines arrive here with an empty phrase. With QUEUE_FLUSH, that empty
            // phrase still drops speech already queued.
            if(indexJsonCommand == null)
                speech.speak(phraseToSpeak, ttsFlag, null);
            else {
                ttsFlag = TextToSpeech.QUEUE_ADD;
                // The listener is replaced on every indexed line. Its onDone runs on the engine's
                // callback thread and writes straight to the writer's stream, not through its
                // handler.
                speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        try {
                            // the utterance's id is the index command that it carries
                            clientWriter.out.write(utteranceId + "\n");
                            clientWriter.out.flush();
                        }catch (IOException e){
                            Log.i("exceptie", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {

                    }
                });

                HashMap<String, String> map = new HashMap<String, String>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, indexJsonCommand.toString());

                speech.speak(phraseToSpeak, ttsFlag, map);
                // Cleared so that the next line without an IndexCommand takes the plain speak
                // path.
                indexJsonCommand = null;
            }
        }
        // Reached after a disconnect, a read failure or an empty line; it releases the engine.
        speech.shutdown();
    }
}
