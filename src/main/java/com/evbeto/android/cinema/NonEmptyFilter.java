/*
 * Storage filter that accepts only folders whose file length is above zero; external folders are
 * resolved through Main, others use their raw file.
 */
package com.evbeto.android.cinema;

import com.evbeto.android.corecamera.utils.storage.StorageFileFilter;
import com.evbeto.android.corecamera.utils.storage.StorageFolder;

final class NonEmptyFilter implements StorageFileFilter {
   final Main main;

   NonEmptyFilter(Main main) {
      this.main = main;
   }

   @Override
   public final boolean accept(StorageFolder folder) {
      if (folder.isExternal())
         return folder.getExternalFile(main).length() > 0;
      else
         return folder.getRawFile().length() > 0;
   }
}
