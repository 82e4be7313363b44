/*
 * Plain mutable holder for one detected face, with public fields and no checks.
 */
package com.evbeto.android.camera.controller;

import android.graphics.Point;
import android.graphics.Rect;

/*
 * A detected face. Coordinates are in the [-1000, 1000] camera area space.
 */
public final class FaceInfo {
    public int id;
    public Point leftEye;
    public Point rightEye;
    public Point mouth;
    public Rect bounds;
    public int score;
}
