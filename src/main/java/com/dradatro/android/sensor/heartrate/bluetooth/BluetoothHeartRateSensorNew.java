/*
 * Heart rate sensor for classic Bluetooth devices that connects through BluetoothConnectionManager
 * and turns its messages into RawHeartRateData. start looks up the preferred address in the
 * settings, picks a MessageParser by the device name prefix, hands it to the manager and connects.
 * The manager's threads report back through a Handler bound to the main looper. Message 1 builds
 * the SensorInfo and shows a toast; message 2 parses the bytes with the same parser and passes the
 * result to onDataReceived.
 */
package com.dradatro.android.sensor.heartrate.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.HeartRateSensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

public class BluetoothHeartRateSensorNew extends HeartRateSensor {
    /**
     * Order matters: in start, index 0 selects PolarMessageParser and index 1 selects
     * ZephyrMessageParser.
     */
    public static final String[] supportedDeviceNames = new String[] {"Polar iWL", "HXM"};  //matching that we support by name

    /**
     * Resolved once when the class loads and shared by all instances; it may be null, which start
     * checks.
     */
    private final static BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
    /**
     * Uses the simple name of BluetoothConnectionManager, so both classes log under one tag.
     */
    final static String TAG = BluetoothConnectionManager.class.getSimpleName();

    MessageParser messageParser;
    SensorInfo sensorInfo;

    private static BluetoothAdapter getBluetoothAdapter() {
        // On the main thread the default adapter is fetched directly; any other thread posts the
        // lookup to the main looper and blocks until it has run.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            return BluetoothAdapter.getDefaultAdapter();
        } else {
            final List<BluetoothAdapter> adapter = new ArrayList<BluetoothAdapter>(1);
            final Object lock = new Object();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.add(BluetoothAdapter.getDefaultAdapter());
                    synchronized (lock) {
                        lock.notify();
                    }    
                }
            });
            // Each wait times out after one second and the list is checked again. A notify sent
            // before this thread starts waiting therefore cannot block it for good, because the
            // list, not the notify, is the signal.
            while (adapter.isEmpty()) {
                synchronized (lock) {
                    try {
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Interrupted while waiting for default bluetooth adapter", e);
                    }
                }
            }
            // Null when the device has no Bluetooth adapter.
            if (adapter.get(0) == null) {
                Log.w(TAG, "No bluetooth adapter found.");
                return null;
            } else {
                return adapter.get(0);
            }

        }
    }

    final Context context;

    /**
     * Connection to the heart rate device
     */
    private final BluetoothConnectionManager connectionManager;

    /**
     * Handler for messages from the bluetooth connection
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Runs on the main thread. Codes 1 and 2 match those sent by
            // BluetoothConnectionManager, and any other code is ignored.
            switch (message.what) {
                case 1:
                    final String sensorName = message.getData().getString("device_name");

                    // A fresh SensorInfo is made for each connection; samples parsed before this
                    // message arrives carry none.
                    sensorInfo = new SensorInfo();
                    sensorInfo.setConnectionType("BT");
                    sensorInfo.setName(sensorName);

                    Toast.makeText(context, "BT - Sensor connected: " + sensorName, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // A parse failure drops only this message and keeps the connection open.
                    try {
                        final byte[] data = (byte[]) message.obj;
                        // Uses the parser chosen in start, the same one the manager uses for
                        // framing.
                        final RawHeartRateData rawHeartRateData = messageParser.parse(data);
                        Log.d(TAG, "MESSAGE_READ: " + rawHeartRateData.toString());
                        rawData = rawHeartRateData;
                        if (sensorInfo != null) {
                            rawData.setSensorInfo(sensorInfo);
                        }
                        onDataReceived(rawData);
                    } catch (final IllegalArgumentException e) {
                        Log.i(TAG, "Unexpected exception on read", e);
                    } catch (final RuntimeException e) {
                        Log.i(TAG, "Unexpected exception on read.", e);
                    }
                    break;
            }
        }
    };

    /**
     * The last parsed sample; null until the first message arrives, which getSourceType depends
     * on.
     */
    RawHeartRateData rawData;
    /**
     * The default constructor
     */
    public BluetoothHeartRateSensorNew(Context context) {
        super(Sensor.SourceType.HEART_RATE_BLUETOOTH_POLAR);

        this.context = context;
        connectionManager = new BluetoothConnectionManager(bluetoothAdapter, handler);
        rawData = null;
    }

    @Override
    public final void start() {
        Log.e(TAG, "Connecting to bluetooth hr: ");
        // Each early return in start leaves active unchanged and starts no thread.
        if (bluetoothAdapter == null || bluetoothAdapter.isEnabled() == false) {
            Log.w(TAG, "Bluetooth not enabled.");
            return;
        }

        /*
         * Check settings view model if a preferred device address is set
         * Then create the item with the given address
         */
        final String deviceBTHAddress = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().preferredDeviceAddress.get();

        if (deviceBTHAddress != null && !deviceBTHAddress.equals("")) {
            Log.w(TAG, "Connecting to bluetooth address: " + deviceBTHAddress);
        } else {
            Log.w(TAG, "No blueooth address.");
            return;
        }

        BluetoothDevice device = null;
        try {
            // getRemoteDevice rejects a malformed address with IllegalArgumentException.
            device = bluetoothAdapter.getRemoteDevice(deviceBTHAddress);
        } catch (final IllegalArgumentException e) {
            Log.d(TAG, "Unable to get remote device for: " + deviceBTHAddress, e);
            return;
        }

        // The name can be null when the system has no name for the device; a null name selects no
        // parser.
        final String name = device.getName();
        Log.d(TAG, "createDataParser: " + name);
        
        MessageParser parser;
        // The parser is chosen by device name prefix. An unknown or missing name leaves
        // messageParser null and nothing connects.
        if (name != null && name.startsWith(supportedDeviceNames[0])) {
            parser = new PolarMessageParser();
        }
         else if (name != null && name.startsWith(supportedDeviceNames[1])) {
            parser = new ZephyrMessageParser();
        }
         else
        {
            parser = null;
            Log.d(TAG, "parser == null");
        }

        messageParser = parser;
        
        
        messageParser = parser;

        // active turns true when the connection attempt starts, not when it succeeds.
        if (messageParser != null) {
            connectionManager.setMessageParser(messageParser);
            connectionManager.connect(device);
            active = true;
        }
    }

    @Override
    public final void stop(){
        // Closes both manager threads; the cached sensorInfo and rawData are kept.
        connectionManager.stop();
        active = false;
    }

    /** {@inheritDoc} */
    @Override
    protected final Sensor.SourceType getSourceType() {
        // Returns null before the first message. After that it returns the source type set by
        // whichever parser produced rawData, and the two parsers set different types.
        return rawData != null ? rawData.getSourceType() : null;
    }
}
