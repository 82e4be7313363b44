/*
 * Two mutable flags that both start false, so an event nobody handles reports no decision and no
 * compatibility mode.
 */
package com.evbeto.android.corecamera.events;

/**
 * Posted synchronously before the device rules decide compatibility mode. A subscriber that
 * decides sets handled and compatibilityMode.
 */
public final class CompatibilityModeEvent {
    public boolean handled;
    public boolean compatibilityMode;
}
