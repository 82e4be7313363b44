/*
 * Seek bar preference for the video frame rate, bounded by the camera's supported frame-rate range
 * and with no warning threshold.
 */
package com.evbeto.android.cinema.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.preferences.SeekBarPreference;

public class VideoFrameRatePreference extends SeekBarPreference {

    public VideoFrameRatePreference(Context c) {
        super(c);
        initFrameRateRange();
    }

    public VideoFrameRatePreference(Context c, AttributeSet attrs) {
        super(c, attrs);
        initFrameRateRange();
    }

    public VideoFrameRatePreference(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initFrameRateRange();
    }

    private void initFrameRateRange() {
        // The floor and ceiling keep both ends whole numbers inside the range: 7.5 to 30.0 becomes
        // 8 to 30.
        setMaxValue((int) Math.floor(CameraSettings.getMaxFrameRate()));
        setMinValue((int) Math.ceil(CameraSettings.getMinFrameRate()));
    }

}
