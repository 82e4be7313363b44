/*
 * Starts the GATT client service, binds to it, connects to one device and feeds GATT callbacks
 * through Robolectric's shadow, then counts the broadcasts the service sends. Connection and
 * service discovery each give one broadcast, and every characteristic change or read gives a data
 * broadcast whose text depends on the characteristic. Unbinding closes the GATT connection and
 * clears the service's reference to it.
 */
package com.evbeto.android.corecamera.accessories.gs;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A client bound to the service connects to a device; the GATT events reach it as broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    /**
     * A fixed device address used both to connect and to report the connection.
     */
    private static final String ADDRESS = "00:11:22:33:AA:BB";

    @Test
    public void connectBroadcastsGattEventsAndUnbindCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BluetoothLeService.class);
        ServiceController<BluetoothLeService> controller = Robolectric.buildService(BluetoothLeService.class, intent).create();
        // onBind returns the service's LocalBinder, and the test calls the service directly
        // through it.
        BluetoothLeService service = ((LocalBinder) controller.get().onBind(intent)).service;

        // connect creates the bluetoothGatt that the shadow below wraps, so it must run first.
        service.connect(ADDRESS);
        ShadowBluetoothGatt gatt = shadowOf(service.bluetoothGatt);
        // A discoverable service lets the connection lead on to discovery, which gives the second
        // broadcast.
        gatt.addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        gatt.notifyConnection(ADDRESS);
        // Flags 0 mean an 8-bit value, so the byte 72 is read as "72".
        gatt.getGattCallback().onCharacteristicChanged(service.bluetoothGatt,
                characteristic(BluetoothLeService.heartRateUuid, new byte[]{0, 72}));
        // flags bit 0 set: a 16-bit heart rate
        gatt.getGattCallback().onCharacteristicChanged(service.bluetoothGatt,
                characteristic(BluetoothLeService.heartRateUuid, new byte[]{1, 44, 1}));
        // A characteristic other than heart rate is sent as its text followed by the hex of each
        // byte: "Hi" gives "Hi\n48 69 ".
        gatt.getGattCallback().onCharacteristicChanged(service.bluetoothGatt,
                characteristic(UUID.randomUUID(), "Hi".getBytes()));
        // A successful read is broadcast the same way as a change, so the 16-bit value again gives
        // "300" (44 + 1×256).
        gatt.getGattCallback().onCharacteristicRead(service.bluetoothGatt,
                characteristic(BluetoothLeService.heartRateUuid, new byte[]{1, 44, 1}), BluetoothGatt.GATT_SUCCESS);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Six broadcasts: connected, services discovered, three changes and one read.
        assertEquals(6, sent.size());
        assertEquals(BluetoothLeService.ACTION_GATT_CONNECTED, sent.get(0).getAction());
        assertEquals(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED, sent.get(1).getAction());
        assertEquals(BluetoothLeService.ACTION_DATA_AVAILABLE, sent.get(2).getAction());
        assertEquals("72", sent.get(2).getStringExtra(BluetoothLeService.EXTRA_DATA));
        assertEquals("300", sent.get(3).getStringExtra(BluetoothLeService.EXTRA_DATA));
        assertEquals("Hi\n48 69 ", sent.get(4).getStringExtra(BluetoothLeService.EXTRA_DATA));
        assertEquals("300", sent.get(5).getStringExtra(BluetoothLeService.EXTRA_DATA));
        assertEquals(BluetoothLeService.STATE_CONNECTED, service.connectionState);

        // Unbinding closes the shadow GATT and sets the field to null.
        controller.unbind();
        assertTrue(gatt.isClosed());
        assertNull(service.bluetoothGatt);
    }

    /**
     * The value is set on a fresh characteristic with the notify property and read permission.
     */
    private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }
}
