/*
 * Receives GATT events for a BluetoothLeService, keeps its connectionState in step and reports
 * each event as a broadcast Intent sent through that service. A connection starts service
 * discovery on the service's bluetoothGatt field rather than on the gatt argument, so that field
 * must already be set when the connected event arrives. Successful discovery is broadcast and
 * failures are only logged. Successful reads and every notification go out as
 * ACTION_DATA_AVAILABLE: heart rate measurements carry the parsed rate, other characteristics
 * their raw bytes as text plus a hex dump.
 */
package com.evbeto.android.corecamera.accessories.gs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

/**
 * Implements callback methods for GATT events that the app cares about.  For example,
 * connection change and services discovered.
 */
final class GattCallback extends BluetoothGattCallback {
    /**
     * Service whose state is updated and whose sendBroadcast carries every event out.
     */
    final BluetoothLeService service;

    GattCallback(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status,
                                              int newState) {
        String intentAction;
        // Only the connected and disconnected states are handled; connecting and disconnecting
        // change nothing and broadcast nothing.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            intentAction = BluetoothLeService.ACTION_GATT_CONNECTED;
            // The service's constants 2 and 0 match BluetoothProfile.STATE_CONNECTED and
            // STATE_DISCONNECTED, and in both branches the state is set before the broadcast goes
            // out.
            service.connectionState = BluetoothLeService.STATE_CONNECTED;
            service.sendBroadcast(new Intent(intentAction));
            Log.i(BluetoothLeService.TAG, "Connected to GATT server.");
            // The boolean from discoverServices only says the request was started and is just
            // logged; the outcome arrives later in onServicesDiscovered.
            Log.i(BluetoothLeService.TAG, "Attempting to start service discovery:" +
                    service.bluetoothGatt.discoverServices());

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            intentAction = BluetoothLeService.ACTION_GATT_DISCONNECTED;
            service.connectionState = BluetoothLeService.STATE_DISCONNECTED;
            Log.i(BluetoothLeService.TAG, "Disconnected from GATT server.");
            service.sendBroadcast(new Intent(intentAction));
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery sends no broadcast, so listeners only hear of success.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.sendBroadcast(new Intent(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));
        } else {
            Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
        }
    }

    @Override
    // Result of a characteristic read operation
    public final void onCharacteristicRead (BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic,
                                            int status){
        // Failed reads broadcast nothing at all.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            final Intent intent = new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE);

            // This is special handling for the Heart Rate Measurement profile.  Data
            // parsing is carried out as per profile specifications.
            if (BluetoothLeService.heartRateUuid.equals(characteristic.getUuid())) {
                int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                int format;
                // Bit 0 of the value's flags byte picks a 16-bit read, otherwise an 8-bit read.
                if ((flag & 0x01) != 0) {
                    format = BluetoothGattCharacteristic.FORMAT_UINT16;
                    Log.d(BluetoothLeService.TAG, "Heart rate format UINT16.");
                } else {
                    format = BluetoothGattCharacteristic.FORMAT_UINT8;
                    Log.d(BluetoothLeService.TAG, "Heart rate format UINT8.");
                }
                // The rate starts at offset 1, after the flags byte, and UINT16 is read
                // little-endian. Example: bytes 00 48 give flag 0 and rate 72; bytes 01 48 00 give
                // flag 1 and also rate 72.
                final int heartRate = characteristic.getIntValue(format, 1);
                Log.d(BluetoothLeService.TAG, String.format("Received heart rate: %d", heartRate));
                intent.putExtra(BluetoothLeService.EXTRA_DATA, String.valueOf(heartRate));
            } else {
                // For all other profiles, writes the data formatted in HEX.
                final byte[] data = characteristic.getValue();
                // A null or empty value leaves the intent without EXTRA_DATA, but it is still sent
                // below.
                if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    // Each byte becomes two uppercase hex digits and a space, with negative bytes
                    // printed unsigned: bytes 41 FF give "41 FF ".
                    for(byte byteChar : data)
                        stringBuilder.append(String.format("%02X ", byteChar));
                    // new String(data) decodes with the platform default charset, so non-text
                    // bytes may not read back; the hex line after the newline keeps the exact
                    // bytes.
                    intent.putExtra(BluetoothLeService.EXTRA_DATA, new String(data) + "\n" +
                            stringBuilder.toString());
                }
            }
            service.sendBroadcast(intent);
        }
    }

    @Override
    // Characteristic notification
    public final void onCharacteristicChanged (BluetoothGatt gatt,
                                               BluetoothGattCharacteristic characteristic){
        // Same parsing as onCharacteristicRead, but notifications carry no status, so every one is
        // broadcast.
        final Intent intent = new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE);

        // This is special handling for the Heart Rate Measurement profile.  Data
        // parsing is carried out as per profile specifications.
        if (BluetoothLeService.heartRateUuid.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format;
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Log.d(BluetoothLeService.TAG, "Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Log.d(BluetoothLeService.TAG, "Heart rate format UINT8.");
            }
            // Same offsets as in the read path: flags at 0, rate at 1.
            final int heartRate = characteristic.getIntValue(format, 1);
            Log.d(BluetoothLeService.TAG, String.format("Received heart rate: %d", heartRate));
            intent.putExtra(BluetoothLeService.EXTRA_DATA, String.valueOf(heartRate));
        } else {
            // For all other profiles, writes the data formatted in HEX.
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for(byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                intent.putExtra(BluetoothLeService.EXTRA_DATA, new String(data) + "\n" +
                        stringBuilder.toString());
            }
        }
        service.sendBroadcast(intent);
    }
}
