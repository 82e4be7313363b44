package com.evbeto.android.cinema;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The stand-in device made only from Robolectric's shadows: a back and a front camera, the
 * camcorder profiles of the usual qualities and free space on the external storage.
 * Use it with {@code @Config(shadows = StandInCamera.class)}.
 */
public final class StandInDevice {

    private StandInDevice() {
    }

    public static void install() {
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        // Each row is quality, width, height and video bit rate in that order.
        int[][] sizes = {
                {CamcorderProfile.QUALITY_HIGH, 1920, 1080, 17000000},
                {CamcorderProfile.QUALITY_1080P, 1920, 1080, 17000000},
                {CamcorderProfile.QUALITY_720P, 1280, 720, 12000000},
                {CamcorderProfile.QUALITY_480P, 640, 480, 3000000},
                {CamcorderProfile.QUALITY_QVGA, 320, 240, 512000},
                {CamcorderProfile.QUALITY_LOW, 320, 240, 512000},
        };
        for (int camera = 0; camera < 2; camera++) {
            for (int[] size : sizes) {
                // The quality is taken before size may be swapped, so the profile keeps its
                // original quality key.
                int quality = size[0];
                // On camera 1, rows wider than 1280 are dropped, except QUALITY_HIGH. That row
                // borrows the 720p row, so camera 1's QUALITY_HIGH is 1280x720 at 12000000 and it
                // has no 1080P profile.
                if (camera == 1 && size[1] > 1280) {
                    // the front camera records 720p at most
                    if (size[0] != CamcorderProfile.QUALITY_HIGH) continue;
                    size = sizes[2];
                }
                // Every profile is MPEG-4 with H.264 at 30 fps, 30 s long, with AAC stereo audio
                // at 128000 bps and 48000 Hz.
                CamcorderProfile profile = ShadowCamcorderProfile.createProfile(30, quality,
                        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                        size[3], 30, size[1], size[2], MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2);
                ShadowCamcorderProfile.addProfile(camera, quality, profile);
            }
        }
        // 8 GB free in 4 KB blocks on the storage and the default recording folder
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The folder is created on disk so that a real directory exists to register stats for.
        new File(dcim, "Video").mkdirs();
        // The figures are total, free and available block counts: 2000000 free blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 2000000, 2000000);
        ShadowStatFs.registerStats(new File(dcim, "Video"), 4000000, 2000000, 2000000);
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }
}
