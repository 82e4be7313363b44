/*
 * Reads the app's recording options from the default SharedPreferences and turns stored strings
 * and numbers into MediaRecorder constants, bounded values and video sizes. Some keys go through
 * CameraSettings.prefixKey and others are read as written, so each value must be stored under the
 * same form of its key. Choice-type options are stored as numeric strings and parsed with
 * Integer.valueOf, which throws NumberFormatException on a non-numeric value. Only the video
 * resolution lookup writes back, when it replaces a missing or disallowed size. The static helpers
 * read camera 0's high-quality CamcorderProfile instead of preferences.
 */
package com.evbeto.android.cinema;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;

import com.evbeto.android.cinema.sizes.Resolution;
import com.evbeto.android.cinema.sizes.ResolutionList;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.VersionChecks;

public final class AppSettings {

   /**
    * Context given at construction; the low-end device check uses it even when a different context
    * is passed to the resolution methods.
    */
   private Context context;

   private SharedPreferences prefs;

   public AppSettings(Context context) {
      this.context = context;
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
   }

   public final boolean isLockWhiteBalanceDuringRecording() {
      return prefs.getBoolean("lock_white_balance_during_recording", false);
   }

   public final boolean isCompatibilityRecordingHint() {
      return prefs.getBoolean(CameraSettings.prefixKey("compatibility_recording_hint"), false);
   }

   public final boolean isRestartRecording() {
         return prefs.getBoolean("restart_recording", false);
   }

   /**
    * Always validates against the device list and stores a replacement when needed.
    */
   public final Resolution getVideoResolution(Context context) {
      return getVideoResolutionOrDefault(context, true);
   }

   /**
    * With fallbackToDefault false, the stored size is returned unchecked, which may be the parsed
    * "0x0" default when nothing was stored.
    */
   public final Resolution getVideoResolutionOrDefault(Context context, boolean fallbackToDefault) {
      String szSetting = prefs.getString(
              CameraSettings.prefixKey("video_resolution_sz"), "0x0");
      Resolution resolution = new Resolution(szSetting);

      if (fallbackToDefault) {
         // The list includes extended sizes unless that option is off, so turning the option off
         // can make a stored size count as unsupported.
         ResolutionList sizes = CameraProfiles.listVideoSizes(context,
                 isShowExtendedVideoResolutions());
         // Three triggers: the list lacks the size, it is zero by zero, or a low-end device asks
         // for more than 1280×720 = 921600 pixels. Example: 1920×1080 on a low-end device has area
         // 2073600 > 921600, so the largest size fitting 1280×720 is taken and saved.
         if (!sizes.contains(resolution) || (resolution.width == 0 && resolution.height == 0)
                 || (VersionChecks.isLowEndDevice(this.context) && resolution.area() > 1280*720)) {
            // Replace an unsupported or unset size with the largest allowed one and store it
            if (VersionChecks.isLowEndDevice(this.context))
               resolution = sizes.findLargestFit(1280,720);
            else
               resolution = sizes.findLargestFit(1920,1088);
            // commit writes synchronously, so the next read sees the replacement.
            Editor editor = prefs.edit();
            editor.putString(
                    CameraSettings.prefixKey("video_resolution_sz"),
                    resolution.toString()).commit();
         }

      }
      return resolution;
   }

   /**
    * The length and size limits each pair an on/off flag with an int value; the values default to
    * 1500 and 650 and are returned whether or not their flag is on.
    */
   public final boolean isLimitRecordingLength() {
      return prefs.getBoolean("limit_recording_length", false);
   }

   public final int getRecordingLengthLimit() {
      return prefs.getInt("recording_length_limit", 1500);
   }

   public final boolean isLimitRecordingSize() {
      return prefs.getBoolean("limit_recording_size", false);
   }

   public final int getRecordingSizeLimit() {
      return prefs.getInt("recording_size_limit", 650);
   }

   public final boolean isVideoCustomSettings() {
      return prefs.getBoolean(CameraSettings.prefixKey("video_custom_settings"),
              false);
   }

   public final Resolution getDefaultVideoResolution() {
      return getVideoResolutionOrDefault(context, false);
   }

   public final boolean isShowExtendedVideoResolutions() {
      return prefs.getBoolean(
              CameraSettings.prefixKey("show_extended_video_resolutions"), true);
   }

   /**
    * A stored "1" gives THREE_GPP; "0" and any other number give MPEG_4.
    */
   public final int getVideoContainerFormat() {
      String containerFormat = prefs.getString(
              CameraSettings.prefixKey("video_container_format"), "0");
      int val = Integer.valueOf(containerFormat);
      switch (val) {
      case 0:
      default:
         return MediaRecorder.OutputFormat.MPEG_4;
      case 1:
         return MediaRecorder.OutputFormat.THREE_GPP;
      }
   }

   /**
    * Derived from getVideoContainerFormat, so the MIME type always matches the container chosen
    * for the same stored value.
    */
   public final String getVideoMimeType() {
      switch (getVideoContainerFormat()) {
          default:
         case MediaRecorder.OutputFormat.MPEG_4:
            return "video/mp4";
         case MediaRecorder.OutputFormat.THREE_GPP:
            return "video/3gpp";
      }
   }

   /**
    * 0 gives H264, 1 gives H263, 2 gives MPEG_4_SP; any other number gives the encoder DEFAULT.
    */
   public final int getVideoCodec() {
      int val = Integer.valueOf(prefs.getString(
              CameraSettings.prefixKey("video_codec"), "0"));
      switch (val) {
      case 0:
         return MediaRecorder.VideoEncoder.H264;
      case 1:
         return MediaRecorder.VideoEncoder.H263;
      case 2:
         return MediaRecorder.VideoEncoder.MPEG_4_SP;
      default:
         return MediaRecorder.VideoEncoder.DEFAULT;
      }
   }

