/*
 * Plain mutable event carrying one int type field, set by whoever posts it.
 */
package com.evbeto.android.corecamera.events;

/**
 * Posted sticky on the event bus when a camera activity is created; type 0 is the video camera.
 */
public final class ActivityEvent {
    public int type;
}
