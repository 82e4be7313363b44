/*
 * Seek bar preference for the audio sampling rate. Its default and its warning threshold are both
 * the app's default sampling rate, so WarningSeekBarPreference warns on any higher choice.
 */
package com.evbeto.android.cinema.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.cinema.AppSettings;
import com.evbeto.android.corecamera.preferences.SeekBarModel;

public class AudioSamplingRatePreference extends WarningSeekBarPreference {

    public AudioSamplingRatePreference(Context c) {
        super(c);
        initSamplingRateRange();
    }

    public AudioSamplingRatePreference(Context c, AttributeSet attrs) {
        super(c, attrs);
        initSamplingRateRange();
    }

    public AudioSamplingRatePreference(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initSamplingRateRange();
    }

    private void initSamplingRateRange() {
        // The maximum is 1.5 times the default, truncated to int: a 44100 default allows up to
        // 66150.
        setMaxValue((int) (1.5f * AppSettings.getDefaultAudioSampleRate()));
        setDefault(AppSettings.getDefaultAudioSampleRate());
    }

    @Override
    public final SeekBarModel createModel() {
        SeekBarModel result = super.createModel();
        result.reset();
        result.setSafeLimit(AppSettings.getDefaultAudioSampleRate());
        return result;
    }

}
