/*
 * Thin wrappers over the system AudioManager: setRingerEnabled silences the ringer and later
 * restores the mode that was active before, and the two SCO methods start or stop the Bluetooth
 * SCO audio link, reporting false only when the call throws.
 */
package com.evbeto.android.cinema.audio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioUtils {

    /**
     * Ringer mode captured by the last disable call; -1 means none was captured yet, so an enable
     * call before any disable leaves the ringer unchanged. It is not reset after a restore, so a
     * later enable restores the same mode again.
     */
    private static int savedRingerMode = -1;

    public static void setRingerEnabled(Context context, boolean enabled) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (!enabled) {
            // Will mute the ringer
            savedRingerMode = am.getRingerMode();
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (savedRingerMode != -1) {
            // Will restore the previous ringer mode
            am.setRingerMode(savedRingerMode);
        }
    }

    public static boolean startBluetoothSco(Context context) {
        boolean result = false;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.startBluetoothSco();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Same contract as startBluetoothSco: false only when an exception was thrown.
     */
    public static boolean stopBluetoothSco(Context context) {
        boolean result = false;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.stopBluetoothSco();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

}
