/*
 * Copies ten CameraSettings getters into intent extras under fixed string keys, then starts an
 * activity with that intent. addCameraSettings changes the caller's intent and returns it, so its
 * result can go straight into launch.
 */
package com.evbeto.android.corecamera.utils;

import android.app.Activity;
import android.content.Intent;

import com.evbeto.android.corecamera.CameraSettings;

/**
 * Hands the current camera settings to another camera application.
 */
public final class IntentHelper {

    /**
     * Puts the settings as extras under the names CameraSettings stores them with, and returns
     * the same intent.
     */
    public static Intent addCameraSettings(Intent intent, CameraSettings settings) {
        // The receiving app must read each extra with this exact key and with the type its getter
        // returns; renaming a key here goes unnoticed at compile time.
        intent.putExtra("ISO", settings.getIsoValue());
        intent.putExtra("EV", settings.getEv());
        intent.putExtra("metering_mode", settings.getMeteringMode());
        intent.putExtra("brk_num_shots", settings.getBrkNumShots());
        intent.putExtra("brk_stop_index", settings.getBrkStopIndex());
        intent.putExtra("white_balance", settings.getWhiteBalance());
        intent.putExtra("focus_mode", settings.getFocusMode());
        intent.putExtra("flash_mode", settings.getFlashMode());
        intent.putExtra("exposure_mode", settings.getExposureMode());
        intent.putExtra("sharpness", settings.getSharpness());
        return intent;
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
