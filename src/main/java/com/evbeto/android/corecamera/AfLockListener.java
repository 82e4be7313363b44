/*
 * A single-method callback that receives the new lock state.
 */
package com.evbeto.android.corecamera;

/**
 * Told when the auto-white-balance lock is turned on or off.
 */
public interface AfLockListener {
    void onAfLockChanged(boolean locked);
}
