/*
 * Robolectric tests that connect and send sound commands as JSON lines, then check what the app
 * hands to Android. A tone is checked by capturing every PCM buffer written to any AudioTrack.
 * Waves are checked by collecting each MediaPlayer shadow as it is created and comparing its data
 * source with the asset it should open.
 */
package im.vortex.narwhal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

public class SoundTest extends AppTest {

    @Test
    public void toneIsWrittenToAnAudioTrack() throws Exception {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            synchronized (pcm) {
                pcm.write(audio, 0, audio.length);
            }
        });
        connect();
        pc.send("{\"type\":\"tone\",\"hz\":\"440\",\"length\":\"4\"}");
        // 4 * 25 ms of 22050 16-bit samples a second
        await(() -> pcm.size() == 4410);
        byte[] bytes = pcm.toByteArray();
        int signChanges = 0;
        // Each 16-bit sample is little-endian, so the odd bytes are the high bytes and carry the
        // sign. For example, i = 2 compares sample 1 (bytes[3]) with sample 0 (bytes[1]). The
        // tolerance of 2 allows for the phase at the start and end.
        for (int i = 2; i < bytes.length; i += 2)
            if ((bytes[i + 1] < 0) != (bytes[i - 1] < 0))
                signChanges++;
        // 440 Hz for 0.1 s crosses zero 88 times
        assertTrue(String.valueOf(signChanges), Math.abs(signChanges - 88) <= 2);
    }

    @Test
    public void wavesPlayFromTheAssets() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each asset descriptor becomes "at <offset>", so data sources from different assets
        // differ by their start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
        // Every source is given a 100 ms clip with no preparation delay, so each player can be
        // prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        connect();

        // An absolute path is expected to resolve to the asset waves/start.wav, by its last two
        // parts.
        pc.send("{\"type\":\"wave\",\"fileName\":\"C:\\\\PC\\\\waves\\\\start.wav\"}");
        pc.send("{\"type\":\"wave\",\"fileName\":\"waves\\\\error.wav\"}");
        // No asset has this name, so only two players are checked below.
        pc.send("{\"type\":\"wave\",\"fileName\":\"waves\\\\missing.wav\"}");
        // The test treats speech of "after" as the sign that the three waves before it have been
        // handled.
        pc.send("{\"type\":\"speak\",\"sequence\":[\"after\"]}");
        await(() -> {
            TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
            return "after".equals(shadowOf(speech).getLastSpokenText());
        });

        String[] waves = {"waves/start.wav", "waves/error.wav"};
        for (int i = 0; i < waves.length; i++) {
            // The expected source is rebuilt with the same transform from the asset's own offset.
            long offset = activity.getAssets().openFd(waves[i]).getStartOffset();
            assertEquals(DataSource.toDataSource("at " + offset), players.get(i).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(i).getState());
        }
    }
}
