/*
 * Sets MainActivity.variable from the stored login type, binds UartService and shows the link
 * state it broadcasts, and routes three buttons to other screens. The connect button scans right
 * away when Bluetooth is on. Otherwise it first asks the system to enable Bluetooth and scans from
 * onActivityResult once the user agrees. Scan results fill found and deviceNames in step, so a tap
 * in the device dialog maps back to its BluetoothDevice; the tap stops the scan and hands the
 * address to the bound service. onDestroy undoes the receiver registration and the binding made in
 * onCreate.
 */
package com.telbevan.innovationincubator.blebased;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The hub after login: connects to a limiter over BLE and opens the vehicle settings, the device
 * settings and the speed reports.
 */
public class Switcher extends AppCompatActivity {
    private static final String TAG = "Switcher";
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult scans only for this code
     * together with RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Set by onServiceConnected after the asynchronous bind in onCreate, and cleared again by
     * onServiceDisconnected.
     */
    private UartService mService = null;
    private BluetoothAdapter mBtAdapter;
    /**
     * Kept in the same order as deviceNames, so the dialog's item position indexes both lists.
     */
    private final ArrayList<BluetoothDevice> found = new ArrayList<>();
    private ArrayAdapter<String> deviceNames;
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switcher);
        String type = getSharedPreferences("login", Context.MODE_PRIVATE).getString("type", "");
        // Case-insensitive: "police" or "POLICE" give 1, while any other type, or none stored,
        // gives 0.
        MainActivity.variable = type.equalsIgnoreCase("Police") ? 1 : 0;
        status = findViewById(R.id.status);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Binding is asynchronous; mService stays null until the connection callback runs.
        bindService(new Intent(this, UartService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(UartService.ACTION_GATT_CONNECTED);
        filter.addAction(UartService.ACTION_GATT_DISCONNECTED);
        // Local broadcasts from UartService reach only this process; the receiver is removed again
        // in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);

        findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBtAdapter.isEnabled()) {
                    scan();
                } else {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                }
            }
        });
        open(R.id.vehicle, Tabed.class);
        open(R.id.device, Register.class);
        open(R.id.reports, Filter.class);
    }

    private void open(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Switcher.this, screen));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused prompt returns RESULT_CANCELED, and no scan starts.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            scan();
        }
    }

    /** Lists the BLE devices found in a dialog; the one picked is connected. */
    private void scan() {
        // Emptied, and given a fresh adapter, on every scan, so positions restart at 0 in both
        // lists.
        found.clear();
        deviceNames = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        new AlertDialog.Builder(this)
                .setTitle("Select a device")
                .setAdapter(deviceNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an item dismisses the dialog without a cancel, so the scan is
                        // stopped here as well as in onCancel.
                        mBtAdapter.stopLeScan(scanCallback);
                        String address = found.get(which).getAddress();
                        status.setText("Connecting to " + address);
                        mService.connect(address);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mBtAdapter.stopLeScan(scanCallback);
                    }
                })
                .show();
        // Started after the dialog is shown, so each result lands in the adapter the dialog
        // already displays.
        mBtAdapter.startLeScan(scanCallback);
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Results are handed to the main thread, where the dialog and its adapter are touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A scan reports the same device many times; the check keeps one row per
                    // device. A device with no name shows as "null" above its address.
                    if (!found.contains(device)) {
                        found.add(device);
                        deviceNames.add(device.getName() + "\n" + device.getAddress());
                    }
                }
            });
        }
    };

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions in the filter arrive here, so anything but connected means
            // disconnected.
            status.setText(UartService.ACTION_GATT_CONNECTED.equals(intent.getAction()) ? "Connected" : "Disconnected");
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((UartService.LocalBinder) service).getService();
            // initialize returns false when there is no Bluetooth adapter; the screen then closes.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration and the bind made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        unbindService(mServiceConnection);
    }
}
