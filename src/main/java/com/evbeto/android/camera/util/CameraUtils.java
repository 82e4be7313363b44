/*
 * Holds static helpers for the camera2 path. Some convert between pixel coordinates and the
 * [-1000, 1000] area space used by FocusArea and FaceInfo. Others format platform objects as text,
 * copy request keys from a CameraState into a builder, and post work to the main thread.
 * postOnceDelayed and PendingRunnable share the static pendingIds list under the class lock, so a
 * given id has at most one run queued at a time.
 */
package com.evbeto.android.camera.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Size;

import com.evbeto.android.camera.controller.FaceInfo;
import com.evbeto.android.camera.controller.FocusArea;
import com.evbeto.android.camera.controller.Size2;

import java.util.ArrayList;
import java.util.List;

public final class CameraUtils {
    /**
     * Ids with a queued or running PendingRunnable; it is added by postOnceDelayed and removed by
     * PendingRunnable after its task finishes.
     */
    public static List<Integer> pendingIds = new ArrayList<>();

    // Maps a pixel coordinate into the [-1000, 1000] range.
    private static int normalizeCoord(int coord, int dim) {
        // The cast happens before the subtraction. With dim 1920, coord 0 gives -1000, 960 gives 0
        // and 1920 gives 1000.
        return (int) ((float) coord / dim * 2000.0F) - 1000;
    }

    /**
     * x is scaled against the width and y against the height. A null point (a landmark that simple
     * face detection does not report) stays null.
     */
    private static Point normalizePoint(Point p, Size2 size) {
        return p == null ? null
                : new Point(normalizeCoord(p.x, size.width), normalizeCoord(p.y, size.height));
    }

    public static Size2 toCameraSize(Size size) {
        return new Size2(size.getWidth(), size.getHeight());
    }

    /**
     * Returns p2 whenever p1 is null, even if p2 is null too.
     */
    public static Object firstNonNull(Object p1, Object p2) {
        return null == p1 ? p2 : p1;
    }

    /**
     * Builds "[(format: [(WxH), ...]), ...]" with one group per output format, in the order
     * getOutputFormats returns them, and a nested size list from describeSizes.
     */
    public static String describeStreamConfig(StreamConfigurationMap configMap) {
        StringBuilder ans = new StringBuilder();
        ans.append('[');

        for (int i = 0; i < configMap.getOutputFormats().length; i += 1) {
            ans.append('(');
            Size[] sizes = configMap.getOutputSizes(configMap.getOutputFormats()[i]);
            ans.append(configMap.getOutputFormats()[i]);
            ans.append(": ");
            ans.append(describeSizes(sizes));
            ans.append(')');

            if (i < configMap.getOutputFormats().length - 1) {
                ans.append(", ");
            }
        }

        ans.append(']');
        return ans.toString();
    }

    /**
     * Formats each Range as "(lower, upper)" inside brackets with ", " between them; an empty
     * array gives "[]".
     */
    public static String describeRanges(Range[] ranges) {
        StringBuilder ans = new StringBuilder();
        ans.append('[');

        for (int i = 0; i < ranges.length; i += 1) {
            ans.append('(');
            ans.append(ranges[i].getLower());
            ans.append(", ");
            ans.append(ranges[i].getUpper());
            ans.append(')');

            if (i < ranges.length - 1) {
                ans.append(", ");
            }

        }

        ans.append(']');
        return ans.toString();
    }

    /**
     * Formats sizes as "[(1920x1080), (1280x720)]"; an empty array gives "[]".
     */
    public static String describeSizes(Size[] sizes) {
        StringBuilder ans = new StringBuilder();
        ans.append('[');

        for (int i = 0; i < sizes.length; i += 1) {
            ans.append('(');
            ans.append(sizes[i].getWidth());
            ans.append("x");
            ans.append(sizes[i].getHeight());
            ans.append(')');

            if (i < sizes.length - 1) {
                ans.append(", ");
            }

        }

        ans.append(']');
        return ans.toString();
    }

    /**
     * Joins with a bare ',' and no space, unlike the other describe methods; each element goes
     * through StringBuilder.append, so null prints as "null".
     */
    public static String describeArray(Object[] things) {
        StringBuilder ans = new StringBuilder();
        ans.append('[');

        for (int i = 0; i < things.length; i += 1) {
            ans.append(things[i]);
            if (i < things.length - 1) ans.append(',');
        }

        ans.append(']');
        return ans.toString();
    }

