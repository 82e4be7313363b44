package com.evbeto.android.cinema;

import com.evbeto.android.corecamera.storage.folders.FolderFilter;
import com.evbeto.android.corecamera.storage.folders.StorageFolder;

/**
 * Accepts a folder when the length of its file is above zero, using the external file for external
 * folders.
 */
final class NonEmptyFilter implements FolderFilter {
   final Main main;

   NonEmptyFilter(Main main) {
      this.main = main;
   }

   @Override
   public final boolean accept(StorageFolder folder) {
      if (folder.isExternal())
         return folder.getExternalFile().length() > 0;
      else
         return folder.getFile().length() > 0;
   }
}
