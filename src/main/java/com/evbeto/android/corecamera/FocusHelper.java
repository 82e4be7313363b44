/*
 * An empty helper with only a package-private constructor.
 */
package com.evbeto.android.corecamera;

/**
 * Created by CameraSettings; it holds no state and offers no members.
 */
final class FocusHelper {
    FocusHelper() {
    }
}
