package com.evbeto.android.corecamera.accessories.gs;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

/**
 * A service that interacts with the BLE device via the Android BLE API.
 */
public class BluetoothLeService extends Service {
    /**
     * Parsed once; GattCallback compares each characteristic's UUID against it to choose
     * heart-rate parsing over hex output.
     */
    public final static UUID heartRateUuid = UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT);

    /**
     * Broadcast by GattCallback; receivers must register for these exact strings.
     */
    static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback gattCallback =
            new GattCallback(this);
    /**
     * Written only by GattCallback; only STATE_DISCONNECTED and STATE_CONNECTED are ever stored.
     */
    int connectionState = STATE_DISCONNECTED;
    static final int STATE_DISCONNECTED = 0;
    static final int STATE_CONNECTED = 2;

    private final IBinder binder = new LocalBinder(this);

    /**
     * GattCallback calls discoverServices() on this field when a connection completes, so it must
     * be set by then.
     */
    BluetoothGatt bluetoothGatt;
    static final String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Connects to the GATT server of the device with the given address; gattCallback reports the
     * result.
     */
    public void connect(String address) {
        bluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .connectGatt(this, false, gattCallback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, BluetoothGatt.close() is called so that
        // resources are cleaned up properly.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Cleared after close so a later unbind skips the close and other code sees no open
            // handle.
            bluetoothGatt = null;
        }
        return super.onUnbind(intent);
    }
}
