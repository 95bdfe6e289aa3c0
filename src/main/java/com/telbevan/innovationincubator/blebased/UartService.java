/*
 * Owns one GATT connection for the activities that bind it. initialize must succeed before
 * connect; after connect the callback takes over. On connect it broadcasts ACTION_GATT_CONNECTED
 * and discovers services, on discovery it switches on TX notifications, and each notified TX value
 * goes to received. received buffers the text and cuts it into records at '#' marks, and store
 * sorts each record by its kind field into preferences or the database. writeRXCharacteristic
 * reaches the limiter only after discovery has found the UART service.
 */
package com.telbevan.innovationincubator.blebased;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The BLE link to the speed limiter: a UART service whose RX characteristic takes the app's
 * commands and whose TX characteristic notifies what the limiter sends. Notified chunks are joined
 * into records "#id,KIND,values...#": VINFO values go to the "vinfo" preferences, SPEED readings
 * to the SPEEDREPORT table.
 */
public class UartService extends Service {
    private static final String TAG = UartService.class.getSimpleName();
    public static final String ACTION_GATT_CONNECTED = "com.telbevan.innovationincubator.blebased.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.telbevan.innovationincubator.blebased.ACTION_GATT_DISCONNECTED";
    public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable value to it
     * asks the peripheral to send notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Every binder returned here hands out this same service instance through getService.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * At most one client at a time; connect closes the previous one before opening the next.
     */
    private BluetoothGatt mBluetoothGatt;
    /** Text received since the last complete record. */
    private final StringBuilder received = new StringBuilder();
    /**
     * Created in onCreate and used by store for SPEED records.
     */
    private databaseHandler handler;

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new databaseHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Must return true before connect can do anything; it returns false when the system has no
     * BluetoothManager or the manager has no adapter.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Returns false without an adapter (initialize not run or failed) or without an address. With
     * autoConnect false the phone tries the device directly. The outcome arrives later in
     * mGattCallback, so true means only that the attempt started.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "No adapter or no address to connect to");
            return false;
        }
        if (mBluetoothGatt != null) {
            // Closing releases the old client so its callbacks stop reaching this service.
            mBluetoothGatt.close();
        }
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        Log.d(TAG, "Connecting to " + address);
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Keeps mBluetoothGatt for a later close; the drop is reported through
            // onConnectionStateChange.
            mBluetoothGatt.disconnect();
        }
    }

    public void writeRXCharacteristic(byte[] value) {
        // getService returns null until discovery has finished, and before any connect there is no
        // client at all; both cases log and return.
        BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(UART_SERVICE_UUID);
        if (service == null) {
            Log.e(TAG, "UART service not found, not connected");
            return;
        }
        BluetoothGattCharacteristic rx = service.getCharacteristic(RX_CHAR_UUID);
        rx.setValue(value);
        // writeCharacteristic returns whether the write was started, not whether the limiter
        // received it.
        Log.d(TAG, "write RX " + mBluetoothGatt.writeCharacteristic(rx));
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED);
                // Discovery is only possible once connected; its result comes to
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UART_SERVICE_UUID);
            if (service == null) {
                Log.e(TAG, "The device has no UART service");
                return;
            }
            BluetoothGattCharacteristic tx = service.getCharacteristic(TX_CHAR_UUID);
            // Both steps are needed: this call lets the phone deliver TX changes to the callback,
            // and the descriptor write tells the limiter to send them.
            gatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only TX carries data from the limiter.
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                received(characteristic.getValue());
            }
        }
    };

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /** Joins a notified chunk to what came before and stores each record that it completes. */
    void received(byte[] chunk) {
        received.append(new String(chunk, StandardCharsets.UTF_8));
        int start;
        int end;
        // Takes the text between the first '#' and the next one; without a second '#' the loop
        // stops and the tail waits for more chunks. Example: buffer "#7,VINFO,A,B#" plus chunk
        // "#8,SP" yields record "7,VINFO,A,B" and leaves "#8,SP".
        while ((start = received.indexOf("#")) >= 0 && (end = received.indexOf("#", start + 1)) > 0) {
            String record = received.substring(start + 1, end);
            // Deletes through the closing '#', including any text before the opening one, so the
            // next search starts at the next record.
            received.delete(0, end + 1);
            store(record);
        }
    }

    private void store(String record) {
        // The -1 limit keeps trailing empty fields, so "5,VINFO,A,," yields five fields and
        // positions stay fixed. Field 0, the id, is not used.
        String[] fields = record.split(",", -1);
        // A record with no comma gets kind "" and is dropped.
        String kind = fields.length > 1 ? fields[1] : "";
        if (kind.equals("VINFO")) {
            SharedPreferences.Editor editor = getSharedPreferences("vinfo", Context.MODE_PRIVATE).edit();
            for (int i = 2; i < fields.length; i++) {
                // Values are keyed "0", "1", ... by their position after the kind:
                // "5,VINFO,ABC,12" stores "0"="ABC" and "1"="12".
                editor.putString(String.valueOf(i - 2), fields[i]);
            }
            // commit writes synchronously before the next record is handled.
            editor.commit();
        } else if (kind.equals("SPEED") && fields.length == 6) {
            handler.insert(fields[2], Double.parseDouble(fields[3]), fields[4], fields[5]);
        } else {
            Log.w(TAG, "Dropped record " + record);
        }
    }
}
