/*
 * A single-method callback that receives the new lock state.
 */
package com.evbeto.android.corecamera;

/**
 * Told when the auto-exposure lock is turned on or off.
 */
public interface AeLockListener {
    void onAeLockChanged(boolean locked);
}
