/*
 * Static helpers that play short sounds. playTone builds a sine wave in memory and plays it
 * through a static AudioTrack. playWavAsset plays a file from the assets through a MediaPlayer
 * that releases itself when playback ends.
 */
package im.vortex.narwhal;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class Sound {
    private static final int SAMPLE_RATE = 22050;

    /**
     * Plays a sine tone as 16-bit mono PCM, written as little-endian bytes.
     */
    public static void playTone(int hz, int ms) {
        // For example, 100 ms gives 22050 * 100 / 1000 = 2205 samples, which is 4410 bytes; the
        // int product stays in range for ms up to 97391.
        int samples = SAMPLE_RATE * ms / 1000;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // The phase is computed in int before it is divided; the result is scaled to the full
            // short range.
            short value = (short) (Math.sin(2 * Math.PI * i * hz / SAMPLE_RATE) * Short.MAX_VALUE);
            // The low byte is stored first and then the high byte, which gives the little-endian
            // order.
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        // In static mode the buffer size equals the data length, so the whole tone has to be
        // written before play.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                pcm.length, AudioTrack.MODE_STATIC);
        track.write(pcm, 0, pcm.length);
        track.play();
    }

    /**
     * Plays waves/ plus the last path part of fileName from the assets.
     */
    public static void playWavAsset(Context context, String fileName) {
        // Everything up to the last slash is dropped: "a/b.wav" becomes "waves/b.wav", and a name
        // with no slash is used whole because -1 + 1 is 0.
        String asset = "waves/" + fileName.substring(fileName.lastIndexOf('/') + 1);
        MediaPlayer player = new MediaPlayer();
        // The descriptor is closed when the block ends, after prepare and start have used it.
        try (AssetFileDescriptor fd = context.getAssets().openFd(asset)) {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.i("sunet", "cannot play " + asset, e);
            player.release();
        }
    }
}