    // Copies the first 14 given keys from the state's request set into the builder.
    public static void applyKeys(
            CameraState state,
            CaptureRequest.Builder builder,
            CaptureRequest.Key... keys
    ) {
        // The count is fixed at 14 whatever the varargs length, so callers must pass at least 14
        // keys; a key with no value in the first target's builder is skipped, leaving the
        // builder's own value.
        for (int i = 0; i < 14; i++) {
            CaptureRequest.Key key = keys[i];
            CaptureRequestSet set = state.getRequestSet();
            if (set.getFromFirst(key) != null) {
                builder.set(key, set.getFromFirst(key));
            }
        }
    }

    public static void postOnce(final Integer id, Runnable runnable) {
        postOnceDelayed(id, runnable, 0L);
    }

    /**
     * While an id is pending, later posts with the same id are dropped, not queued, even with a
     * different runnable or delay. PendingRunnable clears the id once its task has run. Both hold
     * the class lock, so callers on any thread see and change pendingIds one at a time.
     */
    public static synchronized void postOnceDelayed(
            final Integer id,
            Runnable runnable,
            long delayMillis
    ) {
        if (!pendingIds.contains(id)) {
            pendingIds.add(id);
            PendingRunnable pendingRunnable = new PendingRunnable(runnable, id);
            // The Handler is bound to the main looper, so the task runs on the main thread
            // whatever thread posted it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(pendingRunnable, delayMillis);
        }
    }

    /**
     * Posts with no delay and no id check, so every call queues the callback again.
     */
    public static void postToMain(Runnable callback) {
        (new Handler(Looper.getMainLooper())).post(callback);
    }

    public static boolean shouldSkip() {
        return false;
    }

    public static MeteringRectangle[] toMeteringRects(
            FocusArea[] focusAreas,
            Size2 dimension
    ) {
        // Inverse of normalizeCoord: [-1000, 1000] area coordinates go to pixels. With dimension
        // 1920x1080, the area (-1000,-1000)-(0,0) gives left 0, top 0, width 960 and height 540.
        MeteringRectangle[] rects =
                new MeteringRectangle[focusAreas.length];

        for (int i = 0; i < focusAreas.length; i += 1) {
            FocusArea currA = focusAreas[i];
            float boundWidth = currA.area.width();
            float boundHeight = currA.area.height();
            // Width and height scale by the size of the area, left and top by the shift from
            // -1000, and each value is truncated on its own.
            int width = (int) (boundWidth / 2000.0F * dimension.width);
            int height = (int) (boundHeight / 2000.0F * dimension.height);
            int left =
                    (int) ((currA.area.left + 1000) / 2000.0F * dimension.width);
            int top =
                    (int) ((currA.area.top + 1000) / 2000.0F * dimension.height);
            rects[i] =
                    new MeteringRectangle(left, top, width, height, currA.weight);
        }

        return rects;
    }

    /**
     * Converts camera2 faces from pixel coordinates of dimension into the [-1000, 1000] space,
     * keeping id and score unchanged; landmarks the camera does not report stay null.
     */
    public static FaceInfo[] toFaces(
            Face[] camera2Faces,
            Size2 dimension
    ) {
        FaceInfo[] ans = new FaceInfo[camera2Faces.length];
        for (int i = 0; i < camera2Faces.length; i += 1) {
            Face curr = camera2Faces[i];
            FaceInfo dest = new FaceInfo();
            dest.id = curr.getId();
            dest.leftEye = normalizePoint(curr.getLeftEyePosition(), dimension);
            dest.rightEye = normalizePoint(curr.getRightEyePosition(), dimension);
            dest.mouth = normalizePoint(curr.getMouthPosition(), dimension);
            Rect bounds = curr.getBounds();
            // Each edge is normalized separately, left and right against the width and top and
            // bottom against the height.
            dest.bounds =
                    new Rect(normalizeCoord(bounds.left, dimension.width),
                            normalizeCoord(bounds.top, dimension.height),
                            normalizeCoord(bounds.right, dimension.width),
                            normalizeCoord(bounds.bottom, dimension.height));
            dest.score = curr.getScore();
            ans[i] = dest;
        }
        return ans;
    }

    /**
     * Boxes each element in order; an empty input gives an empty array.
     */
    public static Float[] toFloatObjects(float[] fl) {
        Float[] ans = new Float[fl.length];
        for (int i = 0; i < fl.length; i += 1) {
            ans[i] = new Float(fl[i]);
        }
        return ans;
    }

    public static Integer[] toIntegerObjects(int[] values) {
        Integer[] ans = new Integer[values.length];

        for (int i = 0; i < values.length; i += 1) {
            ans[i] = new Integer(values[i]);
        }

        return ans;
    }
}
