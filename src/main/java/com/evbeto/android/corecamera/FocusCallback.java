/*
 * Receives touch focus area changes in camera coordinates, with null meaning touch focus ended.
 */
package com.evbeto.android.corecamera;

import android.graphics.Rect;

/**
 * Told the touch focus area, in -focusScale..focusScale camera coordinates, or null when touch
 * focus ends.
 */
public interface FocusCallback {
    void onFocusChanged(Rect area);
}
