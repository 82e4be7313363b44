/*
 * An ImageButton inflated from layout XML. setActive maps onto the view's activated state, which
 * state-list drawables can select on.
 */
package com.evbeto.android.cinema.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The capture button. While a take runs it is active, and its drawable shows the activated state.
 */
public class ShutterButton extends ImageButton {

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setActive(boolean active) {
		setActivated(active);
	}
}
