/*
 * Both flags start false, so with no subscriber the app reports neither feature.
 */
package com.evbeto.android.corecamera.events;

/**
 * Posted synchronously to ask which video features the app offers; subscribers set the flags.
 */
public final class VideoFeaturesEvent {
    public boolean highResolutionSupported;
    public boolean highResolutionEnabled;
}
