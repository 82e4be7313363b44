/*
 * Registers itself on the default EventBus at startup and, for each VideoFeaturesEvent, turns on
 * high-resolution support when the stored video height exceeds 1088.
 */
package com.evbeto.android.cinema;

import de.greenrobot.event.EventBus;

import android.app.Application;

import com.evbeto.android.cinema.sizes.Resolution;
import com.evbeto.android.corecamera.events.VideoFeaturesEvent;

public class App extends Application {

    @Override
    public void onCreate() {
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    public void onEvent(VideoFeaturesEvent event){
        AppSettings settings = new AppSettings(this);
        Resolution resolution = settings.getDefaultVideoResolution();
        // The stored size is read without validation; for example 3840×2160 sets both flags, while
        // 1920×1088 leaves the event unchanged.
        boolean show4k = resolution.height > 1088;
        if (show4k) {
            event.highResolutionSupported = true;
            event.highResolutionEnabled = true;
        }
    }

}
