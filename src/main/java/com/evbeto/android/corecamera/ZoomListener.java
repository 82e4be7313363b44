package com.evbeto.android.corecamera;

/**
 * Listener type for zoom changes; it declares no members.
 */
public interface ZoomListener {
}
