/*
 * Declares an empty interface with no methods for implementers.
 */
package com.evbeto.android.camera.controller;

public interface CameraListener {
}
