/*
 * Seek bar preference for the audio bitrate. Its default and its warning threshold are both the
 * app's default audio bitrate, so any higher value triggers the warning in
 * WarningSeekBarPreference.
 */
package com.evbeto.android.cinema.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.cinema.AppSettings;
import com.evbeto.android.corecamera.preferences.SeekBarModel;

public class AudioBitratePreference extends WarningSeekBarPreference {

    public AudioBitratePreference(Context c) {
        super(c);
        initBitrateRange();
    }

    public AudioBitratePreference(Context c, AttributeSet attrs) {
        super(c, attrs);
        initBitrateRange();
    }

    public AudioBitratePreference(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initBitrateRange();
    }

    private void initBitrateRange() {
        // The maximum is 1.5 times the default, truncated: a default of 128000 gives 192000.
        setMaxValue((int) (1.5f * AppSettings.getDefaultAudioBitRate()));
        setDefault(AppSettings.getDefaultAudioBitRate());
    }

    @Override
    public final SeekBarModel createModel() {
        SeekBarModel result = super.createModel();
        result.reset();
        result.setSafeLimit(AppSettings.getDefaultAudioBitRate());
        return result;
    }

}
