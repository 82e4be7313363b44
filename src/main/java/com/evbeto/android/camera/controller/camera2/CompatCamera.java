/*
 * Keeps every setting in a CameraState that also owns the preview and record request builders, and
 * drives the device in a fixed order: open, then onOpened builds the requests and writes the
 * state, createSession sets up the outputs, and onConfigured starts the repeating request. Calls
 * made before the device or session exist only record intent in fields such as previewRequested,
 * and the later step acts on it. Capture results return through onCaptureResult for faces and
 * autofocus, preview frames through onPreviewFrame. All session changes go through createSession
 * and closeSession, which keep targets, reader and pending session in step.
 */
package com.evbeto.android.camera.controller.camera2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evbeto.android.camera.controller.AutoFocusCallback;
import com.evbeto.android.camera.controller.CameraController;
import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.controller.FaceDetectionListener;
import com.evbeto.android.camera.controller.FocusArea;
import com.evbeto.android.camera.controller.PictureCallback;
import com.evbeto.android.camera.controller.Size2;
import com.evbeto.android.camera.util.CameraState;
import com.evbeto.android.camera.util.CameraUtils;
import com.evbeto.android.camera.util.CaptureRequestSet;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapts a camera2 device to CameraController for surface mode. The device opens
 * asynchronously; until then the parameters live only in the CameraState, and a requested
 * preview starts once it is open. Every apply writes the whole state into the preview and record
 * requests and re-issues the repeating request: the record request while a recording surface is
 * set, the preview request otherwise. All callbacks run on the main thread.
 */
public final class CompatCamera implements CameraController {
    /**
     * The request keys an autofocus trigger copies from the repeating request.
     */
    private static final CaptureRequest.Key[] REQUEST_KEYS = {
            CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_AE_MODE,
            CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, CaptureRequest.CONTROL_AE_LOCK,
            CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_LOCK,
            CaptureRequest.CONTROL_AF_MODE, CaptureRequest.FLASH_MODE,
            CaptureRequest.SCALER_CROP_REGION, CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
            CaptureRequest.CONTROL_AF_REGIONS, CaptureRequest.CONTROL_AE_REGIONS,
            CaptureRequest.SENSOR_EXPOSURE_TIME, CaptureRequest.LENS_FOCUS_DISTANCE};

    private final CameraManager manager;
    private final String cameraId;
    private final CameraCharacteristics characteristics;
    private final CameraState state;
    /**
     * Every device, session, capture and reader call gets this handler, so all callbacks reach
     * these fields on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One result callback serves both the repeating request and the single autofocus triggers, so
     * both feed onCaptureResult.
     */
    private final CaptureResultCallback resultCallback = new CaptureResultCallback(this);
    /**
     * The surfaces of the latest session, kept so the next createSession can remove them as
     * targets from the reused request builders.
     */
    private final List<Surface> outputs = new ArrayList<>();

    private CameraDevice device;
    private CameraCaptureSession session;
    /**
     * The callback of the latest session request; onConfigured compares against it to tell the
     * current session from stale ones, and closeSession clears it so a session still being
     * configured is closed when it arrives.
     */
    private SessionStateCallback pendingSession;
    private Surface previewSurface;
    private Surface recordingSurface;
    /**
     * Exists only while a session with a preview callback is set up; closeSession closes it.
     */
    private ImageReader previewReader;
    private PictureCallback previewCallback;
    private FaceDetectionListener faceListener;
    /**
     * Read by writeState for the face detect mode and by onCaptureResult to decide whether to
     * report faces.
     */
    private boolean faceDetection;
    /**
     * A one-shot listener: it is cleared before being called, on cancelAutoFocus, or replaced by a
     * newer autoFocus.
     */
    private AutoFocusCallback focusCallback;
    /**
     * Remembers a startPreview that may not have taken effect yet, and tells onOpened and the
     * surface and callback setters whether to build a session.
     */
    private boolean previewRequested;
    /**
     * Set by release and never cleared; a device that opens afterwards is closed at once.
     */
    private boolean released;

