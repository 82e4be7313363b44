/*
 * Handles the camera-switch control for Main: switching restarts Main with 9 when
 * CameraCompat.getDeviceTier returns 8 and with 8 otherwise, and a device without a front camera
 * gets a long toast instead.
 */
package com.evbeto.android.cinema;

import android.widget.Toast;

import com.evbeto.android.camera.controller.CameraCompat;
import com.evbeto.android.corecamera.ui.CameraSwitchListener;
import com.evbeto.android.corecamera.widget.CustomToast;

final class FrontCameraCallback implements CameraSwitchListener {
   final Main main;

   FrontCameraCallback(Main main) {
      this.main = main;
   }

   @Override
   public final void onCameraSwitch() {
      main.restartActivity(Main.class, CameraCompat.getDeviceTier()
              == 8 ? 9
              : 8);
   }

   @Override
   public final void onNoFrontCamera() {
      CustomToast.makeText(main, R.string.this_device_does_not_have_a_front_facing_camera, Toast.LENGTH_LONG).show();
   }
}
