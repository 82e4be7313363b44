/*
 * Two public mutable booleans, both starting false: active explicitly, pending by default.
 */
package com.evbeto.android.corecamera.common;

public final class Flags {
    public boolean active = false;
    public boolean pending;
}
