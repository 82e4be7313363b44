/*
 * A static entry point that ignores the Context it is given and keeps no state.
 */
package com.evbeto.android.cinema.qt.emv;

import android.content.Context;

/**
 * Called once at the end of Main.onCreate. Nothing in the app reads anything this could set up,
 * so it does nothing.
 */
public final class QtEmvSetup {

	public static void init(Context context) {
	}
}
