/*
 * Stores camera parameters as a string-to-string map and converts between that map and the single
 * "key=value;key=value" string the platform camera uses. Typed setters turn values into strings
 * and go through set, which rejects separator characters; getters read strings back and parse
 * sizes, lists, ranges and numbers. Parsing differs by getter: readInt and readFloat give 0 on
 * missing or bad input, getInt, getFocalLength and the view-angle getters let the parse exception
 * through, and list getters return null when the key is absent.
 */
package com.evbeto.android.camera.legacy;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.controller.FocusArea;
import com.evbeto.android.camera.controller.Size2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps camera parameters as string keys and values that flatten to "key=value;key=value".
 * set refuses any text that would break that format.
 */
public class LegacyCameraParameters implements CameraParameters {
    /**
     * Holds only String keys and String values, as put by set and unflatten. HashMap iteration
     * order is unspecified, so flatten may list the keys in any order.
     */
    private HashMap values = new HashMap<>(64);

    /**
     * A null list writes the single all-zero area. Otherwise each FocusArea becomes
     * "(left,top,right,bottom,weight)", joined by commas: one area with rect (-100,-100,100,100)
     * and weight 1 gives "(-100,-100,100,100,1)".
     */
    private void putAreas(String key, List areas) {
        if (areas == null) {
            this.set(key, "(0,0,0,0,0)");
        } else {
            StringBuilder buffer = new StringBuilder();

            for (int i = 0; i < areas.size(); ++i) {
                FocusArea curr = (FocusArea) areas.get(i);
                Rect rect = curr.area;
                buffer.append('(');
                buffer.append(rect.left);
                buffer.append(',');
                buffer.append(rect.top);
                buffer.append(',');
                buffer.append(rect.right);
                buffer.append(',');
                buffer.append(rect.bottom);
                buffer.append(',');
                buffer.append(curr.weight);
                buffer.append(')');
                // The comma goes only between groups, so the string never ends with a trailing
                // comma.
                if (i != areas.size() - 1) {
                    buffer.append(',');
                }
            }

            // An empty list gives an empty string, which set stores because it holds no separator.
            this.set(key, buffer.toString());
        }
    }

    /**
     * Parses comma-separated integers into dest from index 0 onward; a null src leaves dest
     * untouched, and a non-numeric element throws NumberFormatException.
     */
    private static void parseIntsInto(String src, int[] dest) {
        if (src != null) {
            TextUtils.StringSplitter splitter =
                    new TextUtils.SimpleStringSplitter(',');
            splitter.setString(src);
            Iterator iterator = splitter.iterator();
            int destIdx = 0;

            while (iterator.hasNext()) {
                // dest must have a slot for every element; with the two-element array used by
                // getSupportedPreviewFpsRange, "15000,30000" fills both slots.
                dest[destIdx] = Integer.parseInt((String) iterator.next());
                ++destIdx;
            }

        }
    }

    /**
     * Splits on commas into an ArrayList of strings and keeps each element as it is; a null input
     * gives null rather than an empty list.
     */
    private static ArrayList splitList(String str) {
        ArrayList ans;
        if (str == null) {
            ans = null;
        } else {
            TextUtils.StringSplitter splitter =
                    new TextUtils.SimpleStringSplitter(',');
            splitter.setString(str);
            ans = new ArrayList();
            Iterator iter = splitter.iterator();

            while (iter.hasNext()) {
                String elem = (String) iter.next();
                ans.add(elem);
            }

        }

        return ans;
    }

    /**
     * Missing and malformed values both read as 0; Float.parseFloat(null) throws
     * NullPointerException, not NumberFormatException.
     */
    private float readFloat(String key) {
        float retVal = 0.0F;

        try {
            retVal = Float.parseFloat((String) this.values.get(key));
        } catch (NumberFormatException | NullPointerException e) {
            ;
        }

        return retVal;
    }

    /**
     * Integer.parseInt(null) throws NumberFormatException, so a missing key and a non-numeric
     * value both read as 0 here.
     */
    private int readInt(String key) {
        int retVal = 0;

        try {
            retVal = Integer.parseInt((String) this.values.get(key));
        } catch (NumberFormatException e) {
            ;
        }

        return retVal;
    }

