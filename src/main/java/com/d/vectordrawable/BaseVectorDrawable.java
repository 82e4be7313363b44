package com.d.vectordrawable;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Values shared by the vector drawables of this package.
 */
abstract class BaseVectorDrawable extends Drawable {

    /**
     * Tint mode used when none is set, as for the platform's drawables.
     */
    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    /**
     * Drawable themes exist from Lollipop on.
     */
    static final boolean THEME_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
}
