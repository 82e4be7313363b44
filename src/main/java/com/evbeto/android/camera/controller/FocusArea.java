package com.evbeto.android.camera.controller;

import android.graphics.Rect;

/*
 * Focus areas class describes some properties of a focus area.
 */
public final class FocusArea {
    /*
     * Weight of the focus area
     */
    public int weight;
    /*
     * Bounds of the focus area
     */
    public Rect area;

    public FocusArea(Rect area, int weight) {
        this.area = area;
        this.weight = weight;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FocusArea) {
            FocusArea f = (FocusArea) other;
            // A null area equals only another null area, and the weights must match too.
            return ((area == null ? f.area == null : area.equals(f.area)) && weight == f.weight);
        }
        return false;
    }

}
