/*
 * Runs a landscape video-recording screen on top of BaseCamera, feeding a MediaRecorder from the
 * camera either through a recorder surface or, in compatibility mode, through the unlocked camera.
 * In surface mode the recorder and its output file are prepared ahead of time, when controls are
 * set up and again after each stop, so a start only calls start(); compatibility mode prepares at
 * start instead. startRecording and stopRecording share the recording flag and the forced* flags,
 * so each lock or torch a take turned on is undone when it ends or fails to start. Recorder limit
 * callbacks stop a take and can chain a new one through requestRestart.
 */
package com.evbeto.android.cinema;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbeto.android.camera.controller.CameraCompat;
import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.controller.DeviceChecks;
import com.evbeto.android.camera.controller.Size2;
import com.evbeto.android.cinema.audio.AudioUtils;
import com.evbeto.android.cinema.menus.OverlaySettingsMenu;
import com.evbeto.android.cinema.preferences.NewCameraPreferences;
import com.evbeto.android.cinema.qt.emv.QtEmvSetup;
import com.evbeto.android.cinema.sizes.Resolution;
import com.evbeto.android.cinema.ui.ShutterButton;
import com.evbeto.android.corecamera.BaseCamera;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.VersionChecks;
import com.evbeto.android.corecamera.dialogs.DontShowAgainDialog;
import com.evbeto.android.corecamera.events.ActivityEvent;
import com.evbeto.android.corecamera.ui.HighlightImageButton;
import com.evbeto.android.corecamera.utils.IntentHelper;
import com.evbeto.android.corecamera.utils.MediaViewer;
import com.evbeto.android.corecamera.utils.storage.FileCollection;
import com.evbeto.android.corecamera.utils.storage.StorageFileFilter;
import com.evbeto.android.corecamera.utils.storage.StorageFolder;
import com.evbeto.android.corecamera.values.ExposureTime;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity that owns the recorder lifecycle, the recording UI state and the headset, preference,
 * recorder error and recorder info callbacks it registers itself for.
 */
@SuppressWarnings("deprecation")
public class Main extends BaseCamera implements SharedPreferences.OnSharedPreferenceChangeListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, View.OnClickListener {

	/**
	 * Plain alias of the activity, used where a Context is needed, such as the shared preference
	 * reads in showStartupMessages and onSharedPreferenceChanged.
	 */
	Context context = this;

	// The recorder
	private MediaRecorder mediaRecorder;
	/**
	 * Entry of the take being prepared or recorded. stopRecording finishes it first and only then
	 * lets prepareRecorder replace it with the next file.
	 */
	private StorageFolder outputFile;
	/**
	 * Name chosen by generateFileName for outputFile; it is rewritten on every prepare.
	 */
	private String outputFileName;

	// Status
	TextView bufferStatusView;
	/**
	 * True only between a successful mediaRecorder.start() and the following stopRecording. Most
	 * recording paths test it before acting, so repeated start or stop calls do nothing.
	 */
	boolean recording = false;
	/**
	 * Created for each start attempt and cleared to null when the take stops.
	 */
	ElapsedTimer recordingTimer = null;
	/**
	 * Reset to 0 by a user-started take and incremented by each automatic restart, so it counts
	 * restarts in the current chain.
	 */
	int autoRestartCount;

	// UI
	private View audioMeterLayout;
	private AudioLevel audioLevelView;

	// Temp
	private Handler handler = new Handler();
	/**
	 * Set by requestRestart so the next startRecording keeps autoRestartCount; stopRecording
	 * clears it again.
	 */
	private boolean restartingAfterStop = false;
	/**
	 * True only when startRecording itself turned the AE lock on, so stopping releases a lock the
	 * user had set before the take is never released.
	 */
	private boolean forcedAeLock = false;
	/**
	 * Same rule as forcedAeLock, applied to the white balance lock.
	 */
	private boolean forcedAwbLock = false;
	/**
	 * True when the take switched flash mode 2 to mode 4; the stop and failure paths then put mode
	 * 2 back.
	 */
	private boolean forcedTorch = false;
	/**
	 * Keeps registerReceiver and unregisterReceiver paired across onCreate, onResume and onPause.
	 */
	private boolean receiverRegistered = false;
	private AudioMonitor audioMonitor = null;
	/**
	 * Gate for audio monitoring in onClick; without it the user only gets the connect-headphones
	 * dialog.
	 */
	public boolean headphonesConnected = false;

	// Settings
	private AppSettings settings;
	/**
	 * Counter value after the last generated file name, or -1 before any name exists.
	 * startRecording saves it as the new file counter just before the recorder starts.
	 */
	protected int nextFileIndex = -1;

	// Display
	private Uri lastUri;

	// Capture retry
	private boolean pendingStartRecording;

