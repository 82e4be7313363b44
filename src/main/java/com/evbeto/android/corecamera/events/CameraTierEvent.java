/*
 * Mutable event holding one tier number, set through the constructor or the field.
 */
package com.evbeto.android.corecamera.events;

/**
 * Posted sticky on the event bus to choose the camera: tier 8 is the back camera, 9 the front one.
 */
public final class CameraTierEvent {
    public int tier;

    /**
     * Leaves tier at 0 until the field is assigned.
     */
    public CameraTierEvent() {
    }

    public CameraTierEvent(int tier) {
        this.tier = tier;
    }
}
