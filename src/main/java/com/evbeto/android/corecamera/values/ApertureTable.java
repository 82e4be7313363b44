/*
 * Keeps the given array without copying it, so later changes to the caller's array show through.
 */
package com.evbeto.android.corecamera.values;

/**
 * The apertures a camera offers, in the order given.
 */
public final class ApertureTable {
    public final Aperture[] apertures;

    public ApertureTable(Aperture[] apertures) {
        this.apertures = apertures;
    }
}
