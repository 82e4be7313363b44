/*
 * Holds the state shared by CompatVectorDrawable instances: the VectorRenderer tree, tint, theme
 * and mirroring settings, and an ARGB_8888 bitmap cache. A caller sizes the cache with
 * ensureBitmapSize before renderCache draws the tree into it. Each newDrawable method wraps this
 * same state object.
 */
package com.d.vectordrawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class VectorState extends Drawable.ConstantState {

    VectorRenderer vectorRoot;
    int[] themeAttrs;
    boolean autoMirrored;

    boolean cacheDirty;
    boolean mutated;

    // local tint
    ColorStateList tint = null;
    PorterDuff.Mode defaultTintMode = BaseVectorDrawable.DEFAULT_TINT_MODE;
    ColorStateList tintList;
    Paint tintPaint;
    PorterDuff.Mode tintMode;

    int baseAlpha;
    int[] tintStates;
    int changingConfigurations;
    Bitmap cachedBitmap;

    public VectorState() {
        vectorRoot = new VectorRenderer();
    }

    public VectorState(VectorState copy) {
        if (copy != null) {
            themeAttrs = copy.themeAttrs;
            changingConfigurations = copy.changingConfigurations;
            vectorRoot = new VectorRenderer(copy.vectorRoot);
            // The renderer's copy constructor leaves its paints unset, so both paints are copied
            // here, and the two states then don't share Paint objects.
            if (copy.vectorRoot.fillPaint != null) {
                vectorRoot.fillPaint = new Paint(copy.vectorRoot.fillPaint);
            }
            if (copy.vectorRoot.strokePaint != null) {
                vectorRoot.strokePaint = new Paint(copy.vectorRoot.strokePaint);
            }
            // tint and themeAttrs are shared by reference, not duplicated.
            this.tint = copy.tint;
            this.defaultTintMode = copy.defaultTintMode;
            autoMirrored = copy.autoMirrored;
        }
    }

    // 以正确大小渲染图形，并缓存为位图
    public final void renderCache(Rect bounds) {
        // cachedBitmap must already exist, so ensureBitmapSize runs first. Clearing to transparent
        // keeps earlier frames from showing through.
        cachedBitmap.eraseColor(Color.TRANSPARENT);
        Canvas bitmapCanvas = new Canvas(cachedBitmap);
        vectorRoot.draw(bitmapCanvas, bounds.width(), bounds.height(), null);
    }

    public final boolean hasTranslucency() {
        // Only the renderer's alpha is read. For example, 128 counts as translucent and 255 does
        // not.
        return vectorRoot.alpha < 255;
    }

    // 确保重新创建一个具有当前大小的新缓存区
    public final void ensureBitmapSize(Rect bounds) {
        // A 100x100 bitmap asked for 100x120 bounds is replaced and marked dirty. Equal sizes keep
        // the bitmap and leave cacheDirty as it was.
        if (cachedBitmap == null || !(bounds.width() == cachedBitmap.getWidth() && bounds.height() == cachedBitmap.getHeight())) { //size changed
            cachedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            cacheDirty = true;
        }
    }

    @Override
    public final boolean canApplyTheme() {
        // && binds tighter than ||, so the tree walk runs only when vectorRoot is non-null and
        // neither earlier test passed.
        return BaseVectorDrawable.THEME_SUPPORTED && (super.canApplyTheme() || themeAttrs != null || vectorRoot != null && vectorRoot.isStateful());
    }

    @Override
    public final Drawable newDrawable() {
        return new CompatVectorDrawable(this, null);
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        // The Resources argument is not used, and no theme is passed.
        return new CompatVectorDrawable(this, null);
    }

    @Override
    public final Drawable newDrawable(Resources res, Resources.Theme theme) {
        return new CompatVectorDrawable(this, theme);
    }

    @Override
    public final int getChangingConfigurations() {
        return changingConfigurations;
    }
}
