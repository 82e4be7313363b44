package com.evbeto.android.corecamera.accessories.gs;

import android.os.Binder;

/**
 * Binder handed to clients of the {@link BluetoothLeService}.
 */
public final class LocalBinder extends Binder {
    /**
     * Service handed to bound clients; set once at construction.
     */
    final BluetoothLeService service;

    public LocalBinder(BluetoothLeService service){
        this.service = service;
    }
}