	/**
	 * Called from both onCreate and onResume; the flag keeps the second call from registering the
	 * same receiver twice.
	 */
	private void registerHeadsetReceiver() {
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
			registerReceiver(headsetReceiver, filter);
			receiverRegistered = true;
		}
	}

	BroadcastReceiver headsetReceiver = new HeadsetReceiver(this);

	/**
	 * The meter is detached before the monitor stops so it never reads a stopped monitor. Runs
	 * before each recording start and when the camera closes.
	 */
	final void stopAudioMonitoring() {
		if (audioMonitor != null) {
			audioLevelView.setMonitor(null);
			audioMeterLayout.setVisibility(View.GONE);
			audioMonitor.stop();
			audioMonitor = null;
			((HighlightImageButton) findViewById(R.id.cAudioMonitoring)).setHighlighted(false);
		}
	}

	/**
	 * In surface mode the exposure time is capped at one frame period, and never longer than 1/30
	 * s. At 24 fps the frame period is 41,666,666 ns, so exposure is 33,333,333 ns; at 60 fps it
	 * is 16,666,666 ns. Integer division means the frame rate must be positive.
	 */
	private void applyFrameInterval() {
		if (!CameraCompat.isCompatibilityMode(this)) {
			final long frameDurationNs = 1000000000 / settings.getVideoFrameRate();
			final long maxFrameDurationNs = 1000000000 / 30;
			final long exposureTimeNs = Math.min(frameDurationNs, maxFrameDurationNs);
			cameraSettings.setExposureTime(new ExposureTime(exposureTimeNs, String.valueOf(exposureTimeNs)));
		}
	}

	/**
	 * Builds a fresh recorder for the current settings, opens its output file and calls prepare().
	 * It returns false, after showing a dialog, when no profile exists or the storage cannot be
	 * opened; an IOException from prepare() reaches the caller.
	 */
	private boolean prepareRecorder() throws IOException {

		// 10 MB is kept free on the medium, and this reduced figure becomes the recorder's maximum
		// file size below.
		long freeStorage = cameraSettings.getFreeStorage() - (1024 * 1024 * 10);

		int VIDEO_WIDTH = settings.getVideoResolutionOrDefault(this, false).width;
		int VIDEO_HEIGHT = settings.getVideoResolutionOrDefault(this, false).height;

		// Create the new media recorder
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setOnErrorListener(this);
		mediaRecorder.setOnInfoListener(this);
		// Compatibility mode attaches the camera before the sources are set; surface mode attaches
		// it only after prepare() at the end of this method.
		if (CameraCompat.isCompatibilityMode(this)) {
			CameraProfiles.setRecorderCamera(this, mediaRecorder, camera);
		}
		if (settings.isIncludeAudioTrack()) {
			mediaRecorder.setAudioSource(settings.getAudioSource());
		}
		if (!CameraCompat.isCompatibilityMode(this)) {

			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		} else {
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		}
		// With a custom capture rate the sensor rate can differ from the playback frame rate that
		// is set below.
		if (settings.isCustomCaptureRate()) {
			mediaRecorder.setCaptureRate(settings.getVideoCaptureFrameRate());
		}

		// If a profile can be found, use it as a base
		@SuppressWarnings("ConstantConditions")
		CamcorderProfile profile = CameraProfiles.getBestProfile();

		if (profile == null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.no_compatible_recording_profile_was_found_for_the_videocamera_the_recording_could_not_start).setPositiveButton(android.R.string.ok, null).create().show();
			return false;

		} else if (settings.isVideoCustomSettings() || settings.isCustomAudioSettings()) {

			// Use custom settings
			if (settings.isVideoCustomSettings()) {
				mediaRecorder.setOutputFormat(settings.getVideoContainerFormat());
				// The playback frame rate always comes from the profile, even with custom video
				// settings.
				mediaRecorder.setVideoFrameRate(profile.videoFrameRate); // Equivalent frame rate
				mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
				mediaRecorder.setVideoEncodingBitRate(settings.getVideoBitRate());
				mediaRecorder.setVideoEncoder(settings.getVideoCodec());
			} else {
				mediaRecorder.setOutputFormat(profile.fileFormat);
				mediaRecorder.setVideoFrameRate(profile.videoFrameRate); // Equivalent frame rate
				mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
				mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
				mediaRecorder.setVideoEncoder(profile.videoCodec);
			}

			// Setup audio
			if (settings.isIncludeAudioTrack()) {
				if (settings.isCustomAudioSettings()) {
					// A value of 0 or below leaves that audio parameter at the encoder default.
					if (settings.getAudioBitRate() > 0) {
						mediaRecorder.setAudioEncodingBitRate(settings.getAudioBitRate());
					}
					if (settings.getAudioChannels() > 0) {
						mediaRecorder.setAudioChannels(settings.getAudioChannels());
					}
					if (settings.getAudioSamplingRate() > 0) {
						mediaRecorder.setAudioSamplingRate(settings.getAudioSamplingRate());
					}
					mediaRecorder.setAudioEncoder(settings.getAudioEncodingFormat());
				} else {
					mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
					mediaRecorder.setAudioChannels(profile.audioChannels);
					mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
					mediaRecorder.setAudioEncoder(profile.audioCodec);
				}
			}

		} else if (!settings.isIncludeAudioTrack()) {

			CameraProfiles.applyProfile(mediaRecorder, profile);
			// A zero width or height keeps the profile's own video size.
			if ((VIDEO_WIDTH != 0) && (VIDEO_HEIGHT != 0)) {
				mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
			}
		} else {

			mediaRecorder.setProfile(profile);
			if ((VIDEO_WIDTH != 0) && (VIDEO_HEIGHT != 0)) {
				mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
			}
		}

		// Choose file name, device dependent
		StorageFolder sl = cameraSettings.getStorageLocation();
		// An unwritable folder resets storage_location to the default and reads the location
		// again; commit() writes it synchronously before that read.
		if (!VersionChecks.isStorageWritable(sl, this)) {
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
			p.edit().putString("storage_location", "1").commit();
			Toast.makeText(this, R.string.the_selected_storage_folder_is_not_writable_reverting_to_default_storage_folder, Toast.LENGTH_LONG).show();
			sl = cameraSettings.getStorageLocation();
		}
		// Also advances nextFileIndex past the chosen number.
		outputFileName = generateFileName();
		outputFile = sl.getOrCreateChild(settings.getVideoMimeType(), outputFileName);

		FileDescriptor fd;
		// The recorder takes its own copy of the descriptor; this one is closed once prepared.
		Closeable output;
		try {

			StorageFolder sf = outputFile;
			// Plain files are opened as a stream. Document-tree locations go through the content
			// resolver with "rw" access.
			if (sf.isRawFile()) {

				FileOutputStream stream = new FileOutputStream(sf.getRawFile());
				output = stream;
				fd = stream.getFD();

			} else {

				DocumentFile documentFile = sf.getDocumentFile();
				ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(documentFile.getUri(), "rw");
				output = parcelFileDescriptor;
				fd = parcelFileDescriptor.getFileDescriptor();
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();
			showStorageNotWritableDialog();
			return false;

		} catch (IOException e) {

			e.printStackTrace();
			showStorageNotWritableDialog();
			return false;
		}
		mediaRecorder.setOutputFile(fd);

		if (settings.isLimitRecordingLength()) {
			// Minutes become milliseconds; a 10 minute limit gives 600,000 ms.
			mediaRecorder.setMaxDuration(settings.getRecordingLengthLimit() * 60 * 1000);
		}

		if (settings.isLimitRecordingSize()) {

			// Megabytes become bytes, capped by free space: a 4096 MB limit with 2,000 MB usable
			// gives a cap of 2,000 MB.
			long MAX_SIZE = settings.getRecordingSizeLimit() * 1024L * 1024L;
			mediaRecorder.setMaxFileSize(Math.min(MAX_SIZE, freeStorage));
		} else {
			mediaRecorder.setMaxFileSize(freeStorage);
		}
		mediaRecorder.setPreviewDisplay(previewHolder.getSurface());

		// GPS Metadata
		if (VersionChecks.isModernApi()) {
			if ((locationHelper != null) && locationHelper.hasLocation()) {
				mediaRecorder.setLocation((float) locationHelper.getLatitude(), (float) locationHelper.getLongitude());
			}
		}

		// Rotation to users point of view
		int angle;
		// The display rotation index is mapped to degrees, so the file plays back the way the user
		// is holding the device.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		angle = CameraProfiles.ROTATION_DEGREES.get(rotation);
		mediaRecorder.setOrientationHint(angle);

		// The local descriptor is closed in finally, so it is released even when prepare() throws.
		try {
			mediaRecorder.prepare();
		} finally {
			output.close();
		}
		// The camera is attached here, after prepare(), in surface mode only.
		if (!CameraCompat.isCompatibilityMode(this)) {
			CameraProfiles.setRecorderCamera(this, mediaRecorder, camera);
		}

		return true;
	}

	/**
	 * Called from onPause, releaseResources and a failed start. It tolerates repeat calls, since
	 * the recorder is null-checked and a file is deleted only if it exists.
	 */
	private void releaseRecorder() {
		// A take ends before its recorder is released, so none is left running on a released one.
		stopRecording(true);
		if (mediaRecorder != null) {
			CameraProfiles.clearRecordingSurface(this, camera);
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		// In surface mode outputFile is the prepared but unrecorded file, so it is deleted here
		// rather than left empty on the medium.
		if (!CameraCompat.isCompatibilityMode(this)) {
			if (outputFile != null) {
				if (outputFile.exists() && !outputFile.delete()) {
					Log.d("CINEMA", "File COULD NOT BE deleted.");
				}
			}
		}
	}

	/**
	 * Returns true only when the recorder actually started. It returns false when already
	 * recording, when space is short, when the camera cannot be unlocked, or when starting throws.
	 */
	boolean startRecording() {

		if (!recording) {

			stopAudioMonitoring();

			if (!restartingAfterStop) {
				autoRestartCount = 0;
			}

			// Check free space
			long freeStorage = cameraSettings.getFreeStorage() - (1024 * 1024 * 10); // 10 MB margin
			// Real free space must exceed 15 MB: with 12 MB free, 12 − 10 = 2 MB is below the 5 MB
			// minimum, so only the dialog is shown.
			long minimumStorage = 1024 * 1024 * 5; // 5 MB margin
			if (freeStorage < minimumStorage) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.there_is_not_enough_storage_space_on_the_current_selected_storage_medium).setPositiveButton(android.R.string.ok, null).create().show();

			} else {

				if (settings.isLockExposureDuringRecording() && !cameraSettings.isAeLocked()) {
					forcedAeLock = true;
					cameraSettings.setAeLock(true);
				} else {
					forcedAeLock = false;
				}

				if (settings.isLockWhiteBalanceDuringRecording() && !cameraSettings.isAwbLocked()) {
					forcedAwbLock = true;
					cameraSettings.setAwbLock(true);
				} else {
					forcedAwbLock = false;
				}

				// Flash mode 2 is swapped for mode 4 for the length of the take, and forcedTorch
				// records the swap.
				if (cameraSettings.getFlashMode() == 2) {
					forcedTorch = true;
					cameraSettings.setFlashMode(4);
				} else {
					forcedTorch = false;
				}

				if (settings.isVideoCustomSettings()) {
					CameraSettings.setFrameRate(settings.getVideoFrameRate());
				}

				recordingTimer = new ElapsedTimer(this);

				if (CameraProfiles.isMissingSize(this, settings.getVideoResolutionOrDefault(this, false))) {
					camera.stopPreview();
				}

				// The camera must be unlocked before the recorder can use it; on failure the
				// method returns at once.
				try {
					camera.unlock();
				} catch (Exception e) {
					e.printStackTrace();
					showInternalErrorDialog();
					return false;
				}

				CinemaUtils.pauseMusicPlayer(this);

				try {

					// Only compatibility mode prepares here; surface mode uses the recorder
					// prepared earlier.
					if (CameraCompat.isCompatibilityMode(this)) {
						prepareRecorder();
					}

					// Increment file counter
					if (nextFileIndex != -1) {
						cameraSettings.saveDscNum(nextFileIndex);
					}

					mediaRecorder.start();

					audioLevelView.setRecorder(mediaRecorder);
					audioMeterLayout.setVisibility(View.VISIBLE);

					setShutterActive(true);
					setControlsVisible(false);
					// The flag is set only after start() and the UI changes have succeeded.
					recording = true;
					statusOverlay.setRecording(true);
					recordingTimer.start();
					postDecorViewTask();

					setRecordingIndicator(true);

					AudioUtils.setRingerEnabled(this, false);

					return true;

				} catch (IllegalStateException e) {

					showInternalErrorDialog();
					recording = false;
					e.printStackTrace();
					stopRecording(false);

				} catch (IOException e) {

					showInternalErrorDialog();
					recording = false;
					e.printStackTrace();
					stopRecording(false);

				} catch (Exception e) {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.the_recording_could_not_start_the_current_configuration_audio_video_combination_is_not_supported_on_the_current_camera).setPositiveButton(
							android.R.string.ok, new RestartClickListener(this)).show();
					recording = false;
					e.printStackTrace();
					stopRecording(false);

				}
				// A start that failed gives back what it took, as stopRecording does: the locks and
				// the frame rate it forced, the recorder and the camera; surface mode prepares the
				// next recorder.
				if (forcedAeLock) {
					cameraSettings.setAeLock(false);
				}
				if (forcedAwbLock) {
					cameraSettings.setAwbLock(false);
				}
				if (forcedTorch) {
					// Flash mode 2 is restored by setting mode 3 first, the same order
					// stopRecording uses.
					cameraSettings.setFlashMode(3);
					cameraSettings.setFlashMode(2);
				}
				if (settings.isVideoCustomSettings()) {
					CameraSettings.setFrameRate(CameraSettings.getMaxFrameRate());
				}
				releaseRecorder();
				// Locking the camera hands it back from the recorder before surface mode prepares
				// the next recorder.
				camera.lock();
				if (!CameraCompat.isCompatibilityMode(this)) {
					try {
						prepareRecorder();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return false;

	}

	private void showInternalErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.the_recording_couldnt_start_due_to_an_internal_error).setPositiveButton(android.R.string.ok, null).create().show();
	}

	private void showStorageNotWritableDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.the_recording_could_not_start_the_storage_medium_is_not_writable).setPositiveButton(android.R.string.ok, null).create().show();
	}

	/**
	 * On API 16 and later the TitleUpdater runs on the next animation frame; on older versions it
	 * is posted to the view queue.
	 */
	final void postDecorViewTask() {
		TitleUpdater updater = new TitleUpdater(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().postOnAnimation(updater);
		} else {
			getWindow().getDecorView().post(updater);
		}
	}

	/**
	 * Picks a name that no entry in the storage folder, as accepted by NonEmptyFilter, already
	 * uses, and sets nextFileIndex. Example with numbering 2, counter 7 and VID_0007.MP4 taken:
	 * VID_0008.MP4 is returned and nextFileIndex becomes 9.
	 */
	private String generateFileName() {
		int DSC_NUM = cameraSettings.getDscNum();
		String filename = "";
		StorageFolder sl = cameraSettings.getStorageLocation();

		StorageFileFilter filter = new NonEmptyFilter(this);
		List<StorageFolder> fileList = new ArrayList<StorageFolder>();
		if (sl.isRawFile()) {
			for (File f : sl.getRawFile().listFiles()) {
				StorageFolder sf = new StorageFolder(f);
				if (filter.accept(sf)) {
					fileList.add(sf);
				}
			}
		} else {

			for (DocumentFile f : sl.getDocumentFile().listFiles()) {
				StorageFolder sf = new StorageFolder(f);
				if (filter.accept(sf)) {
					fileList.add(sf);
				}
			}
		}
		FileCollection existingNames = new FileCollection(fileList);

		int tryCount = 0;
		do {
			// Numbering -2 uses the custom name builder and adds _0001, _0002 and so on after a
			// clash. The other modes format the counter into a four-digit prefix pattern.
			if (cameraSettings.getPhotoNumbering() == -2) {
				// Use custom file name
				String fileNameWithoutExtension = cameraSettings.buildFilename();
				if (tryCount > 0) {
					fileNameWithoutExtension = fileNameWithoutExtension.concat(String.format("_%04d", tryCount));
				}

				switch (settings.getVideoContainerFormat()) {
					// Every other container gets an MP4 extension.
					case MediaRecorder.OutputFormat.THREE_GPP:
						if (cameraSettings.isLowercaseExtension()) {
							filename = String.format("%s.3gp", fileNameWithoutExtension);
						} else {
							filename = String.format("%s.3GP", fileNameWithoutExtension);
						}
						break;
					default:
						if (cameraSettings.isLowercaseExtension()) {
							filename = String.format("%s.mp4", fileNameWithoutExtension);
						} else {
							filename = String.format("%s.MP4", fileNameWithoutExtension);
						}
						break;
				}

				tryCount++;
			} else {
				// Numbered names always get upper-case extensions; only custom names follow
				// isLowercaseExtension.
				String prefix;
				switch (cameraSettings.getPhotoNumbering()) {
					case -1:
						// The prefix is plain text, so any % in it is escaped for String.format.
						prefix = cameraSettings.getPhotoPrefix().replace("%", "%%") + "%04d";
						break;
					case 1:
						prefix = "MOV0%04d";
						break;
					case 2:
						prefix = "VID_%04d";
						break;
					case 3:
						prefix = "MVI_%04d";
						break;
					default:
						prefix = "MOV_%04d";
						break;
				}

				switch (settings.getVideoContainerFormat()) {
					case MediaRecorder.OutputFormat.THREE_GPP:
						filename = String.format(prefix + ".3GP", DSC_NUM);
						break;
					default:
						filename = String.format(prefix + ".MP4", DSC_NUM);
						break;
				}
			}

			// The counter advances on every attempt, including the last one, so nextFileIndex is
			// one past the number in the returned name.
			DSC_NUM++;
		} while ((existingNames.containsFile(filename)) && (filename.length() > 0));
		nextFileIndex = DSC_NUM;

		return filename;
	}

	/**
	 * Chooses the icon mainly by height: 2048x1080 shows 2K, other 1080 or 1088 heights show 1080,
	 * 720x480 or 720x486 show NTSC, other 480 or 486 heights show 480, and unmatched sizes show
	 * the unknown icon.
	 */
	private void updateResolutionIcon() {
		Resolution res = settings.getVideoResolution(this);
		int w, h;
		w = res.width;
		h = res.height;

		int resId;
		ImageView im = (ImageView) findViewById(R.id.iPictureResolution);
		switch (h) {
			case 2160:
				resId = R.drawable.framesize_4k;
				break;
			case 1088:
			case 1080:
				if (w == 2048) {
					resId = R.drawable.framesize_2k;
				} else {
					resId = R.drawable.framesize_1080;
				}
				break;
			case 720:
				resId = R.drawable.framesize_720;
				break;
			case 486:
			case 480:
				switch (w) {
					case 720:
						resId = R.drawable.framesize_ntsc;
						break;
					default:
						resId = R.drawable.framesize_480;
						break;
				}
				break;
			case 576:
				resId = R.drawable.framesize_pal;
				break;
			default:
				resId = R.drawable.framesize_unknown;
				break;
		}
		im.setImageResource(resId);
	}

	/**
	 * Starts the next take without focusing, keeping the restart count.
	 */
	private void requestRestart() {
		restartingAfterStop = true;
		autoRestartCount++;
		handleCaptureRequest(false);
	}

	/**
	 * A state of -1 only updates SCO and icon visibility and keeps the current image. SCO runs
	 * only while the voice-call audio source is selected.
	 */
	void updateBluetoothStatus(int bluetoothState) {
		boolean isBluetoothEnabled = settings.isVoiceCallAudioSource();
		ImageView iBluetoothStatus = (ImageView) findViewById(R.id.iBluetoothStatus);
		if (isBluetoothEnabled) {
			AudioUtils.startBluetoothSco(this);
			iBluetoothStatus.setVisibility(View.VISIBLE);

			if (bluetoothState != -1) {
				switch (bluetoothState) {
					case AudioManager.SCO_AUDIO_STATE_CONNECTED:
						iBluetoothStatus.setImageResource(R.drawable.bluetooth_connected);
						break;
					case AudioManager.SCO_AUDIO_STATE_CONNECTING:
						iBluetoothStatus.setImageResource(R.drawable.bluetooth_connecting);
						break;
					default:
						iBluetoothStatus.setImageResource(R.drawable.bluetooth);
						break;
				}
			}
		} else {
			AudioUtils.stopBluetoothSco(this);
			iBluetoothStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Preferences and camera switch are faded by alpha, while gallery and audio monitoring are
	 * removed from the layout.
	 */
	private void setControlsVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		float alpha = visible ? 1.0f : 0.0f;

		findViewById(R.id.cPreferences).animate().alpha(alpha);
		findViewById(R.id.cGallery).setVisibility(visibility);
		findViewById(R.id.cSwitchToCamera).animate().alpha(alpha);
		findViewById(R.id.cAudioMonitoring).setVisibility(visibility);
	}

	/**
	 * allowFocus true allows focusing first; the focus callbacks call back with false so a second
	 * focus never starts. Focus is skipped while capturing or with focus mode 2, and the shutter
	 * stays disabled until focus ends.
	 */
	private void handleCaptureRequest(boolean allowFocus) {

		if (!recording) {

			if (cameraSettings.isFocusBeforeCapture() && allowFocus) {
				if (!capturing && (cameraSettings.getFocusMode() != 2)) {
					shutterController.setEnabled(false);
					// The focus callbacks read this flag to decide whether to start recording or
					// just re-enable the shutter.
					pendingStartRecording = true;
					startFocus();
				} else {
					startRecording();
				}
			} else {
				startRecording();
			}
		} else {
			stopRecording(true);
		}
	}

	private void setShutterActive(boolean active) {
		ShutterButton shutterButton = (ShutterButton) findViewById(R.id.cCapture);
		shutterButton.setActive(active);
	}

	/**
	 * stopEncoder false skips MediaRecorder.stop(), as the limit callbacks do, but the recorder is
	 * still reset and released and the camera is locked again. It does nothing when no take is
	 * running.
	 */
	void stopRecording(boolean stopEncoder) {

		if (recording) {

			restartingAfterStop = false;

			AudioUtils.setRingerEnabled(this, true);

			if (forcedAeLock) {
				cameraSettings.setAeLock(false);
			}

			if (forcedAwbLock) {
				cameraSettings.setAwbLock(false);
			}

			if (forcedTorch) {
				cameraSettings.setFlashMode(3);
				cameraSettings.setFlashMode(2);
			}

			audioLevelView.setRecorder(null);
			audioMeterLayout.setVisibility(View.GONE);

			setShutterActive(false);

			setControlsVisible(true);

			// The field is cleared first, so a later releaseRecorder never touches this recorder.
			MediaRecorder recorderToStop = mediaRecorder;
			mediaRecorder = null;

			try {

				Log.d("CinemaFV5-Main", "stop call");
				if (stopEncoder) {
					recorderToStop.stop();
				}

			} catch (RuntimeException e) {

				// Video too short
				new DontShowAgainDialog(this, "dnsa-video-too-short").setMessage(R.string.the_video_is_too_short_no_data_was_written).setPositiveButton(android.R.string.ok, null).show();

			} finally {
				recorderToStop.reset();
				recorderToStop.release();
				camera.lock();

				// On older APIs the camera is reconnected after the recorder used it.
				if (!VersionChecks.isModernApi()) {
					try {
						camera.reconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			if (settings.isVideoCustomSettings()) {
				CameraSettings.setFrameRate(CameraSettings.getMaxFrameRate());
			}

			recording = false;
			statusOverlay.setRecording(false);
			recordingTimer = null;

			// Resets the timer text to 00:00:00.00.
			bufferStatusView.setText(String.format("%02d:%02d:%02d.%02d", 0, 0, 0, 0));

			setRecordingIndicator(false);

			// The finished file is handled before prepareRecorder replaces outputFile.
			VersionChecks.finishRecordingFile(context, outputFile);

			CameraProfiles.clearRecordingSurface(this, camera);

			if (!CameraCompat.isCompatibilityMode(this)) {
				try {
					prepareRecorder();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The stop branch expects the animation drawable set by an earlier true call; stopRecording
	 * only calls it after a start has done so.
	 */
	private void setRecordingIndicator(boolean active) {
		ImageView animationView = (ImageView) findViewById(R.id.iRecordingAnimation);
		if (active) {
			animationView.setVisibility(View.VISIBLE);
			animationView.setBackgroundResource(R.drawable.recording_animation);
			AnimationDrawable drawable = (AnimationDrawable) animationView.getBackground();
			drawable.start();
			bufferStatusView.setTextColor(Color.RED);
		} else {
			AnimationDrawable drawable = (AnimationDrawable) animationView.getBackground();
			drawable.stop();
			animationView.setVisibility(View.GONE);
			bufferStatusView.setTextColor(Color.WHITE);
		}
	}

	@Override
	protected final void initializeLanguage() {
		// With no saved language, the first entry of LANGUAGES whose first two letters match the
		// locale's, ignoring case, is chosen; for locale pt that is the first entry starting with
		// pt. Without a match the app uses en, and a locale code shorter than two letters leaves
		// the setting empty.
		if (getLanguageSetting().length() == 0) {

			boolean languageFound = false;
			String localeLanguage = Locale.getDefault().getLanguage();
			if (localeLanguage.length() >= 2) {
				for (int i = 0; i < CinemaUtils.LANGUAGES.length; i++) {
					if ((CinemaUtils.LANGUAGES[i].length() >= 2) && CinemaUtils.LANGUAGES[i].substring(0, 2).toLowerCase(Locale.US).equals(localeLanguage.substring(0, 2).toLowerCase(Locale.US))) {
						this.setLanguage(CinemaUtils.LANGUAGES[i]);
						languageFound = true;
						break;
					}
				}
				if (!languageFound) {
					this.setLanguage("en");
				}
			}
		}
		super.initializeLanguage();
	}

	@Override
	public final void setupPreviewSize(boolean isRecordingHint) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutRelative);
		List<Size2> sizes = CameraSettings.getLiveviewSizes();
		ViewGroup.LayoutParams params = previewView.getLayoutParams();
		Resolution res = settings.getVideoResolution(this);

		// Desired size
		int width;
		int height;

		height = layout.getHeight();
		width = layout.getWidth();
		// Dimensions are swapped into landscape order, so width is always the longer side.
		if (height > width) {
			int aux = layout.getWidth();
			width = layout.getHeight();
			height = aux;
		}

		float desiredAspectRatio = (float) res.width / (float) res.height;
		float screenAspectRatio = (float) width / (float) height;
		// Fits the recording ratio inside the layout. On a 1920x1080 layout, 1440x1080 (1.333 <
		// 1.778) keeps height and gives width 1440; 2048x1080 keeps width and gives height
		// 1920/2048·1080 = 1012.
		if (desiredAspectRatio < screenAspectRatio) {
			// Align height
			width = (int) ((float) height * res.width / res.height);
		} else {
			// Align width
			height = (int) ((float) width / ((float) res.width) * (float) res.height);
		}

		Size2 size;

		// UHD previews use the recording size itself; other sizes take the live-view size that
		// best matches the fitted ratio.
		if (res.isUhd()) {
			// Use the recording size
			size = new Size2(res.width, res.height);
		} else {
			// Use normal setting
			size = CameraSettings.findSizeByRatio(sizes, width, height);
		}

		params.width = width;
		params.height = height;
		previewView.setLayoutParams(params);
		previewContainer.setLayoutParams(params);

		// Without a camera only the layout changes; camera errors are logged and the old preview
		// size stays.
		if (camera != null) {
			try {

				previewView.getHolder().setFixedSize(size.width, size.height);
				CameraParameters p = camera.getParameters();
				// The video-size parameter is written only if the camera already reports one.
				if (p.get("video-size") != null) {
					p.set("video-size", res.width + "x" + res.height);
				}
				p.setPreviewSize(size.width, size.height);
				camera.apply(p);

				previewWidth = size.width;
				previewHeight = size.height;

				CameraProfiles.setNv12Preview(res.isUhd());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void configureCamera() {

		// Settings are restored and applied before the preview size is chosen, because that size
		// depends on the stored video resolution.
		restoreSettings();
		applySettings();
		setupPreviewSize(false);

		if (DeviceChecks.isLollipopOrLater()) {
			camera.refreshPreview();
		}
	}

	@Override
	public final void updatePreviewSize(boolean withOverlays) {
		setupPreviewSize(withOverlays);
	}

	@Override
	protected final void setupClickListeners() {
		findViewById(R.id.cPreferences).setOnClickListener(this);
		findViewById(R.id.cShootingMode).setOnClickListener(this);
		findViewById(R.id.cCapture).setOnClickListener(this);
		findViewById(R.id.cGallery).setOnClickListener(this);
		findViewById(R.id.cAudioMonitoring).setOnClickListener(this);
		super.setupClickListeners();
	}

	@Override
	protected final void onTouchFocusEnd(boolean success) {

		if (pendingStartRecording) {

			// This reduces to isPhotoWithoutFocus() or success: a failed focus starts recording
			// only when recording without focus is allowed; otherwise just the shutter comes back.
			if (cameraSettings.isPhotoWithoutFocus() || (!cameraSettings.isPhotoWithoutFocus() && success)) {

				handleCaptureRequest(false);
			} else {
				shutterController.setEnabled(true);
			}
		} else {

			shutterController.setEnabled(true);
		}

		pendingStartRecording = false;

	}

	@Override
	protected final void releaseResources() {
		// The recorder is released before the base class releases the camera it uses.
		releaseRecorder();
		super.releaseResources();
	}

	@Override
	protected final void prepareCameraSettings() {
		AppSettings appSettings = new AppSettings(this);
		// Video mode is on unless the compatibility recording hint is set, and it is set before
		// the base class prepares the camera.
		cameraSettings.setVideoMode(!appSettings.isCompatibilityRecordingHint());
		cameraSettings.setPictureSize(640, 480);
		super.prepareCameraSettings();

	}

	@Override
	protected final void initializeControls() {
		super.initializeControls();

		taskRunner.setListener(new ActionListener(this));

		// Exposure is capped before the control initializers read the camera state.
		applyFrameInterval();

		// Call all initializations
		initBracketing();
		initExposure();
		initSharpness();
		initIso();
		initFocus();
		initZoom();
		initWhiteBalance();
		initTouchFocus();

		// Update the resolution icon
		updateResolutionIcon();

		// Setup the video recorder
		if (!CameraCompat.isCompatibilityMode(this)) {
			try {
				prepareRecorder();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Public entry point that behaves like a shutter press, focusing first when allowed.
	 */
	public final void toggleRecording() {
		handleCaptureRequest(true);
	}

	@Override
	public final void startFocus() {
		// On devices flagged by the focus-bug check and recording 1920x1080, focusing is skipped:
		// preview mode 1 is set and the focus-done path runs at once.
		if (CameraSettings.isSamsungFocusBug() && settings.getVideoResolutionOrDefault(this, false).toString().equals("1920x1080")) {
			setPreviewMode(1);
			onFocusDone();
		} else {
			super.startFocus();
		}
	}

	@Override
	protected final void onFocusDone() {
		// A pending start continues into recording; otherwise the shutter disabled for focus is
		// re-enabled.
		if (pendingStartRecording) {
			handleCaptureRequest(false);
		} else {
			shutterController.setEnabled(true);
		}
		pendingStartRecording = false;
	}

	@Override
	protected final boolean isInteractionAllowed() {
		if (recording) {
			return false;
		}
		return super.isInteractionAllowed();
	}

	@Override
	public final void onExtraAction() {
	}

	public final void openImageCapture() {
		Intent cameraOpenIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Starts the intent only if some activity can handle it, so no ActivityNotFoundException
		// is thrown.
		if (cameraOpenIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(cameraOpenIntent);
		}
	}

	@Override
	protected final void showStartupMessages() {
		super.showStartupMessages();

		// Changelog and first time help
		SharedPreferences upgradePreferences = context.getSharedPreferences("camera_fv5_other_preferences", Context.MODE_PRIVATE);
		// first_time is read and then cleared at once, so help opens on a single launch only.
		boolean isFirstUse = upgradePreferences.getBoolean("first_time", true);
		SharedPreferences.Editor editor = context.getSharedPreferences("camera_fv5_other_preferences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("first_time", false);
		editor.commit();

		if (isFirstUse) {
			// First use
			CinemaUtils.openHelp(context);
		} else {
			// Upgrade
			boolean upToDate = true;

			// Get settings
			Context c = context;
			SharedPreferences preferences = c.getSharedPreferences("camera_fv5_other_preferences", Context.MODE_PRIVATE);
			String lastVersion = preferences.getString("last_update", "");
			String currentVersion = VersionChecks.getAppVersion(c);

			// The first-use path stores no last_update, so the next launch finds "" and shows the
			// changelog once.
			if (lastVersion.equals(currentVersion)) {
				upToDate = true;
			} else {
				upToDate = false;
				SharedPreferences.Editor e = preferences.edit();
				e.putString("last_update", currentVersion);
				e.commit();
			}

			if (!upToDate) {
				// Load changelog
				String changelog = CinemaUtils.loadChangelog(context);
				SpannableString s = new SpannableString(changelog);
				Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
				TextView mesg = new TextView(context);
				mesg.setText(s);
				mesg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
				mesg.setMovementMethod(LinkMovementMethod.getInstance());
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setView(mesg).setTitle(getString(R.string.update_title, VersionChecks.getAppVersion(context))).setPositiveButton(R.string.ok, new NoOpClickListener(this)).create()
						.show();
			}
		}

	}

	@Override
	protected final void refreshExposure() {
		initExposure();
	}

	@Override
	protected final void onCameraClosing() {
		stopAudioMonitoring();
		super.onCameraClosing();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cPreferences) {

			// Video sizes are prefetched before the preferences screen opens.
			CameraProfiles.listVideoSizesPrefetch(this);
			Intent intent = new Intent(Main.this, NewCameraPreferences.class);
			startActivity(intent);

		} else if (v.getId() == R.id.cCapture) {

			handleCaptureRequest(true);

		} else if (v.getId() == R.id.cShootingMode) {

			OverlaySettingsMenu menu = new OverlaySettingsMenu(this, cameraSettings, previewContainer);
			menu.setAnchor(v);
			menu.show();

		} else if (v.getId() == R.id.cGallery) {

			if (lastUri != null) {
				new MediaViewer(this, lastUri).open(new ViewerErrorDialog(this));
			}

		} else if (v.getId() == R.id.cSwitchToCamera) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean useExternalCamera = prefs.getBoolean("interaction_always_use_external", false);

			// The external-camera preference sends the image capture intent. Otherwise the first
			// installed of the two launch packages gets the current camera settings, this activity
			// finishes, and a chooser dialog appears when neither is found.
			if (useExternalCamera) {
				openImageCapture();
			} else {

				CameraSettings cs = getCameraSettingsSnapshot();

				Intent fvIntent = this.getPackageManager().getLaunchIntentForPackage("com.evbeto.android.camera.pro");
				boolean cameraFvAvailable = fvIntent != null;
				boolean openSuccess = false;
				if (cameraFvAvailable) {
					if (cs != null) {
						fvIntent = IntentHelper.addCameraSettings(fvIntent, cs);
					}
					IntentHelper.launch(this, fvIntent);
					openSuccess = true;
				}
				if (!openSuccess) {
					// CamFV5Lite
					fvIntent = this.getPackageManager().getLaunchIntentForPackage("com.evbeto.android.camera.lite");
					openSuccess = fvIntent != null;
					if (openSuccess) {
						if (cs != null) {
							fvIntent = IntentHelper.addCameraSettings(fvIntent, cs);
						}
						IntentHelper.launch(this, fvIntent);
					}
				}

				if (openSuccess) {
					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.camera_fv_5_was_not_found_on_the_phone_do_you_want_to_use_another_camera_application)
							.setPositiveButton(android.R.string.yes, new ExternalViewerPrompt(this)).setNegativeButton(android.R.string.no, null)
							.setNeutralButton(R.string.camera_fv_5_on_google_play, new GooglePlayClickListener(this)).create().show();
				}
			}
		} else if (v.getId() == R.id.cAudioMonitoring) {

			// The button toggles monitoring, which starts only while headphones are reported
			// connected.
			if (audioMonitor == null) {

				if (headphonesConnected) {
					audioMonitor = new AudioMonitor(settings.getAudioSource());
					audioMonitor.start();
					audioLevelView.setMonitor(audioMonitor);
					audioMeterLayout.setVisibility(View.VISIBLE);
					((HighlightImageButton) findViewById(R.id.cAudioMonitoring)).setHighlighted(true);
				} else {
					AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
					abuilder.setMessage(R.string.connect_the_headphones_to_the_device_to_start_audio_monitoring).setPositiveButton(android.R.string.ok, null).create().show();
				}

			} else {
				stopAudioMonitoring();
			}

		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Settings are created first because the setup calls below read them.
		settings = new AppSettings(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		ActivityEvent message = new ActivityEvent();
		// Posted sticky, so subscribers that register later still receive it.
		message.type = 0;
		EventBus.getDefault().postSticky(message);

		setLayout(R.layout.main);

		getSwitchView().setSwitchEventListener(new FrontCameraCallback(this));

		// Setup
		setupCameraControls();
		registerHeadsetReceiver();

		initOverlays();

		// Status view
		bufferStatusView = (TextView) findViewById(R.id.tBufferStatus); // Reuse for timer display

		// Audio level meter
		audioLevelView = (AudioLevel) findViewById(R.id.alAudioLevel);

		findViewById(R.id.cSwitchToCamera).setOnClickListener(this);

		audioMeterLayout = findViewById(R.id.layoutAudioMeter);

		setOverlaysLocked(false);
		initCaptureButtons();

		// Starts from the current audio source with no Bluetooth state, then runs a synthetic
		// last_uri change to load the gallery target.
		updateBluetoothStatus(-1);
		onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(this), "last_uri");

		QtEmvSetup.init(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isReleasePending()) {
			releaseCamera();
		}
		releaseResources();
	}

	@Override
	public void onError(MediaRecorder mr, int what, int error) {
		// Two codes get a toast; every error then stops the take through stop().
		switch (what) {
			case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
				Toast.makeText(this, R.string.the_camera_suddenly_disconnected_you_might_need_to_restart_the_application_to_continue_working, Toast.LENGTH_SHORT).show();
				break;
			case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
				Toast.makeText(this, R.string.an_unkwnown_error_happened_the_recording_has_been_stopped, Toast.LENGTH_SHORT).show();
				break;
		}
		stopRecording(true);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

		switch (what) {
			// The dialog appears only for a user-set limit. An automatic restart happens only when
			// restarting is on and the limit reached is not the user's, such as the free-space cap
			// set in prepareRecorder.
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED: {
				if (settings.isLimitRecordingLength()) {
					new DontShowAgainDialog(this, "dnsa-stop-duration").setMessage(R.string.the_video_has_been_stopped_because_the_maximum_duration_set_was_reached).setPositiveButton(android.R.string.ok, null).show();
				}
				stopRecording(false);
				if (settings.isRestartRecording() && !settings.isLimitRecordingLength()) {
					requestRestart();
				}
				break;
			}

			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED: {
				if (settings.isLimitRecordingSize()) {
					new DontShowAgainDialog(this, "dnsa-stop-size").setMessage(R.string.the_video_has_been_stopped_because_the_maximum_file_size_set_was_reached).setPositiveButton(android.R.string.ok, null).show();
				}
				stopRecording(false);
				if (settings.isRestartRecording() && !settings.isLimitRecordingSize()) {
					requestRestart();
				}
				break;
			}

			// Code 805 is only logged; any other code is ignored.
			case 805: {
				Log.d("CinemaFV5-Main", String.format("Bytes written: %d", (extra & 0xFFFFFFFF)));
				break;
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// These keys toggle recording, and the event still reaches the base class.
			case KeyEvent.KEYCODE_ENTER:
			case 238:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_HEADSETHOOK: {

				handleCaptureRequest(true);

				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				// Back is consumed while recording, so the activity cannot be left mid-take.
				if (recording) {
					return true;
				}
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Save preferences
		if (camera != null) {
			// Settings are saved only when a camera was opened.
			cameraSettings.saveSettings();
		}

		if (locationHelper != null) {
			locationHelper.stop();
		}

		// Ends any running take before the activity pauses.
		releaseRecorder();

		if (receiverRegistered) {
			unregisterReceiver(headsetReceiver);
			receiverRegistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registers once, since onResume can run many times.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// State is restored before the base class resumes the camera.
		restoreOnResume();
		super.onResume();

		registerHeadsetReceiver();

		if (locationHelper != null) {
			locationHelper.start();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (cameraSettings != null) {
			cameraSettings.saveSettings();
		}

	}

	@SuppressWarnings("StringEquality")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Resolution changes resize the preview only while it is active; frame rate changes re-cap
		// the exposure; audio source changes refresh Bluetooth.
		if (key.equals(CameraSettings.prefixKey("video_resolution_sz")) && previewActive) {
			setupPreviewSize(false);
			updateResolutionIcon();
		} else if (key.equals(CameraSettings.prefixKey("video_frame_rate"))) {
			applyFrameInterval();
		} else if (key.equals(CameraSettings.prefixKey("audio_source"))) {
			updateBluetoothStatus(-1);
		} else if (key.equals("show_help")) {
			CinemaUtils.openHelp(this);
		} else if (key.equals("last_uri")) {
			SharedPreferences localPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
			String lastUriString = localPreferences.getString("last_uri", "");
			// An empty stored value clears the gallery target to null.
			lastUri = lastUriString.length() > 0 ? Uri.parse(lastUriString) : null;
		} else {
			super.onSharedPreferenceChanged(prefs, key);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Settings are saved only when a camera was prepared; releaseResources runs here and again
		// in onDestroy, which releaseRecorder's null checks allow.
		if (camera != null) { // If we were not able to prepare the camera,
			// do not save the settings
			cameraSettings.saveSettings();
		}
		releaseResources();
	}

}
