/*
 * Wraps one platform Toast built in makeText. show only forwards to it, so a CustomToast can be
 * shown again but always carries the same message.
 */
package com.evbeto.android.corecamera.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message over the camera screen, made like Toast.makeText.
 */
public final class CustomToast {
    private final Toast toast;

    private CustomToast(Toast toast) {
        this.toast = toast;
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static CustomToast makeText(Context context, int textId, int duration) {
        // textId is a string resource id, which Toast.makeText resolves against the context.
        return new CustomToast(Toast.makeText(context, textId, duration));
    }

    public final void show() {
        toast.show();
    }
}
