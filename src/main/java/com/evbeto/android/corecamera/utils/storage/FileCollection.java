package com.evbeto.android.corecamera.utils.storage;

import java.util.ArrayList;
import java.util.List;

public final class FileCollection {
    private List files;

    public FileCollection() {
        files = new ArrayList();
    }

    public FileCollection(List files) {
        this.files = files;
    }

    /**
     * Drops the extension after the last '.' and matches by substring. "IMG_1.jpg" matches URIs
     * containing "IMG_10". A null name or null list gives false.
     */
    public boolean containsFile(String file) {
        if (file == null)
            file = null;
        else {
            int p = file.lastIndexOf(".");
            if (p != -1)
                file = file.substring(0,p);
        }

        if (files == null || file == null)
            return false;
        for (Object o : files) {
            // Every entry must be a StorageFolder.
            StorageFolder f = (StorageFolder) o;
            String uri = f.getUri().toString();
            if (uri.contains(file))
                return true;
        }
        return false;
    }
}
