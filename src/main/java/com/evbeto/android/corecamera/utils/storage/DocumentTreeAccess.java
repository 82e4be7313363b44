/*
 * StorageAccess subtype that only keeps the Context passed to its constructor.
 */
package com.evbeto.android.corecamera.utils.storage;

import android.content.Context;

public final class DocumentTreeAccess extends StorageAccess {
    private Context context = null;

    public DocumentTreeAccess(Context c) {
        context = c;
    }
}
