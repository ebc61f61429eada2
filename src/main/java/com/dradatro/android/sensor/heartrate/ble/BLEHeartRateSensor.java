/*
 * Turns notifications from a Bluetooth LE heart rate device into RawHeartRateData and passes each
 * sample to onDataReceived. start opens a connection to the preferred address from the settings
 * through BluetoothLEConnectionFactory and registers this object as its watcher. connect instead
 * runs a device discovery, and its stop callback calls start again while the discovering flag is
 * still set. After the first heart rate notification, the device name, manufacturer, firmware
 * version and battery status are read as a chain, with each callback requesting the next read.
 * Once all four are known they are packed into one cached SensorInfo that is attached to later
 * samples.
 */
package com.dradatro.android.sensor.heartrate.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.ble.AbstractBluetoothLEDeviceDiscovery;
import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.ble.IBluetoothLEDiscoveryWatcher;
import com.dradatro.android.ble.IBluetoothLEWatcher;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.HeartRateSensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class BLEHeartRateSensor extends HeartRateSensor implements IBluetoothLEDiscoveryWatcher, IBluetoothLEWatcher {
    
    private Context context;

    protected AbstractBluetoothLEDeviceDiscovery discovery;

    /**
     * Connection to the heart rate device
     */
    protected AbstractBluetoothLEConnection connection;
    /**
     * Stays -1 until onBatteryStatusRead reports a value, and is passed as the battery field of
     * every sample, so samples sent before that read carry -1.
     */
    private int batteryStatus = -1;

    private String deviceName;
    private String firmwareVersion;
    private String manufacturerName;
    /**
     * Each flag turns true only when its read callback gets a non-null value; battery turns true
     * on any value. sensorInfo is built only once all four flags are true.
     */
    private boolean deviceNameKnown;
    private boolean firmwareVersionKnown;
    private boolean manufacturerNameKnown;
    private boolean batteryStatusKnown;

    /**
     * Built once in onCharacteristicChanged and reused for every later sample; start and reset set
     * it back to null so it is rebuilt from fresh reads.
     */
    private SensorInfo sensorInfo = null;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the sensor; the connection factory receives it.
     */
    private Handler handler = new Handler();
    /**
     * True from connect until the first heart rate notification or stop. It decides whether
     * onDiscoveryStopped restarts the sensor and which value getTimeout returns.
     */
    private boolean discovering = false;
    
    public BLEHeartRateSensor(Context context) {
        super(Sensor.SourceType.HEART_RATE_BLE);
        this.context = context;
    }

    /**
     * Overwrite start method to start connection to ble device before actual sensor is started
     */
    @Override
    public final void start() {
        super.start();
        // Clears the name, vendor and firmware state so that a new connection reads them again;
        // the battery value and its flag are cleared only by reset.
        deviceNameKnown = false;
        firmwareVersionKnown = false;
        manufacturerNameKnown = false;
        deviceName = null;
        firmwareVersion = null;
        manufacturerName = null;
        sensorInfo = null;
        final String deviceBTHAddress = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().preferredDeviceAddress.get();
        // A null or empty address leaves the sensor inactive and makes no connection.
        if ( deviceBTHAddress != null && !deviceBTHAddress.equals("") ) {
            Log.e("BLEHeartRateSensor", "Connecting to bluetooth address: " + deviceBTHAddress );
            connection = BluetoothLEConnectionFactory.getInstance().getHeartRateConnection(deviceBTHAddress, context, handler);
            // The factory may return null; in that case no connection is made and active keeps its
            // previous value.
            if (connection != null) {
                connection.connect();
                // Registering as watcher routes onCharacteristicChanged and the read callbacks of
                // this connection to this object.
                connection.registerWatcher( this );
                active = true;
            }
        } else {
            Log.e("BLEHeartRateSensor", "No blueooth address." );
            active = false;
        }
    }
    
    @Override
    public final void connect() {
        discovering = true;
        // Discovery starts only when the default adapter is enabled; otherwise discovering is
        // still set to true but no scan runs.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            discovery = BluetoothLEConnectionFactory.getInstance().getBluetoothLEDeviceDiscovery(this, context, AbstractBluetoothLEConnection.BleSensorType.HEART_RATE);
            discovery.startBluetoothLeDiscovery();
        }
    }
    
    @Override
    public final void stop() {
        super.stop();
        
        if ( connection != null ){
            connection.disconnect();
        }
        
        active = false;
        // Cleared before discovery is cancelled, so that onDiscoveryStopped, if it fires for this
        // cancel, does not call start again.
        discovering = false;
        if ( discovery != null ) {
            discovery.cancelBluetoothLeDiscovery();
        }
    }
    
    @Override
    protected final Sensor.SourceType getSourceType(){
        return Sensor.SourceType.HEART_RATE_BLE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnected() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisconnected() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCharacteristicChanged(final byte[] characteristics) {
        // Bit 0 of the flags byte tells whether the heart rate is an 8 bit or a 16 bit value
        int heartRate;
        // Example: flags 0x00 with byte 1 = 0x48 gives 72; flags 0x01 with bytes 0x48, 0x01 gives
        // 0x0148 = 328. The array needs at least two bytes, or three in the 16 bit case.
        if ( hasFlag( characteristics[0] ) ) {
            if ( !hasFlag( characteristics[0] ) ) {
                heartRate = -1;
            } else {
                // 16 bit little endian value
                heartRate = (characteristics[1] & 0xFF) | ((characteristics[2] & 0xFF) << 8);
            }
        } else {
            // only 8 bits heart rate
            heartRate = (0xFF & characteristics[1]);
        }
        Log.d("BLEHeartRateSensor", "characteristics changed: hr: " + heartRate );

        // The timestamp is taken when the notification arrives here, not supplied by the device.
        final RawHeartRateData hrData = new RawHeartRateData( batteryStatus, heartRate, -1, System.currentTimeMillis(), Sensor.SourceType.HEART_RATE_BLE );
        SensorInfo sensorInfo = null;
        // Samples carry a null SensorInfo until all four reads have succeeded.
        if ( manufacturerNameKnown && firmwareVersionKnown && deviceNameKnown && batteryStatusKnown ){
            if ( this.sensorInfo == null ) {
                Log.d("BLEHeartRateSensor", "Sensor info created" );
                this.sensorInfo = new SensorInfo();
                this.sensorInfo.setName( deviceName );
                this.sensorInfo.setVendor( manufacturerName );
                this.sensorInfo.setVersion( firmwareVersion );
                this.sensorInfo.setConnectionType("BT Smart");
            }
            sensorInfo = this.sensorInfo;
        }

        hrData.setSensorInfo(sensorInfo); // NOCS_OK must be always set even if the value is null

        onDataReceived( hrData );
        // The first sample ends the discovering phase, so getTimeout switches to the longer value.
        discovering = false;
        
        // Starts the read chain. While the name read keeps yielding null, each new notification
        // requests the name again.
        if ( !deviceNameKnown ) {
            connection.readDeviceName();
        }
    }

    /**
     * Check if a certain flag is set at a value or not. 
     */
    private static boolean hasFlag(short value){
        // The byte argument is widened to short with sign extension, which leaves bit 0 unchanged.
        return ((value & 1) != 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeviceNameRead(String deviceName){
        // A null name leaves the chain stopped here; the next notification calls readDeviceName
        // again.
        if (deviceName != null ){
            this.deviceName = deviceName;
            deviceNameKnown = true;
            // Each successful read requests the next one in the order name, manufacturer,
            // firmware, battery.
            connection.readManufacturerName();
        } 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onManufacturerNameRead(String manufacturer) {
        // A null manufacturer leaves manufacturerNameKnown false, so sensorInfo is not built.
        if ( manufacturer != null ){
            this.manufacturerName = manufacturer;
            manufacturerNameKnown = true;
            connection.readFirmwareVersion();
        } 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFirmwareVersionRead(String firmware ) {
        if ( firmware != null ) {
            this.firmwareVersion = firmware;
            firmwareVersionKnown = true;
            // Battery is the last read in the chain.
            connection.readBatteryStatus();
        } 
    }

    @Override
    public void onBatteryStatusRead(int batteryStatus){
        // Any value, including a negative one, marks the battery as known.
        this.batteryStatus = batteryStatus;
        batteryStatusKnown = true;
        Log.d("BLEHeartRateSensor", "battery status changed: status: " + batteryStatus );
    }

    @Override
    public void onDeviceDiscovered(BluetoothDevice device) {
        // The first discovered device ends the scan and the device object is not used. The restart
        // happens in onDiscoveryStopped through start, which connects to the address from the
        // settings.
        discovery.cancelBluetoothLeDiscovery();
    }
    

    @Override
    public final int getTimeout(){
        // 15000 while still discovering on a device where auto-connect is supported, 25000 in
        // every other case.
        if (discovering && BluetoothLEConnectionFactory.isAutoConnectSupported(context)) {
            return 15000;
        } else {
            return 25000;
        }
    }

    @Override
    public void onDiscoveryStopped() {
        // Only a discovery that ends while the sensor is still discovering restarts it; after stop
        // or the first sample the flag is false and nothing restarts.
        if ( discovering ) {
            start();
        }
        
    }
    
    /**
     * Clears every cached device detail, including the battery value that start keeps; it does not
     * touch the connection or active.
     */
    public final void reset() {
        deviceNameKnown = false;
        firmwareVersionKnown = false;
        manufacturerNameKnown = false;
        batteryStatusKnown = false;
        
        deviceName = null;
        firmwareVersion = null;
        manufacturerName = null;
        batteryStatus = -1;
        sensorInfo = null;
    }
}
