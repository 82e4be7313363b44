/*
 * Ties the camera to the activity lifecycle and to user input. restoreOnResume opens the camera,
 * and the camera and the preview surface may become ready in either order; whichever comes second
 * starts the preview, guarded by previewSurfaceReady and previewActive. Every closing path runs
 * onCameraClosing before releaseResources, so the zoom is saved and a pending focus cancelled
 * while the camera is still open. Taps on the control views step CameraSettings values, wrapping
 * around, and refresh their labels. Taps on the preview set a touch focus area and start
 * autofocus, whose end reaches the subclass through the abstract focus callbacks.
 */
package com.evbeto.android.corecamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evbeto.android.camera.controller.CameraCompat;
import com.evbeto.android.camera.controller.CameraController;
import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.controller.Size2;
import com.evbeto.android.corecamera.events.CameraTierEvent;
import com.evbeto.android.corecamera.ui.CameraSwitchButton;
import com.evbeto.android.corecamera.ui.StatusOverlay;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Locale;

/**
 * The camera screen. It owns the camera's life: the camera of the tier posted sticky on the event
 * bus (8 back, 9 front) opens in restoreOnResume and is released on pause, or when another tier is
 * posted. It finds the common views of the layout (the preview surface and its overlays, the
 * capture and switch controls, one view per camera setting), shows the settings' values and steps
 * them on a tap, and follows the overlay preferences. Subclasses set the layout and configure the
 * camera, the preview size and what happens when a focus run ends.
 */
