/*
 * Reads and sets the music stream volume through the system AudioManager, clamping requested
 * levels to the range from zero to the stream's maximum. The maximum used for clamping high
 * requests is kept in a static field after its first positive lookup, so it is shared by all
 * callers.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;

public class VolumeHelper {

    private static int safeMaxVolume;

    public static void setVolume(Context context, int volume) {
        int newVolume = 0;
        // Example: with a maximum of 15, a request of -3 becomes 0, 20 becomes 15, and 7 passes
        // through unchanged.
        if (volume < 0) {
            newVolume = 0;
        } else if (volume > getMaxVolume(context)) {
            newVolume = getSafeMaxVolume(context);
        } else {
            newVolume = volume;
        }
        AudioManager tAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags of 0 set the level without showing the system volume panel.
        tAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }

    public static int getVolume(Context context) {
        AudioManager tAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return tAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static int getMaxVolume(Context context) {
        AudioManager tAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        tAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = tAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return maxVolume;
    }

    // Maximum music volume, cached after the first positive lookup
    public static int getSafeMaxVolume(Context context) {
        if (safeMaxVolume <= 0) {
            safeMaxVolume = getMaxVolume(context);
        }
        return safeMaxVolume;
    }
}
