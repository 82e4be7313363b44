/*
 * One-method callback for changes to settings shown on screen.
 */
package com.evbeto.android.corecamera;

/**
 * Told when a camera setting that the screen shows has changed.
 */
public interface SettingsListener {
    void onSettingsChanged();
}