   /**
    * Default 30000000; the stored value is passed to VersionChecks.clamp with bounds 256000 and
    * 100000000.
    */
   public final int getVideoBitRate() {
      return VersionChecks.clamp(prefs.getInt(
              CameraSettings.prefixKey("video_bitrate"), 30000000), 256000,
              100000000);
   }

   /**
    * Only an upper cap applies: 240 becomes 120, while zero or negative values pass through
    * unchanged.
    */
   public final int getVideoFrameRate() {
      int frameRate = prefs.getInt(
              CameraSettings.prefixKey("video_frame_rate"), 30);
      return frameRate <= 120 ? frameRate : 120;
   }

   public final boolean isCustomCaptureRate() {
      return prefs.getBoolean(CameraSettings.prefixKey("custom_capture_rate"),
              false);
   }

   /**
    * Stored as int, widened to float and returned as double; values above 30 become 30 (60 gives
    * 30), and lower values pass unchanged.
    */
   public final double getVideoCaptureFrameRate() {
      float frameRate = prefs.getInt(
              CameraSettings.prefixKey("video_capture_frame_rate"), 30);
      return frameRate > 30.0f ? 30.0f : frameRate;
   }

   public final boolean isIncludeAudioTrack() {
      return prefs.getBoolean("include_audio_track", true);
   }

   /**
    * disable_agc takes precedence: when it is set, VOICE_RECOGNITION is returned whatever source
    * is chosen. Otherwise 1 and 2 both give MIC, and 0 or any other number gives CAMCORDER.
    */
   public final int getAudioSource() {
      int val = Integer.valueOf(prefs.getString(
              CameraSettings.prefixKey("audio_source"), "0"));
      boolean disableAGC = prefs.getBoolean(CameraSettings.prefixKey("disable_agc"), false);
      if(disableAGC)
         return MediaRecorder.AudioSource.VOICE_RECOGNITION;
      else
      switch (val) {
      case 1:
         return MediaRecorder.AudioSource.MIC;
      case 2:
         return MediaRecorder.AudioSource.MIC;
      case 0:
      default:
         return MediaRecorder.AudioSource.CAMCORDER;
      }
   }

   /**
    * True only for a stored 2; this is the only way to tell that choice apart, since
    * getAudioSource maps it to MIC like choice 1.
    */
   public final boolean isVoiceCallAudioSource() {
      int val = Integer.valueOf(prefs.getString(
              CameraSettings.prefixKey("audio_source"), "0"));
      return val == 2;
   }

   public final boolean isCustomAudioSettings() {
      return prefs.getBoolean(CameraSettings.prefixKey("custom_audio_settings"),
              false);
   }

   /**
    * 1 to 5 select AMR_NB, AMR_WB, AAC, AAC_ELD and HE_AAC in that order; 0 and any other number
    * give DEFAULT.
    */
   public final int getAudioEncodingFormat() {
      int val = Integer.valueOf(prefs.getString(
              CameraSettings.prefixKey("audio_encoding_format"), "0"));
      switch (val) {
      case 1:
         return MediaRecorder.AudioEncoder.AMR_NB;
      case 2:
         return MediaRecorder.AudioEncoder.AMR_WB;
      case 3:
         return MediaRecorder.AudioEncoder.AAC;
      case 4:
         return MediaRecorder.AudioEncoder.AAC_ELD;
      case 5:
         return MediaRecorder.AudioEncoder.HE_AAC;
      default:
         return MediaRecorder.AudioEncoder.DEFAULT;
      }
   }

   /**
    * A stored 0, 1 or 2 is returned as the channel count; anything else becomes 0.
    */
   public final int getAudioChannels() {
      int val = Integer.valueOf(prefs.getString(
              CameraSettings.prefixKey("audio_channels"), "0"));
      switch (val) {
      case 0:
      case 1:
      case 2:
         return val;
      default:
         return 0;
      }
   }

   /**
    * 0 is kept as is; other values below 8000, negatives included, are raised to 8000 (4000 gives
    * 8000). There is no upper bound.
    */
   public final int getAudioBitRate() {
      int result = prefs.getInt(CameraSettings.prefixKey("audio_bitrate"),
              256000);
      if (result == 0) {
         return 0;
      } else {
         return result < 8000 ? 8000 : result;
      }
   }

   /**
    * Default 44100; 0 is kept, and other values pass through VersionChecks.clamp with bounds 8000
    * and 48000.
    */
   public final int getAudioSamplingRate() {

      int result = prefs.getInt(
              CameraSettings.prefixKey("audio_sampling_rate"), 44100);
      if (result == 0) {
         return 0;
      } else {
         return VersionChecks.clamp(result, 8000, 48000);
      }
   }

   public final boolean isLockExposureDuringRecording() {
      return prefs.getBoolean("lock_exposure_during_recording", false);
   }

    /**
     * CamcorderProfile.get(0, QUALITY_HIGH) reads the high-quality profile of camera id 0; these
     * three helpers do not consult preferences.
     */
    public static int getDefaultVideoBitRate() {
        return CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH).videoBitRate;
    }

    public static int getDefaultAudioBitRate(){
        return CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH).audioBitRate;
    }

    public static int getDefaultAudioSampleRate(){
        return CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH).audioSampleRate;
    }
}
