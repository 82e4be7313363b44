/*
 * Holds the paint settings of a visible path on top of the outline kept by VectorPath; the copy
 * constructor copies them field by field, and isClipPath returning false marks the path as one to
 * paint rather than clip with.
 */
package com.d.vectordrawable;

import android.graphics.Paint;

/**
 * A path that is filled and/or stroked. A color of 0 skips that part.
 */
class VectorFullPath extends VectorPath {

    /**
     * Both colors start at 0, so a new path paints nothing until a fill or stroke color is set.
     */
    int fillColor = 0;
    float fillAlpha = 1.0f;
    int strokeColor = 0;
    float strokeAlpha = 1.0f;
    float strokeWidth = 0;
    Paint.Join strokeLineJoin = Paint.Join.MITER;
    Paint.Cap strokeLineCap = Paint.Cap.BUTT;
    float strokeMiterlimit = 4;
    float trimPathStart = 0;
    float trimPathEnd = 1;
    float trimPathOffset = 0;

    public VectorFullPath() {
    }

    public VectorFullPath(VectorFullPath copy) {
        super(copy);
        fillColor = copy.fillColor;
        fillAlpha = copy.fillAlpha;
        strokeColor = copy.strokeColor;
        strokeAlpha = copy.strokeAlpha;
        strokeWidth = copy.strokeWidth;
        strokeLineJoin = copy.strokeLineJoin;
        strokeLineCap = copy.strokeLineCap;
        strokeMiterlimit = copy.strokeMiterlimit;
        trimPathStart = copy.trimPathStart;
        trimPathEnd = copy.trimPathEnd;
        trimPathOffset = copy.trimPathOffset;
    }

    @Override
    public boolean isClipPath() {
        return false;
    }
}