    CompatCamera(CameraManager manager, String cameraId) throws CameraAccessException {
        this.manager = manager;
        this.cameraId = cameraId;
        // Characteristics are read synchronously here, so an id the manager rejects fails in the
        // constructor before openCamera is called.
        this.characteristics = manager.getCameraCharacteristics(cameraId);
        this.state = new CameraState(this.characteristics);
    }

    final void open() throws CameraAccessException {
        // Returns at once; the outcome arrives later through DeviceStateCallback on the
        // main-thread handler.
        this.manager.openCamera(this.cameraId, new DeviceStateCallback(this), this.handler);
    }

    final void onOpened(CameraDevice camera) {
        // Released before the device arrived: nobody uses it any more.
        if (this.released) {
            camera.close();
            return;
        }

        // The device is stored before the request set is built; onLost, used on failure below,
        // closes it and clears the field again.
        this.device = camera;
        try {
            // Both request builders come from this device, so parameters applied while it was
            // opening are written into them now by writeState.
            this.state.setRequestSet(new CaptureRequestSet(camera, CameraDevice.TEMPLATE_PREVIEW,
                    CameraDevice.TEMPLATE_RECORD));
        } catch (CameraAccessException e) {
            // Disconnected or failed already: let it go as a lost device.
            e.printStackTrace();
            this.onLost(camera);
            return;
        }
        this.writeState();
        // A preview asked for before the device opened starts here.
        if (this.previewRequested) {
            this.createSession();
        }
    }

    final void onLost(CameraDevice camera) {
        // previewRequested is left as it is, but with the device gone createSession does nothing
        // and apply only updates the state.
        camera.close();
        this.device = null;
        this.session = null;
    }

    final void onConfigured(SessionStateCallback callback, CameraCaptureSession configured) {
        // A session asked for before the latest one is not used.
        if (callback != this.pendingSession) {
            configured.close();
            return;
        }

        this.session = configured;
        this.startRepeating();
    }

    final void onCaptureResult(CaptureResult result) {
        // Faces are reported only while detection is on and a listener is set, converted against
        // the sensor's active array size; a result without face statistics reports nothing at all.
        if (this.faceDetection && this.faceListener != null) {
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            if (faces != null) {
                this.faceListener.onFaceDetection(CameraUtils.toFaces(faces, this.getActiveSize()));
            }
        }

        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        // Results of the repeating request also pass here, so the first result with a locked
        // autofocus state finishes the pending request: FOCUSED_LOCKED reports true,
        // NOT_FOCUSED_LOCKED false.
        if (this.focusCallback != null && afState != null
                && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
            AutoFocusCallback callback = this.focusCallback;
            // Cleared before the call, so an autoFocus started inside the callback keeps its own
            // new callback.
            this.focusCallback = null;
            callback.onAutoFocus(afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
        }
    }

    /**
     * Hands the preview frame to the preview callback as NV21 data, the legacy preview format.
     */
    final void onPreviewFrame(ImageReader reader) {
        // acquireLatestImage skips older queued frames and may give null; the image is closed even
        // without a callback so the two-image reader never runs out.
        Image image = reader.acquireLatestImage();
        if (image != null) {
            if (this.previewCallback != null) {
                this.previewCallback.onPictureTaken(toNv21(image), this);
            }
            image.close();
        }
    }

    private static byte[] toNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // NV21 is the full luma plane followed by interleaved V and U at quarter resolution;
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer luma = planes[0].getBuffer();
        int pos = 0;

        // Rows are copied one at a time because the row stride can exceed the width, and that
        // padding must not reach the output.
        for (int row = 0; row < height; ++row) {
            luma.position(row * planes[0].getRowStride());
            luma.get(nv21, pos, width);
            pos += width;
        }

        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        // Each chroma sample covers a 2x2 block; reading by row and pixel stride works both for
        // planar chroma (pixel stride 1) and interleaved chroma (pixel stride 2), and V is written
        // before U as NV21 requires.
        for (int row = 0; row < height / 2; ++row) {
            for (int col = 0; col < width / 2; ++col) {
                nv21[pos++] = v.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
                nv21[pos++] = u.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
            }
        }

        return nv21;
    }

