/*
 * Draws a VectorState that several drawables can share: the constructor themes the state's vector
 * root, draw re-renders the state's cached bitmap only when the state is marked dirty, and
 * setAlpha changes the root's alpha, so every drawable on the same state sees the same alpha and
 * the same cached bitmap.
 */
package com.d.vectordrawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;

/**
 * Draws a {@link VectorState}: the vector is rendered into the state's cached bitmap at the size
 * of the bounds, and that bitmap is drawn into the bounds with the root alpha and color filter.
 */
final class CompatVectorDrawable extends BaseVectorDrawable {

    private VectorState state;
    private ColorFilter colorFilter;

    CompatVectorDrawable(VectorState state, Resources.Theme theme) {
        this.state = state;
        // Theming changes the vector root inside the shared state, not a private copy held by this
        // drawable.
        if (theme != null && state.canApplyTheme()) {
            state.vectorRoot.applyTheme(theme);
        }
    }

    /**
     * Scales the alpha of a color, e.g. 0xFF00FF00 with 0.5 gives 0x7F00FF00.
     */
    static int applyAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | ((int) (Color.alpha(color) * alpha) << 24);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // An empty or inverted bounds rectangle draws nothing and leaves the cache untouched.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        state.ensureBitmapSize(bounds);
        if (state.cacheDirty) {
            state.renderCache(bounds);
            state.cacheDirty = false;
        }
        Paint paint = null;
        // Without translucency or a color filter the bitmap is drawn with a null paint; otherwise
        // the paint kept in the state is reused and set up again on every draw.
        if (state.hasTranslucency() || colorFilter != null) {
            if (state.tintPaint == null) {
                state.tintPaint = new Paint();
                state.tintPaint.setFilterBitmap(true);
            }
            paint = state.tintPaint;
            paint.setAlpha(state.vectorRoot.alpha);
            paint.setColorFilter(colorFilter);
        }
        canvas.drawBitmap(state.cachedBitmap, null, bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Invalidation happens only when the alpha really changes.
        if (state.vectorRoot.alpha != alpha) {
            state.vectorRoot.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
