/*
 * Builds an ACTION_VIEW intent for the stored Uri with a video MIME type and starts it. A failure
 * is reported to the listener as a code instead of being thrown.
 */
package com.evbeto.android.corecamera.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evbeto.android.corecamera.dialogs.ViewerErrorListener;

/**
 * Opens a clip in the user's video viewer.
 */
public final class MediaViewer {
    private final Activity activity;
    private final Uri uri;

    public MediaViewer(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    /**
     * Failures go to the listener: 0 when no viewer is installed, 1 for any other error.
     */
    public final void open(ViewerErrorListener errorListener) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // Lets the chosen viewer read a content Uri it has no permission of its own for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            errorListener.showViewerError(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            errorListener.showViewerError(1);
        }
    }
}
