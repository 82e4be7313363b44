/*
 * Seek bar preference for the video bitrate. The app's default video bitrate serves as both its
 * default and the safe limit above which WarningSeekBarPreference shows its warning.
 */
package com.evbeto.android.cinema.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.cinema.AppSettings;
import com.evbeto.android.corecamera.preferences.SeekBarModel;

public class VideoBitratePreference extends WarningSeekBarPreference {

    public VideoBitratePreference(Context c) {
        super(c);
        initBitrateRange();
    }

    public VideoBitratePreference(Context c, AttributeSet attrs) {
        super(c, attrs);
        initBitrateRange();
    }

    public VideoBitratePreference(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initBitrateRange();
    }

    private void initBitrateRange() {
        // The maximum is twice the default, truncated: a default of 10000000 allows up to
        // 20000000.
        setMaxValue((int) (2.0f * AppSettings.getDefaultVideoBitRate()));
        setDefault(AppSettings.getDefaultVideoBitRate());
    }

    @Override
    public final SeekBarModel createModel() {
        SeekBarModel result = super.createModel();
        result.reset();
        result.setSafeLimit(AppSettings.getDefaultVideoBitRate());
        return result;
    }

}
