/*
 * Callback through which TaskRunner delivers each posted action code.
 */
package com.evbeto.android.corecamera;

/**
 * Receives the action codes that the screen's TaskRunner hands on.
 */
public interface OnActionListener {
	void onAction(int action);
}
