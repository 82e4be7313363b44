/*
 * Empty base type; openDirectoryPicker chooses between it and its two subtypes.
 */
package com.evbeto.android.corecamera.utils.storage;

public class StorageAccess {
}
