/*
 * Maps a 0..1 focus value linearly onto the model's manual focus range and stores the result as
 * the only "mf" entry.
 */
package com.evbeto.android.corecamera;

import java.util.HashMap;

/**
 * The placeholder values for a model file's manual focus commands: "[?mf]" becomes the focus
 * position for value (0 = the low end, 1 = the high end of the model's manualFocusRange). A range
 * given in whole numbers gives a whole number, e.g. 0.5 within 0..100 gives "50".
 */
final class ManualFocusCallback extends HashMap<String, String> {

    ManualFocusCallback(CameraSettings settings, float value) {
        float low = settings.manualFocusRange.low;
        float high = settings.manualFocusRange.high;
        float position = low + value * (high - low);
        // The range counts as whole numbers only when both ends equal their int cast; e.g. 0..10.5
        // with 0.5 gives "5.25", unrounded.
        if (low == (int) low && high == (int) high) {
            put("mf", String.valueOf(Math.round(position)));
        } else {
            put("mf", String.valueOf(position));
        }
    }
}
