package com.evbeto.android.corecamera.accessories.gs;

/**
 * UUIDs of the standard GATT attributes that {@link BluetoothLeService} handles.
 */
public final class GattAttributes {
    /**
     * Heart Rate Measurement characteristic (Bluetooth SIG assigned number 0x2A37).
     */
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
}
