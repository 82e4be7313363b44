/*
 * setHighlighted switches a multiply colour filter on the button's image on or off. The filter
 * replaces any filter set before, so the view itself is the only record of whether it is
 * highlighted.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that shows whether its feature is on: a highlighted button draws its image
 * multiplied by the highlight colour, so its word stays dark on a tinted ground.
 */
public class HighlightImageButton extends ImageButton {
    /**
     * The alpha byte is 0xFF, so the tint is fully opaque.
     */
    private static final int HIGHLIGHT_COLOR = 0xFFFFB300;

    public HighlightImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setHighlighted(boolean highlighted) {
        if (highlighted) {
            setColorFilter(HIGHLIGHT_COLOR, PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }
}