    private Size2 getActiveSize() {
        // Face and metering coordinates are converted relative to this active array, not to the
        // preview size.
        Rect active = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        return new Size2(active.width(), active.height());
    }

    /**
     * Parses areas written by setFocusAreas or setMeteringAreas: "(left,top,right,bottom,weight)"
     * groups joined by commas.
     */
    private static FocusArea[] parseAreas(String areas) {
        // An empty string gives no areas; writeState checks for null before calling.
        if (areas.length() == 0) {
            return new FocusArea[0];
        }

        // Example: "(0,0,100,100,1),(-50,-50,50,50,500)" loses its outer brackets and splits on
        // "),(" into "0,0,100,100,1" and "-50,-50,50,50,500", each read as left, top, right,
        // bottom, weight. A malformed group throws NumberFormatException or
        // ArrayIndexOutOfBoundsException.
        String[] groups = areas.substring(1, areas.length() - 1).split("\\),\\(");
        FocusArea[] ans = new FocusArea[groups.length];
        for (int i = 0; i < groups.length; ++i) {
            String[] v = groups[i].split(",");
            ans[i] = new FocusArea(new Rect(Integer.parseInt(v[0]), Integer.parseInt(v[1]),
                    Integer.parseInt(v[2]), Integer.parseInt(v[3])), Integer.parseInt(v[4]));
        }
        return ans;
    }

