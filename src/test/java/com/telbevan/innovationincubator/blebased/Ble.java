/*
 * Test helper that stands in for the limiter through Robolectric Bluetooth shadows. The
 * constructor creates one UartService and registers its binder, so activities that bind the
 * service in a test get this instance. connect drives the service as the hub does, and accept
 * builds the limiter's side on the client the service opened. send and notify push text into the
 * service through its GATT callback, and written reads back what the app wrote.
 */
package com.telbevan.innovationincubator.blebased;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The limiter, played by Robolectric's Bluetooth shadows, and the one UartService that every
 * screen binds.
 */
class Ble {
    static final String ADDRESS = "00:11:22:33:44:55";
    final UartService service;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic tx;

    Ble() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(UartService.class);
        // Any bindService for UartService in this application now receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class), service.onBind(null));
    }

    /** The limiter's side of a connection that the service asked for: it offers the UART service. */
    Ble accept() {
        // The client that service.connect opened for this device; accept must therefore come after
        // it.
        gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        BluetoothGattService uart = new BluetoothGattService(UartService.UART_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The descriptor gives onServicesDiscovered a CCCD to write.
        tx.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        // RX is writable so writeRXCharacteristic finds it.
        uart.addCharacteristic(new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        // The UART service is registered before the connection is announced, since the service
        // starts discovery as soon as it hears of the connection.
        shadowOf(gatt).addDiscoverableService(uart);
        shadowOf(gatt).allowCharacteristicNotification(tx);
        shadowOf(gatt).notifyConnection(ADDRESS);
        return this;
    }

    /** Connects the service as the hub does, and the limiter accepts. */
    Ble connect() {
        // connect returns false without an initialized adapter.
        service.initialize();
        service.connect(ADDRESS);
        return accept();
    }

    String written() {
        byte[] bytes = shadowOf(gatt).getLatestWrittenBytes();
        // null when the app has written nothing yet.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The limiter notifies the text in chunks of at most 20 bytes. */
    void send(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // A 45-byte text goes out as bytes 0-19, 20-39 and 40-44.
        for (int i = 0; i < bytes.length; i += 20) {
            notify(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
        }
    }

    void notify(byte[] chunk) {
        tx.setValue(chunk);
        // Calls the service's callback directly, as the stack would for a notification; the TX
        // UUID routes it to received.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
    }
}
