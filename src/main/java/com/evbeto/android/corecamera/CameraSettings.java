/*
 * Keeps one camera's capture settings (exposure, ISO, metering, focus, flash, white balance, zoom,
 * stabilization, image tuning, file naming and storage) and pushes each change to the device by
 * reading its parameters, editing them and calling apply. The constructor probes which parameter
 * keys the device exposes and picks, for each setting, the key family to write. It loads model
 * data or builds an exposure table, then restores saved values from the private "CameraSettings"
 * preferences, which saveSettings writes back. The device, the context, the frame-rate range, the
 * aperture and the size caches are static, so the most recently built instance defines what every
 * static method sees. Listeners receive change notices, and changes to the resolution and
 * antibanding preferences are applied as they happen.
 */
package com.evbeto.android.corecamera;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.evbeto.android.camera.controller.CameraCompat;
import com.evbeto.android.camera.controller.CameraController;
import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.controller.ErrorCallback;
import com.evbeto.android.camera.controller.ShutterController;
import com.evbeto.android.camera.controller.Size2;
import com.evbeto.android.camera.controller.ZoomController;
import com.evbeto.android.camera.util.CameraState;
import com.evbeto.android.camera.device.extended.ExposureTimeTableBuilder;
import com.evbeto.android.corecamera.utils.CommandSequence;
import com.evbeto.android.corecamera.utils.storage.StorageFolder;
import com.evbeto.android.corecamera.utils.storage.StorageUtils;
import com.evbeto.android.corecamera.values.Aperture;
import com.evbeto.android.corecamera.values.ApertureTable;
import com.evbeto.android.corecamera.values.ExposureTime;
import com.evbeto.android.corecamera.values.ExposureTimeTable;
import com.evbeto.android.corecamera.values.FocusRange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Registered on the default preferences in the constructor, so onSharedPreferenceChanged handles
 * the resolution and antibanding keys while the registration lasts.
 */
