/*
 * Callback through which failures to launch a viewer are reported as int codes.
 */
package com.evbeto.android.corecamera.dialogs;

/**
 * Told when a clip could not be opened in a viewer: code 0 means no viewer is installed, any other
 * code another failure.
 */
public interface ViewerErrorListener {
    void showViewerError(int errorCode);
}
