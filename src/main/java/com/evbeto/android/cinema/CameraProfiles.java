/*
 * Builds the list of video sizes the recorder can offer and connects a MediaRecorder to the active
 * camera. listVideoSizes combines sizes from CamcorderProfile qualities, two added large sizes
 * chosen by setting and device checks, and optionally the camera's own supported video sizes, then
 * orders them with sortDescending. The label, name and flag methods each rebuild that list and
 * return arrays indexed the same way, so a settings screen can pair them by position. The
 * camera-reported sizes are kept in static fields and fetched again only when the compatibility
 * mode or the camera device changes. The recorder helpers branch on compatibility mode: a
 * surface-based CompatCamera in one mode, a LegacyCamera in the other.
 */
package com.evbeto.android.cinema;

import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.SparseIntArray;
import android.view.Surface;

import com.evbeto.android.camera.controller.CameraCompat;
import com.evbeto.android.camera.controller.CameraController;
import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.controller.Size2;
import com.evbeto.android.camera.controller.camera2.CompatCamera;
import com.evbeto.android.camera.legacy.LegacyCamera;
import com.evbeto.android.cinema.sizes.Resolution;
import com.evbeto.android.cinema.sizes.ResolutionList;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.VersionChecks;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CameraProfiles {

	/**
	 * Camera-reported sizes from the last cached call, null until listVideoSizes first runs with
	 * cache set. Together with cachedMode and cachedCamera it forms the cache key.
	 */
	private static List cachedSizes;
	/**
	 * 1 when filled in compatibility mode, 2 otherwise. The starting -1 matches neither, so the
	 * first cached call always fetches.
	 */
	private static int cachedMode = -1;
	/**
	 * Compared by reference, so a new controller object causes a fetch even if it drives the same
	 * hardware.
	 */
	private static CameraController cachedCamera;
	/**
	 * Keys are display rotations and values are degrees. For example, ROTATION_90 maps to 0 and
	 * ROTATION_180 maps to 270.
	 */
	public static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();
	static {
		ROTATION_DEGREES.append(Surface.ROTATION_0, 90);
		ROTATION_DEGREES.append(Surface.ROTATION_90, 0);
		ROTATION_DEGREES.append(Surface.ROTATION_180, 270);
		ROTATION_DEGREES.append(Surface.ROTATION_270, 180);
	}

	/**
	 * Tries QUALITY_HIGH, 1080P, 720P, 480P and CIF in that order and returns the first one found.
	 * Returns null when none exists.
	 */
	public static CamcorderProfile getBestProfile() {
		CamcorderProfile profile = getProfile(CamcorderProfile.QUALITY_HIGH);
		if (profile == null) {
			profile = getProfile(CamcorderProfile.QUALITY_1080P);
			if (profile == null) {
				profile = getProfile(CamcorderProfile.QUALITY_720P);
				if (profile == null) {
					profile = getProfile(CamcorderProfile.QUALITY_480P);
					if (profile == null)
						profile = getProfile(CamcorderProfile.QUALITY_CIF);
				}
			}
		}
		return profile;
	}

	/**
	 * Only width and height are carried over. Codec, bitrate and frame rate of the profile do not
	 * reach the list.
	 */
	private static Resolution toVideoSize(CamcorderProfile camcorderProfile) {
		return new Resolution(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
	}

	/**
	 * Builds a new list on every call. With cache false it holds only profile-derived and added
	 * sizes. With cache true it also holds camera-reported sizes not already present. For example,
	 * with 1080P and 720P profiles of 1920x1080 and 1280x720 and camera sizes 1920x1080 and
	 * 640x480, the merged list is 1920x1080, 1280x720 and 640x480, plus any UHD entry.
	 */
	public static ResolutionList listVideoSizes(Context context, boolean cache) {
		ResolutionList resolutionList = new ResolutionList(context);
		// The 3264x2448 entry depends only on supportsHighRes, that is, on the histogram setting
		// and the tier 8 check.
		if (supportsHighRes()) {
			CamcorderProfile camcorderProfile = getBestProfile();
			camcorderProfile.videoFrameWidth = 3264;
			camcorderProfile.videoFrameHeight = 2448;
			camcorderProfile.videoBitRate = (int) (camcorderProfile.videoBitRate * 2.8F);
			resolutionList.add(toVideoSize(camcorderProfile));
		}
		// Devices and modes that get a 3840x2160 option
		boolean supportsUhd = true;
		// Listed device models always get 3840x2160. Other devices get it only outside
		// compatibility mode and when supportsHighRes is false, so an unlisted device that already
		// received 3264x2448 gets no UHD entry.
		if (CameraSettings.isSamsungS5Family())
			supportsUhd = true;
		else if (CameraSettings.isSamsungNote3Family())
			supportsUhd = true;
		else if (CameraSettings.isManufacturer("oppo") && CameraSettings.isModel("x9007"))
			supportsUhd = true;
		else if (CameraSettings.isManufacturer("samsung")
				&& (CameraSettings.isModel("sm-g920") || CameraSettings.isModel("sm-g925")))
			supportsUhd = true;
		else if (CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("sm-g850"))
			supportsUhd = true;
		else if (CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("sm-n910"))
			supportsUhd = true;
		else if (CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("sm-n915"))
			supportsUhd = true;
		else if (CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("sc-01g"))
			supportsUhd = true;
		else if (CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("sc-01f"))
			supportsUhd = true;
		else if (!CameraCompat.isCompatibilityMode(context) && !supportsHighRes())
			supportsUhd = true;
		else
			supportsUhd = false;
		if (supportsUhd) {
			CamcorderProfile camcorderProfile = getBestProfile();
			camcorderProfile.videoFrameWidth = 3840;
			camcorderProfile.videoFrameHeight = 2160;
			camcorderProfile.videoBitRate = (int) (camcorderProfile.videoBitRate * 2.8F);
			resolutionList.add(toVideoSize(camcorderProfile));
		}
		// Profile sizes are added without a duplicate check, so two qualities with the same frame
		// size both appear. Only the camera-reported sizes below are deduplicated.
		if (hasQuality(CamcorderProfile.QUALITY_1080P))
			resolutionList.add(getSizeForQuality(CamcorderProfile.QUALITY_1080P));
		if (hasQuality(CamcorderProfile.QUALITY_720P))
			resolutionList.add(getSizeForQuality(CamcorderProfile.QUALITY_720P));
		if (hasQuality(CamcorderProfile.QUALITY_480P))
			resolutionList.add(getSizeForQuality(CamcorderProfile.QUALITY_480P));
		if (hasQuality(CamcorderProfile.QUALITY_CIF))
			resolutionList.add(getSizeForQuality(CamcorderProfile.QUALITY_CIF));
		// QVGA is also gated on the Honeycomb version check, unlike the other qualities.
		if (VersionChecks.isHoneycombOrLater() && hasQuality(CamcorderProfile.QUALITY_QVGA))
			resolutionList.add(getSizeForQuality(CamcorderProfile.QUALITY_QVGA));
		if (hasQuality(CamcorderProfile.QUALITY_QCIF))
			resolutionList.add(getSizeForQuality(CamcorderProfile.QUALITY_QCIF));
		if (cache) {
			// The mode value is part of the cache key, so switching compatibility mode invalidates
			// the cached sizes.
			int mode = CameraCompat.isCompatibilityMode(context) ? 1 : 2;

			// The camera's own video sizes are fetched again when the mode or the camera changes
			if (cachedSizes == null || cachedMode != mode || cachedCamera != CameraSettings.getCameraDevice()) {
				cachedMode = mode;
				cachedCamera = CameraSettings.getCameraDevice();
				cachedSizes = new ArrayList();
				// A null supported-sizes result leaves the cache empty rather than null, so it is
				// not queried again until the mode or the device changes.
				CameraParameters cameraParameters = CameraSettings.getCameraDevice().getParameters();
				if (cameraParameters.getSupportedVideoSizes() != null) {
					cachedSizes.addAll(cameraParameters.getSupportedVideoSizes());
				}
			}
			// Each cached size is converted to a Resolution and added only when contains finds no
			// equal entry already in the list.
			Iterator iterator = cachedSizes.iterator();
			do {
				if (!iterator.hasNext())
					break;
				Size2 size = (Size2) iterator.next();
				Resolution videoSize = new Resolution(size.width, size.height);
				if (!resolutionList.contains(videoSize))
					resolutionList.add(videoSize);
			} while (true);
		}
		// Sorting after every addition lets two calls that see the same cache and device state
		// return the same index order, which the label and flag methods depend on.
		resolutionList.sortDescending();
		return resolutionList;
	}

	/**
	 * Fills the size cache ahead of use, so later calls with cache true skip getParameters while
	 * the mode and device stay the same.
	 */
	public static void listVideoSizesPrefetch(Context context) {
		listVideoSizes(context, true);
	}

	/**
	 * Outside compatibility mode, the controller is cast to CompatCamera and given the recorder's
	 * input surface. MediaRecorder.getSurface works only after prepare with a surface video
	 * source. In compatibility mode, a LegacyCamera's android.hardware.Camera is attached instead.
	 * Any other controller type in compatibility mode raises IllegalArgumentException.
	 */
	public static void setRecorderCamera(Context context, MediaRecorder mediaRecorder, CameraController cameraController) {
		if (!CameraCompat.isCompatibilityMode(context)) {
			CompatCamera compatCamera = (CompatCamera) cameraController;
			compatCamera.setRecordingSurface(mediaRecorder.getSurface());
		} else if (cameraController instanceof LegacyCamera)
			mediaRecorder.setCamera(((LegacyCamera) cameraController).getCamera());
		else
			throw new IllegalArgumentException("Camera object is neither Compat nor Camera2");
	}

	/**
	 * Undoes setRecorderCamera. It detaches the recording surface from a CompatCamera, does
	 * nothing for a LegacyCamera, and throws for any other type in compatibility mode.
	 */
	public static void clearRecordingSurface(Context context, CameraController cameraController) {
		if (!CameraCompat.isCompatibilityMode(context)) {
			CompatCamera compatCamera = (CompatCamera) cameraController;
			compatCamera.setRecordingSurface(null);
		} else if (cameraController instanceof LegacyCamera) {
		} else {
			throw new IllegalArgumentException("Camera object is neither Compat nor Camera2");
		}
	}

	/**
	 * MediaRecorder requires setOutputFormat after the sources are set and before the encoder,
	 * size, rate and bitrate setters. The caller must therefore set sources first, and this order
	 * must stay. No audio fields of the profile are applied here.
	 */
	public static void applyProfile(MediaRecorder mediaRecorder, CamcorderProfile camcorderProfile) {
		mediaRecorder.setOutputFormat(camcorderProfile.fileFormat);
		mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
		mediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
		mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
		mediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
	}

	/**
	 * Releases only CompatCamera controllers. Any other type, including null, is left untouched.
	 */
	public static void releaseCompatCamera(CameraController cameraController) {
		if (!(cameraController instanceof CompatCamera)) {
		} else {
			cameraController.release();
		}
	}

	/**
	 * On tier 8, checks the default profile and then camera id 0. On tier 9, checks the front
	 * camera id. Any other tier reports no quality, so listVideoSizes then falls back to the added
	 * and camera-reported sizes.
	 */
	private static boolean hasQuality(int quality) {
		boolean hasQuality = false;
		if (CameraCompat.isTier8())
			hasQuality = CamcorderProfile.hasProfile(quality)
					|| CamcorderProfile.hasProfile(0, quality);
		else if (CameraCompat.isTier9())
			hasQuality = CamcorderProfile.hasProfile(LegacyCamera.findFrontCameraId(), quality);
		else
			hasQuality = false;
		return hasQuality;
	}

	/**
	 * Checks against an uncached list, so a size that only the camera reports counts as missing.
	 */
	public static boolean isMissingSize(Context context, Resolution size) {
		boolean isMissing = false;
		ResolutionList videoSizes = listVideoSizes(context, false);
		if (!videoSizes.contains(size))
			isMissing = true;
		else
			isMissing = false;
		return isMissing;
	}

	/**
	 * Returns false when apply throws. The exception is only printed.
	 */
	public static boolean setNv12Preview(boolean on) {
		boolean result = false;
		// Turning the format off hands the choice to restorePreviewFormat instead of naming a
		// format here.
		CameraParameters cameraParameters = CameraSettings.getCameraDevice().getParameters();
		if (on)
			cameraParameters.set("preview-format", "nv12-venus");
		else
			cameraParameters.restorePreviewFormat();
		try {
			CameraSettings.getCameraDevice().apply(cameraParameters);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * On tier 8, falls back from the default camera to camera id 0. Otherwise it asks for the
	 * front camera id's profile. A null result is what makes getBestProfile move on to the next
	 * quality.
	 */
	private static CamcorderProfile getProfile(int quality) {
		CamcorderProfile profile = null;
		if (CameraCompat.isTier8()) {
			profile = CamcorderProfile.get(quality);
			if (profile == null)
				profile = CamcorderProfile.get(0, quality);
		} else {
			profile = CamcorderProfile.get(LegacyCamera.findFrontCameraId(), quality);
		}
		return profile;
	}

	/**
	 * True only when the histogram setting is on and the tier 8 check passes.
	 */
	private static boolean supportsHighRes() {
		if (CameraSettings.isShowHistogram() && CameraCompat.isTier8())
			return true;
		else
			return false;
	}

	/**
	 * Each label is "WxH (MP ratio name)". For example, 1920x1080 gives "1920x1080 (2.1 MP 16:9
	 * Full HD)" and 720x480 gives "720x480 (0.3 MP 3:2 NTSC SD)".
	 */
	public static String[] getSizeLabels(Context context, boolean useCache) {
		ResolutionList videoSizes = listVideoSizes(context, useCache);
		String[] labels = new String[videoSizes.size()];
		for (int i = 0; i < videoSizes.size(); i++) {
			String videoFormat = "";
			int width = videoSizes.get(i).width;
			int height = videoSizes.get(i).height;
			List sizeDesc = new ArrayList();
			// Megapixels are rounded to one decimal by "#.#" using the default locale, so the
			// decimal separator follows the device language.
			sizeDesc.add((new DecimalFormat("#.#")).format(
					((float) width * (float) height) / 1000000F) + " MP");
			// Ratios are compared by exact float equality. A size whose quotient matches none of
			// the four constants gets no ratio tag.
			float ratio = (float) width / height;
			if (ratio == 1.7777778F)
				sizeDesc.add("16:9");
			else if (ratio == 1.3333334F)
				sizeDesc.add("4:3");
			else if (ratio == 1.5F)
				sizeDesc.add("3:2");
			else if (ratio == 1.6666666F)
				sizeDesc.add("15:9");
			// The name comes mainly from the height. Width only refines 480/486 and 1080/1088, so
			// a 1080-high size that is neither 2048 nor 1920 wide gets no name.
			switch (height) {
			case 480:
			case 486:
				switch (width) {
				case 720:
					sizeDesc.add("NTSC SD");
					break;

				default:
					sizeDesc.add("SD");
					break;
				}
				break;

			case 576:
				sizeDesc.add("PAL SD");
				break;

			case 720:
				sizeDesc.add("HD");
				break;

			case 1080:
			case 1088:
				if (width == 2048)
					sizeDesc.add("2K");
				else if (width == 1920)
					sizeDesc.add("Full HD");
				break;

			case 2160:
				sizeDesc.add("4K UHD");
				break;

			default:
				break;
			}
			// The megapixel entry is always first, so index 0 exists. The remaining tags are
			// joined after it with single spaces.
			videoFormat = (String) sizeDesc.get(0);
			for (int j = 1; j < sizeDesc.size(); j++)
				videoFormat = (new StringBuilder()).append(videoFormat).append(" ")
						.append((String) sizeDesc.get(j)).toString();

			labels[i] = String.format("%dx%d (%s)", new Object[] { Integer.valueOf(width),
					Integer.valueOf(height), videoFormat });
		}

		return labels;
	}

	/**
	 * Returns 0x0 when the quality is absent. listVideoSizes checks hasQuality before calling, so
	 * it never receives that fallback.
	 */
	private static Resolution getSizeForQuality(int quality) {
		Resolution resolution;
		if (hasQuality(quality)) {
			CamcorderProfile profile = getProfile(quality);
			resolution = new Resolution(profile.videoFrameWidth, profile.videoFrameHeight);
		} else {
			resolution = new Resolution(0, 0);
		}
		return resolution;
	}

	/**
	 * 0xe1000 is 921600, which is 1280x720. Larger sizes get a "[PRO] " prefix, so 1280x720 stays
	 * plain while 1920x1080 is marked. This relies on both lists coming back in the same order.
	 */
	public static String[] getProLabels(Context context, boolean useCache) {
		ResolutionList videoSizes = listVideoSizes(context, useCache);
		String[] labels = getSizeLabels(context, useCache);
		for (int i = 0; i < videoSizes.size(); i++)
			if (((Resolution) videoSizes.get(i)).width * ((Resolution) videoSizes.get(i)).height > 0xe1000)
				labels[i] = String.format("[PRO] %s", new Object[] { labels[i] });

		return labels;
	}

	/**
	 * Names come from Resolution.toString, at the same indexes as the labels.
	 */
	public static String[] getSizeNames(Context context, boolean useCache) {
		ResolutionList videoSizes = listVideoSizes(context, useCache);
		String[] names = new String[videoSizes.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = videoSizes.get(i).toString();
		}

		return names;
	}

	/**
	 * Uses the same 921600 threshold as getProLabels, but inclusive: 1280x720 is flagged low-res
	 * while 1920x1080 is not.
	 */
	public static boolean[] getLowResFlags(Context context, boolean useCache) {
		ResolutionList videoSizes = listVideoSizes(context, useCache);
		boolean[] lowResFlags = new boolean[videoSizes.size()];
		for (int i = 0; i < lowResFlags.length; i++) {
			int width = ((Resolution) videoSizes.get(i)).width;
			int height = ((Resolution) videoSizes.get(i)).height;
			if (width * height <= 921600)
				lowResFlags[i] = true;
			else
				lowResFlags[i] = false;
		}

		return lowResFlags;
	}

	/**
	 * One true entry per size, so callers get an array whose length matches the other arrays.
	 */
	public static boolean[] getAllEnabled(Context context, boolean useCache) {
		ResolutionList videoSizes = listVideoSizes(context, useCache);
		boolean allEnabled[] = new boolean[videoSizes.size()];
		for (int i = 0; i < allEnabled.length; i++)
			allEnabled[i] = true;

		return allEnabled;
	}

}
