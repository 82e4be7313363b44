/*
 * Decides whether a given StorageFolder is accepted, returning true to keep it.
 */
package com.evbeto.android.corecamera.utils.storage;

public interface StorageFileFilter {
    boolean accept(StorageFolder storageFolder);
}
