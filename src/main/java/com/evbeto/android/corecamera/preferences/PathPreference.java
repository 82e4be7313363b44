/*
 * Turns a stored path string into a readable summary; it persists nothing itself.
 */
package com.evbeto.android.corecamera.preferences;

import android.content.Context;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Shows a folder as its summary: a plain path, the path of a file URI, or a document tree URI
 * in readable form. An empty path shows nothing.
 */
public class PathPreference extends Preference {

    public PathPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        setSummary(path.startsWith("file:") ? Uri.parse(path).getPath() : Uri.decode(path));
    }

    public void setPathUri(Uri uri) {
        setPath(uri.toString());
    }
}
