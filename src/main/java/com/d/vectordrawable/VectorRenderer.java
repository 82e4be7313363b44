package com.d.vectordrawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;

/**
 * Renders a {@link VectorGroup} tree with a canvas.
 */
final class VectorRenderer {

    /**
     * Passed as the root's parent matrix; drawGroup only copies from it with set(), so this shared
     * instance stays identity.
     */
    private static final Matrix IDENTITY_MATRIX = new Matrix();

    final VectorGroup rootGroup;

    float baseWidth = 0;
    float baseHeight  = 0;
    float viewportWidth  = 0;
    float viewportHeight  = 0;
    Paint strokePaint;
    Paint fillPaint;
    int alpha = 255;
    private int changingConfigurations;
    String rootName = null;
    /**
     * The copy constructor fills this map while rebuilding the tree, and registers this renderer
     * under rootName.
     */
    final ArrayMap namedNodes;

    private PathMeasure pathMeasure;
    private final Path path;
    /**
     * Used to temporary path, e.g. for clipping.
     */
    private final Path renderPath;
    /**
     * Reused for every path on every draw, so no Matrix is allocated while drawing.
     */
    private final Matrix renderMatrix = new Matrix();

    public VectorRenderer() {
        rootGroup = new VectorGroup();
        namedNodes = new ArrayMap();
        path = new Path();
        renderPath = new Path();
    }

    /**
     * Paints and pathMeasure are not copied here and start null. Draw creates them lazily, or
     * VectorState copies the paints after this returns.
     */
    public VectorRenderer(VectorRenderer copy) {
        // The map is assigned inline because the new root group needs it during construction.
        rootGroup = new VectorGroup(copy.rootGroup, namedNodes = new ArrayMap());
        path = new Path(copy.path);
        renderPath = new Path(copy.renderPath);
        baseWidth = copy.baseWidth;
        baseHeight = copy.baseHeight;
        viewportWidth = copy.viewportWidth;
        viewportHeight = copy.viewportHeight;
        changingConfigurations = copy.changingConfigurations;
        alpha = copy.alpha;
        this.rootName = copy.rootName;
        if (copy.rootName != null) {
            namedNodes.put(copy.rootName, this);
        }
    }

    public final void applyTheme(Resources.Theme t) {
        applyThemeToGroup(rootGroup, t);
    }