    /**
     * Parses a comma-separated list of "WxH" entries and skips any entry without an 'x'. It
     * returns null both for a missing key and when no entry parsed, so callers never get an empty
     * list.
     */
    private static ArrayList parseSizes(String sizesStr) {
        ArrayList sizeList;
        if (sizesStr == null) {
            sizeList = null;
        } else {
            TextUtils.StringSplitter splitter =
                    new TextUtils.SimpleStringSplitter(',');
            splitter.setString(sizesStr);
            ArrayList tmpSizeList = new ArrayList();
            Iterator iterator = splitter.iterator();

            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                Size2 size = parseSize(s);
                if (size != null) {
                    tmpSizeList.add(size);
                }
            }

            sizeList =
                    tmpSizeList.size() == 0 ? null : tmpSizeList;
        }

        return sizeList;
    }

    private static Size2 parseSize(String sizeStr) {
        Size2 ans = null;
        if (sizeStr != null) {
            // The split is at the first 'x', so "1920x1080" gives 1920 by 1080.
            int pos = sizeStr.indexOf('x');
            if (pos != -1) {
                String width = sizeStr.substring(0, pos);
                String height = sizeStr.substring(pos + 1);
                ans =
                        new Size2(Integer.parseInt(width), Integer.parseInt(height));
            } else {
                // The bad entry is logged and the method returns null, which parseSizes skips.
                Log.e("CameraParameters", "Invalid size parameter string=" + sizeStr);
            }

        }

        return ans;
    }

    @Override
    public final int getMaxNumFocusAreas() {
        return this.readInt("max-num-focus-areas");
    }

    @Override
    public final int getMaxNumMeteringAreas() {
        return this.readInt("max-num-metering-areas");
    }

    @Override
    public final int getMaxDetectedFacesHw() {
        return this.readInt("max-num-detected-faces-hw");
    }

    @Override
    public final boolean isVideoStabilizationSupported() {
        // Only the exact lower-case string "true" counts; a missing key or any other text reads as
        // false.
        return "true".equals(this.get("video-stabilization-supported"));
    }

    /**
     * Rebuilds the wire format by writing "key=value;" for each entry and then deleting the last
     * character, the trailing ';'.
     */
    @Override
    public final String flatten() {
        StringBuilder ans = new StringBuilder(128);
        Iterator iterator = this.values.keySet()
                .iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            ans.append(key);
            ans.append("=");
            ans.append((String) this.values.get(key));
            ans.append(";");
        }

        ans.deleteCharAt(ans.length() - 1);
        return ans.toString();
    }

    @Override
    public final void setJpegQuality(int quality) {
        this.set("jpeg-quality", quality);
    }

    @Override
    public final void setPreviewSize(int width, int height) {
        String v = Integer.toString(width) + "x" + Integer.toString(height);
        this.set("preview-size", v);
    }

    @Override
    public final void unflatten(String flattened) {
        // Clearing first makes the map match the new string exactly, so keys missing from it do
        // not survive from before.
        this.values.clear();
        TextUtils.StringSplitter splitter =
                new TextUtils.SimpleStringSplitter(';');
        splitter.setString(flattened);
        Iterator iterator = splitter.iterator();

        while (iterator.hasNext()) {
            String kv = (String) iterator.next();
            // The split is at the first '=', so "a=b=c" stores key "a" with value
            // "b=c". Entries without '=' are dropped.
            int pos = kv.indexOf('=');
            if (pos != -1) {
                String k = kv.substring(0, pos);
                String v = kv.substring(pos + 1);
                this.values.put(k, v);
            }
        }

    }

    @Override
    public void set(String key, int value) {
        // The text of an int holds only digits and an optional '-', so it skips the separator
        // check that the String overload does.
        this.values.put(key, Integer.toString(value));
    }

    @Override
    public void set(String key, String value) {
        // '=', ';' and '\0' are the separators used by flatten and unflatten. An
        // invalid key or value is logged, nothing is stored, and any earlier value is kept.
        if (key.indexOf('=') == -1 && key.indexOf(';') == -1 && key.indexOf('\0') == -1) {
            if (value.indexOf('=') != -1 || value.indexOf(';') != -1 ||
                    value.indexOf('\0') != -1) {
                Log.e("CameraParameters", "Value \"" + value + "\" contains invalid character (= or ; or \\0)");
                return;
            }
            this.values.put(key, value);
        } else {
            Log.e("CameraParameters", "Key \"" + key + "\" contains invalid character (= or ; or \\0)");
        }
    }

    @Override
    public final void setFocusAreas(List areas) {
        this.putAreas("focus-areas", areas);
    }

    @Override
    public final void setAutoExposureLock(boolean autoExposureLock) {
        this.set("auto-exposure-lock",
                (autoExposureLock ? "true" : "false"));
    }

    @Override
    public final Size2 getPreviewSize() {
        return parseSize(this.get("preview-size"));
    }

    @Override
    public final void setExposureCompensation(int value) {
        this.set("exposure-compensation", value);
    }

    @Override
    public final void setPreviewFpsRange(int min, int max) {
        this.set("preview-fps-range", min + "," + max);
    }

    @Override
    public final void remove(String key) {
        this.values.remove(key);
    }

    @Override
    public final void setMeteringAreas(List areas) {
        this.putAreas("metering-areas", areas);
    }

    @Override
    public final void setAutoWhiteBalanceLock(boolean autoWhitebalanceLock) {
        this.set("auto-whitebalance-lock",
                (autoWhitebalanceLock ? "true" : "false"));
    }

    @Override
    public String get(String key) {
        return (String) this.values.get(key);
    }

    @Override
    public final List getSupportedPreviewSizes() {
        return parseSizes(this.get("preview-size-values"));
    }

    @Override
    public final void setZoom(int index) {
        this.set("zoom", index);
    }

    @Override
    public final void setPictureSize(int width, int height) {
        String v = Integer.toString(width) + "x" + Integer.toString(height);
        this.set("picture-size", v);
    }

    @Override
    public final void setRecordingHint(boolean enabled) {
        this.set("recording-hint", (enabled ? "true" : "false"));
    }

    @Override
    public int getInt(String key) {
        // Unlike readInt this does not catch errors, so a missing key or non-numeric value throws
        // NumberFormatException to the caller.
        return Integer.parseInt((String) this.values.get(key));
    }

    @Override
    public final List getSupportedVideoSizes() {
        return parseSizes(this.get("video-size-values"));
    }

    @Override
    public final void setVideoStabilization(boolean enabled) {
        this.set("video-stabilization", (enabled ? "true" : "false"));
    }

    @Override
    public final List getSupportedPreviewFpsRange() {
        String s = this.get("preview-fps-range-values");
        // The list must start with '(' and end with ')', e.g. "(15000,30000),(30000,30000)";
        // anything else, including a missing key, is logged and gives null.
        if (s != null && s.charAt(0) == '(' && s.charAt(s.length() - 1) == ')') {
            ArrayList ans = new ArrayList();

            int start = 1;
            while (true) {
                // Each group ends at the next "),(" or, for the last group, at the final ')'. start
                // then skips the three separator characters.
                int pos = s.indexOf("),(", start);
                if (pos == -1) {
                    pos = s.length() - 1;
                }

                int[] range = new int[2];
                // Tracing the example: the first pass finds "),(" at 12 and parses "15000,30000",
                // then start becomes 15; the second finds none, takes the final ')' at 26 and
                // parses "30000,30000", and the loop ends.
                parseIntsInto(s.substring(start, pos), range);
                ans.add(range);
                start = pos + 3;

                if (pos == s.length() - 1) {
                    break;
                }
            }

            // At least one range is added before the loop can end, so in practice this returns the
            // list.
            return ans.size() == 0 ? null : ans;
        } else {
            Log.e("CameraParameters", "Invalid range list string=" + s);
            return null;
        }
    }

    @Override
    public final void setWhiteBalance(String whitebalance) {
        String oldWhitebalance = this.get("whitebalance");
        // True only when the old and new values differ, treating two nulls as equal, so setting
        // the same white balance again leaves the lock alone.
        boolean changed = (whitebalance != null || oldWhitebalance != null) && (whitebalance == null || !whitebalance.equals(oldWhitebalance));
        if (changed) {
            this.set("whitebalance", whitebalance);
            // Changing the white balance also turns off the white-balance lock.
            this.set("auto-whitebalance-lock", "false");
        }

    }

    @Override
    public final void restorePreviewFormat() {
        this.set("preview-format", "yuv420sp");
    }

    @Override
    public final void setColorEffect(String effect) {
        this.set("effect", effect);
    }

    @Override
    public final Size2 getPictureSize() {
        return parseSize(this.get("picture-size"));
    }

    @Override
    public final void setAntibanding(String antibanding) {
        this.set("antibanding", antibanding);
    }

    @Override
    public final List getSupportedPictureSizes() {
        return parseSizes(this.get("picture-size-values"));
    }

    @Override
    public final void setSceneMode(String sceneMode) {
        this.set("scene-mode", sceneMode);
    }

    @Override
    public final List getSupportedWhiteBalance() {
        return splitList(this.get("whitebalance-values"));
    }

    @Override
    public final void setFlashMode(String flash) {
        this.set("flash-mode", flash);
    }

    @Override
    public final List getSupportedColorEffects() {
        return splitList(this.get("effect-values"));
    }

    @Override
    public final void setFocusMode(String focusMode) {
        this.set("focus-mode", focusMode);
    }

    @Override
    public final List getSupportedAntibanding() {
        return splitList(this.get("antibanding-values"));
    }

    @Override
    public final List getSupportedSceneModes() {
        return splitList(this.get("scene-mode-values"));
    }

    @Override
    public final List getSupportedFlashModes() {
        return splitList(this.get("flash-mode-values"));
    }

    @Override
    public final String getFocusMode() {
        return this.get("focus-mode");
    }

    @Override
    public final List getSupportedFocusModes() {
        return splitList(this.get("focus-mode-values"));
    }

    @Override
    public final float getFocalLength() {
        // No fallback here: a missing key makes Float.parseFloat(null) throw NullPointerException,
        // and bad text throws NumberFormatException.
        return Float.parseFloat(this.get("focal-length"));
    }

    @Override
    public final float getHorizontalViewAngle() {
        return Float.parseFloat(this.get("horizontal-view-angle"));
    }

    @Override
    public final int getMaxExposureCompensation() {
        return this.readInt("max-exposure-compensation");
    }

    @Override
    public final int getMinExposureCompensation() {
        return this.readInt("min-exposure-compensation");
    }

    @Override
    public final float getExposureCompensationStep() {
        return this.readFloat("exposure-compensation-step");
    }

    @Override
    public final boolean isAutoExposureLockSupported() {
        return "true".equals(this.get("auto-exposure-lock-supported"));
    }

    @Override
    public final boolean isAutoWhiteBalanceLockSupported() {
        return "true".equals(this.get("auto-whitebalance-lock-supported"));
    }

    @Override
    public final int getZoom() {
        return this.readInt("zoom");
    }

    @Override
    public final boolean isZoomSupported() {
        return "true".equals(this.get("zoom-supported"));
    }

    @Override
    public final int getMaxZoom() {
        return this.readInt("max-zoom");
    }

    @Override
    public final List getZoomRatios() {
        // Parses each comma-separated entry as an int; a non-numeric entry throws
        // NumberFormatException, and a missing key gives null.
        String str = this.get("zoom-ratios");
        ArrayList ans;

        if (str == null) {
            ans = null;
        } else {
            TextUtils.StringSplitter splitter =
                    new TextUtils.SimpleStringSplitter(',');
            splitter.setString(str);
            ans = new ArrayList();
            Iterator iter = splitter.iterator();

            while (iter.hasNext()) {
                String ratio = (String) iter.next();
                ans.add(Integer.parseInt(ratio));
            }

            if (ans.size() == 0) {
                ans = null;
            }
        }

        return ans;
    }

    @Override
    public final int getExposureCompensation() {
        return this.readInt("exposure-compensation");
    }

    @Override
    public final String getFlashMode() {
        return this.get("flash-mode");
    }

    @Override
    public final List getSupportedIsoModes() {
        return splitList(this.get("iso-values"));
    }

    @Override
    public final void setIsoMode(String iso) {
        this.set("iso", iso);
    }

    @Override
    public final void setSharpness(String sharpness) {
        this.set("sharpness", sharpness);
    }

    @Override
    public final float getVerticalViewAngle() {
        return Float.parseFloat(this.get("vertical-view-angle"));
    }

    /**
     * Removing an absent key has no effect, so this can be called whether or not GPS data was set.
     */
    @Override
    public final void removeGpsData() {
        this.remove("gps-latitude");
        this.remove("gps-longitude");
        this.remove("gps-altitude");
        this.remove("gps-timestamp");
        this.remove("gps-processing-method");
    }

}
