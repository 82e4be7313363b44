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
     * Drops the extension after the last '.' and matches the whole name of each file, taken
     * decoded from its URI's last segment, without extension. "IMG_1.jpg" matches "IMG_1.mp4" but
     * not "IMG_10.jpg". A null name or null list gives false.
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
            String name = f.getUri().getLastPathSegment();
            // A document's segment is its id, which ends with its path: "primary:DCIM/IMG_1.jpg".
            name = name.substring(name.lastIndexOf('/') + 1);
            if (name.lastIndexOf(".") != -1)
                name = name.substring(0, name.lastIndexOf("."));
            if (name.equals(file))
                return true;
        }
        return false;
    }
}