    private void applyThemeToGroup(VectorGroup group, Resources.Theme t) {
        ArrayList children = group.children;
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (child instanceof VectorGroup) {
                applyThemeToGroup((VectorGroup) child, t);
            }
        }
    }

    /**
     * Draws the vector on a given canvas.
     *
     * @param canvas The canvas to draw onto
     * @param w      The width to draw the vector drawable
     * @param h      The height to draw the vector drawable
     * @param cf     An optional color filter to apply to the presentation before it is drawn
     */
    public final void draw(Canvas canvas, int w, int h, ColorFilter cf) {
        // Traverse the tree in pre-order to draw.
        drawGroup(rootGroup, IDENTITY_MATRIX, canvas, w, h, cf);
    }

    /**
     * Walks the tree in pre-order. Each group's stackedMatrix must be set before its children are
     * visited, because children read it as their parent matrix.
     */
    private void drawGroup(VectorGroup node, Matrix groupStackedMatrix, Canvas canvas, int w, int h, ColorFilter cf) {
        // Calculate current group's matrix by preConcat the parent's and
        // and the current one on the top of the stack.
        // Basically the \Sum of local_matrix * (parent_matrix * root_matrix).
        // Update the stacked matrix so the drawable elements will apply the
        // transformation.
        node.stackedMatrix.set(groupStackedMatrix);
        // preConcat applies the local transform first and the parent's second, so nested groups
        // compose from the inside out.
        node.stackedMatrix.preConcat(node.localMatrix);

        // Then draw the children with the updated matrix. The save/restore ends a clip path with
        // its group.
        canvas.save();
        for (int i = 0; i < node.children.size(); i++) {
            Object child = node.children.get(i);
            if (child instanceof VectorGroup) {
                VectorGroup childGroup = (VectorGroup) child;
                drawGroup(childGroup, node.stackedMatrix, canvas, w, h, cf);
            } else if (child instanceof VectorPath) {
                VectorPath vectorPath = (VectorPath) child;
                // With w=96 and viewportWidth=24 the scale is 4. A zero viewport size makes this
                // float division give infinity or NaN, so both viewport sizes must be nonzero
                // before drawing.
                final float scaleX = w / viewportWidth;
                final float scaleY = h / viewportHeight;
                final float minScale = Math.min(scaleX, scaleY);
                renderMatrix.set(node.stackedMatrix);
                // Viewport-to-pixel scaling is applied after every group transform.
                renderMatrix.postScale(scaleX, scaleY);
                vectorPath.toPath(this.path);
                Path path = this.path;
                renderPath.reset();
                if (vectorPath.isClipPath()) {
                    renderPath.addPath(path, renderMatrix);
                    // The clip intersects any earlier one (REPLACE throws for a target SDK of 28
                    // or more) and stays in force for the later children of this group.
                    canvas.clipPath(renderPath);
                } else {
                    // Every VectorPath that is not a clip path must be a VectorFullPath, or this
                    // cast throws ClassCastException.
                    VectorFullPath fillPath = (VectorFullPath) vectorPath;
                    if (fillPath.trimPathStart != 0 || fillPath.trimPathEnd != 1) {
                        // The offset wraps around the path's length. For start 0.2, end 0.9 and
                        // offset 0.3, start becomes 0.5 and end becomes 0.2.
                        float start = (fillPath.trimPathStart + fillPath.trimPathOffset) % 1.0f;
                        float end = (fillPath.trimPathEnd + fillPath.trimPathOffset) % 1.0f;
                        if (pathMeasure == null) pathMeasure = new PathMeasure();
                        pathMeasure.setPath(this.path, false);
                        float len = pathMeasure.getLength();
                        start *= len;
                        end *= len;
                        // The path is cleared so that the extracted segments replace the full
                        // outline.
                        path.reset();
                        if (start > end) {
                            // When start is past end, the trimmed part crosses the path's origin.
                            // It is built from start to the end of the path, then from 0 to end.
                            pathMeasure.getSegment(start, len, path, true);
                            pathMeasure.getSegment(0, end, path, true);
                        } else {
                            pathMeasure.getSegment(start, end, path, true);
                        }
                        path.rLineTo(0, 0);
                    }
                    renderPath.addPath(path, renderMatrix);
                    // A fill color of 0 skips the fill entirely, whatever fillAlpha is. The stroke
                    // below follows the same rule.
                    if (fillPath.fillColor != 0) {
                        // Paints are shared across all paths. A join or cap left null keeps the
                        // value set by an earlier path.
                        if (fillPaint == null) {
                            fillPaint = new Paint();
                            fillPaint.setStyle(Paint.Style.FILL);
                            fillPaint.setAntiAlias(true);
                        }
                        final Paint fillPaint = this.fillPaint;
                        fillPaint.setColor(CompatVectorDrawable.applyAlpha(fillPath.fillColor, fillPath.fillAlpha));
                        fillPaint.setColorFilter(cf);
                        canvas.drawPath(renderPath, fillPaint);
                    }
                    if (fillPath.strokeColor != 0) {
                        if (strokePaint == null) {
                            strokePaint = new Paint();
                            strokePaint.setStyle(Paint.Style.STROKE);
                            strokePaint.setAntiAlias(true);
                        }
                        final Paint strokePaint = this.strokePaint;
                        if (fillPath.strokeLineJoin != null) {
                            strokePaint.setStrokeJoin(fillPath.strokeLineJoin);
                        }

                        if (fillPath.strokeLineCap != null) {
                            strokePaint.setStrokeCap(fillPath.strokeLineCap);
                        }

                        strokePaint.setStrokeMiter(fillPath.strokeMiterlimit);
                        strokePaint.setColor(CompatVectorDrawable.applyAlpha(fillPath.strokeColor, fillPath.strokeAlpha));
                        strokePaint.setColorFilter(cf);
                        // Stroke width scales by the smaller axis scale. Width 2 with scales 4 and
                        // 2 gives 4 pixels.
                        strokePaint.setStrokeWidth(fillPath.strokeWidth * minScale);
                        canvas.drawPath(renderPath, strokePaint);
                    }
                }
            }
        }
        canvas.restore();
    }

    public final boolean isStateful() {
        return isGroupStateful(rootGroup);
    }

    /**
     * Returns true at the first stateful group or path found at any depth.
     */
    private boolean isGroupStateful(VectorGroup group) {
        ArrayList children = group.children;
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (child instanceof VectorGroup) {
                VectorGroup childGroup = (VectorGroup) child;
                if (childGroup.isStateful() || isGroupStateful(childGroup)) return true;
            } else if (child instanceof VectorPath) {
                if (((VectorPath) child).isStateful()) return true;
            }
        }
        return false;
    }
}