@SuppressWarnings("deprecation")
public abstract class BaseCamera extends Activity implements View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener, SurfaceHolder.Callback, View.OnTouchListener,
		View.OnLayoutChangeListener {

	// The camera
	protected CameraController camera;
	/**
	 * A new CameraSettings is created for each opened camera, and the field is not cleared on
	 * release. Code that may run without a camera should read it through
	 * getCameraSettingsSnapshot.
	 */
	protected CameraSettings cameraSettings;

	// The preview
	protected SurfaceView previewView;
	protected SurfaceHolder previewHolder;
	protected CameraOverlay previewContainer;
	protected StatusOverlay statusOverlay;
	/**
	 * This flag is true only between a successful startPreview and the next stop or release. Every
	 * start and stop path checks it, so the preview is never started twice or stopped while idle.
	 */
	protected boolean previewActive = false;
	/**
	 * The preview size in camera pixels, read back from the parameters after each preview start.
	 */
	protected int previewWidth;
	protected int previewHeight;

	/**
	 * The capture control, disabled while no camera is open and while a focus run waits.
	 */
	protected View shutterController;

	protected LocationHelper locationHelper;
	protected TaskRunner taskRunner;

	/**
	 * True while an autofocus started by startFocus runs.
	 */
	protected boolean capturing = false;

	private CameraSwitchButton switchView;
	private TextView exposureView;
	private TextView isoView;
	private TextView whiteBalanceView;
	private TextView focusView;
	private TextView zoomView;
	private TextView sharpnessView;
	private TextView bracketingView;

	/**
	 * Set once the preview surface exists, cleared when it is destroyed.
	 */
	private boolean previewSurfaceReady = false;
	/**
	 * Starts locked, so taps do nothing until setOverlaysLocked(false) is called.
	 */
	private boolean overlaysLocked = true;

	/**
	 * The zoom of the last camera, restored when the camera opens again.
	 */
	private float zoomRatio = 1.0f;

	// //////////////////////////////////////////
	// Life cycle
	// //////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The back camera, unless a tier was chosen before (restartActivity posts the new one)
		if (EventBus.getDefault().getStickyEvent(CameraTierEvent.class) == null) {
			// The tier is posted as sticky so that it outlives this activity, and a restarted
			// screen finds it again through getStickyEvent.
			EventBus.getDefault().postSticky(new CameraTierEvent(8));
		}

		taskRunner = new TaskRunner();
		locationHelper = new LocationHelper(this);

		initializeLanguage();

		// This registration is paired with the unregister in onDestroy, so overlay preferences are
		// followed for the whole life of the screen, even while it is paused.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Runs once the subclass's onCreate has set up the screen.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		showStartupMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The zoom is saved and any focus cancelled before the release, because both need the
		// camera still open.
		onCameraClosing();
		releaseResources();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		// The check keeps onDestroy correct whether or not a subclass registered this screen on
		// the bus.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * A new tier was posted (restartActivity): this screen lets its camera go, so that the
	 * restarted one can open the other.
	 */
	public void onEvent(CameraTierEvent event) {
		// Same closing order as onPause.
		onCameraClosing();
		releaseResources();
	}

	/**
	 * Lets the camera go as the kind it opened, which this screen keeps answering (compatibility
	 * mode stays in its intent), then posts the tier sticky (8 back camera, 9 front camera) and
	 * restarts the screen as the given activity, without transition animations.
	 */
	public void restartActivity(Class<?> activityClass, int tier) {
		if (CameraCompat.isCompatibilityMode(this)) {
			getIntent().putExtra("compat", true);
		}
		onCameraClosing();
		releaseResources();
		// The tier is posted before the new activity starts, so its onCreate finds it and does not
		// fall back to 8.
		EventBus.getDefault().postSticky(new CameraTierEvent(tier));
		Intent intent = new Intent(this, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// finish with overridePendingTransition(0, 0) suppresses the closing animation, and
		// FLAG_ACTIVITY_NO_ANIMATION suppresses the opening one.
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	// //////////////////////////////////////////
	// The camera
	// //////////////////////////////////////////

	/**
	 * Opens the camera of the current tier, creates its settings, starts the preview when the
	 * surface exists, then lets the subclass configure the camera and its controls. A camera that
	 * fails to open is reported, and the capture control stays disabled.
	 */
	protected void restoreOnResume() {
		// A camera that is already open is kept, so a second resume does not open it twice.
		if (camera != null) {
			return;
		}

		// Tier 9 opens the front camera id that CameraCompat finds, and every other tier uses id
		// 0.
		int id = CameraCompat.isTier9() ? CameraCompat.findFrontCameraId(this) : 0;
		try {
			camera = CameraCompat.openCamera(this, id);
		} catch (RuntimeException e) {
			e.printStackTrace();
			camera = null;
			shutterController.setEnabled(false);
			new AlertDialog.Builder(this).setMessage(R.string.the_camera_could_not_be_opened).setPositiveButton(android.R.string.ok, null).create().show();
			return;
		}

		// The settings and their listeners are ready before the preview starts.
		cameraSettings = new CameraSettings(this, camera);
		prepareCameraSettings();

		// If the surface does not exist yet, surfaceCreated starts the preview later.
		if (previewSurfaceReady) {
			startCameraPreview();
		}

		configureCamera();
		// The capture control is enabled only after configureCamera has run.
		initializeControls();
	}

	/**
	 * Readies the new CameraSettings before the preview starts: the screen shows the touch focus
	 * area and refreshes the shown exposure when the settings change.
	 */
	protected void prepareCameraSettings() {
		cameraSettings.setFocusListener(new OverlayFocusCallback(previewContainer));
		cameraSettings.setSettingsListener(new ExposureRefreshListener(this));
	}

	/**
	 * Applies the restored settings, the preview size and whatever else the subclass needs to the
	 * open camera; runs after the preview has started.
	 */
	protected abstract void configureCamera();

	/**
	 * The camera is configured: the controls can act on it.
	 */
	protected void initializeControls() {
		shutterController.setEnabled(true);
	}

	/**
	 * Runs before the camera is released: the zoom is kept, a running focus is cancelled and
	 * capture is disabled.
	 */
	protected void onCameraClosing() {
		if (camera != null) {
			// The ratio is read while the camera is still open, and restoreSettings applies it to
			// the next camera.
			zoomRatio = cameraSettings.getZoomRatio();
		}
		// Only an autofocus this screen started is cancelled. A failing cancel is logged and the
		// closing goes on.
		if ((camera != null) && capturing) {
			try {
				camera.cancelAutoFocus();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		// Cleared even without a camera, so that a later tap is not blocked by a stale run.
		capturing = false;
		// This method can run before setLayout has found the view, hence the null check.
		if (shutterController != null) {
			shutterController.setEnabled(false);
		}
	}

	/**
	 * Releases what the screen holds; subclasses release their own users of the camera first. The
	 * camera itself goes last.
	 */
	protected void releaseResources() {
		if (isReleasePending()) {
			releaseCamera();
		}
	}

	/**
	 * True while the screen still holds an open camera.
	 */
	protected boolean isReleasePending() {
		return camera != null;
	}

	protected void releaseCamera() {
		if (camera != null) {
			try {
				// The preview callback is removed first, so no frame reaches the overlay while the
				// camera stops and is released.
				camera.setPreviewCallback(null);
				if (previewActive) {
					camera.stopPreview();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// release is outside the try block, so it still runs when clearing the callback or
			// stopping the preview throws.
			camera.release();
			// Clearing the field lets restoreOnResume open a camera again and turns later calls on
			// this screen into no-ops.
			camera = null;
			previewActive = false;
			capturing = false;
		}
	}

	/**
	 * The open camera's settings, or null without a camera.
	 */
	protected CameraSettings getCameraSettingsSnapshot() {
		return camera != null ? cameraSettings : null;
	}

	private void startCameraPreview() {
		try {
			// The display must be set before startPreview. The size is read back from the
			// parameters afterwards, so it matches what the camera uses.
			camera.setPreviewDisplay(previewHolder);
			camera.startPreview();
			// The flag is set only once startPreview has returned. If getParameters throws after
			// that, the preview counts as running while the size keeps its old values.
			previewActive = true;
			Size2 size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void stopCameraPreview() {
		if ((camera != null) && previewActive) {
			try {
				camera.stopPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// The flag is reset even when stopPreview threw, so the next start is not skipped.
			previewActive = false;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		previewSurfaceReady = true;
		// With no camera yet, only the flag is set, and restoreOnResume starts the preview once
		// the camera opens.
		if ((camera != null) && !previewActive) {
			startCameraPreview();
		}
	}

	/**
	 * A changed surface exists as well; the preview starts if it has not yet.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Repeated surfaceChanged calls start nothing while the preview runs, because
		// surfaceCreated checks previewActive.
		surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewSurfaceReady = false;
		// The preview is stopped here because the surface it draws to is going away.
		stopCameraPreview();
	}

	// //////////////////////////////////////////
	// Preview size
	// //////////////////////////////////////////

	/**
	 * Sizes the preview (and the overlays with it, when withOverlays) for the room the layout
	 * gives it. BaseCamera calls it when the preview's parent changes size.
	 */
	public abstract void updatePreviewSize(boolean withOverlays);

	/**
	 * Chooses the camera's preview size and the preview views' size.
	 */
	public abstract void setupPreviewSize(boolean isRecordingHint);

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a change of width or height counts. A parent going from 1080 by 1920 to 1920 by
		// 1080 qualifies, while a parent that moves without resizing does not. The task is posted,
		// so it runs after the current layout pass.
		if ((right - left != oldRight - oldLeft) || (bottom - top != oldBottom - oldTop)) {
			v.post(new PreviewResizeTask(this));
		}
	}

	/**
	 * A preview size can't change while the preview runs, so a running preview is stopped around
	 * the change.
	 */
	final void resizePreview() {
		if (camera == null) {
			return;
		}
		// Remembered so that a preview which was already stopped stays stopped after the resize.
		boolean restart = previewActive;
		if (restart) {
			stopCameraPreview();
		}
		updatePreviewSize(true);
		if (restart) {
			startCameraPreview();
		}
	}

	// //////////////////////////////////////////
	// Layout and controls
	// //////////////////////////////////////////

	/**
	 * Sets the content and finds the common views.
	 */
	protected void setLayout(int layoutId) {
		setContentView(layoutId);

		previewView = (SurfaceView) findViewById(R.id.previewSurface);
		previewHolder = previewView.getHolder();
		// This screen becomes the surface callback, so surfaceCreated and surfaceDestroyed drive
		// the start and stop of the preview.
		previewHolder.addCallback(this);
		previewContainer = (CameraOverlay) findViewById(R.id.previewContainer);
		statusOverlay = (StatusOverlay) findViewById(R.id.statusOverlay);
		shutterController = findViewById(R.id.cCapture);
		switchView = (CameraSwitchButton) findViewById(R.id.cCameraSwitch);

		exposureView = (TextView) findViewById(R.id.cExposure);
		isoView = (TextView) findViewById(R.id.cIso);
		whiteBalanceView = (TextView) findViewById(R.id.cWhiteBalance);
		focusView = (TextView) findViewById(R.id.cFocus);
		zoomView = (TextView) findViewById(R.id.cZoom);
		sharpnessView = (TextView) findViewById(R.id.cSharpness);
		bracketingView = (TextView) findViewById(R.id.cBracketing);
	}

	/**
	 * A tap on the preview sets the touch focus area.
	 */
	protected void setupCameraControls() {
		previewContainer.setOnTouchListener(this);
	}

	/**
	 * The overlay takes its preferences, the status shows no take, and the preview follows the
	 * size of its parent.
	 */
	protected void initOverlays() {
		previewContainer.readPreferences(PreferenceManager.getDefaultSharedPreferences(this));
		statusOverlay.setRecording(false);
		((View) previewView.getParent()).addOnLayoutChangeListener(this);
	}

	/**
	 * Locked overlays and controls take no taps.
	 */
	protected void setOverlaysLocked(boolean locked) {
		overlaysLocked = locked;
	}

	/**
	 * The capture control is enabled once a camera is open; then the click listeners are set.
	 */
	protected void initCaptureButtons() {
		// This works before or after the camera opens, because the control simply follows whether
		// a camera is open now.
		shutterController.setEnabled(camera != null);
		setupClickListeners();
	}

	/**
	 * Each camera control view steps its setting through onClick.
	 */
	protected void setupClickListeners() {
		exposureView.setOnClickListener(this);
		isoView.setOnClickListener(this);
		whiteBalanceView.setOnClickListener(this);
		focusView.setOnClickListener(this);
		zoomView.setOnClickListener(this);
		sharpnessView.setOnClickListener(this);
		bracketingView.setOnClickListener(this);
	}

	protected CameraSwitchButton getSwitchView() {
		return switchView;
	}

	/**
	 * Taps change settings only with an open camera and unlocked overlays.
	 */
	protected boolean isInteractionAllowed() {
		return !overlaysLocked && (camera != null);
	}

	/**
	 * A tap on a camera control steps its setting, wrapping around at the end of its range, and
	 * shows the new value.
	 */
	@Override
	public void onClick(View v) {
		if (!isInteractionAllowed()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.cExposure) {
			// EV moves in compensation steps. With a minimum of -4 and a maximum of 4, a tap at 4
			// wraps to -4.
			int ev = cameraSettings.getEv() + 1;
			if (ev > cameraSettings.getEvMax()) {
				ev = cameraSettings.getEvMin();
			}
			cameraSettings.setEv(ev);
			refreshExposure();
		} else if (id == R.id.cIso) {
			// Past the top of the ladder, auto; from auto, the lowest value
			if (!cameraSettings.raiseIso()) {
				// -1 stands for auto in both getIsoValue and setIso.
				cameraSettings.setIso(cameraSettings.getIsoValue() == -1 ? getLowestIso() : -1);
			}
			initIso();
		} else if (id == R.id.cWhiteBalance) {
			// From auto to the last preset, then forward through the presets, then auto again
			if (cameraSettings.getWhiteBalance().equals("auto")) {
				cameraSettings.previousWhiteBalance();
			} else if (!cameraSettings.nextWhiteBalance()) {
				cameraSettings.setWhiteBalance("auto");
			}
			initWhiteBalance();
		} else if (id == R.id.cFocus) {
			int mode = cameraSettings.getFocusMode();
			// Tries the other six of the seven modes in order, wrapping around, and keeps the
			// first one setFocusMode accepts. For example, from mode 5 it tries 6, 0, 1 and
			// onward. If none is accepted, the mode stays as it was.
			for (int i = 1; i < 7; i++) {
				if (cameraSettings.setFocusMode((mode + i) % 7)) {
					break;
				}
			}
			initFocus();
		} else if (id == R.id.cZoom) {
			// When zoomIn fails at the top, the zoom resets to 1.0. Without zoom support, nothing
			// changes.
			if (!cameraSettings.zoomIn() && cameraSettings.isZoomSupported()) {
				cameraSettings.setZoomByRatio(1.0f);
			}
			initZoom();
		} else if (id == R.id.cSharpness) {
			int sharpness = cameraSettings.getSharpness() + 1;
			if (sharpness > cameraSettings.getSharpnessMax()) {
				sharpness = cameraSettings.getSharpnessMin();
			}
			cameraSettings.setSharpness(sharpness);
			initSharpness();
		} else if (id == R.id.cBracketing) {
			// 1, 3, 5, 7 shots, then 1 again
			if (!cameraSettings.setBrkNumShots(cameraSettings.getBrkNumShots() + 2)) {
				// Reached when setBrkNumShots refuses the next count. For example, 9 shots past a
				// maximum of 7 drops back to 1.
				cameraSettings.setBrkNumShots(1);
			}
			initBracketing();
		}
	}

	/**
	 * Scans isoValues in array order and returns the first value that is not below the camera's
	 * minimum. With values 50, 100, 200 and a minimum of 80, it returns 100; if every value is
	 * below the minimum, the first value is used.
	 */
	private int getLowestIso() {
		for (int i = 0; i < CameraSettings.isoValues.length; i++) {
			if (CameraSettings.isoValues[i] >= cameraSettings.getIsoMin()) {
				return CameraSettings.isoValues[i];
			}
		}
		return CameraSettings.isoValues[0];
	}

	protected void initExposure() {
		// The label shows the EV as index times step, so index 3 with a step of 0.333 shows about
		// 1.0.
		exposureView.setText(getString(R.string.control_exposure, cameraSettings.getEv() * cameraSettings.getEvStep()));
	}

	/**
	 * Reads the exposure again, after a change of the EV or of the settings.
	 */
	protected abstract void refreshExposure();

	protected void initIso() {
		int iso = cameraSettings.getIsoValue();
		isoView.setText(iso == -1 ? getString(R.string.control_iso_auto) : getString(R.string.control_iso, iso));
	}

	protected void initWhiteBalance() {
		whiteBalanceView.setText(getString(R.string.control_white_balance, cameraSettings.getWhiteBalance()));
	}

	protected void initFocus() {
		// The focus mode indexes focus_mode_names, so that array needs an entry for each of the
		// seven modes.
		focusView.setText(getResources().getStringArray(R.array.focus_mode_names)[cameraSettings.getFocusMode()]);
	}

	protected void initZoom() {
		zoomView.setText(getString(R.string.control_zoom, cameraSettings.getZoomRatio()));
	}

	protected void initSharpness() {
		sharpnessView.setText(getString(R.string.control_sharpness, cameraSettings.getSharpness()));
	}

	protected void initBracketing() {
		bracketingView.setText(getString(R.string.control_bracketing, cameraSettings.getBrkNumShots()));
	}

	/**
	 * Sends the stored touch focus point to the open camera, where it takes focus areas; the
	 * camera settings then report the area, which the overlay shows. Without a stored point the
	 * overlay shows none.
	 */
	protected void initTouchFocus() {
		// Negative coordinates mean no point has been stored.
		int x = cameraSettings.getTouchFocusUiX();
		int y = cameraSettings.getTouchFocusUiY();
		int width = previewContainer.getWidth();
		int height = previewContainer.getHeight();
		// The container reports zero sizes before it is laid out, and the overlay then shows no
		// area.
		if ((x >= 0) && (y >= 0) && (width > 0) && (height > 0) && cameraSettings.hasFocusAreas()) {
			int size = getFocusAreaSize();
			// The area is a square a quarter of the shorter side, so a 1080 by 1920 container gets
			// 270 px.
			cameraSettings.updateTouchFocus(x, y, size, size, width, height);
		} else {
			previewContainer.setFocusArea(null);
		}
	}

	/**
	 * A tap on the preview sets the focus area there, where the camera takes focus areas, and
	 * focuses.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isInteractionAllowed()) {
			return false;
		}
		// Focus starts only when the finger lifts, and not while a focus run is pending, so
		// repeated taps cannot stack runs.
		if ((event.getAction() == MotionEvent.ACTION_UP) && !capturing && cameraSettings.hasFocusAreas()) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int size = getFocusAreaSize();
			cameraSettings.updateTouchFocus(x, y, size, size, v.getWidth(), v.getHeight());
			cameraSettings.setTouchFocusUi(x, y);
			startFocus();
		}
		// True is returned for every event while interaction is allowed, so the view goes on
		// receiving the gesture through to ACTION_UP.
		return true;
	}

	private int getFocusAreaSize() {
		return Math.min(previewContainer.getWidth(), previewContainer.getHeight()) / 4;
	}

	// //////////////////////////////////////////
	// Focus
	// //////////////////////////////////////////

	/**
	 * Autofocuses through the camera; the result arrives in onTouchFocusEnd. When the camera can't
	 * start a focus run, onFocusDone follows at once.
	 */
	public void startFocus() {
		// Without a camera, nothing happens and onFocusDone is not called.
		if (camera == null) {
			return;
		}
		// Set before the call, so taps during the run are ignored by onTouch.
		capturing = true;
		try {
			camera.autoFocus(new FocusDoneCallback(this));
		} catch (RuntimeException e) {
			e.printStackTrace();
			// Cleared before onFocusDone, so the subclass sees no focus run in progress.
			capturing = false;
			onFocusDone();
		}
	}

	/**
	 * A focus step ended without a focus result.
	 */
	protected abstract void onFocusDone();

	/**
	 * An autofocus run ended; success tells whether the camera focused.
	 */
	protected abstract void onTouchFocusEnd(boolean success);

	/**
	 * Writes the camera's preview mode, the vendor keys "cam_mode" and "camera-mode" that
	 * CameraSettings.setVideoMode also writes; 1 is the camcorder preview.
	 */
	protected void setPreviewMode(int mode) {
		try {
			CameraParameters parameters = camera.getParameters();
			parameters.set("cam_mode", mode);
			parameters.set("camera-mode", mode);
			camera.apply(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A subclass's extra action; nothing in this screen triggers one.
	 */
	public abstract void onExtraAction();

	// //////////////////////////////////////////
	// Settings
	// //////////////////////////////////////////

	/**
	 * Brings back the zoom that the screen had when its camera last closed.
	 */
	protected void restoreSettings() {
		// A camera without zoom support keeps its own zoom. Otherwise the saved ratio is applied,
		// which is 1.0 before any camera has closed.
		if (cameraSettings.isZoomSupported()) {
			cameraSettings.setZoomByRatio(zoomRatio);
		}
	}

	/**
	 * Applies the overlay preferences to the open camera: its preview frames feed the histogram
	 * while "show_histogram" is on.
	 */
	protected void applySettings() {
		try {
			// Passing null detaches the overlay, so frames stop flowing while the histogram is
			// hidden.
			camera.setPreviewCallback(previewContainer.isHistogramShown() ? previewContainer : null);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The base screen has no startup message of its own; subclasses add theirs.
	 */
	protected void showStartupMessages() {
	}

	/**
	 * The "language" preference; empty for the system language.
	 */
	protected String getLanguageSetting() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString("language", "");
	}

	protected void setLanguage(String language) {
		// commit writes synchronously, and the new language takes effect only when
		// initializeLanguage next runs in onCreate.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("language", language).commit();
	}

	/**
	 * Applies the "language" preference to the resources' locale and the default locale.
	 */
	protected void initializeLanguage() {
		String language = getLanguageSetting();
		// An empty value leaves the system locale in place.
		if (language.length() > 0) {
			Resources resources = getResources();
			// A copy of the configuration is changed and applied, rather than the live one being
			// edited.
			Configuration configuration = new Configuration(resources.getConfiguration());
			configuration.locale = new Locale(language);
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
			// The default locale is set too, so locale-dependent formatting matches the resources.
			Locale.setDefault(configuration.locale);
		}
	}

	/**
	 * The overlay follows "grid", "crop_guides" and "show_histogram".
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Any other key is ignored here.
		if ("grid".equals(key) || "crop_guides".equals(key) || "show_histogram".equals(key)) {
			previewContainer.readPreferences(preferences);
			// The overlay updates even without a camera, but the preview callback changes only
			// when a camera is open.
			if (camera != null) {
				applySettings();
			}
		}
	}
}
