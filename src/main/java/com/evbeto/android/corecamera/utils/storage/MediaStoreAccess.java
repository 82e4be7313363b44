/*
 * StorageAccess subtype keeping a Context and the MediaStore files content URI for the external
 * volume; only this package can construct it.
 */
package com.evbeto.android.corecamera.utils.storage;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

public final class MediaStoreAccess extends StorageAccess {
    private Context context = null;
    private final Uri externalContentUri = MediaStore.Files.getContentUri("external");

    MediaStoreAccess(Context c) {
        context = c;

    }
}
