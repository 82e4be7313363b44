/*
 * Builds a LegacyCamera around an existing Camera, with a RawCaptureSettings object for its
 * parameters. create is the construction path: it sets the camera, the context, a counter starting
 * at 0 and a fresh settings object. getParameters hands that same settings object to
 * readParameters on every call.
 */
package com.evbeto.android.rawcapture;

import android.content.Context;
import android.hardware.Camera;

import com.evbeto.android.camera.controller.CameraListener;
import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.legacy.LegacyCamera;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("deprecation")
public final class RawCaptureFactory extends LegacyCamera {

   private RawCaptureSettings settings;

   private CameraListener sink = null;

   private AtomicInteger counter;

   private Context context;

   public static RawCaptureFactory create(Camera camera, Context context) {
      RawCaptureFactory r = new RawCaptureFactory();
      r.camera = camera;
      r.context = context;
      r.counter = new AtomicInteger(0);
      r.settings = new RawCaptureSettings();
      return r;
   }

   @Override
   public final CameraParameters getParameters() {
      return super.readParameters(settings);
   }

}