    /**
     * Writes the parameters into both requests.
     */
    private void writeState() {
        CaptureRequestSet set = this.state.getRequestSet();
        CameraState s = this.state;

        // Flash and auto exposure; manual exposure turns auto exposure off
        String flash = s.getFlashMode();
        // When this state key is "true", auto exposure is turned off and the exposure time and ISO
        // below drive the sensor instead.
        boolean manualExposure = "true".equals(s.get("camera2-manual-exposure"));
        // Flash "auto" maps to ON_AUTO_FLASH and "on" to ON_ALWAYS_FLASH; "torch" and "off" keep
        // auto exposure ON, and torch is set through FLASH_MODE instead.
        int aeMode = "auto".equals(flash) ? CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                : "on".equals(flash) ? CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                : CaptureRequest.CONTROL_AE_MODE_ON;
        set.setAll(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        set.setAll(CaptureRequest.CONTROL_AE_MODE, manualExposure ? CaptureRequest.CONTROL_AE_MODE_OFF : aeMode);
        set.setAll(CaptureRequest.FLASH_MODE, "torch".equals(flash) ? CaptureRequest.FLASH_MODE_TORCH
                : CaptureRequest.FLASH_MODE_OFF);
        if (manualExposure) {
            // The exposure time is parsed as a long because camera2 takes it in nanoseconds; an
            // ISO of "auto" or none leaves sensitivity as it already was in the requests.
            set.setAll(CaptureRequest.SENSOR_EXPOSURE_TIME, Long.parseLong(s.get("camera2-exposure-time")));
            String iso = s.get("iso");
            if (iso != null && !"auto".equals(iso)) {
                set.setAll(CaptureRequest.SENSOR_SENSITIVITY, Integer.parseInt(iso));
            }
        }
        set.setAll(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, s.getExposureCompensation());
        set.setAll(CaptureRequest.CONTROL_AE_LOCK, "true".equals(s.get("auto-exposure-lock")));
        set.setAll(CaptureRequest.CONTROL_AWB_LOCK, "true".equals(s.get("auto-whitebalance-lock")));
        // The position in WHITE_BALANCE_MODES is used directly as the camera2 AWB constant, so the
        // array order must follow the CONTROL_AWB_MODE values; an unknown name gives AUTO.
        int awbMode = Arrays.asList(CameraState.WHITE_BALANCE_MODES).indexOf(s.get("whitebalance"));
        set.setAll(CaptureRequest.CONTROL_AWB_MODE, awbMode == -1 ? CaptureRequest.CONTROL_AWB_MODE_AUTO : awbMode);

        // Focus: infinity, fixed and manual focus turn autofocus off
        String focusMode = s.getFocusMode();
        // The position in FOCUS_MODES is likewise used as the CONTROL_AF_MODE value; an unknown
        // mode gives -1 and so AF mode OFF.
        int afMode = Arrays.asList(CameraState.FOCUS_MODES).indexOf(focusMode);
        set.setAll(CaptureRequest.CONTROL_AF_MODE, afMode == -1 ? CaptureRequest.CONTROL_AF_MODE_OFF : afMode);
        // Index 0 (OFF) or unknown means the lens is set directly: "fv-manual" takes the state's
        // getZoomValue, any other mode 0.0, which camera2 treats as focus at infinity.
        if (afMode <= 0) {
            set.setAll(CaptureRequest.LENS_FOCUS_DISTANCE, "fv-manual".equals(focusMode) ? s.getZoomValue() : 0.0f);
        }

        set.setAll(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, "true".equals(s.get("video-stabilization"))
                ? CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON
                : CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);

        String fps = s.get("preview-fps-range");
        if (fps != null) {
            String[] range = fps.split(",");
            // The legacy range is in thousandths of a frame per second; "15000,30000" becomes
            // Range(15, 30).
            set.setAll(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(Integer.parseInt(range[0]) / 1000,
                    Integer.parseInt(range[1]) / 1000));
        }

        // Zoom crops the middle of the active array by the zoom ratio
        if (s.isZoomSupported()) {
            Rect active = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // Zoom ratios are percentages; ratio 200 on an active array of (0,0,4000,3000) gives a
            // 2000x1500 crop at (1000,750,3000,2250), centered on the array.
            float ratio = ((Integer) s.getZoomRatios().get(s.getZoom())) / 100.0f;
            int width = (int) (active.width() / ratio);
            int height = (int) (active.height() / ratio);
            int left = active.centerX() - width / 2;
            int top = active.centerY() - height / 2;
            set.setAll(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + width, top + height));
        }

        // Regions are written only when the camera supports them and the state holds areas;
        // otherwise the requests keep whatever regions they had.
        if (s.getMaxNumFocusAreas() > 0 && s.get("focus-areas") != null) {
            set.setAll(CaptureRequest.CONTROL_AF_REGIONS,
                    CameraUtils.toMeteringRects(parseAreas(s.get("focus-areas")), this.getActiveSize()));
        }
        if (s.getMaxNumMeteringAreas() > 0 && s.get("metering-areas") != null) {
            set.setAll(CaptureRequest.CONTROL_AE_REGIONS,
                    CameraUtils.toMeteringRects(parseAreas(s.get("metering-areas")), this.getActiveSize()));
        }

        // SIMPLE asks the camera for face rectangles and scores only.
        set.setAll(CaptureRequest.STATISTICS_FACE_DETECT_MODE, this.faceDetection
                ? CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE
                : CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
    }

    /**
     * Replaces the capture session with one on the preview surface, the preview reader while a
     * preview callback is set, and the recording surface while one is set. Waits for the device
     * when it has not opened yet.
     */
    private void createSession() {
        // Without a device nothing happens; onOpened comes back here when a preview was already
        // requested.
        if (this.device == null) {
            return;
        }

        // Closing first also clears pendingSession, so a session still configuring from an earlier
        // call is discarded when it arrives.
        this.closeSession();
        CaptureRequest.Builder preview = this.state.getRequestSet().builderFor(CameraDevice.TEMPLATE_PREVIEW);
        CaptureRequest.Builder record = this.state.getRequestSet().builderFor(CameraDevice.TEMPLATE_RECORD);
        // The two builders live in the request set and outlive sessions, so the previous session's
        // surfaces must be removed before new ones are added.
        for (Surface old : this.outputs) {
            preview.removeTarget(old);
            record.removeTarget(old);
        }
        this.outputs.clear();

        this.outputs.add(this.previewSurface);
        if (this.previewCallback != null) {
            Size2 size = this.state.getPreviewSize();
            // The reader matches the preview size and holds up to two YUV_420_888 images, which
            // onPreviewFrame turns into NV21.
            this.previewReader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, 2);
            this.previewReader.setOnImageAvailableListener(new PreviewFrameListener(this), this.handler);
            this.outputs.add(this.previewReader.getSurface());
        }
        // The preview surface and reader feed both requests; the recording surface, added after
        // this loop, goes to the record request only, yet it must still be a session output.
        for (Surface target : this.outputs) {
            preview.addTarget(target);
            record.addTarget(target);
        }
        if (this.recordingSurface != null) {
            this.outputs.add(this.recordingSurface);
            record.addTarget(this.recordingSurface);
        }

        // Set before createCaptureSession so onConfigured can recognise this request as the
        // latest.
        this.pendingSession = new SessionStateCallback(this);
        try {
            // A copy is passed because outputs changes on the next rebuild.
            this.device.createCaptureSession(new ArrayList<>(this.outputs), this.pendingSession, this.handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void closeSession() {
        this.pendingSession = null;
        if (this.session != null) {
            this.session.close();
            this.session = null;
        }
        if (this.previewReader != null) {
            this.previewReader.close();
            this.previewReader = null;
        }
    }

    private void startRepeating() {
        // Without a session this does nothing; onConfigured calls it once the session is ready.
        if (this.session != null) {
            // Only the record request targets the recording surface, so it repeats while
            // recording; otherwise the preview request repeats.
            int template = this.recordingSurface != null ? CameraDevice.TEMPLATE_RECORD
                    : CameraDevice.TEMPLATE_PREVIEW;
            try {
                this.session.setRepeatingRequest(this.state.getRequestSet().builderFor(template).build(),
                        this.resultCallback, this.handler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one preview request with the given autofocus trigger and the current settings.
     */
    private void triggerFocus(int trigger) throws CameraAccessException {
        // A fresh builder keeps the trigger in one capture only, never in the repeating request.
        // Callers must make sure the device and session exist.
        CaptureRequest.Builder builder = this.device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        CameraUtils.applyKeys(this.state, builder, REQUEST_KEYS);
        // Only the preview surface is targeted, so the trigger frame never reaches the recorder or
        // the preview reader.
        builder.addTarget(this.previewSurface);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, trigger);
        this.session.capture(builder.build(), this.resultCallback, this.handler);
    }

    /**
     * Sets the MediaRecorder's input surface that the camera records into, or null to stop
     * feeding a recorder. The session is rebuilt with it when the preview runs.
     */
    public final void setRecordingSurface(Surface surface) {
        this.recordingSurface = surface;
        // Without a running preview the surface is only stored, and the next startPreview uses it.
        if (this.previewRequested) {
            this.createSession();
        }
    }

    /**
     * The recorder never takes the device in surface mode: it gets the recording surface instead,
     * so there is nothing to hand over.
     */
    @Override
    public final void unlock() {
    }

    /**
     * The device stayed with this camera while the recorder ran, so there is nothing to take back.
     */
    @Override
    public final void lock() {
    }

    /**
     * The device stays connected through a take, so there is nothing to reconnect.
     */
    @Override
    public final void reconnect() {
    }

    @Override
    public final void release() {
        // released makes a device that is still opening close itself in onOpened; clearing
        // previewRequested keeps later setters from rebuilding a session.
        this.released = true;
        this.previewRequested = false;
        this.closeSession();
        if (this.device != null) {
            this.device.close();
            this.device = null;
        }
    }

    /**
     * A camera2 device plays no shutter sound of its own, so it is always quiet.
     */
    @Override
    public final boolean enableShutterSound() {
        return true;
    }

    @Override
    public final void startFaceDetection() {
        this.faceDetection = true;
        // apply rewrites the face detect mode into the requests and restarts the repeating
        // request; before the device opens, onOpened writes the flag through writeState.
        this.apply(this.state);
    }

    @Override
    public final void stopFaceDetection() {
        this.faceDetection = false;
        this.apply(this.state);
    }

    @Override
    public final void setFaceDetectionListener(FaceDetectionListener listener) {
        // Takes effect with the next capture result; no request changes.
        this.faceListener = listener;
    }

    @Override
    public final void setPreviewCallback(PictureCallback callback) {
        // The session is rebuilt so the preview reader is added or removed; without a running
        // preview the next session picks the callback up.
        this.previewCallback = callback;
        if (this.previewRequested) {
            this.createSession();
        }
    }

    @Override
    public final void startPreview() {
        this.previewRequested = true;
        // When the device is not open yet, createSession returns and onOpened starts the session
        // later.
        this.createSession();
    }

    @Override
    public final void stopPreview() {
        this.previewRequested = false;
        // Also closes the preview reader; the device stays open for a later startPreview.
        this.closeSession();
    }

    @Override
    public final void refreshPreview() {
        if (this.previewRequested) {
            this.createSession();
        }
    }

    @Override
    public final void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        // The surface is taken at once; a rebuild follows only when a preview was requested.
        this.previewSurface = surfaceHolder.getSurface();
        if (this.previewRequested) {
            this.createSession();
        }
    }

    /**
     * Fixed, infinity and manual focus report success at once, as the legacy camera does; a
     * camera whose preview has not started reports failure. Otherwise the callback follows the
     * autofocus state of the capture results.
     */
    @Override
    public final void autoFocus(final AutoFocusCallback callback) {
        // Uses the same index-to-constant mapping as writeState, so afMode is a camera2 AF mode or
        // -1.
        final int afMode = Arrays.asList(CameraState.FOCUS_MODES).indexOf(this.state.getFocusMode());
        // Example: a mode whose index is 0 or unknown, or EDOF, reports true; any other mode
        // without a session reports false. Either way no trigger is sent.
        if (afMode <= 0 || afMode == CaptureRequest.CONTROL_AF_MODE_EDOF || this.session == null) {
            CameraUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onAutoFocus(afMode <= 0 || afMode == CaptureRequest.CONTROL_AF_MODE_EDOF);
                }
            });
            return;
        }

        // A new request replaces any pending callback, which is then never called.
        this.focusCallback = callback;
        try {
            this.triggerFocus(CaptureRequest.CONTROL_AF_TRIGGER_START);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void cancelAutoFocus() {
        // The pending callback is dropped, so a cancelled focus never reports; the cancel trigger
        // is sent only while a session exists.
        this.focusCallback = null;
        if (this.session != null) {
            try {
                this.triggerFocus(CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the parameters into this camera's state (they are that state when they came from
     * getParameters) and, once the device is open, into the repeating request.
     */
    @Override
    public final void apply(CameraParameters parameters) {
        // The identity check avoids flattening the state into itself; other parameters are copied
        // through a flatten and unflatten round trip.
        if (parameters != this.state) {
            this.state.unflatten(parameters.flatten());
        }
        // Before the device opens the state only changes here and onOpened writes it later; with a
        // device but no session, startRepeating does nothing.
        if (this.device != null) {
            this.writeState();
            this.startRepeating();
        }
    }

    /**
     * Returns the camera's own state, not a copy: changes take effect with apply.
     */
    @Override
    public final CameraParameters getParameters() {
        return this.state;
    }
}
