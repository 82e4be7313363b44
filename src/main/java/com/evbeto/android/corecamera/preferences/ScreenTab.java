/*
 * Immutable pair that NewBaseCameraPreferences reads when it builds the tab buttons and switches
 * screens.
 */
package com.evbeto.android.corecamera.preferences;

/**
 * One tab of the settings screen: its icon and the key of the PreferenceScreen that it shows.
 */
public final class ScreenTab {
    final int iconResource;
    final CharSequence key;

    public ScreenTab(int iconResource, CharSequence key) {
        this.iconResource = iconResource;
        this.key = key;
    }
}