public final class CameraSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Exposure compensation counted in camera steps, not in EV. buildFilename shows it as ev *
	 * getEvStep(), so 3 steps of 0.5 read as 1.50.
	 */
	private int ev;
	private int iso;
	private int colorChannels;
	private int flashMode;
	/**
	 * These start at -4 and 4 but are overwritten by the camera's reported range. The
	 * special-range check compares these raw values, while getEvMin and getEvMax read evMinSetting
	 * and evMax instead.
	 */
	private int evMin = -4;
	private int evMaxDefault = 4;
	private int evMax;
	/**
	 * The limits actually used for validation, read through getEvMin and getEvMax, which treat 0
	 * as unset.
	 */
	private int evMinSetting;
	private float evStep;
	private int meteringMode;
	private int autoExposureMode;
	private int focusMode;
	/**
	 * -1 means no focus mode is waiting to be restored. In video mode, setMeteringLock stores
	 * focusMode here after switching focus to fixed.
	 */
	private int savedFocusMode = -1;
	private String whiteBalance = "auto";
	private int brkNumShots;
	private int brkStopIndex;
	/**
	 * Which key setIso writes, taken from getIsoMode: 1 is mot-picture-iso, 2 nv-picture-iso, 3
	 * current-iso, 4 iso-speed and 5 a vendor key of its own. Both 0 and -1 fall through to the
	 * plain iso key.
	 */
	private int isoMode;
	private int exposureMode;
	private boolean meteringLocked;
	private boolean aeLock;
	private boolean awbLock;
	private int exposureTimeMs;
	private ExposureTime exposureTimeValue;
	private boolean stabilizationOn;
	
	/**
	 * Which key lists the supported ISO values; the numbering differs from isoMode. 0 is
	 * iso-values, 1 mot-picture-iso-values, 2 nv-picture-iso-values, 3 iso-mode-values and 4
	 * iso-speed-values. With -1 no key exists and isoList stays null.
	 */
	private int isoSource;
	/**
	 * ISO numbers parsed by loadIsoValues and sorted ascending. setIso snaps requests to this
	 * list, and getIsoMin and getIsoMax read its ends.
	 */
	private List isoList;
	
	private int antibandingMode;

	private static boolean fvAvailable = false;
	private static boolean fvActive = false;
	private int contrast;
	private int saturation;
	private int sharpness;
	/**
	 * Frames per second, not the camera's times-1000 units. loadFrameRateRange replaces these
	 * defaults, and setFrameRate uses them as bounds.
	 */
	private static float maxFrameRate = 30;
	private static float minFrameRate = 15;

	/**
	 * zoomIndex indexes zoomSteps, zoomRatio is that step divided by 100, and zoomFactor is the
	 * largest ratio found at construction. All three start in the unzoomed state.
	 */
	private int zoomIndex = 0;
	private float zoomRatio = 1.0f;
	private float zoomFactor = 0.0f;
	private boolean zoomSupported;
	/**
	 * Integer zoom ratios times 100 in index order, so 100 is 1.0x and 250 is 2.5x. The list is
	 * empty when the camera reports no ratios.
	 */
	private List zoomSteps;

	/**
	 * Static and replaced by each constructor call, so every static helper and every instance
	 * talks to the most recently supplied camera.
	 */
	private static CameraController cameraDevice;

	private static Context appContext;

	/**
	 * settingsPrefs holds the values that saveSettings writes and the constructor restores.
	 * defaultPrefs holds user preferences such as the resolution index, storage and filename
	 * pattern, most of them stored as strings.
	 */
	private SharedPreferences settingsPrefs;
	
	private SharedPreferences defaultPrefs;

	private FocusHelper focusHelper;
	
	private ApertureTable apertureTable;
	
	/**
	 * Static f-number, restored from and saved to the preferences. describeSupportedSettings
	 * prints it only when it is non-zero.
	 */
	private static double aperture = 0;

	private boolean tapToShoot = false;
	
	private boolean burstMode;

	/**
	 * The shutter-priority, aperture-priority and manual flags and their command sequences come
	 * from loadModelConfig. Shutter priority is also enabled when an exposure table is built from
	 * the camera's time base.
	 */
	private boolean shutterPriorityEnabled;
	private CommandSequence shutterPriorityCommands;
	private boolean aperturePriorityEnabled;
	private CommandSequence aperturePriorityCommands;
	private boolean manualEnabled;
	private CommandSequence manualCommands;
	private CommandSequence programCommands;
	private boolean opticalZoom;
	/**
	 * Model-data command sequences for optical zoom. The zoomOptical methods run them only when
	 * opticalZoom is true and the sequence exists.
	 */
	private CommandSequence zoomInCommands, zoomOutCommands, zoomStopCommands;
	private boolean manualFocusEnabled;
	/**
	 * Focus range and commands from the manual-focus model entry. setManualFocus and
	 * isFocusModeAvailable use them only while manualFocusEnabled is true.
	 */
	FocusRange manualFocusRange;
	private float manualFocusValue;
	private CommandSequence manualFocusCommands;
	/**
	 * Filled from the zoom-to-max-aperture model entry, mapping an integer zoom value to a maximum
	 * aperture stored as a double.
	 */
	private Map zoomToMaxAperture;

	/**
	 * Bounds checked by setSharpness, setContrast and setSaturation. Values outside them are
	 * ignored without any error.
	 */
	private int sharpnessMax;
	private int sharpnessMin;
	private int contrastMax;
	private int contrastMin;
	private int saturationMax;
	private int saturationMin;

	/**
	 * Mode 1 writes named levels to nv-contrast and mode 2 writes them to mot-contrast. Mode 0
	 * writes the number to contrast. The two named modes fix the range to 0..4.
	 */
	private int contrastMode;
	/**
	 * Camera values read at construction. saveSettings drops a saved key when the current value
	 * equals its default, and the reset methods write these values back.
	 */
	private int sharpnessDefault;
	private int contrastDefault;
	private int saturationDefault;

	/**
	 * Touch focus position in UI coordinates, -1 when unset. It is persisted by saveSettings and
	 * only stored here; it is never sent to the camera.
	 */
	private int touchFocusUiX, touchFocusUiY;

	/**
	 * Five names indexed by contrast level 0..4. Index 2 is the neutral level that resetContrast
	 * writes.
	 */
	private static final String[] contrastNamesNv = { "lowest", "low",
			"normal", "high", "highest" };

	private static final String[] contrastNamesMot = { "lowest", "low",
			"normal", "high", "highest" };

	private ExtendedCameraHelper extendedCamera = null;

	/**
	 * Static flag set at the end of construction. It is true when the parameter object also
	 * implements ErrorCallback.
	 */
	private static boolean extendedParams = false;

	/**
	 * Default implementations give every notification a target. The setters replace them and
	 * notify the new listener at once.
	 */
	private SettingsListener settingsListener = new SettingsListenerImpl(this);

	private AeLockListener aeLockListener = new AeLockListenerImpl(this);
	private AfLockListener afLockListener = new AfLockListenerImpl(this);
	private StabilizationListener stabilizationListener = new StabilizationListenerImpl(this);
	private ZoomListener zoomListener = new ZoomListenerImpl(this);

	/**
	 * Changes how focus mode 5, flash support and metering lock behave. Only setVideoMode sets it,
	 * and only after a successful apply.
	 */
	private boolean videoMode = false;

	public static boolean isFvAvailable() {
		return fvAvailable;
	}

	public static boolean isFvActive() {
		return fvActive;
	}

	public static CameraController getCameraDevice() {
		return cameraDevice;
	}

	// //////////////////////////////////////////
	// Constructing
	// //////////////////////////////////////////

	public CameraSettings(Context context, CameraController d) {
		// Stored before anything else, because loadModelConfig, the preference lookups and the
		// size helpers all read the static context.
		appContext = context;
		// The size caches follow the camera: another one lists its own sizes
		if (cameraDevice != d) {
			// Clearing only when the device changes keeps the sizes cached across instances of the
			// same camera. A new device is queried afresh on the next getImageSizes or
			// getLiveviewSizes call.
			cachedImageSizes = null;
			cachedLiveviewSizes = null;
		}
		cameraDevice = d;
		CameraParameters cp = d.getParameters();

		// Build the exposure time table from the camera's time base, otherwise load the model data
		boolean success = false;
		if (!CameraCompat.isCompatibilityMode(appContext)) {		
			// Outside compatibility mode the parameter object must also be a CameraState. A zero
			// time base or step means no table can be built, so the model data is loaded instead.
			CameraState cs = (CameraState) cp;
			if (cs.getTimeBase() != 0 && cs.getTimeStep() != 0) {
				success = true;
				exposureTimes = new ExposureTimeTableBuilder(cs.getTimeBase(),
						cs.getTimeStep()).build();
				shutterPriorityEnabled = true;
			}						
		}
		// loadModelConfig first resets the zoom and exposure-mode fields. A device without a model
		// file therefore ends with every priority mode disabled.
		if (!success) loadModelConfig();
		
		// Assigned here because setFocusMode, called later in this constructor, notifies
		// focusListener.
		focusListener = new FocusCallbackImpl(this);

		// Without the extended API, extendedCamera stays null. Later code checks both the API and
		// null before using it.
		if (VersionChecks.hasExtendedApi()) {
			extendedCamera = new ExtendedCameraHelper(cameraDevice);
			extendedCamera.setListener(new ExtendedCameraListener(this));
		}

		settingsPrefs = appContext.getSharedPreferences("CameraSettings",
				Context.MODE_PRIVATE);

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		defaultPrefs.registerOnSharedPreferenceChangeListener(this);

		focusHelper = new FocusHelper();

		isoMode = getIsoMode();
		cp = d.getParameters();
		// The first key found wins, in this order. When none is found, isoSourceFlag is cleared
		// and isoList stays null, so setIso writes values without snapping them.
		if (cp.get("nv-picture-iso-values") != null) {
			isoSource = 2;
		} else if (cp.get("mot-picture-iso-values") != null) {
			isoSource = 1;
		} else if (cp.get("iso-values") != null) {
			isoSource = 0;
		} else if (cp.get("iso-mode-values") != null) {
			isoSource = 3;
		} else if (cp.get("iso-speed-values") != null) {
			isoSource = 4;
		} else {
			isoSource = -1;
		}

		if (isoSource != -1) {
			isoList = loadIsoValues(isoSource);
		} else {
			isoSourceFlag = 0;
		}

		cp = d.getParameters();
		// Selects how setMeteringMode writes. 0 uses the auto-exposure key, 2 meter-mode, 1
		// metering, and 3 metering areas through extendedCamera. Devices with none of these fall
		// back to 0.
		if (cp.get("auto-exposure") != null) {
			autoExposureMode = 0;
		} else {
			if (cp.get("meter-mode") != null) {
				autoExposureMode = 2;
			} else {
				if (cp.get("metering") != null) {
					autoExposureMode = 1;
				} else {
					if (VersionChecks.hasExtendedApi()) {
						if (extendedCamera != null) {
							if (extendedCamera.getMaxNumMeteringAreas() > 0) {
								autoExposureMode = 3;
							} else {
								autoExposureMode = 0;
							}
						} else {
							autoExposureMode = 0;
						}
					} else {
						autoExposureMode = 0;
					}
				}
			}
		}

		// Detect which stabilization parameter the device uses
		cp = d.getParameters();
		if (cp.get("image-stabilization") != null) {
			stabilization = 0;
		} else if (cp.get("mot-image-stabilization") != null) {
			stabilization = 1;
		} else if (cp.get("mot-image-stabilization-mode") != null) {
			stabilization = 2;
		} else if (cp.get("nv-image-stabilization") != null) {
			stabilization = 3;
		} else if (cp.get("anti-shake") != null) {
			stabilization = 4;
		} else if (cp.get("anti-shaking") != null) {
			stabilization = 5;
		} else if (cp.get("pantech-antishake") != null) {
			stabilization = 6;
		} else if (cp.get("ois-mode") != null) {
			stabilization = 8;
		} else if (isManufacturer("samsung") && (isModel("ek-gc100") || isModel("ek-gc120"))) {
			stabilization = 9;
		} else if (extendedCamera != null && extendedCamera.isStabilizationSupported() == true) {
			stabilization = 7;
		} else {
			stabilization = -1;
		}
		// Starts off here; setStabilization later restores the saved choice.
		stabilizationOn = false;

		// -1 marks that no touch position was saved.
		int defaultTouchFocusUiX = settingsPrefs.getInt("touch_focus_ui_x", -1);
		int defaultTouchFocusUiY = settingsPrefs.getInt("touch_focus_ui_y", -1);
		setTouchFocusUi(defaultTouchFocusUiX, defaultTouchFocusUiY);

		// Disable shutter sound
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !d.enableShutterSound()) {
			// Only the first key found is changed, each set to the value that key expects. An
			// apply failure is printed and construction continues.
			cp = d.getParameters();

			if (cp.get("shutter-sound") != null) {
				cp.set("shutter-sound", "0");
			} else if (cp.get("shutter-sound-enable") != null) {
				cp.set("shutter-sound-enable", "0");
			} else if (cp.get("AppShutterSound") != null) {
				cp.set("AppShutterSound", "0");
			} else if (cp.get("shutter-mute") != null) {
				cp.set("shutter-mute", "true");
			}
			try {
				d.apply(cp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This must run before anything reads the static minimum and maximum frame rate.
		loadFrameRateRange();

		// Get the exposure values from the camera
		cp = d.getParameters();
		// The raw camera range, kept separate from the limits used for validation.
		evMin = cp.getMinExposureCompensation();
		evMaxDefault = cp.getMaxExposureCompensation();
		
		// Listed models get a fixed -4..4 range with a 0.5 step. The special-range check compares
		// evMin and evMaxDefault, so it can only run after they are read.
		if (isManufacturer("samsung") && (isModel("sgh-i747") || isModel("sgh-t999") || isModel("sch-i535") || isModel("gt-i8730"))) {
			evMinSetting = -4;
			evMax = 4;
			evStep = 0.5f;
		} else if (isSamsungNote3Special()) {
			evMinSetting = -4;
			evMax = 4;
			evStep = 0.5f;			
		} else {
			evMinSetting = evMin;
			evMax = evMaxDefault;
			try {
				// If the camera throws here, the step falls back to 0.5.
				evStep = cp.getExposureCompensationStep();
			} catch (Exception e) {
				e.printStackTrace();
				evStep = 0.5f;
			}
		}
		
		// For this family a reported step of 1.0 is replaced by 0.5. getEvStep and the EV tag in
		// filenames then use 0.5.
		if (isSamsungI9500Family() && evStep == 1.0f) evStep = 0.5f;

		// Get optimal resolution (according to user's preference)
		applyPictureSize(getImageSize());

		// -1 restores automatic ISO. Every key passes through prefixKey, so each camera keeps its
		// own saved values.
		setIso(settingsPrefs.getInt(prefixKey("ISO"), -1));

		// EV is restored while brkNumShots and brkStopIndex are still 0. Since (0 - 1) / 2 is 0 in
		// integer division, only the plain range applies here, and the bracket setters below then
		// validate against this EV.
		setEv(settingsPrefs.getInt(prefixKey("EV"), 0));

		setMeteringMode(settingsPrefs.getInt(prefixKey("metering_mode"), 0));

		setBrkNumShots(settingsPrefs.getInt(prefixKey("brk_num_shots"), 1));

		setBrkStopIndex(settingsPrefs.getInt(prefixKey("brk_stop_index"), 0));

		setWhiteBalance(settingsPrefs.getString(prefixKey("white_balance"),
				"auto"));

		// The mode is restored after ISO and EV. A change away from the initial 0 calls
		// refreshResolution, which notifies the default settings listener.
		setExposureMode(settingsPrefs.getInt(prefixKey("exposure_mode"), 0));

		setFocusMode(settingsPrefs.getInt(prefixKey("focus_mode"), 0));

		// 3 means off in setFlashMode. It is applied only if isFlashModeSupported accepts it.
		setFlashMode(settingsPrefs.getInt(prefixKey("flash_mode"), 3));

		if (!CameraCompat.isCompatibilityMode(appContext)) {
			// Default exposure time of 1/30 s, paired with its device value string.
			exposureTimeValue = new ExposureTime(1.0 / 30.0, "33333333");
		}
		
		// Shutter priority (5) and manual (7) restore the stored seconds and value string. The
		// other modes only read the millisecond setting.
		if (exposureMode == 5 || exposureMode == 7) {
			setExposureTime(new ExposureTime(settingsPrefs.getFloat("current_exposure_time_seconds", 0.0f),settingsPrefs.getString("current_exposure_time_value", "0")));			
		} else {
			exposureTimeMs = settingsPrefs.getInt("exposure_time", 1000);			
		}
		setAntibanding(Integer.valueOf(defaultPrefs.getString("antibanding", "0")));

		// The locks always start released. setAeLock and setAwbLock return without changing
		// anything when the feature is unsupported.
		setMeteringLock(false);
		setAeLock(false);
		setAwbLock(false);

		aperture = settingsPrefs.getFloat(prefixKey("default_aperture"), 0f);

		// Stabilization, if available:
		boolean enableStabilization = settingsPrefs.getBoolean(
				prefixKey("image_stabilization"), false);
		setStabilization(enableStabilization);

		// Burst mode:
		burstMode = settingsPrefs.getBoolean("burst_mode", false);

		// Tap to shoot:
		tapToShoot = settingsPrefs.getBoolean("tap_to_shoot_enabled", false);

		// This snapshot serves the contrast, range and default reads below.
		cp = d.getParameters();

		// Contrast:
		CameraParameters contrastParams = d.getParameters();
		if (contrastParams.get("nv-contrast") != null) {
			contrastMode = 1;
		} else if (contrastParams.get("mot-contrast") != null) {
			contrastMode = 2;
		} else {
			contrastMode = 0;
		}

		// Ranges:

		try {
			// Each bound tries two key spellings and uses the fallback when both reads throw, for
			// example when the key is absent.
			saturationMax = cp.getInt("saturation-max");
		} catch (Exception e) {
			try {
				saturationMax = cp.getInt("max-saturation");
			} catch (Exception e1) {
				saturationMax = 4;
			}
		}
		try {
			saturationMin = cp.getInt("saturation-min");
		} catch (Exception e) {
			try {
				saturationMin = cp.getInt("min-saturation");
			} catch (Exception e1) {
				saturationMin = 0;
			}
		}
		try {
			sharpnessMax = cp.getInt("sharpness-max");
		} catch (Exception e) {
			try {
				sharpnessMax = cp.getInt("max-sharpness");
			} catch (Exception e1) {
				sharpnessMax = 4;
			}
		}
		try {
			sharpnessMin = cp.getInt("sharpness-min");
		} catch (Exception e) {
			try {
				sharpnessMin = cp.getInt("min-sharpness");
			} catch (Exception e1) {
				sharpnessMin = 0;
			}
		}

		// Contrast:
		if (contrastMode == 1 || contrastMode == 2) {
			// Named contrast levels
			contrastMax = 4;
			// This range matches the five-entry name arrays, so setContrast can index them
			// directly.
			contrastMin = 0;
		} else {
			// Others may have a numeric range
			try {
				contrastMax = cp.getInt("contrast-max");
			} catch (Exception e) {
				try {
					contrastMax = cp.getInt("max-contrast");
				} catch (Exception e1) {
					contrastMax = 4;
				}
			}
			try {
				contrastMin = cp.getInt("contrast-min");
			} catch (Exception e) {
				try {
					contrastMin = cp.getInt("min-contrast");
				} catch (Exception e1) {
					contrastMin = 0;
				}
			}
		}

		try {
			// The camera's current value becomes the default; 2 is used when it cannot be read.
			saturationDefault = cp.getInt("saturation");
		} catch (Exception e) {
			saturationDefault = 2;
		}
		try {
			sharpnessDefault = cp.getInt("sharpness");
		} catch (Exception e) {
			sharpnessDefault = 2;
		}
		try {
			contrastDefault = cp.getInt("contrast");
		} catch (Exception e) {
			contrastDefault = 2;
		}

		// The field is set to the default first, and the setter runs only when a different value
		// was saved, so an unchanged setting is never re-applied. For example, default 2 with
		// saved 3 calls setSharpness(3). The local variable shadows the field, hence the use of
		// this.
		sharpness = sharpnessDefault;
		int sharpnessDefault = settingsPrefs.getInt(prefixKey("sharpness"),
				this.sharpnessDefault);
		if (sharpnessDefault != this.sharpnessDefault)
			setSharpness(sharpnessDefault);

		saturation = saturationDefault;
		int saturationDefault = settingsPrefs.getInt(prefixKey("saturation"),
				this.saturationDefault);
		if (saturationDefault != this.saturationDefault)
			setSaturation(saturationDefault);

		contrast = contrastDefault;
		int contrastDefault = settingsPrefs.getInt(prefixKey("contrast"),
				this.contrastDefault);
		if (contrastDefault != this.contrastDefault)
			setContrast(contrastDefault);

		// Color channels:
		int cc = Integer.parseInt(defaultPrefs.getString("color_channels", "0"));
		// 0 selects no effect and 1 selects mono; setColorChannels ignores any other value.
		setColorChannels(cc);

		// Jpeg quality:
		int jpegQuality = Integer.parseInt(defaultPrefs.getString("jpeg_quality", "100"));

		// Values outside 1..100, including 0, are ignored and the camera keeps its current
		// quality.
		if (jpegQuality <= 100 && jpegQuality > 0) {
			CameraParameters jpegParams = d.getParameters();
			jpegParams.setJpegQuality(jpegQuality);
			d.apply(jpegParams);
		}

		// Zoom steps
		zoomSupported = cp.isZoomSupported();
		if (zoomSupported) {
			if (cameraDevice != null) {
				CameraParameters zoomParams = d.getParameters();
				// A camera that supports zoom but lists no ratios gets an empty list. zoomIn,
				// zoomOut and setZoomByRatio then return false.
				if (zoomParams.getZoomRatios() == null) {
					zoomSteps = new ArrayList();
				} else {
					zoomSteps = zoomParams.getZoomRatios();

					// The last zoom ratio is dropped on this model
					boolean motorola = isManufacturer("motorola") && isModel("mb525");
					if (motorola) {
						zoomSteps.remove(zoomSteps.size() - 1);
						zoomFactor = (float) ((Integer) zoomSteps
								.get(zoomSteps.size() - 1)) / 100.0f;
					} else {
						// zoomFactor is the ratio at the maximum zoom index divided by 100, so an
						// entry of 400 gives 4.0.
						zoomFactor = (float) ((Integer) zoomSteps.get(zoomParams
								.getMaxZoom())) / 100.0f;
					}
				}
			}
		}
		
		extendedParams = cameraDevice.getParameters() instanceof ErrorCallback;

	}

	/**
	 * Picks a size in three passes: an exact match, then the same height with the nearest width,
	 * then the nearest pixel count. For 1280x960 among 1920x1080, 1280x720 and 640x480, no exact
	 * or same-height entry exists. The pixel differences are 844800, 307200 and 921600, so
	 * 1280x720 wins. The list must not be empty.
	 */
	public static Size2 findSize(List list, int width, int height) {
		Size2 size = null;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			size = (Size2) iter.next();
			if (size.width == width && size.height == height)
				return size;
		}

		// none matches exactly, match the width at the same height
		size = (Size2) list.get(0);

		int minDiff = Integer.MAX_VALUE;

		Iterator iter2 = list.iterator();
		while (iter2.hasNext()) {
			Size2 realSize = (Size2) iter2.next();
			if (realSize.height == height
					&& Math.abs(width - realSize.width) < minDiff) {
				minDiff = Math.abs(width - realSize.width);
				size = realSize;
			}
		}

		// minDiff still holds its start value only when no entry had the requested height.
		if (minDiff >= Integer.MAX_VALUE) {
			// still none found, match the number of pixels
			int pix = width * height;

			minDiff = Integer.MAX_VALUE;

			Iterator iter3 = list.iterator();
			while (iter3.hasNext()) {
				Size2 realSize = (Size2) iter3.next();
				int p = realSize.width * realSize.height;
				if (Math.abs(p - pix) < minDiff) {
					minDiff = Math.abs(p - pix);
					size = realSize;
				}
			}
		}

		return size;
	}

	private void applyPictureSize(Size2 size) {
		setPictureSize(size.width, size.height);
	}

	// returns the list of supported liveview resolutions
	private static List cachedLiveviewSizes = null;

	/**
	 * The first call fills a static cache, which is shared by all instances until one is built for
	 * another camera, or finalize clears it.
	 */
	public static List getLiveviewSizes() {
		if (cachedLiveviewSizes != null)
			return cachedLiveviewSizes;

		cachedLiveviewSizes = new ArrayList();
		// Requires a camera; the static device stays null until an instance has been built.
		CameraParameters cp = cameraDevice.getParameters();

		List previewSizes = cp.getSupportedPreviewSizes();
		cachedLiveviewSizes.addAll(previewSizes);

		// The first call returns the camera's own list and fills the cache from it; later calls
		// return the cached copy.
		return previewSizes;
	}

	public static float getMaxFrameRate() {
		return maxFrameRate;
	}

	public static float getMinFrameRate() {
		return minFrameRate;
	}

	/**
	 * Substring checks on the lowercase model, so each listed name also matches longer model
	 * strings that contain it. This check and the similar single-model check below give the fixed
	 * ISO range in getIsoMin and getIsoMax.
	 */
	private static boolean isSamsungLegacy() {
		return (isManufacturer("samsung") && (isModel("gt-i9300") || isModel("gt-i9305") || isModel(
				"sgh-i747")));
	}
	
	private static boolean isSamsungN7100() {
		return (isManufacturer("samsung") && isModel("n7100"));
	}
	
	/**
	 * True only for the listed model when it reports exactly -12..12 as its raw range. In that
	 * case setEv maps each step through its own table, and the constructor fixes the range to
	 * -4..4.
	 */
	private boolean isSamsungNote3Special() {
		boolean isNote3 = isManufacturer("samsung") && isModel("sm-n900");
		if (isNote3) if (evMin == -12 && evMaxDefault == 12) return true;
		return false;
	}
	
	private static boolean hasSceneModes() {
		CameraParameters cp = cameraDevice.getParameters();
		return (cp.getSupportedSceneModes() != null);
	}

	/**
	 * Probes in this order and returns the first match. 5 is chosen by the manufacturer check
	 * alone when no key exists. -1 means no ISO key, which hasIsoSupport treats as unsupported
	 * unless its own manufacturer check matches.
	 */
	private static int getIsoMode() {
		CameraParameters cp = cameraDevice.getParameters();
		if (cp.get("iso") != null) {
			return 0;
		}
		if (cp.get("nv-picture-iso") != null) {
			return 2;
		}
		if (cp.get("mot-picture-iso") != null) {
			return 1;
		}
		if (cp.get("current-iso") != null) {
			return 3;
		}
		if (cp.get("iso-speed") != null) {
			return 4;
		}
		if (isManufacturer("sony")) {
			return 5;
		}
		return -1;
	}

	/**
	 * Runs the resolution chooser for its side effect of storing a default index when none is
	 * saved, then notifies the listener. Mode 3 uses preview sizes instead of picture sizes.
	 */
	private void refreshResolution() {
		if (exposureMode == 3) {
			chooseLiveviewResolution();
		} else {
			getImageSize();
		}
		settingsListener.onSettingsChanged();
	}

	/**
	 * Only devices whose model data enables optical zoom report motion. A zoom-lens-status of "1"
	 * makes zoomIn and zoomOut refuse to step.
	 */
	private boolean isLensMoving() {
		if (opticalZoom) {
			CameraParameters cp = cameraDevice.getParameters();
			if (cp.get("zoom-lens-status") != null) {
				if ("1".equals(cp.get("zoom-lens-status"))) {
					Log.d("CameraSettingsClass", "lens still moving!!!");
				}
				
				if ("1".equals(cp.get("zoom-lens-status"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resets every model-dependent field, then reads model_data/<manufacturer>_<model>.xml from
	 * the assets. Both names are lowercased with spaces turned into underscores, and "_front" is
	 * added before .xml when CameraCompat.isTier9() is true. Manufacturer "Foo Bar" with model "Z
	 * 10" gives model_data/foo_bar_z_10.xml. A missing file leaves the reset values in place.
	 */
	private void loadModelConfig() {
		opticalZoom = false;
		exposureTimes = null;
		programCommands = null;
		shutterPriorityEnabled = false;
		shutterPriorityCommands = null;
		aperturePriorityEnabled = false;
		aperturePriorityCommands = null;
		manualEnabled = false;
		manualCommands = null;
		manualFocusEnabled = false;
		manualFocusCommands = null;

		try {
			try {
				String frontSuffix = CameraCompat.isTier9() ? "_front" : "";
				String filename = String.format("model_data/%s_%s%s.xml", Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).replace(' ', '_'), Build.MODEL.toLowerCase(Locale.ENGLISH).replace(' ', '_'), frontSuffix);
				
				InputStream in = appContext.getResources().getAssets().open(filename);
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dbBuilder = dbFactory.newDocumentBuilder();
				Document doc = dbBuilder.parse(in);
				doc.getDocumentElement().normalize();

				NodeList nModeList = doc.getDocumentElement()
						.getElementsByTagName("data");
				
				// Each data element needs a type attribute. Its value selects which attributes or
				// child elements are read, and unknown types are skipped.
				for (int i = 0; i < nModeList.getLength(); i++) {
					Node fstNode = nModeList.item(i);
					String type = fstNode.getAttributes()
							.getNamedItem("type").getNodeValue();
					if (type.equals("mode-a")) {
						// An absent enabled attribute leaves the mode disabled from the reset
						// above. Only the exact lowercase text "true" enables it here.
						if (fstNode.getAttributes().getNamedItem("enabled") != null) {
							aperturePriorityEnabled = fstNode.getAttributes()
									.getNamedItem("enabled").getNodeValue().equals("true");
						}
						if (fstNode.getAttributes().getNamedItem("commands") != null) {
							aperturePriorityCommands = new CommandSequence(fstNode
									.getAttributes().getNamedItem("commands")
									.getNodeValue());
						}
					} else if (type.equals("mode-s")) {
						if (fstNode.getAttributes().getNamedItem("enabled") != null) {
							shutterPriorityEnabled = fstNode.getAttributes()
									.getNamedItem("enabled").getNodeValue().equals("true");
						}
						if (fstNode.getAttributes().getNamedItem("commands") != null) {
							shutterPriorityCommands = new CommandSequence(fstNode
									.getAttributes().getNamedItem("commands")
									.getNodeValue());
						}
					} else if (type.equals("mode-m")) {
						if (fstNode.getAttributes().getNamedItem("enabled") != null) {
							manualEnabled = fstNode.getAttributes()
									.getNamedItem("enabled").getNodeValue().equals("true");
						}
						if (fstNode.getAttributes().getNamedItem("commands") != null) {
							manualCommands = new CommandSequence(fstNode
									.getAttributes().getNamedItem("commands")
									.getNodeValue());
						}
					} else if (type.equals("mode-p")) {
						if (fstNode.getAttributes().getNamedItem("commands") != null) {
							programCommands = new CommandSequence(fstNode
									.getAttributes().getNamedItem("commands")
									.getNodeValue());
						}
					} else if (type.equals("zoom")) {
						if (fstNode.getAttributes().getNamedItem("optical") != null) {
							opticalZoom = fstNode.getAttributes()
									.getNamedItem("optical").getNodeValue().equals("true");
						}
						if (fstNode.getAttributes().getNamedItem("in-commands") != null) {
							zoomInCommands = new CommandSequence(fstNode
									.getAttributes().getNamedItem("in-commands").getNodeValue());
						}
						if (fstNode.getAttributes().getNamedItem("out-commands") != null) {
							zoomOutCommands = new CommandSequence(fstNode
									.getAttributes().getNamedItem("out-commands").getNodeValue());
						}
						if (fstNode.getAttributes().getNamedItem("stop-commands") != null) {
							zoomStopCommands = new CommandSequence(fstNode
									.getAttributes().getNamedItem("stop-commands").getNodeValue());
						}
					} else if (type.equals("manual-focus")) {
						// When enabled is present, range-low, range-high and commands must be
						// present too. Unlike the mode entries, this entry compares enabled
						// case-insensitively.
						if (fstNode.getAttributes().getNamedItem("enabled") != null) {
							manualFocusEnabled = fstNode.getAttributes()
									.getNamedItem("enabled").getNodeValue().toLowerCase(Locale.ENGLISH).equals("true");
							manualFocusRange = new FocusRange(Float.parseFloat(fstNode.getAttributes()
									.getNamedItem("range-low").getNodeValue()),Float.parseFloat(fstNode
											.getAttributes().getNamedItem("range-high").getNodeValue()));
							manualFocusCommands = new CommandSequence(fstNode
									.getAttributes().getNamedItem("commands")
									.getNodeValue());
						}
					} else if (type.equals("shutter-speeds")) {										
						// Child elements become table entries in document order, and text nodes
						// are skipped. An element lacking time or value still adds an entry of
						// (1.0, "0"), so the entry count matches the element count.
						NodeList children = fstNode.getChildNodes();
						List list = new ArrayList();
						for (int j=0;j<children.getLength();j++) {
							if (children.item(j) instanceof Element) {
								Element element = (Element) children.item(j);
								if (element.hasAttribute("value") && element.hasAttribute("time")) {
									list.add(new ExposureTime(element.getAttribute("time"),element.getAttribute("value")));
								} else {
									list.add(new ExposureTime(1.0,"0"));
								}								
							}
						}
						ExposureTime[] array = new ExposureTime[list.size()];
						exposureTimes = new ExposureTimeTable((ExposureTime[]) list.toArray(array));										
					} else if (type.equals("apertures")) {
						// Built like the shutter table, with aperture in place of time; an
						// incomplete element adds (1.0, "0").
						NodeList children = fstNode.getChildNodes();
						List list = new ArrayList();
						for (int j=0;j<children.getLength();j++) {
							if (children.item(j) instanceof Element) {
								Element element = (Element) children.item(j);
								if (element.hasAttribute("value") && element.hasAttribute("aperture")) {
									list.add(new Aperture(element.getAttribute("aperture"),element.getAttribute("value")));
								} else {
									list.add(new Aperture(1.0,"0"));
								}								
							}
						}
						Aperture[] array = new Aperture[list.size()];
						apertureTable = new ApertureTable((Aperture[]) list.toArray(array));										
					} else if (type.equals("zoom-to-max-aperture")) {
						// Elements lacking either attribute are skipped. A repeated zoom value
						// keeps the last max-aperture.
						NodeList children = fstNode.getChildNodes();
						zoomToMaxAperture = new HashMap();
						for (int j=0;j<children.getLength();j++) {
							if (children.item(j) instanceof Element) {
								Element element = (Element) children.item(j);
								if (element.hasAttribute("zoom") && element.hasAttribute("max-aperture")) {
									zoomToMaxAperture.put(Integer.parseInt(element.getAttribute("zoom")), Double.parseDouble(element.getAttribute("max-aperture")));
								} 								
							}
						}
					}
				}
			} catch (IOException e) {
				// no model data for this device
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Model names are matched as substrings of the lowercase model, so each name also matches
	 * model strings that carry a prefix or suffix around it.
	 */
	public static boolean isSamsungI9500Family() {
		return (isManufacturer("samsung") && (isModel("i9500")
				|| isModel("i9505") || isModel("i9295") || isModel("i9502")
				|| isModel("sgh-i545") || isModel("sgh-i337")
				|| isModel("shv-e330") || isModel("sgh-m919")));
	}
	
	public static boolean isSamsungS5Family() {
		return (isManufacturer("samsung") && (isModel("sm-g900")
				|| isModel("sm-g901")));
	}
	
	/**
	 * Reads and rewrites the stored counter, so each call advances it by exactly one.
	 */
	private void bumpDscNum() {
		saveDscNum(getDscNum() + 1);
	}

	private static List cachedImageSizes = null;

	/**
	 * Results are cached in a static list until an instance is built for another camera, or
	 * finalize clears it. With no device or no picture
	 * sizes, a single 0x0 entry is returned, so callers that read index 0 still get an element.
	 */
	private static List getImageSizes() {
		if (cachedImageSizes != null)
			return cachedImageSizes;
		cachedImageSizes = new ArrayList();
		
		if (cameraDevice == null) {
			List entry = new ArrayList();
			entry.add(new Size2(0,0));
			return entry;
		}
		
		CameraParameters cp = cameraDevice.getParameters();
		if (cp.getSupportedPictureSizes() == null) {
			List entry = new ArrayList();
			entry.add(new Size2(0,0));
			return entry;
		}
		List imageSizes = cp.getSupportedPictureSizes();

		// The filter keeps sizes of at most 307200 pixels, width times height. If none qualify,
		// findSize with 1x1 returns the entry with the fewest pixels, so the list is never empty.
		if (VersionChecks.hasReducedPictureSizes(appContext)) {
			// Only keep sizes up to 640x480
			List smallSizes = new ArrayList();
			Iterator iter = imageSizes.iterator();
			while (iter.hasNext()) {
				Size2 size = (Size2) iter.next();
				if (size.width * size.height <= 640 * 480)
					smallSizes.add(size);
			}
			if (smallSizes.size() == 0)
				smallSizes.add(findSize(imageSizes, 1, 1));
			imageSizes = smallSizes;

			cachedImageSizes.addAll(imageSizes);
		} else {
			cachedImageSizes.addAll(imageSizes);
		}

		return imageSizes;
	}

	/**
	 * Uses the saved preview-size index when it falls within the list. Otherwise it finds the
	 * largest preview by pixel count, with the first one winning ties, stores its index as a
	 * string and returns that size. For [640x480, 1280x720, 1920x1080] the stored value is "2".
	 * The stored index assumes the device lists sizes in the same order each time.
	 */
	private Size2 chooseLiveviewResolution() {

		// Image sizes
		int saved_resolution = Integer.parseInt(defaultPrefs.getString(
				prefixKey("liveview_resolution"), "-1"));

		List ims = getLiveviewSizes();

		if (saved_resolution >= 0 && saved_resolution < ims.size())
			return (Size2) ims.get(saved_resolution);

		// * * *
		// Choose the maximum size and export to preferences
		// * * *
		Size2 max_size = new Size2(0, 0);
		int max_index = 0;

		CameraParameters cp = cameraDevice.getParameters();
		List liveview_sizes = cp.getSupportedPreviewSizes();

		for (int i = 0; i < liveview_sizes.size(); i++) {
			if (((Size2) liveview_sizes.get(i)).width
					* ((Size2) liveview_sizes.get(i)).height > max_size.width
					* max_size.height) {
				max_size = (Size2) liveview_sizes.get(i);
				max_index = i;
			}
		}

		Size2 liveview_size = new Size2(0, 0);
		liveview_sizes = cameraDevice.getParameters().getSupportedPreviewSizes();
		for (int i = 0; i < liveview_sizes.size(); i++) {
			if (((Size2) liveview_sizes.get(i)).width
					* ((Size2) liveview_sizes.get(i)).height > liveview_size.width
					* liveview_size.height) {
				liveview_size = (Size2) liveview_sizes.get(i);
			}
		}

		// Save maximum image size
		SharedPreferences.Editor editor;
		editor = defaultPrefs.edit();
		editor.putString(prefixKey("liveview_resolution"),
				String.valueOf(max_index));
		editor.commit();

		return liveview_size;
	}

	/**
	 * Takes the lowest lower bound and the highest upper bound over all [min, max] ranges, which
	 * are in frames per second times 1000, then divides by 1000. Ranges [15000, 30000] and [30000,
	 * 30000] give 15 and 30. With no ranges, the maximum becomes 0 and the minimum 30.
	 */
	private static void loadFrameRateRange() {
		float rangeMin = 30000;
		float rangeMax = 0;

		CameraParameters cp = cameraDevice.getParameters();
		if (cp.getSupportedPreviewFpsRange() != null) {
			List ranges = cp.getSupportedPreviewFpsRange();

			for (int i = 0; i < ranges.size(); i++) {
				if (((int[]) ranges.get(i))[1] > rangeMax)
				{
					rangeMax = ((int[]) ranges.get(i))[1];
				}
				if (((int[]) ranges.get(i))[0] < rangeMin) {
					rangeMin = ((int[]) ranges.get(i))[0];
				}
			}
		}

		rangeMax = rangeMax / 1000;
		rangeMin = rangeMin / 1000;

		maxFrameRate = rangeMax;
		minFrameRate = rangeMin;

	}

	/**
	 * A subfolder of the public DCIM directory, named by a string resource and created when
	 * missing.
	 */
	private static StorageFolder getDcimFolder() {
		File dcimDestinationDirectory = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), appContext.getString(R.string.STORAGE_LOCATION_DCIM_CAMERA_STRING));
		if (!dcimDestinationDirectory.isDirectory())
			dcimDestinationDirectory.mkdir();
		return new StorageFolder(dcimDestinationDirectory);
	}

	/**
	 * Returns 0 when the camera throws; getVerticalFov behaves the same way.
	 */
	public static float getHorizontalFov() {
		float fov = 0;
		try {
			fov = cameraDevice.getParameters().getHorizontalViewAngle();
		} catch (Exception e) {

		}
		return fov;

	}

	public static float getVerticalFov() {
		float fov = 0;
		try {
			fov = cameraDevice.getParameters().getVerticalViewAngle();
		} catch (Exception e) {

		}
		return fov;
	}

	public static boolean isSamsungFocusBug() {
		return isManufacturer("samsung")
				&& (isModel("gt-i9100")
						|| isModel("gt-i9210")
						|| isModel("sgh-i757")
						|| isModel("sgh-i727")
						|| isModel("sgh-i927")
						|| isModel("sgh-t989")
						|| isModel("gt-i9108")
						|| isModel("shw-m250")
						|| isModel("sgh-i777")
						|| isModel("sph-d710") 
						|| isModel("sch-r760")
						|| isModel("gt-i9105"));
	}

	public static boolean isSamsungNote3Family() {
		return (isManufacturer("samsung") && (isModel("n9005") || isModel("n9002") || isModel("sm-n900")));
	}

	public static boolean isLgNexus5() {
		return isManufacturer("lge") && isModel("nexus 5");
	}

	/**
	 * An intent extra named forceEnableIso turns support on regardless of the device. The listed
	 * model is excluded in compatibility mode. Otherwise any known ISO key or the manufacturer
	 * check is enough.
	 */
	public static boolean hasIsoSupport() {
		if (appContext instanceof Activity
				&& ((Activity) appContext).getIntent() != null
				&& ((Activity) appContext).getIntent().hasExtra(
						"forceEnableIso"))
			return true;
		if (isLgNexus5() && CameraCompat.isCompatibilityMode(appContext))
			return false;
		return (getIsoMode() != -1 || isManufacturer("samsung"));
	}

	/**
	 * Chooses the size whose width-to-height ratio is closest to the request, taking the larger
	 * area on an exact tie. For 16:9 (about 1.778), 1920x1080 and 1280x720 tie at zero difference,
	 * and 1920x1080 wins. The list must not be empty.
	 */
	public static Size2 findSizeByRatio(List list, int requestWidth,
			int requestHeight) {
		float requestRatio = ((float) requestWidth) / ((float) requestHeight);
		Size2 selectedSize = (Size2) list.get(0);
		float minDiff = Float.MAX_VALUE;
		
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Size2 size = (Size2) iter.next();
			float ratio = ((float) size.width) / ((float) size.height);
			float ratioDiff = Math.abs(ratio - requestRatio);
			
			if (ratioDiff < minDiff) {
				selectedSize = size;
				minDiff = ratioDiff;
			} else if (ratioDiff == minDiff) {
				// take the bigger resolution
				if (size.width * size.height > selectedSize.width
						* selectedSize.height) {
					selectedSize = size;
					minDiff = ratioDiff;
				}
			}
		}
		
		return selectedSize;
	}

	/**
	 * Builds a plain-text report. It lists the device name, then each supported list (skipping any
	 * that is null), then the recording profiles the device has. Finally it prints every flattened
	 * parameter, split on ';', one per line.
	 */
	public static String describeSupportedSettings() {
		StringBuilder result = new StringBuilder("");
		CameraParameters cp = cameraDevice.getParameters();
		result.append(String.format("Supported settings for %s %s:\n",
				Build.MANUFACTURER, Build.MODEL));

		result.append("White balance:\n");
		if (cp.getSupportedWhiteBalance() != null) {
			Iterator wbi = cp.getSupportedWhiteBalance().iterator();

			while (wbi.hasNext()) {
				String wbString = (String) wbi.next();
				result.append(String.format("%s\n", wbString));
			}
		}

		result.append("Supported antibanding modes:\n");
		if (cp.getSupportedAntibanding() != null) {
			Iterator wbi = cp.getSupportedAntibanding().iterator();

			while (wbi.hasNext()) {
				String wbString = (String) wbi.next();
				result.append(String.format("%s\n", wbString));
			}
		}

		result.append("Supported flash modes:\n");
		if (cp.getSupportedFlashModes() != null) {
			Iterator wbi = cp.getSupportedFlashModes().iterator();

			while (wbi.hasNext()) {
				String wbString = (String) wbi.next();
				result.append(String.format("%s\n", wbString));
			}
		}

		result.append("Supported focus modes:\n");
		if (cp.getSupportedFocusModes() != null) {
			Iterator wbi = cp.getSupportedFocusModes().iterator();

			while (wbi.hasNext()) {
				String wbString = (String) wbi.next();
				result.append(String.format("%s\n", wbString));
			}
		}

		result.append("Supported scene modes:\n");
		if (cp.getSupportedSceneModes() != null) {
			Iterator wbi = cp.getSupportedSceneModes().iterator();

			while (wbi.hasNext()) {
				String wbString = (String) wbi.next();
				result.append(String.format("%s\n", wbString));
			}
		}

		result.append("Supported profiles:\n");

		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P))
			result.append(describeProfile(CamcorderProfile.QUALITY_1080P));
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
			result.append(describeProfile(CamcorderProfile.QUALITY_720P));
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
			result.append(describeProfile(CamcorderProfile.QUALITY_480P));
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF))
			result.append(describeProfile(CamcorderProfile.QUALITY_CIF));
		// QUALITY_QVGA is queried only when VersionChecks.hasQvgaProfileApi() allows it.
		if (VersionChecks.hasQvgaProfileApi()) {
			if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA))
				result.append(describeProfile(CamcorderProfile.QUALITY_QVGA));
		}
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF))
			result.append(describeProfile(CamcorderProfile.QUALITY_QCIF));
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
			result.append(describeProfile(CamcorderProfile.QUALITY_HIGH));
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW))
			result.append(describeProfile(CamcorderProfile.QUALITY_LOW));

		result.append("Camera parameters:\n");
		String params = cp.flatten();
		String[] parts = params.split(";");
		for (int i = 0; i < parts.length; i++) {
			result.append(String.format("%s\n", parts[i]));
		}

		if (aperture != 0) {
			result.append(String.format(Locale.ENGLISH, "a-fnumber=%f\n", aperture));
		}

		return result.toString();
	}

	/**
	 * Lowercases the manufacturer and tests whether it contains the argument. Callers must
	 * therefore pass lowercase text, and partial names match.
	 */
	public static boolean isManufacturer(String name) {
		return (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).indexOf(name) != -1);
	}

	/**
	 * Same substring rule on the model: "AB-X123" becomes "ab-x123", which contains "x123".
	 */
	public static boolean isModel(String name) {
		return (Build.MODEL.toLowerCase(Locale.ENGLISH).indexOf(name) != -1);
	}

	/**
	 * Matches against "manufacturer model" joined by one space, so a name may span both parts.
	 */
	public static boolean isDevice(String name) {
		String device = (Build.MANUFACTURER + " " + Build.MODEL)
				.toLowerCase(Locale.ENGLISH);
		return (device.indexOf(name) != -1);
	}

	/**
	 * Empty string or "ffcamera_" depending on current camera
	 * @param in
	 * @return
	 */
	public static String prefixKey(String in) {
		// For example "EV" becomes "ffcamera_EV", so the two cameras keep separate saved values
		// under the same base key.
		return CameraCompat.isTier9() ? "ffcamera_".concat(in) : in;
	}

	/**
	 * Checks the raw pattern for a length of at least 3 and no leading dot, then removes every
	 * known tag. The remainder must be at most 60 characters of letters, digits, '_', '-' and '.'.
	 * "IMG_<date>" leaves "IMG_" and passes. Tags are matched case-sensitively here, and any tag
	 * not in this list keeps its '<', which is not an allowed character.
	 */
	public static boolean isValidFilenamePattern(String pattern) {
		String[] patterns = { "<date>", "<time>", "<day>", "<month>", "<year>",
				"<year4>", "<hour>", "<minute>", "<second>", "<counter>",
				"<counter2>", "<counter6>" };

		if (pattern.length() < 3)
			return false;
		if (pattern.charAt(0) == '.')
			return false;
		for (int i = 0; i < patterns.length; i++) {
			pattern = pattern.replace(patterns[i], "");
		}
		if (pattern.length() > 60)
			return false;
		else {
			String validChars = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890_-.";
			for (int i = 0; i < pattern.length(); i++) {
				if (!validChars.contains(pattern.subSequence(i, i + 1)))
					return false;
			}

			return true;
		}
	}

	/**
	 * Values outside minFrameRate..maxFrameRate are ignored silently. An accepted value is set as a
	 * fixed preview range in the same times-1000 scale; 24 becomes 24000..24000.
	 */
	public static void setFrameRate(float newValue) {
		if (newValue > maxFrameRate)
			return;
		if (newValue < minFrameRate)
			return;

		int value = (int) (newValue * 1000);

		try {
			CameraParameters cp = cameraDevice.getParameters();
			cp.setPreviewFpsRange(value, value);
			cameraDevice.apply(cp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static double getAperture() {
		return aperture;
	}

	/**
	 * Used only without the extended API. It writes touch-aec as on or off and prints any apply
	 * failure.
	 */
	public static void setTouchAec(boolean enable) {
		if (!VersionChecks.hasExtendedApi()) {
			CameraParameters cp = cameraDevice.getParameters();
			Log.d("CameraSettingsClass", "enableTouchAEC: " + enable);
			cp.set("touch-aec", enable ? "on" : "off");
			try {
				cameraDevice.apply(cp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Listed models and CameraCompat.isTier9() force true; otherwise the caller's flag is returned
	 * unchanged.
	 */
	public static boolean isFrontCameraFlag(boolean cameraFacingFlag) {
		if ((isManufacturer("htc") && isModel("one v")) || isLgNexus5()) {
			return true;
		}
		if (CameraCompat.isTier9()) {
			return true;
		}
		return cameraFacingFlag;
	}

	/**
	 * 1 maps to -90 and 2 to 90. Any other value, including 0 and 3, maps to 0.
	 */
	public static int rotationToDegrees(int rotation) {
		int rot = 0;
		switch (rotation) {
		case 1:
			rot = -90;
			break;
		case 2:
			rot = 90;
			break;
		}
		return rot;
	}

	/**
	 * Returns false when the camera lists no scene modes, so callers need no null check.
	 */
	private static boolean hasSceneMode(String s) {
		if (!hasSceneModes())
			return false;
		CameraParameters cp = cameraDevice.getParameters();

		List ssm = cp.getSupportedSceneModes();
		
		return ssm.contains(s);
		
	}

	/**
	 * Does nothing without scene modes; otherwise the scene is applied immediately.
	 */
	private static void setSceneMode(String sceneMode) {
		if (!hasSceneModes())
			return;
		CameraParameters cp = cameraDevice.getParameters();
		cp.setSceneMode(sceneMode);
		cameraDevice.apply(cp);
	}

	/**
	 * Walks a fixed preset order, filtered to what the camera supports. Forward maps each preset
	 * to the one before it and backward to the one after; an empty string at the ends means no
	 * move. From auto, forward picks the first preset and backward the last. With daylight,
	 * fluorescent and incandescent supported, forward from incandescent goes to fluorescent, then
	 * daylight, then returns false. Cycling never returns to auto.
	 */
	private boolean cycleWhiteBalance(boolean forward) {
		CameraParameters cp = cameraDevice.getParameters();
		
		if (cp.getSupportedWhiteBalance() != null) {
			Map awbText = new HashMap();
			String[] awbNames = { "cloudy-daylight", "daylight",
					"warm-fluorescent", "fluorescent", "incandescent" };
			List supportedAwbList = new LinkedList();
			
			for (int i = 0; i < awbNames.length; i++) {
				if (cp.getSupportedWhiteBalance().contains(awbNames[i]))
					supportedAwbList.add(awbNames[i]);
			}

			for (int i = 0; i < supportedAwbList.size(); i++) {
				if (forward) {
					awbText.put(supportedAwbList.get(i), i == 0 ? ""
							: (String) supportedAwbList.get(i - 1));
				} else {
					awbText.put(supportedAwbList.get(i),
							(i == supportedAwbList.size() - 1) ? ""
									: (String) supportedAwbList.get(i + 1));
				}
			}			
			
			if (whiteBalance.equals("auto")) {
				if (forward) {
					setWhiteBalance((String) supportedAwbList.get(0));
				} else {
					setWhiteBalance((String) supportedAwbList.get(supportedAwbList.size() - 1));
				}
				return true;
			} else {
				if (((String) awbText.get(whiteBalance)).length() == 0) {
					return false;
				} else {
					setWhiteBalance((String) awbText.get(whiteBalance));
					return true;
				}
			} 
		}
		return false;
	}

	// The device's stabilization mode
	// Mode:
	// -1 = none
	// 0 = image-stabilization
	// 1 = mot-image-stabilization
	// 2 = mot-image-stabilization-mode
	// 3 = nv-image-stabilization
	// 4 = anti-shake
	// 5 = anti-shaking
	// 6 = pantech-antishake
	// 7 = OIS through the extended camera
	// 8 = ois-mode
	// 9 = image-stabilizer
	private int stabilization;

	public final void setFocusListener(FocusCallback focusListener) {
		this.focusListener = focusListener;
	}

	/**
	 * Notified with null when setFocusMode leaves touch focus, and replaced through
	 * setFocusListener.
	 */
	FocusCallback focusListener;

	/**
	 * Each call reads the clock anew, so the tags in one filename are formatted from separate
	 * readings.
	 */
	private static String formatNow(String format) {
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.ENGLISH);
		return df.format(new Date());
	}

	/**
	 * Quality constants without a case below print an empty tag. CamcorderProfile.get needs an
	 * existing profile, which describeSupportedSettings checks first with hasProfile.
	 */
	private static String describeProfile(int profileQuality) {
		StringBuilder sb = new StringBuilder();
		String tag = "";
		switch (profileQuality) {
		case CamcorderProfile.QUALITY_LOW:
			tag = "LOW";
			break;
		case CamcorderProfile.QUALITY_QCIF:
			tag = "QCIF";
			break;
		case CamcorderProfile.QUALITY_CIF:
			tag = "CIF";
			break;
		case CamcorderProfile.QUALITY_QVGA:
			tag = "QVGA";
			break;
		case CamcorderProfile.QUALITY_480P:
			tag = "480P";
			break;
		case CamcorderProfile.QUALITY_720P:
			tag = "720P";
			break;
		case CamcorderProfile.QUALITY_1080P:
			tag = "1080P";
			break;
		case CamcorderProfile.QUALITY_HIGH:
			tag = "HIGH";
			break;
		}

		sb.append(String.format("Profile %d (%s)\n", profileQuality, tag));
		CamcorderProfile cp = CamcorderProfile.get(profileQuality);

		sb.append(String.format("%s=%d\n", "audioBitRate", cp.audioBitRate));
		sb.append(String.format("%s=%d\n", "audioChannels", cp.audioChannels));
		sb.append(String.format("%s=%d\n", "audioCodec", cp.audioCodec));
		sb.append(String.format("%s=%d\n", "audioSampleRate",
				cp.audioSampleRate));
		sb.append(String.format("%s=%d\n", "duration", cp.duration));
		sb.append(String.format("%s=%d\n", "fileFormat", cp.fileFormat));
		sb.append(String.format("%s=%d\n", "quality", cp.quality));
		sb.append(String.format("%s=%d\n", "videoBitRate", cp.videoBitRate));
		sb.append(String.format("%s=%d\n", "videoCodec", cp.videoCodec));
		sb.append(String.format("%s=%d\n", "videoFrameWidth", cp.videoFrameWidth));
		sb.append(String.format("%s=%d\n", "videoFrameHeight", cp.videoFrameHeight));
		sb.append(String.format("%s=%d\n", "videoFrameRate", cp.videoFrameRate));
		sb.append('\n');

		return sb.toString();
	}

	/**
	 * The ladder that setIso accepts and that raiseIso and lowerIso step through. A value not on
	 * it is never written.
	 */
	public final static int[] isoValues = { 50, 100, 200, 400, 800, 1600, 3200,
			6400, 10000 };
	/**
	 * 0 for plain numbers, 1 when the device lists values as ISO<number> and 2 for iso-<number>.
	 * When the flag is non-zero, setIso writes the iso key in that same form.
	 */
	private int isoSourceFlag;
	
	/**
	 * Splits the chosen list on commas, strips an ISO or iso- prefix and parses the rest. Entries
	 * that are not numbers, such as auto or ISO_HJR, are skipped. "auto,ISO100,ISO200,ISO_HJR"
	 * yields [100, 200] with flag 1. The key selected by source must exist, which the constructor
	 * ensures by probing first.
	 */
	private List loadIsoValues(int source) {
		CameraParameters cp = cameraDevice.getParameters();

		isoSourceFlag = 0;

		String values = null;

		switch (source) {
		case 1:
			values = cp.get("mot-picture-iso-values");
			break;
		case 2:
			values = cp.get("nv-picture-iso-values");
			break;
		case 3:
			values = cp.get("iso-mode-values");
			break;
		case 4:
			values = cp.get("iso-speed-values");
			break;
		default:
			values = cp.get("iso-values");
		}

		String[] isoValueStrings = values.split(",");
		List sourceList = new ArrayList();
		
		for (int i = 0; i < isoValueStrings.length; i++) {
			try {
				int val;
				if (isoValueStrings[i].startsWith("ISO")
						&& !isoValueStrings[i].equals("ISO_HJR")) {
					isoSourceFlag = 1;
					val = Integer.parseInt(isoValueStrings[i].substring(3));
				} else if (isoValueStrings[i].startsWith("iso-")) {
					isoSourceFlag = 2;
					val = Integer.parseInt(isoValueStrings[i].substring(4));
				} else {
					val = Integer.parseInt(isoValueStrings[i]);
				}
				
				sourceList.add(val);
			} catch (NumberFormatException e) {
				// unsupported value
			}

		}

		Collections.sort(sourceList);

		return sourceList;
	}

	/**
	 * Modes 0..3 map to auto, 50hz, 60hz and off, and an out-of-range mode is ignored. A value the
	 * camera does not list is still recorded in antibandingMode but is not applied.
	 */
	private void setAntibanding(int mode) {
		if (mode < 0 || mode > 3)
			return;
		try {
			CameraParameters cp = cameraDevice.getParameters();
			String[] values = { "auto", "50hz", "60hz", "off" };
			if (cp.getSupportedAntibanding() != null) {
				if (cp.getSupportedAntibanding().contains(values[mode])) {
					cp.setAntibanding(values[mode]);
					try {
						cameraDevice.apply(cp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			antibandingMode = mode;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	// Getter functions

	public final int getBrkNumShots() {
		return brkNumShots;
	}

	public final int getBrkStopIndex() {
		return brkStopIndex;
	}

	public final String getWhiteBalance() {
		return whiteBalance;
	}

	public final boolean nextWhiteBalance() {
		return cycleWhiteBalance(true);
	}

	public final boolean previousWhiteBalance() {
		return cycleWhiteBalance(false);
	}

	public final int getFlashMode() {
		return flashMode;
	}

	public final int getExposureTime() {
		return exposureTimeMs;
	}

	private ExposureTimeTable exposureTimes;
	
	public final ExposureTime getExposureValue() {
		return exposureTimeValue;
	}

	/**
	 * Writes the neutral value to every contrast key present. If that apply fails, a second apply
	 * is tried with those keys removed. contrast changes only after an apply succeeds.
	 */
	public final void resetContrast() {
		CameraParameters cp = cameraDevice.getParameters();
		try {
			if (cp.get("contrast") != null) {
				cp.set("contrast", contrastDefault);
			}
			if (cp.get("nv-contrast") != null) {
				cp.set("nv-contrast", contrastNamesNv[2]);
			}
			if (cp.get("mot-contrast") != null) {
				cp.set("mot-contrast", contrastNamesMot[2]);
			}
			cameraDevice.apply(cp);
			contrast = contrastDefault;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				cp.remove("contrast");
				cp.remove("nv-contrast");
				cp.remove("mot-contrast");
				cameraDevice.apply(cp);
				contrast = contrastDefault;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	public final int getContrast() {
		return contrast;
	}

	public final int getContrastMax() {
		return contrastMax;
	}

	public final int getContrastMin() {
		return contrastMin;
	}

	/**
	 * Same two-step reset as resetContrast, for the saturation key.
	 */
	public final void resetSaturation() {
		CameraParameters cp = cameraDevice.getParameters();
		try {
			cp.set("saturation", saturationDefault);
			cameraDevice.apply(cp);
			saturation = saturationDefault;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				cp.remove("saturation");
				cameraDevice.apply(cp);
				saturation = saturationDefault;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public final int getSaturation() {
		return saturation;
	}

	public final int getSaturationMax() {
		return saturationMax;
	}

	public final int getSaturationMin() {
		return saturationMin;
	}

	/**
	 * Parses the string preference, so a non-numeric value throws NumberFormatException.
	 */
	public final int getPhotoNumbering() {
		return Integer.valueOf(defaultPrefs.getString("photo_numbering", "0")); 
	}
	
	/**
	 * Forces exactly four characters: longer text is cut, shorter text is padded with underscores,
	 * and empty text becomes DSC_. "PHOTOS" gives "PHOT" and "AB" gives "AB__".
	 */
	public final String getPhotoPrefix() {
		String prefix = defaultPrefs.getString("custom_photo_prefix", "DSC_");
		if (prefix.length() > 4) prefix = prefix.substring(0, 4);
		if (prefix.length() < 4) {					
			switch (prefix.length()) {
			case 0: prefix = "DSC_"; break;
			case 1: prefix += "___"; break; 
			case 2: prefix += "__"; break;
			case 3: prefix += "_"; break;
			}
		}
		return prefix;
	}
	
	public final boolean isLowercaseExtension() {
		return defaultPrefs.getBoolean("custom_filename_patterns_lowercase_extension", false);
	}
	
	/**
	 * Copies characters outside angle brackets and collects the text between '<' and '>' as a tag
	 * name. Known names are replaced, ignoring case; unknown tags vanish, and an unclosed tag at
	 * the end is dropped. Each counter tag reads the stored number and then advances it, so
	 * "IMG_<counter>" with counter 7 gives "IMG_0007" and leaves 8. <ev> prints ev * getEvStep()
	 * with two decimals, so -3 steps of 0.5 give -1.50; <iso> prints auto for -1.
	 */
	public final String buildFilename() {
		String pattern = defaultPrefs.getString("custom_filename_patterns", "camerafv5");
		
		StringBuilder buffer = new StringBuilder();
		StringBuilder outputString = new StringBuilder();
		boolean insideTag = false;		
		
		for (int i=0;i<pattern.length();i++) {
			if (pattern.charAt(i)=='<') {
				insideTag = true;
			} else {
				if (insideTag) {
					if (pattern.charAt(i)=='>') {
						if (buffer.toString().equalsIgnoreCase("date")) {
							outputString.append(formatNow("yyyy-MM-dd"));
						} else if (buffer.toString().equalsIgnoreCase("time")) {
							outputString.append(formatNow("HH-mm-ss"));
						} else if (buffer.toString().equalsIgnoreCase("day")) {
							outputString.append(formatNow("dd"));
						} else if (buffer.toString().equalsIgnoreCase("month")) {
							outputString.append(formatNow("MM"));
						} else if (buffer.toString().equalsIgnoreCase("year")) {
							outputString.append(formatNow("yy"));
						} else if (buffer.toString().equalsIgnoreCase("year4")) {
							outputString.append(formatNow("yyyy"));
						} else if (buffer.toString().equalsIgnoreCase("hour")) {
							outputString.append(formatNow("HH"));
						} else if (buffer.toString().equalsIgnoreCase("minute")) {
							outputString.append(formatNow("mm"));
						} else if (buffer.toString().equalsIgnoreCase("second")) {
							outputString.append(formatNow("ss"));
						} else if (buffer.toString().equalsIgnoreCase("counter")) {
							outputString.append(String.format("%04d", getDscNum()));
							bumpDscNum();
						} else if (buffer.toString().equalsIgnoreCase("counter2")) {
							outputString.append(String.format("%02d", getDscNum()));
							bumpDscNum();
						} else if (buffer.toString().equalsIgnoreCase("counter6")) {
							outputString.append(String.format("%06d", getDscNum()));
							bumpDscNum();
						} else if (buffer.toString().equalsIgnoreCase("ev")) {
							outputString.append(String.format("%.2f", ev * getEvStep()));
						} else if (buffer.toString().equalsIgnoreCase("iso")) {
							if (iso==-1) {
								outputString.append("auto");
							} else {
								outputString.append(String.format("%d",iso));
							}							
						}
						buffer = new StringBuilder();						
						insideTag = false;
					} else {
						buffer.append(pattern.charAt(i));
					}
				} else {
					outputString.append(pattern.charAt(i));
				}
			}
		}
						
		return outputString.toString();
	}	

	/**
	 * Refreshes the static flag from the extended camera's AE lock support; setAeLock uses the
	 * result as its gate.
	 */
	public final boolean updateFvAvailable() {
		if (VersionChecks.hasExtendedApi()) {
			if (extendedCamera != null) {
				fvAvailable = extendedCamera.isAeLockSupported();
			} else {
				fvAvailable = false;
			}
		} else {
			fvAvailable = false;
		}

		return fvAvailable;
	}

	public final boolean isAeLocked() {
		return aeLock;
	}

	/**
	 * Refreshes the static flag from the extended camera's AWB lock support; setAwbLock uses the
	 * result as its gate.
	 */
	public final boolean updateFvActive() {
		if (VersionChecks.hasExtendedApi()) {
			if (extendedCamera != null) {
				fvActive = extendedCamera.isAwbLockSupported();
			} else {
				fvActive = false;
			}
		} else {
			fvActive = false;
		}

		return fvActive;
	}

	public final boolean isAwbLocked() {
		return awbLock;
	}

	/**
	 * When the parameter object implements ZoomController, the value goes straight to its setZoom
	 * and nothing is remembered here. Otherwise the model command sequence, if enabled, applies it
	 * through ManualFocusCallback, and the value is stored for getManualFocusValue. With neither
	 * path available, the call does nothing.
	 */
	public final void setManualFocus(float value) {		
		CameraParameters cp = cameraDevice.getParameters();
		if (cp instanceof ZoomController) {
			ZoomController zoomCamera = (ZoomController) cp;
			zoomCamera.setZoom(value);
			cameraDevice.apply(cp);
			return;
		}
		if (manualFocusCommands != null && manualFocusEnabled) {
			manualFocusCommands.apply(cp, new ManualFocusCallback(this, value));
			manualFocusValue = value;
			cameraDevice.apply(cp);
		}
	}
	
	/**
	 * Follows the same order of precedence as setManualFocus, and returns 0 when neither path
	 * exists.
	 */
	public final float getManualFocusValue() {
		CameraParameters cp = cameraDevice.getParameters(); 
		if (cp instanceof ZoomController) return ((ZoomController) cp).getZoomValue();
		if (manualFocusCommands != null && manualFocusEnabled) return manualFocusValue;
		return 0;
	}

	/**
	 * Out-of-range values return silently; the field changes only after a successful apply.
	 */
	public final void setSharpness(final int sharpnessValue) {
		if (sharpnessValue > sharpnessMax || sharpnessValue < sharpnessMin) {
			return;
		} else {
			CameraParameters cp = cameraDevice.getParameters();
			try {
				cp.set("sharpness", sharpnessValue);
				cameraDevice.apply(cp);
				sharpness = sharpnessValue;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void setTouchFocusUi(final int posX, final int posY) {
		this.touchFocusUiX = posX;
		this.touchFocusUiY = posY;
	}

	/**
	 * Builds a box of the container size centred on the touch and shifts it back inside the
	 * preview. It then maps pixels to the extended camera's -focusScale..focusScale range as x /
	 * width * 2 * focusScale - focusScale, so the preview centre maps to 0. Runs only when
	 * metering areas are supported.
	 */
	public final void setTouchFocusArea(int viewX, int viewY,
			int viewContainerWidth, int viewContainerHeight) {

		if (VersionChecks.hasExtendedApi() && extendedCamera != null
				&& extendedCamera.getMaxNumMeteringAreas() > 0) {

			Size2 size = cameraDevice.getParameters().getPreviewSize();

			Rect rect = new Rect(viewX - viewContainerWidth / 2, viewY
					- viewContainerHeight / 2, viewX + viewContainerWidth / 2,
					viewY + viewContainerHeight / 2);

			// Keep the area inside the preview
			int deltaX = 0;
			// A touch at (20, 300) with a 100x100 box in a 640x480 preview gives (-30, 250, 70,
			// 350). deltaX becomes 30 and the box moves to (0, 250, 100, 350). Only one side per
			// axis is corrected.
			int deltaY = 0;
			if (rect.left < 0)
				deltaX = -rect.left;
			else if (rect.right > size.width)
				deltaX = size.width - rect.right;
			if (rect.top < 0)
				deltaY = -rect.top;
			else if (rect.bottom > size.height)
				deltaY = size.height - rect.bottom;

			rect.offset(deltaX, deltaY);

			Rect calcRect = new Rect();

			calcRect.right = (int) (((float) rect.right / (float) size.width) * 2 * ExtendedCameraHelper.focusScale);
			calcRect.left = (int) (((float) rect.left / (float) size.width) * 2 * ExtendedCameraHelper.focusScale);
			calcRect.top = (int) (((float) rect.top / (float) size.height) * 2 * ExtendedCameraHelper.focusScale);
			calcRect.bottom = (int) (((float) rect.bottom / (float) size.height) * 2 * ExtendedCameraHelper.focusScale);
			calcRect.offset(-ExtendedCameraHelper.focusScale,
					-ExtendedCameraHelper.focusScale);

			extendedCamera.setMeteringArea(calcRect);
		}
	}

	/**
	 * Uses the same box-and-clamp step as setTouchFocusArea, but sized by the area and measured
	 * against the surface. With the extended API the box becomes a focus area; otherwise a vendor
	 * key is written.
	 */
	public final void updateTouchFocus(int viewX, int viewY, int areaWidth,
			int areaHeight, int surfaceWidth, int surfaceHeight) {
		Log.d("CameraSettingsClass", "updateTouchFocus x=" + viewX + " y=" + viewY);
		Size2 size = new Size2(surfaceWidth, surfaceHeight);

		Rect rect = new Rect(viewX - areaWidth / 2, viewY - areaHeight / 2,
				viewX + areaWidth / 2, viewY + areaHeight / 2);

		// Keep the area inside the surface
		int deltaX = 0;
		int deltaY = 0;
		if (rect.left < 0)
			deltaX = -rect.left;
		else if (rect.right > size.width)
			deltaX = size.width - rect.right;
		if (rect.top < 0)
			deltaY = -rect.top;
		else if (rect.bottom > size.height)
			deltaY = size.height - rect.bottom;

		rect.offset(deltaX, deltaY);
		Log.d("CameraSettingsClass", "determined focus rect as " + rect);

		if (VersionChecks.hasExtendedApi()) {
			if (extendedCamera != null) {
				Rect calcRect = new Rect();

				calcRect.right = (int) (((float) rect.right / (float) size.width) * 2 * ExtendedCameraHelper.focusScale);
				calcRect.left = (int) (((float) rect.left / (float) size.width) * 2 * ExtendedCameraHelper.focusScale);
				calcRect.top = (int) (((float) rect.top / (float) size.height) * 2 * ExtendedCameraHelper.focusScale);
				calcRect.bottom = (int) (((float) rect.bottom / (float) size.height) * 2 * ExtendedCameraHelper.focusScale);
				calcRect.offset(-ExtendedCameraHelper.focusScale,
						-ExtendedCameraHelper.focusScale);

				Log.d("CameraSettingsClass", "determined a4 focus rect as " + calcRect);
				extendedCamera.setFocusArea(calcRect);
			}
		} else {
			CameraParameters cp = cameraDevice.getParameters();

			// Relative area in the range -1..1
			RectF relRect = new RectF(rect);
			// On a 1000x500 surface the box (400, 200, 600, 300) becomes left -0.2, top -0.2,
			// right 0.2 and bottom 0.2 after the offset.
			relRect.right = relRect.right / size.width * 2.0f;
			relRect.left = (float) rect.left / size.width * 2.0f;
			relRect.top = (float) rect.top / size.height * 2.0f;
			relRect.bottom = (float) rect.bottom / size.height * 2.0f;
			relRect.offset(-1.0f, -1.0f);

			boolean areaFormat;
			String key;
			// Area keys take "1,left,top,width,height" in relative units, for example
			// 1,-0.200000,-0.200000,0.400000,0.400000 for the box above. Point keys take the box
			// centre in surface pixels. When no known key exists, touch-focus is written anyway.
			if (cp.get("nv-max-areas-to-focus") != null) {
				areaFormat = true;
				key = "nv-areas-to-focus";
			} else if (cp.get("mot-max-areas-to-focus") != null) {
				areaFormat = true;
				key = "mot-areas-to-focus";
			} else if (cp.get("touch-focus") != null) {
				areaFormat = false;
				key = "touch-focus";
			} else if (cp.get("touch-af") != null) {
				Log.e("CameraSettingsClass", "Touch-to-focus enabled with touch-af.");
				areaFormat = false;
				key = "touch-af";
			} else if (cp.get("touch-autofocus") != null) {
				Log.e("CameraSettingsClass", "Touch-to-focus enabled with touch-autofocus.");
				areaFormat = false;
				key = "touch-autofocus";
			} else {
				Log.e("CameraSettingsClass", "Touch-to-focus enabled, but no supported property found.");
				areaFormat = false;
				key = "touch-focus";
			}

			if (areaFormat) {
				cp.set(key, String.format("1,%f,%f,%f,%f", relRect.left, relRect.top,
						relRect.width(), relRect.height()));
			} else {
				cp.set(key, rect.centerX() + "," + rect.centerY());
			}

			try {
				cameraDevice.apply(cp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The new listener is told the current state at once, so it starts in step.
	 */
	public final void setAeLockListener(AeLockListener aeLockListener) {
		this.aeLockListener = aeLockListener;
		this.aeLockListener.onAeLockChanged(aeLock);
	}

	/**
	 * The new listener is told the current metering-lock state at once, which is the same value
	 * setMeteringLock reports to it.
	 */
	public final void setStabilizationListener(StabilizationListener stabilizationListener) {
		this.stabilizationListener = stabilizationListener;
		this.stabilizationListener.onStabilizationChanged(meteringLocked);		
	}
	
	/**
	 * The new listener is primed with awbLock, the value that setAwbLock later reports to it.
	 */
	public final void setAfLockListener(AfLockListener afLockListener) {
		this.afLockListener = afLockListener;
		this.afLockListener.onAfLockChanged(awbLock);
	}

	/**
	 * refreshResolution ends by notifying the new listener, so it starts with the current
	 * settings.
	 */
	public final void setSettingsListener(SettingsListener settingsListener) {
		this.settingsListener = settingsListener;
		this.refreshResolution();
	}

	/**
	 * Outside compatibility mode, the device value string is parsed as a long and set directly,
	 * but only if the parameter object is a ShutterController. In compatibility mode the
	 * shutter-priority commands receive it as the parameter ss. exposureTimeValue changes only on
	 * a path that actually runs.
	 */
	public final void setExposureTime(ExposureTime value) {
		if (!CameraCompat.isCompatibilityMode(appContext)) {
			CameraParameters cp = cameraDevice.getParameters();
			if (cp instanceof ShutterController) {
				ShutterController shutterCamera = (ShutterController) cp;
				shutterCamera.setExposureTime(Long.valueOf(value.value));
				exposureTimeValue = value;
				cameraDevice.apply(cp);
			}
		} else if (shutterPriorityCommands != null) {
			CameraParameters pa = cameraDevice.getParameters();
			Map params = new HashMap();
			params.put("ss", value.value);
			shutterPriorityCommands.apply(pa, params);
			try {
				cameraDevice.apply(pa);
			} catch (Exception e) {
				e.printStackTrace();
			}
			exposureTimeValue = value;
		}
	}

	/**
	 * Values the camera does not list are ignored, and whiteBalance keeps its previous value.
	 */
	public final void setWhiteBalance(String newValue) {
		CameraParameters cp = cameraDevice.getParameters();
		if (cp.getSupportedWhiteBalance() != null) {
			if (cp.getSupportedWhiteBalance().contains(newValue)) {
				cp.setWhiteBalance(newValue);
				cameraDevice.apply(cp);
				whiteBalance = newValue;
			}
		}
	}

	/**
	 * In video mode, locking switches focus to fixed and remembers the current focus mode only
	 * after the apply succeeds; unlocking restores it through setFocusMode. savedFocusMode is
	 * reset first, so a failed switch leaves nothing to restore. Outside video mode only the flag
	 * and the notification change.
	 */
	public final void setMeteringLock(boolean meteringLock) {
		if (videoMode) {
			if (meteringLock) {
				savedFocusMode = -1;
				CameraParameters cp = cameraDevice.getParameters();
				if (cp.getSupportedFocusModes() != null) {
					if (cp.getSupportedFocusModes().contains("fixed")) {
						cp.setFocusMode("fixed");
						try {
							cameraDevice.apply(cp);
							savedFocusMode = focusMode;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				if (savedFocusMode != -1) {
					setFocusMode(savedFocusMode);
				}
			}
		}
		meteringLocked = meteringLock;
		stabilizationListener.onStabilizationChanged(meteringLocked);
	}

	/**
	 * Turns the storage folder's URI into a file path and returns the free space in bytes, as
	 * available blocks times block size; 1000 blocks of 4096 bytes give 4096000. -1 means no
	 * usable path was found.
	 */
	public final long getFreeStorage() {
		StorageFolder storageFolder = getStorageLocation();
		Context context = appContext;
		Uri uri = storageFolder.getUri();

		boolean isKitKat = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) isKitKat = true;

		String outputPath = null;
		
		if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
		    final String docId;
		    final String[] split;
		    
			// ExternalStorageProvider
			if (StorageUtils.isExternalStorageDocument(uri)) {
				// A document ID such as primary:DCIM/Camera resolves to DCIM/Camera under external
				// storage. IDs for other volumes leave the path null and reach the fallback below.
				docId = DocumentsContract.getDocumentId(uri);
				split = docId.split(":");
				
				if ("primary".equalsIgnoreCase(split[0])) {
					if (split.length == 1) {
						outputPath = Environment.getExternalStorageDirectory().toString();					
					} else {
						outputPath = Environment.getExternalStorageDirectory() + "/" + split[1];
					}									
				}
				
			// DownloadsProvider
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
			    final String id = DocumentsContract.getDocumentId(uri);
			    final Uri contentUri = ContentUris.withAppendedId(
			            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
			    outputPath = StorageUtils.getDataColumn(context, contentUri, null, null);
			    
		    // MediaProvider
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
			    docId = DocumentsContract.getDocumentId(uri);
			    split = docId.split(":");
			    final String type = split[0];
			    Uri contentUri = null;
			    if ("image".equals(type)) {
			        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			    } else if ("video".equals(type)) {
			        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			    } else if ("audio".equals(type)) {
			        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			    }

			    outputPath = StorageUtils.getDataColumn(context, contentUri, "_id=?", new String[] {
			            split[1]
			    });
			}
			
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			outputPath = StorageUtils.getDataColumn(context, uri, null, null);			
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			outputPath = uri.getPath();
		}

		// Without a resolved path, only external-storage document folders fall back to the first
		// directory StorageUtils lists. Raw file folders and other URIs return -1.
		if (outputPath == null) {
			if (storageFolder.isRawFile() || !StorageUtils.isExternalStorageDocument(storageFolder.getUri())) {
				return -1;
			}
			List list = StorageUtils.getStorageDirs(context, false);
			if (list == null || list.size() == 0) {						
				return -1;
			}
			outputPath = (String) list.get(0);
		}

		File testDir = new File(outputPath);

		if (testDir.exists()) {
			StatFs stat = new StatFs(testDir.getPath());
			long availableBlocks;
			long blockSize;

			// The long getters exist from JELLY_BEAN_MR2 onward; older releases use the int
			// versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				availableBlocks = stat.getAvailableBlocksLong();
				blockSize = stat.getBlockSizeLong();
			} else {
				availableBlocks = stat.getAvailableBlocks();
				blockSize = stat.getBlockSize();
			}
			return availableBlocks * blockSize;
		}
		return -1;
	}

	/**
	 * The preference string selects the folder. 1, the default, is the app folder under DCIM. 2 is
	 * the custom folder when it is available and that same DCIM folder otherwise. Any other number
	 * gives the DCIM root.
	 */
	public final StorageFolder getStorageLocation() {
		StorageFolder storageFolder = null;

		int storageChoice = Integer.parseInt(defaultPrefs.getString("storage_location", "1"));

		switch (storageChoice) {
		case 1:
			storageFolder = getDcimFolder();
			break;
		case 2:
			// Custom destination
			if (getCustomStorage().isAvailable()) {
				storageFolder = getCustomStorage();
			} else {
				storageFolder = getDcimFolder();
			}						
			break;
		default:
			storageFolder = new StorageFolder(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
			break;
		}

		return storageFolder;
	}
	
	/**
	 * An absolute path or a file URI becomes a plain folder, and any other scheme is treated as a
	 * document tree URI. An empty setting yields a folder for an empty path.
	 */
	private StorageFolder getCustomStorage() {
		String customDestination = defaultPrefs.getString("storage_custom_folder", "");
		if (customDestination.length() > 0) {
			if (customDestination.startsWith("/")) {
				return new StorageFolder(new File(customDestination));
			}
			
			// Either a file URI or a document tree URI
			Uri url = Uri.parse(customDestination);																
			if (url.getScheme().equals("file")) {																
				return new StorageFolder(new File(url.getPath()));
			} else {
				return new StorageFolder(DocumentFile.fromTreeUri(appContext,url));
			}								
		} else {			
			return new StorageFolder(new File(""));
		}				
	}

	/**
	 * True if any touch-area key exists, if the model string exactly equals one of the listed
	 * names, or if the extended camera reports focus areas.
	 */
	public final boolean hasFocusAreas() {
		CameraParameters cp = cameraDevice.getParameters();
		boolean touchFocus = cp.get("touch-focus") != null
				|| cp.get("nv-areas-to-focus") != null
				|| cp.get("mot-areas-to-focus") != null;
		
		if (!touchFocus) {
			// Models enabled without the parameters
			String[] deviceList = { "GT-I9000", "YP-G70" };
			for (int i = 0; i < deviceList.length; ++i) {
				if (deviceList[i].equals(Build.MODEL)) {
					touchFocus = true;
				}
			}
		}
		boolean meteringAfTest = false;
		if (VersionChecks.hasExtendedApi()) {
			if (extendedCamera != null) {
				if (extendedCamera.getMaxNumFocusAreas() > 0) {
					meteringAfTest = true;
				}
			}
		}

		return touchFocus || meteringAfTest;
	}

	/**
	 * Based on metering areas rather than focus areas, and false without the extended camera.
	 */
	public final boolean supportsTouchFocus() {
		if (VersionChecks.hasExtendedApi()) {
			if (extendedCamera != null) {
				return extendedCamera.getMaxNumMeteringAreas() > 0;
			}
		}

		return false;
	}

	public final int getTouchFocusUiX() {
		return touchFocusUiX;
	}

	public final int getTouchFocusUiY() {
		return touchFocusUiY;
	}

	public final boolean isStabilizationAvailable() {
		return stabilization != -1;
	}

	public final boolean isStabilizationOn() {
		return stabilizationOn;
	}

	public final boolean isZoomSupported() {
		return zoomSupported;
	}

	public final float getZoomRatio() {
		return zoomRatio;
	}

	/**
	 * Refuses while the lens is moving, without zoom or steps, or at the last index. Otherwise it
	 * steps once and sets zoomRatio from the new entry, so 150 gives 1.5. Returns false when the
	 * apply throws.
	 */
	public final boolean zoomIn() {
		if (isLensMoving())
			return false;

		if (!zoomSupported)
			return false;
		if (zoomSteps.size() == 0)
			return false;

		CameraParameters cp = cameraDevice.getParameters();
		try {
			if (zoomIndex >= zoomSteps.size() - 1)
				return false;
			zoomIndex++;

			cp.setZoom(zoomIndex);
			cameraDevice.apply(cp);

			zoomRatio = (float) ((Integer) zoomSteps.get(zoomIndex)) / 100.0f;

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}
		return true;
	}

	/**
	 * The reverse of zoomIn, stopping at index 0.
	 */
	public final boolean zoomOut() {
		if (isLensMoving())
			return false;

		if (!zoomSupported)
			return false;
		if (zoomSteps.size() == 0)
			return false;

		CameraParameters cp = cameraDevice.getParameters();

		try {
			if (zoomIndex <= 0)
				return false;

			zoomIndex--;

			cp.setZoom(zoomIndex);
			cameraDevice.apply(cp);

			zoomRatio = (float) ((Integer) zoomSteps.get(zoomIndex)) / 100.0f;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Runs the model's command sequence with no parameters and applies it. Nothing happens without
	 * optical zoom or without commands; the zoom-out variant below works the same way.
	 */
	public final void zoomOpticalIn() {
		if (opticalZoom) {
			if (zoomInCommands != null) {
				CameraParameters pa = cameraDevice.getParameters();
				zoomInCommands.apply(pa, null);
				cameraDevice.apply(pa);
			}
		}
	}

	public final void zoomOpticalOut() {
		if (opticalZoom) {
			if (zoomOutCommands != null) {
				CameraParameters pa = cameraDevice.getParameters();
				zoomOutCommands.apply(pa, null);
				cameraDevice.apply(pa);
			}
		}
	}

	/**
	 * After the stop commands run, a curr_zoom_level value, when present, becomes the zoom index,
	 * so zoomIndex and zoomRatio follow where the lens stopped.
	 */
	public final void zoomOpticalStop() {
		if (opticalZoom) {
			if (zoomStopCommands != null) {
				CameraParameters pa = cameraDevice.getParameters();
				zoomStopCommands.apply(pa, null);
				// curr_zoom_level
				if (pa.get("curr_zoom_level") != null) {							

					pa.setZoom(pa.getInt("curr_zoom_level"));
					zoomIndex = pa.getZoom();
					zoomRatio = (float) ((Integer) zoomSteps.get(zoomIndex))/ 100.0f;
				}

				cameraDevice.apply(pa);
			}
		}
	}

	public final float getZoomFactor() {
		return zoomFactor;
	}

	public final int getColorChannels() {
		return colorChannels;
	}

	/**
	 * The counter starts at 1 when it has never been saved.
	 */
	public final int getDscNum() {
		return settingsPrefs.getInt("DSCNum", 1);
	}

	/**
	 * The listed family always reports false, whatever the preference says.
	 */
	public final boolean isWidescreen() {
		if (isSamsungI9500Family())
			return false;
		return defaultPrefs.getBoolean("widescreen_viewfinder", false);
	}

	/**
	 * Mode 3 delegates to the preview chooser. Otherwise a saved picture-size index within range
	 * is used. If there is none, the largest size by pixel count is chosen, its index is stored as
	 * a string in the default preferences, and that size is returned. For [640x480, 3264x2448,
	 * 1920x1080] the stored value is "1".
	 */
	public final Size2 getImageSize() {
		if (exposureMode == 3) {
			return chooseLiveviewResolution();
		} else {

			// Image sizes

			int saved_resolution = Integer.parseInt(defaultPrefs.getString(
					prefixKey("image_resolution"), "-1"));

			List ims = getImageSizes();

			if (saved_resolution >= 0 && saved_resolution < ims.size())
				return (Size2) ims.get(saved_resolution);

			// * * *
			// Choose the maximum size and export to preferences
			// * * *
			Size2 max_size = new Size2(0, 0);
			int max_index = 0;

			List camera_sizes = getImageSizes();

			for (int i = 0; i < camera_sizes.size(); i++) {
				if (((Size2) camera_sizes.get(i)).width
						* ((Size2) camera_sizes.get(i)).height > max_size.width
						* max_size.height) {
					max_size = (Size2) camera_sizes.get(i);
					max_index = i;
				}
			}

			Size2 result = new Size2(0, 0);
			camera_sizes = getImageSizes();
			for (int i = 0; i < camera_sizes.size(); i++) {
				if (((Size2) camera_sizes.get(i)).width
						* ((Size2) camera_sizes.get(i)).height > result.width
						* result.height) {
					result = (Size2) camera_sizes.get(i);
				}
			}

			// Save maximum image size
			SharedPreferences.Editor editor;
			editor = defaultPrefs.edit();
			editor.putString(prefixKey("image_resolution"),
					String.valueOf(max_index));
			editor.commit();

			return result;
		}
	}

	/**
	 * Checks the mode against the camera first. Scene modes need the matching scene, and 0 and 3
	 * always pass. 5, 6 and 7 need their enabled flag, which comes from model data; 5 is also
	 * enabled by a time-base table. Anything else fails. An invalid mode leaves the current one
	 * unchanged, and the resolution is refreshed only when the mode actually changes.
	 */
	public final void setExposureMode(int mode) {
		boolean isValid = false;
		int previousMode = exposureMode;
		switch (mode) {
		case 0:
			isValid = true;
			break;
		case 1:
			isValid = hasSceneMode("sports");
			break;
		case 2:
			isValid = hasSceneMode("night");
			break;
		case 3:
			isValid = true;
			break;
		case 4:
			isValid = hasSceneMode("fireworks");
			break;
		case 5: // Shutter priority
			isValid = shutterPriorityEnabled;
			break;
		case 6:
			isValid = aperturePriorityEnabled;
			break;
		case 7:
			isValid = manualEnabled;
			break;
		}

		if (isValid) {
			exposureMode = mode;
			switch (mode) {
			case 0:
				// Returning to 0 restores the auto scene. When the parameter object is a
				// ShutterController, it also turns manual exposure off and sets ISO back to auto.
				// Then it runs the program commands if the model defines any.
				setSceneMode("auto");				
													
				CameraParameters pa = cameraDevice.getParameters();
				if (pa instanceof ShutterController) {
					ShutterController shutterCamera = (ShutterController) pa;
					shutterCamera.disableManualExposure();
					cameraDevice.apply(pa);
					setIso(-1);
				}
				if (programCommands != null) {
					programCommands.apply(pa, new HashMap());
					cameraDevice.apply(pa);
				}														
				break;
			case 1:
				setSceneMode("sports");
				break;
			case 2:
				setSceneMode("night");
				break;
			case 3:
				setSceneMode("auto");
				break;
			case 4:
				setSceneMode("fireworks");
				break;
			case 5: // Shutter priority mode
				// Runs only when entering shutter priority: manual exposure is enabled, ISO is set
				// to its minimum and the saved exposure time is restored. Staying in mode 5 does
				// nothing.
				if (previousMode!=5) {					
					CameraParameters cp = cameraDevice.getParameters();
					if (cp instanceof ShutterController) {
						ShutterController shutterCamera = (ShutterController) cp;
						shutterCamera.enableManualExposure();
						cameraDevice.apply(cp);
						setIso(getIsoMin());
					}
					setExposureTime(new ExposureTime(settingsPrefs.getFloat("current_exposure_time_seconds", 1f),settingsPrefs.getString("current_exposure_time_value", "1")));
				}					
				break;
			// Modes 6 and 7 only reset the scene to auto here.
			default:
				setSceneMode("auto");
			}
		}

		if (exposureMode != previousMode) {
			refreshResolution();
		}
	}

	/**
	 * Sizes not in the supported list are ignored, and a match relies on Size2 equality with the
	 * listed entries. The listener is notified only after an apply.
	 */
	public final void setPictureSize(int width, int height) {
		try {
			CameraParameters cp = cameraDevice.getParameters();
			if (cp.getSupportedPictureSizes() != null && cp.getSupportedPictureSizes().contains(new Size2(width,height))) {
				cp.setPictureSize(width, height);							
				cameraDevice.apply(cp);							
				settingsListener.onSettingsChanged();
			}						
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without any change when AE lock is unsupported.
	 */
	public final void setAeLock(boolean newAeLock) {
		if (!updateFvAvailable())
			return;
		extendedCamera.setAeLock(newAeLock);
		aeLock = newAeLock;
		aeLockListener.onAeLockChanged(newAeLock);
	}

	/**
	 * Rounds the ratio times 100 and picks the first step i with step[i-1] < r <= step[i]. At or
	 * below 1.0 it picks index 0, and above every step it picks the last. With steps [100, 150,
	 * 200, 300], 1.8 gives 180, index 2 and ratio 2.0, while 5.0 gives index 3. The fields change
	 * only after the apply succeeds.
	 */
	public final boolean setZoomByRatio(float desiredRatio) {
		if (!zoomSupported)
			return false;

		if (zoomSteps.size() == 0)
			return false;

		int zoomIndex = -1;
		int ratioInt = Math.round(desiredRatio * 100);

		if (desiredRatio <= 1.0f) {
			zoomIndex = 0;
		} else {

			// Discover correct index
			int i = 1;
			while (i < zoomSteps.size()) {
				if (((Integer) zoomSteps.get(i - 1)) < ratioInt
						&& ratioInt <= ((Integer) zoomSteps.get(i))) {
					zoomIndex = i;
					break;
				}
				i++;
			}

			// No such thing? Then use the maximum ratio.
			if (zoomIndex == -1)
				zoomIndex = zoomSteps.size() - 1;

		}

		try {
			CameraParameters cp = cameraDevice.getParameters();
			cp.setZoom(zoomIndex);
			cameraDevice.apply(cp);
			this.zoomIndex = zoomIndex;
			this.zoomRatio = (float) ((Integer) zoomSteps.get(zoomIndex)) / 100.0f;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Writes all current values in one commit. Sharpness, saturation and contrast keys are removed
	 * when they equal the camera default, so the constructor falls back to that default. The
	 * exposure time is written only when it is set.
	 */
	public final void saveSettings() {
		try {
			SharedPreferences.Editor editor = settingsPrefs.edit();

			editor.putInt(prefixKey("ISO"), iso);
			editor.putInt(prefixKey("EV"), ev);
			editor.putInt(prefixKey("metering_mode"), meteringMode);
			editor.putInt(prefixKey("brk_num_shots"), brkNumShots);
			editor.putInt(prefixKey("brk_stop_index"), brkStopIndex);
			editor.putString(prefixKey("white_balance"), whiteBalance);
			editor.putInt(prefixKey("focus_mode"), focusMode);
			editor.putInt(prefixKey("flash_mode"), flashMode);
			editor.putInt(prefixKey("exposure_mode"), exposureMode);

			if (sharpness == sharpnessDefault) {
				editor.remove(prefixKey("sharpness"));
			} else {
				editor.putInt(prefixKey("sharpness"), sharpness);
			}
			if (saturation == saturationDefault) {
				editor.remove(prefixKey("saturation"));
			} else {
				editor.putInt(prefixKey("saturation"), saturation);
			}
			if (contrast == contrastDefault) {
				editor.remove(prefixKey("contrast"));
			} else {
				editor.putInt(prefixKey("contrast"), contrast);
			}

			editor.putFloat(prefixKey("default_aperture"), (float) aperture);
			editor.putBoolean(prefixKey("image_stabilization"), stabilizationOn);

			editor.putBoolean("burst_mode", burstMode);
			editor.putBoolean("tap_to_shoot_enabled", tapToShoot);

			// Save the touch focus:
			editor.putInt("touch_focus_ui_x", touchFocusUiX);
			editor.putInt("touch_focus_ui_y", touchFocusUiY);
			
			if (exposureTimeValue != null) {
				editor.putFloat("current_exposure_time_seconds", (float)exposureTimeValue.seconds);
				editor.putString("current_exposure_time_value", exposureTimeValue.value);				
			}

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without AWB lock support this returns silently, leaving awbLock unchanged.
	 */
	public final void setAwbLock(boolean newAwbLock) {
		if (!updateFvActive())
			return;

		// The change is reported through afLockListener.
		extendedCamera.setAwbLock(newAwbLock);
		awbLock = newAwbLock;
		afLockListener.onAfLockChanged(newAwbLock);
	}

	/**
	 * Every mode is unavailable when the camera lists no focus modes; otherwise 0 is always
	 * allowed. 2 needs extended touch focus and 3 needs touch areas. 5 needs a continuous mode
	 * allowed by the API level, and 6 needs either the fv-manual mode or model manual focus.
	 */
	public final boolean isFocusModeAvailable(int mode) {

		boolean modeSupported = false;

		CameraParameters cp = cameraDevice.getParameters();
		
		// check if focus mode usable on this device
		boolean supported = cp.getSupportedFocusModes() != null;

		if (supported) {
			switch (mode) {
			case 0: // Auto focus
				modeSupported = true;
				break;
			case 1: // Macro mode
				modeSupported = cp.getSupportedFocusModes().contains("macro");
				break;
			case 2: // Touch focus
				modeSupported = VersionChecks.hasExtendedApi()
						&& extendedCamera != null
						&& extendedCamera.getTouchFocusSupport() > 0;
				break;
			case 3: // Custom:
				modeSupported = hasFocusAreas();
				break;
			case 4: // Infinite
				modeSupported = cp.getSupportedFocusModes().contains("infinity");
				break;
			case 5: // Continuous focus
				if (VersionChecks.hasExtendedApi() && cp.getSupportedFocusModes().contains("continuous-picture")) {
					modeSupported = true;
				} else if (VersionChecks.hasVideoFocusApi() && cp.getSupportedFocusModes().contains("continuous-video")) {
					modeSupported = true;
				}
				break;
			case 6: // Manual
				modeSupported = cp.getSupportedFocusModes().contains("fv-manual") || manualFocusEnabled;
				break;

			}
		}

		return modeSupported;
	}

	public final boolean setFocusMode(int mode) {
		boolean result = true;
		if (isFocusModeAvailable(mode)) {
			focusMode = mode;

			// Leaving touch focus turns it off and tells the focus listener to clear its area by
			// passing null.
			if (mode != 2 && VersionChecks.hasExtendedApi()
					&& extendedCamera != null) {
				extendedCamera.setTouchFocusEnabled(false);
				focusListener.onFocusChanged(null);
			}
			// Read after touch focus is turned off, so the cleared focus area is not written back.
			CameraParameters cp = cameraDevice.getParameters();

			switch (mode) {
			case 0: // Auto focus
			case 3: // Custom:
				if (cp.getSupportedFocusModes().contains("auto"))
					cp.setFocusMode("auto");
				break;
			case 1: // Macro mode
				if (cp.getSupportedFocusModes().contains("macro"))
					cp.setFocusMode("macro");
				break;
			case 2: // Touch focus
				if (VersionChecks.hasExtendedApi() && extendedCamera != null) {
					extendedCamera.setTouchFocusEnabled(true);
				}
				break;
			case 4: // Infinite
				if (cp.getSupportedFocusModes().contains("infinity"))
					cp.setFocusMode("infinity");
				break;
			case 5: // Continuous focus
				// Video prefers continuous-video and photos prefer continuous-picture. Each falls
				// back to the other, then to auto.
				if (videoMode) {
					if (VersionChecks.hasVideoFocusApi()
							&& cp.getSupportedFocusModes().contains("continuous-video")) {
						cp.setFocusMode("continuous-video");
					} else if (VersionChecks.hasExtendedApi()
							&& cp.getSupportedFocusModes().contains("continuous-picture")) {
						cp.setFocusMode("continuous-picture");
					} else {
						cp.setFocusMode("auto");
					}
				} else {
					if (VersionChecks.hasExtendedApi()
							&& cp.getSupportedFocusModes().contains("continuous-picture")) {
						cp.setFocusMode("continuous-picture");
					} else if (VersionChecks.hasVideoFocusApi()
							&& cp.getSupportedFocusModes().contains("continuous-video")) {
						cp.setFocusMode("continuous-video");
					} else {
						cp.setFocusMode("auto");
					}
				}
				break;
			case 6: // Manual
				// Model manual focus starts at 0.0 through setManualFocus; otherwise the fv-manual
				// mode is selected.
				if (manualFocusEnabled) {
					setManualFocus(0.0f);
				} else {
					cp.setFocusMode("fv-manual");
				}
				break;
			}
			// Returns false when the mode is unavailable or when the apply throws.
			try {
				cameraDevice.apply(cp);
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Stores the request first, then writes -1 as auto on the isoMode key. Other values must be on
	 * the isoValues ladder. With a prefix flag they go to the iso key as ISO<n> or iso-<n>;
	 * otherwise a value missing from isoList is replaced by the nearest listed one. The apply runs
	 * even when nothing was written.
	 */
	public final void setIso(int value) {
		iso = value;

		CameraParameters cp = cameraDevice.getParameters();

		if (value == -1) {
			switch (isoMode) {
			case 1:
				cp.set("mot-picture-iso", "auto");
				break;
			case 2:
				cp.set("nv-picture-iso", "auto");
				break;
			case 3:
				cp.set("current-iso", "auto");
				break;
			case 4:
				cp.set("iso-speed", "auto");
				break;
			case 5:
				cp.set("sony-iso", "auto");
				break;
			default:
				cp.set("iso", "auto");
				break;
			}
		} else {

			boolean found = false;
			for (int i = 0; i < isoValues.length; ++i) {
				if (isoValues[i] == value) {
					found = true;
				}
			}

			if (found) {
				if (isoSourceFlag == 1) {
					cp.set("iso", String.format("ISO%d", value));
				} else if (isoSourceFlag == 2) {
					cp.set("iso", String.format("iso-%d", value));
				} else {

					if (isoSource != -1 && isoList != null
							&& isoList.size() > 0 && !isoList.contains(value)) {

						// iso value not supported, search for nearest iso value
						int nearestIso = (Integer) isoList.get(0);
						int leastDelta = 99999;
						
						for (Iterator it = isoList.iterator(); it.hasNext();) {
							int i = (Integer) it.next();
							int delta = Math.abs(i - value);

							if (delta < leastDelta) {
								leastDelta = delta;
								nearestIso = i;
							}
						}

						value = nearestIso;
					}

					switch (isoMode) {
					case 1:
						cp.set("mot-picture-iso", String.format("%d", value));
						break;
					case 2:
						cp.set("nv-picture-iso", String.format("%d", value));
						break;
					case 3:
						cp.set("current-iso", String.format("%d", value));
						break;
					case 4:
						cp.set("iso-speed", String.format("%d", value));
						break;
					case 5:
						cp.set("sony-iso", String.format("%d", value));
						break;
					default:
						cp.set("iso", String.format("%d", value));
						break;
					}
				}
			}
		}

		try {
			cameraDevice.apply(cp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isMeteringLocked() {
		return meteringLocked;
	}

	/**
	 * -1 means unsupported and returns false, and 7 goes through the extended camera. Other modes
	 * write their key: on/off for most, ois/off for 9, and for 4 and 5 "0" when turning on and "1"
	 * when turning off. A failed apply leaves stabilizationOn false.
	 */
	public final boolean setStabilization(boolean newStabilizationOn) {

		if (stabilization == -1) {
			return false;
		} else if (stabilization == 7) {
			if (extendedCamera != null) {
				extendedCamera.setStabilization(newStabilizationOn);
				stabilizationOn = newStabilizationOn;
				prefixKey("image_stabilization");
				return true;
			} else {
				prefixKey("image_stabilization");
				return false;
			}
		} else {

			String key;
			String valon = newStabilizationOn ? "on" : "off";
			String valois = newStabilizationOn ? "ois" : "off";
			String valbin = newStabilizationOn ? "0" : "1";

			switch (stabilization) {
			case 1:
				key = "mot-image-stabilization";
				break;
			case 2:
				key = "mot-image-stabilization-mode";
				break;
			case 3:
				key = "nv-image-stabilization";
				break;
			case 4:
				key = "anti-shake";
				break;
			case 5:
				key = "anti-shaking";
				break;
			case 6:
				key = "pantech-antishake";
				break;
			case 8:
				key = "ois-mode";
				break;
			case 9:					
				key = "image-stabilizer";					
				break;
			default:
				key = "image-stabilization";
				break;
			}

			String val = valon;
			if (stabilization == 9) {
				val = valois;
			} else if (stabilization == 4 || stabilization == 5) {
				val = valbin;
			}

			try {
				CameraParameters cp = cameraDevice.getParameters();
				cp.set(key, val);
				cameraDevice.apply(cp);
				stabilizationOn = newStabilizationOn;
				prefixKey("image_stabilization");
				return true;
			} catch (Exception e) {
				stabilizationOn = false;
				prefixKey("image_stabilization");
				return false;
			}
		}
	}

	/**
	 * Same two-step reset as resetSaturation, for the sharpness key.
	 */
	public final void resetSharpness() {
		CameraParameters cp = cameraDevice.getParameters();
		try {
			cp.set("sharpness", sharpnessDefault);
			cameraDevice.apply(cp);
			sharpness = sharpnessDefault;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				cp.remove("sharpness");
				cameraDevice.apply(cp);
				sharpness = sharpnessDefault;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Rejects a value when the bracket spread would leave the range, where spread = ((brkNumShots
	 * - 1) / 2) * brkStopIndex. With 3 shots, stop index 2 and range -4..4, value 3 gives 3 + 2 =
	 * 5 and is refused. Also returns false when the apply throws, though ev is already set by
	 * then.
	 */
	public final boolean setEv(int value) {
		if (value
				- (((brkNumShots - 1) / 2) * brkStopIndex) < getEvMin() || value + (((brkNumShots - 1) / 2) * brkStopIndex) > getEvMax())
			return false;

		ev = value;

		CameraParameters cp = cameraDevice.getParameters();
		if (isSamsungNote3Special()) {
			// This model needs its own value for each EV step
			int index = value - getEvMin();
			// The value is shifted to a zero-based index over the fixed -4..4 range, so the nine
			// entries cover steps -4 to 4.
			int[] exif = { 9, -3, -1, 1, -12, 4, 6, 12, 8 };
			cp.setExposureCompensation(exif[index]);
		} else {
			cp.setExposureCompensation(value);
		}

		try {
			cameraDevice.apply(cp);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Clears the static caches shared by every instance whenever this instance is finalized.
	 */
	@Override
	public final void finalize() {
		cachedImageSizes = null;
		cachedLiveviewSizes = null;
		try {
			super.finalize();
		} catch (Throwable e) {

			e.printStackTrace();
		}
	}

	public final int getSharpness() {
		return sharpness;
	}

	/**
	 * 0 (average), 1 (center) and 2 (spot) are applied in the key family chosen by
	 * autoExposureMode. 3 only records no metering, and other values are ignored.
	 */
	public final void setMeteringMode(int mode) {

		if (mode != 0 && mode != 1 && mode != 2) { // Matrix, Center, Spot
			if (mode == 3) {
				meteringMode = 3; // None
			}
		} else {
			meteringMode = mode;

			CameraParameters cp = cameraDevice.getParameters();

			if (autoExposureMode == 2) {
				String val;
				switch (mode) {
				case 1:
					val = "meter-center";
					break; // center
				case 2:
					val = "meter-spot";
					break; // spot
				default:
					val = "meter-average";
				}
				cp.set("meter-mode", val);

				try {
					cameraDevice.apply(cp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (autoExposureMode == 0) {
				String val;
				switch (mode) {
				case 1:
					val = "center-weighted";
					break; // center
				case 2:
					val = "spot-metering";
					break; // spot
				default:
					val = "frame-average";
				}
				cp.set("auto-exposure", val);

				try {
					cameraDevice.apply(cp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (autoExposureMode == 3) {
				// With focusScale S, average passes (-S, -S, 2S, 2S), center passes (-S/2, -S/2,
				// S, S) and spot passes (-S/4, -S/4, S/2, S/2).
				switch (mode) {
				case 1:
					extendedCamera.setMeteringRegion(-ExtendedCameraHelper.focusScale / 2, -ExtendedCameraHelper.focusScale / 2,
							ExtendedCameraHelper.focusScale, ExtendedCameraHelper.focusScale);
					break;
				case 2:
					extendedCamera.setMeteringRegion(-ExtendedCameraHelper.focusScale / 4, -ExtendedCameraHelper.focusScale / 4,
							ExtendedCameraHelper.focusScale / 2,
							ExtendedCameraHelper.focusScale / 2);
					break;
				default:
					extendedCamera.setMeteringRegion(-ExtendedCameraHelper.focusScale, -ExtendedCameraHelper.focusScale,
							ExtendedCameraHelper.focusScale * 2,
							ExtendedCameraHelper.focusScale * 2);
					break;
				}
			} else {
				String val;
				switch (mode) {
				case 1:
					val = "center";
					break; // center
				case 2:
					val = "spot";
					break; // spot
				default:
					val = "matrix";
				}
				cp.set("metering", val);

				try {
					cameraDevice.apply(cp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The recording hint is set only when turning video on, with the extended API and outside the
	 * listed models. videoMode changes only after a successful apply.
	 */
	public final void setVideoMode(boolean newValue) {				
		try {
			CameraParameters cp = cameraDevice.getParameters();
			if (VersionChecks.hasExtendedApi() && !isSamsungI9500Family() && !isSamsungS5Family()
					&& !(isManufacturer("samsung") && (isModel("i9190") || isModel("i9192") || isModel("i9195"))) && newValue) cp.setRecordingHint(true);
			cp.set("cam_mode", 1);
			cp.set("camera-mode", 1);
			cameraDevice.apply(cp);
			videoMode = newValue;
			
		} catch (Exception e) {
			Log.e("CameraSettingsClass", "Couldn't set video mode.");
			e.printStackTrace();
		}
	}

	public final int getSharpnessMax() {
		return sharpnessMax;
	}

	/**
	 * Accepts only 1, 3, 5 or 7 shots, and only if ev plus or minus the spread stays in range.
	 * With ev 2, stop index 1 and range -4..4, 7 shots spread 3 and reach 5, so they are refused,
	 * while 5 shots reach exactly 4.
	 */
	public final boolean setBrkNumShots(int value) {
		if (value == 1 || value == 3 || value == 5 || value == 7) {
			if ((ev - (((value - 1) / 2) * brkStopIndex) < getEvMin()) || ((ev + (((value - 1) / 2) * brkStopIndex)) > getEvMax())) {
				return false;
			}
			brkNumShots = value;
			return true;
		}
		return false;
	}

	public final int getSharpnessMin() {
		return sharpnessMin;
	}

	/**
	 * Negative values are refused, and 0 is always accepted because it spreads nothing.
	 */
	public final boolean setBrkStopIndex(int value) {
		if (value < 0
				|| (value != 0 && ((ev - (((brkNumShots - 1) / 2) * value) < getEvMin()) || ((ev + (((brkNumShots - 1) / 2) * value)) > getEvMax())))) {
			return false;
		} else {
			brkStopIndex = value;
			return true;
		}
	}

	public final int getExposureMode() {
		return exposureMode;
	}

	/**
	 * Works on a copy of the supported list, and the listed models get on, off and auto added. In
	 * video mode only on, off and torch survive. Mode 1 maps to an empty key there, so it is never
	 * supported while recording. Unknown modes return false.
	 */
	public final boolean isFlashModeSupported(int mode) {

		CameraParameters cp = cameraDevice.getParameters();		
		// check if flash mode usable on this device
		if (cp.getSupportedFlashModes() == null) {
			return false;
		}

		ArrayList flashModes = new ArrayList();
		flashModes.addAll(cp.getSupportedFlashModes());

		boolean samsungBugged = isManufacturer("samsung")
				&& (isModel("gt-s5839") || isModel("s5830")
						|| isModel("s6802") || isModel("i8160")
						|| isModel("s7500") || isModel("s5830i")
						|| isModel("i589") || isModel("s6800") || isModel("s7560m"));
		if (samsungBugged) {
			flashModes.add("on");
			flashModes.add("off");
			flashModes.add("auto");
		}

		if (videoMode) {
			Iterator it = flashModes.iterator();
			while (it.hasNext()) {
				String currentSetting = (String) it.next();
				if (!currentSetting.equals("on") && !currentSetting.equals("off")
						&& !currentSetting.equals("torch"))
					it.remove();
			}
		}

		String key = null;
		switch (mode) {
		case 6:
			key = "red-eye-fix";
			break;
		case 5:
			key = "red-eye";
			break;
		case 4:
			key = "torch";
			break;
		case 3:
			key = "off";
			break;
		case 2:
			key = "on";
			break;
		case 1:
			key = videoMode ? "" : "on";
			break;
		case 0:
			key = "auto";
			break;
		}

		if (key != null) {
			return flashModes.contains(key);
		}

		return false;
	}

	public final int getFocusMode() {
		return focusMode;
	}

	/**
	 * Modes 1 and 2 both write on; flashMode changes only after the apply succeeds.
	 */
	public final void setFlashMode(int mode) {
		if (isFlashModeSupported(mode)) {
			CameraParameters cp = cameraDevice.getParameters();
			switch (mode) {
			case 0:
				cp.setFlashMode("auto");
				break; // Auto
			case 3:
				cp.setFlashMode("off");
				break; // Off
			case 2:
				cp.setFlashMode("on");
				break; // On
			case 1: // Movie
				cp.setFlashMode("on");
				break;
			case 4: // Torch
				cp.setFlashMode("torch");
				break;
			case 5: // Redeye
				cp.setFlashMode("red-eye");
				break;
			case 6: // Redeye fix
				cp.setFlashMode("red-eye-fix");
				break;
			}
			try {
				cameraDevice.apply(cp);
				flashMode = mode;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	/**
	 * Named modes index the five-name arrays with the value, and the 0..4 range set for them keeps
	 * the index valid.
	 */
	public final void setContrast(int value) {
		if (value > contrastMax || value < contrastMin) {
			return;
		} else {
			CameraParameters cp = cameraDevice.getParameters();
			try {
				if (contrastMode == 1) {
					cp.set("nv-contrast", contrastNamesNv[value]);
					cameraDevice.apply(cp);
				} else if (contrastMode == 2) {
					cp.set("mot-contrast", contrastNamesMot[value]);
					cameraDevice.apply(cp);
				} else {
					// normal mode
					cp.set("contrast", value);
					cameraDevice.apply(cp);
				}
				contrast = value;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void setSaturation(int value) {
		if (value > saturationMax || value < saturationMin) {
			return;
		} else {
			CameraParameters cp = cameraDevice.getParameters();
			try {
				cp.set("saturation", value);
				cameraDevice.apply(cp);
				saturation = value;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Steps only when the current ISO sits exactly on the ladder, so auto (-1) never moves. A
	 * maximum of 0 means there is no known list and no cap. At 400 with a maximum of 800 it moves
	 * to 800; at 800 it stops.
	 */
	public final boolean raiseIso() {

		final int maxValue = getIsoMax();

		int val = iso;

		boolean modified = false;
		for (int i = 0; i < isoValues.length; ++i) {
			if (isoValues[i] == val) {
				if (i < isoValues.length - 1) {
					if (maxValue == 0 || isoValues[i + 1] <= maxValue) {
						setIso(isoValues[i + 1]); // go to next iso in list
						modified = true;
					}
				}
				break;
			}
		}

		return modified;

	}

	/**
	 * 0 is always applied. 1 is applied only when the camera lists the mono effect; a null effect
	 * list or any other number changes nothing.
	 */
	public final void setColorChannels(int channels) {
		boolean skip = true;
		switch (channels) {
		case 0: // normal
			skip = false;
			break;
		case 1: // mono
			CameraParameters cp1;
			try {
				cp1 = cameraDevice.getParameters();
				if (cp1.getSupportedColorEffects() != null) {
					skip = !cp1.getSupportedColorEffects().contains("mono");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			break;
		}
		if (skip) {
			return;
		}
		CameraParameters cp;
		try {
			cp = cameraDevice.getParameters();
			switch (channels) {
			case 0: // normal
				colorChannels = channels;
				cp.setColorEffect("none");
				break;
			case 1: // mono
				colorChannels = channels;
				cp.setColorEffect("mono");
				break;
			}
			cameraDevice.apply(cp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reverse of raiseIso; a minimum of 0 sets no floor.
	 */
	public final boolean lowerIso() {

		final int minValue = getIsoMin();

		int val = iso;

		boolean modified = false;
		for (int i = 0; i < isoValues.length; ++i) {
			if (isoValues[i] == val) {
				if (i > 0) {
					if (isoValues[i - 1] >= minValue) {
						setIso(isoValues[i - 1]);
						modified = true;
					}
				}
				break;
			}
		}

		return modified;

	}

	/**
	 * Listed models report 800. Otherwise this returns the largest listed value, or 0 when there
	 * is no list.
	 */
	public final int getIsoMax() {

		int max = 0;

		if (isSamsungLegacy() || isSamsungN7100()) {
			max = 800;
		} else if (isoList != null && isoList.size() > 0) {
			for (Iterator it = isoList.iterator(); it.hasNext();) {
				int i = (Integer) it.next();
				max = i > max ? i : max;
			}
		}

		return max;
	}

	/**
	 * Uses the asynchronous apply when VersionChecks.hasVideoFocusApi() is true, and commit
	 * otherwise.
	 */
	public final void saveDscNum(int dsc) {
		SharedPreferences.Editor editor = settingsPrefs.edit();
		editor.putInt("DSCNum", dsc);
		Log.e("CameraSettingsClass", "New still number: " + dsc);
		if (VersionChecks.hasVideoFocusApi())
			editor.apply();
		else
			editor.commit();
	}

	/**
	 * Reacts to the prefixed resolution index and to antibanding. A resolution index outside the
	 * picture-size list is ignored.
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals(prefixKey("image_resolution"))) {
			int val = Integer.valueOf(sharedPreferences.getString(
					prefixKey("image_resolution"), "-1"));
			if (val != -1) {
				List ims = getImageSizes();
				if (val >= 0 && val < ims.size()) {
					applyPictureSize((Size2) ims.get(val));
				}
			}
		}
		if (key.equals("antibanding")) {
			setAntibanding(Integer.valueOf(sharedPreferences.getString(
					"antibanding", "0")));
		}
	}

	/**
	 * Listed models report 100. Otherwise this returns the smallest listed value, or 0 when
	 * nothing is listed.
	 */
	public final int getIsoMin() {

		int min = Integer.MAX_VALUE;

		if (isSamsungLegacy() || isSamsungN7100()) {
			min = 100;
		} else if (isoList != null && isoList.size() > 0) {
			for (Iterator it = isoList.iterator(); it.hasNext();) {
				int i = (Integer) it.next();
				min = i < min ? i : min;
			}
		}
		if (!(min < Integer.MAX_VALUE)) {
			min = 0;
		}

		return min;
	}

	public final boolean isShowParameters() {
		return defaultPrefs.getBoolean("show_parameters", true);
	}

	public final boolean isFocusBeforeCapture() {
		return defaultPrefs.getBoolean("focus_before_capturing", true);
	}

	public final boolean isPhotoWithoutFocus() {
		return defaultPrefs.getBoolean("photo_without_focus", false);
	}

	public static boolean isShowHistogram() {
		return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("show_histogram", false);
	}

	public final int getIsoValue() {
		return iso;
	}

	public final int getEv() {
		return ev;
	}

	/**
	 * 0 is treated as unset, so a step of 0 reads as 0.5.
	 */
	public final float getEvStep() {
		return evStep == 0 ? 0.5f : evStep;
	}

	/**
	 * A camera reporting 0 as its maximum therefore reads as 4.
	 */
	public final int getEvMax() {
		return evMax == 0 ? 4 : evMax;
	}

	/**
	 * A minimum of 0 likewise reads as -4.
	 */
	public final int getEvMin() {
		return evMinSetting == 0 ? -4 : evMinSetting;
	}

	public final int getMeteringMode() {
		return meteringMode;
	}

}
