/*
 * Camera parameters that keep four raw-capture keys locally and pass every other key to
 * LegacyCameraParameters. Capture and compression are booleans, set from 1 or "1" and read back as
 * 1/0 or "1"/"0"; both start false. The filename is a string that only the String set and get
 * handle, and raw support always reads as on.
 */
package com.evbeto.android.rawcapture;

import com.evbeto.android.camera.controller.ErrorCallback;
import com.evbeto.android.camera.legacy.LegacyCameraParameters;

@SuppressWarnings("deprecation")
public final class RawCaptureSettings extends LegacyCameraParameters implements ErrorCallback {

    private boolean rawCapture;
    private boolean rawCompression;
    private String rawFilename;

    public RawCaptureSettings()
    {
       rawCapture = false;
       rawCompression = false;
    }

   @Override
   public final void set(String key, int value) {

      // Any int other than 1 turns the flag off; a filename or support key given as an int falls
      // through to the parent.
      if (key.equals("camera2-raw-capture")) {
         rawCapture = value == 1;
      } else if (key.equals("camera2-raw-compression")) {
         rawCompression = value == 1;
      } else {
         super.set(key, value);    
      }
   }

   @Override
   public final void set(String key, String value) {
      if (key.equals("camera2-raw-capture")) {
         // Only exactly "1" enables the flag, so "true" or "on" turn it off.
         rawCapture = value.equals("1");
      } else if (key.equals("camera2-raw-compression")) {
         rawCompression = value.equals("1");
      }else if (key.equals("camera2-raw-filename")) {
          // Stored as given, null included, and returned unchanged by get.
          this.rawFilename = value;
      } else {
         super.set(key, value);
      }
   }

   @Override
   public final String get(String key) {
      if (key.equals("camera2-raw-capture")) {
         return rawCapture ? "1" : "0";
      } else if (key.equals("camera2-raw-compression")) {
         return rawCompression ? "1" : "0";
      } else if (key.equals("camera2-raw-filename")) {
         // Null until a filename has been stored with set; getInt has no branch for this
         // key, so it reaches the parent.
         return rawFilename;
      } else if (key.equals("camera2-raw-supported")) {
         // Raw support is always reported as on, in both get and getInt, without asking the
         // parent.
         return "1";
      } else {
         return super.get(key);
      }
   }

   @Override
   public final int getInt(String key) {
      if (key.equals("camera2-raw-capture")) {
         return rawCapture ? 1 : 0;
      } else if (key.equals("camera2-raw-compression")) {
         return rawCompression ? 1 : 0;
      } else if (key.equals("camera2-raw-supported")) {
         return 1;
      } else {
         return super.getInt(key);
      }
   }

}
