/*
 * Reads a Bluetooth LE speed-and-cadence device and turns each notification into a
 * CombinedBikeData sample with speed, cadence, running revolution totals and per-packet distance.
 * connect() starts a device discovery, and onDeviceDiscovered cancels it. If the discovery then
 * reports it has stopped while still discovering, start() connects to the preferred address stored
 * in settings and registers this object as the connection watcher. Each characteristic change goes
 * through parseMeasurement, which compares cumulative counters with the previous packet's values
 * kept in fields, rejects implausible crank jumps and caps wheel travel by elapsed time. Name,
 * firmware and vendor callbacks fill fields that are attached to samples once all three have
 * arrived, and a disconnect clears the per-session baselines.
 */
package com.dradatro.android.sensor.cadence;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.ble.AbstractBluetoothLEDeviceDiscovery;
import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.ble.IBluetoothLEDiscoveryWatcher;
import com.dradatro.android.ble.IBluetoothLEWatcher;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.events.cadence.SpeedAndCadenceSampleEvent;
import com.dradatro.android.events.sensor.SensorDisconnectedEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorGattCharacteristics;
import com.dradatro.android.sensor.cadence.data.CombinedBikeData;
import com.dradatro.android.sensor.cadence.util.CadenceCounter;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SpeedAndCadenceSensor extends Sensor<SpeedAndCadenceSampleEvent> implements IBluetoothLEDiscoveryWatcher, IBluetoothLEWatcher {

    // --------------------------------------//
    // //////////// Members /////////////// //
    // ///////////////////////////////////////

    private static final Integer[] discoveryTimeouts = new Integer[] { 5000, 10000, 15000 };
    /**
     * Both arrays are returned by getReconnectIntervals. The longer set applies only while discovering
     * with auto-connect supported.
     */
    private static final Integer[] defaultTimeouts = new Integer[] { 5000, 5000, 5000 };

    /**
     * True from connect() until the first parsed packet or stop(). While it is set and
     * auto-connect is supported, getReconnectIntervals and getTimeout return the discovery values,
     * and onDiscoveryStopped only calls start() while it is set.
     */
    private boolean discovering = false;

    private Handler handler;
    private Context context;

    protected List<CombinedBikeData> measurements;

    protected AbstractBluetoothLEConnection connection;
    protected AbstractBluetoothLEDeviceDiscovery discovery;

    /* Device info */
    private String deviceName;
    private String firmwareVersion;
    private String manufacturerName;
    /**
     * Each flag turns true only when its callback delivers a non-null value; start() clears all
     * three flags together with their strings, so each new connection must report them again.
     */
    private boolean hasDeviceName;
    private boolean hasFirmwareVersion;
    private boolean hasManufacturerName;

    /* Cadence, related fields */
    private CadenceCounter crankCounter;

    private CadenceCounter wheelCounter;

    /**
     * Running totals that accepted packets add to; only initValues zeroes them, so they survive
     * resetValues and a disconnect.
     */
    private int totalCrankRevolutions;
    private int totalWheelRevolutions;

    /**
     * Circumference in millimetres: every use divides it by 1000 to get metres, and
     * parseMeasurement rereads it from settings on each packet, so a changed setting applies from
     * the next packet.
     */
    private int wheelCircumference;
    /**
     * Metres covered since the previous accepted packet, not a running sum, because
     * parseMeasurement overwrites it each time.
     */
    private float distance;

    /**
     * Fallbacks reused when a packet gives no usable speed or cadence; resetValues keeps them.
     */
    private float lastSpeed;
    private int lastCadence;

    /* Source type of the last received data */
    private SourceType sourceType;

    /**
     * Baselines from the previous packet, where -1 means none yet: the next packet then adopts its
     * own reading, so its change counts as zero.
     */
    private int lastWheelRevolutions;
    private int lastCrankRevolutions;
    private long lastTimestamp;

    private DradatroSettingsViewModel settingsViewModel;

    // --------------------------------------//
    // /////////// Constructors //////////// //
    // ///////////////////////////////////////

    public SpeedAndCadenceSensor(Context context) {
        this(SourceType.CADENCE, context);
    }


    /**
     * Quality is built from INVALID and EXCELLENT, and the first parsed packet later raises the
     * primary quality to EXCELLENT. initValues reads settings through the view-model singleton.
     */
    private SpeedAndCadenceSensor(final SourceType sourceType, Context context) {
        super(SourceCategory.CADENCE, sourceType, SensorConnectMoment.CONFIGURATION, SpeedAndCadenceSampleEvent.class);
        handler = new Handler();
        this.context = context;
        this.active = false;
        measurements = new LinkedList<>();
        quality = new SensorQuality(SensorQuality.SourceQuality.INVALID, SensorQuality.SourceQuality.EXCELLENT);
        initValues();
    }

    /**
     * Clears only distance and the per-session baselines; totals, counters, last speed and last
     * cadence stay. start() calls it when opening a connection, and onDisconnected calls it on
     * disconnect.
     */
    private void resetValues() {
        // distance and revolution variables that need to be reset everytime the measurement is started.
        this.distance = 0;
        this.lastWheelRevolutions = -1;
        this.lastCrankRevolutions = -1;
        this.lastTimestamp = -1;
        Log.trace("SpeedAndCadenceSensor", "RESET VALUES");
    }

    private void initValues() {
        settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel();
        // A stored circumference of zero or less is replaced by 2020 and written back to settings.
        // A non-numeric value makes Integer.valueOf throw NumberFormatException, which is not
        // caught here.
        if (Integer.valueOf(settingsViewModel.getGeneralSettings().wheelCircumference.get()) <= 0) {
            settingsViewModel.getGeneralSettings().wheelCircumference.set("2020");
        }
        this.wheelCircumference = Integer.valueOf(settingsViewModel.getGeneralSettings().wheelCircumference.get());

        // create new cadence counters
        this.crankCounter = new CadenceCounter();
        this.wheelCounter = new CadenceCounter();

        // distance and revolution variables that need to be reset everytime the measurement is started.
        this.distance = 0;
        this.lastWheelRevolutions = -1;
        this.lastCrankRevolutions = -1;
        this.totalCrankRevolutions = 0;
        this.totalWheelRevolutions = 0;
        this.lastSpeed = 0;
        this.lastCadence = 0;
        this.lastTimestamp = -1;
        Log.trace("SpeedAndCadenceSensor", "RESET VALUES");
    }

    // --------------------------------------//
    // ////////// Sensor Methods //////////// //
    // ///////////////////////////////////////

    @Override
    public final void start() {
        active = true;
        quality.setSecondaryQuality(SensorQuality.SourceQuality.EXCELLENT);
        // Device info is cleared, so samples carry sensor info only after this connection has
        // reported all three values again.
        this.hasDeviceName = false;
        this.hasFirmwareVersion = false;
        this.hasManufacturerName = false;
        this.deviceName = null;
        this.firmwareVersion = null;
        this.manufacturerName = null;

        // The connection target is the stored preferred address, not a device found by discovery.
        String address = DradatroViewModel.getInstance().getSettingsViewModel().getSpeedCadenceConnectivitySettings().preferredDeviceAddress.get();

        if (address == null || address.equals("")) {
            Log.e("SpeedAndCadenceSensor", "No blueooth address.");
            active = false;
        } else {
            Log.e("SpeedAndCadenceSensor", "Connecting to bluetooth address: " + address);
            connection = BluetoothLEConnectionFactory.getInstance().getCyclingSpeedCadenceConnection(address, context, handler);
            if (this.connection != null) {
                this.connection.connect();
                this.connection.registerWatcher(this);
                active = true;
            }

            // Baselines are reset whether or not the factory returned a connection.
            resetValues();
        }
    }

    @Override
    public final void connect() {
        // The flag is set even when the adapter is off and no discovery starts. It then still
        // steers getTimeout and getReconnectIntervals until stop() or a parsed packet clears it.
        discovering = true;
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            discovery = BluetoothLEConnectionFactory.getInstance().getBluetoothLEDeviceDiscovery(this, this.context, AbstractBluetoothLEConnection.BleSensorType.SPEED_CADENCE);
            discovery.startBluetoothLeDiscovery();
        }
    }

    @Override
    public final void stop() {
        Log.trace("SpeedAndCadenceSensor", "disconnect");
        active = false;
        // Discovery is cancelled only while discovering, and the flag is cleared first, so an
        // onDiscoveryStopped callback arriving afterwards does not call start() again.
        if (discovering && discovery != null) {
            discovering = false;
            discovery.cancelBluetoothLeDiscovery();
        }
        if (connection != null) {
            connection.disconnect();
        }
        active = false;
        discovering = false;
    }

    @Override
    public final List<Integer> getReconnectIntervals() {
        if (discovering && BluetoothLEConnectionFactory.isAutoConnectSupported(this.context)) {
            return Arrays.asList(discoveryTimeouts);
        } else {
            return Arrays.asList(defaultTimeouts);
        }
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final int getTimeout() {
        // 2000 while discovering with auto-connect support, 25000 otherwise; once the first packet
        // clears discovering, the longer value applies.
        return discovering && BluetoothLEConnectionFactory.isAutoConnectSupported(this.context) ? 2000 : 25000;
    }

    @Override
    public final int getSampleRate() {
        return 1000;
    }

    @Override
    public final boolean isRecording() {
        return true;
    }

    /**
     * Rather than changing quality fields, this emits a zeroed sample stamped with the current
     * time and a cadence of -1.
     */
    @Override
    public final void resetQuality() {
        set(new SpeedAndCadenceSampleEvent(getType(), new CombinedBikeData(System.currentTimeMillis(), 0, -1, 0, 0, 0)));
    }

    @Override
    public void onCharacteristicChanged(byte[] value) {
        // A null result means the packet could not be parsed: nothing is emitted and discovering
        // stays set.
        CombinedBikeData bikeData = parseMeasurement(value);
        if (bikeData != null) {
            // Sensor info is attached only once name, vendor and firmware have all been read;
            // until then samples go out without it.
            boolean hasDeviceInfo = hasManufacturerName && hasFirmwareVersion && hasDeviceName;
            if (hasDeviceInfo) {
                SensorInfo sensorInfo = new SensorInfo();
                sensorInfo.setName(this.deviceName);
                sensorInfo.setVendor(this.manufacturerName);
                sensorInfo.setVersion(this.firmwareVersion);
                sensorInfo.setConnectionType("BT Smart");
                bikeData.setSensorInfo(sensorInfo);
            }
            sourceType = bikeData.getSourceType();

            quality.setPrimaryQuality(SensorQuality.SourceQuality.EXCELLENT);
            updateQuality(quality.getPrimaryQuality(), 100f);
            set(new SpeedAndCadenceSampleEvent(getType(), bikeData));
            // The first parsed packet ends discovery mode, which switches reconnect intervals and
            // timeout back to the defaults.
            discovering = false;
        }
    }

    /**
     * Besides building the sample, this advances the baseline and total fields, so each packet
     * must pass through it exactly once. Any exception, including a non-numeric circumference
     * setting, makes it return null and the caller drops that packet.
     */
    private CombinedBikeData parseMeasurement(byte[] data) {
        CombinedBikeData bikeData = null;

        try {
            wheelCircumference = Integer.valueOf(settingsViewModel.getGeneralSettings().wheelCircumference.get());
            SensorGattCharacteristics characteristic = new SensorGattCharacteristics();
            characteristic.setValue(data);

            // retrieve cumulative wheel revolutions and last wheel event time
            int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            // Bit 0 flags the wheel block and bit 1 the crank block. The wheel block takes six
            // bytes (a 32-bit count at byte 1 and a 16-bit event time at byte 5), so the crank
            // block starts at byte 7 with it and at byte 1 without it.
            boolean wheelPresent = (flags & 0x01) != 0;
            boolean crankPresent = (flags & 0x02) != 0;
            int crankOffset = wheelPresent ? 7 : 1;
            // An absent block repeats the last reading, so it adds no revolutions.
            int cumulativeWheelRevolutions = wheelPresent ? characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1) : this.lastWheelRevolutions;
            int lastWheelEventTime = wheelPresent ? characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5) : 0;
            // retrieve cumulative crank revolutions and last crank event time
            int cumulativeCrankRevolutions = crankPresent ? characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, crankOffset) : Math.max(this.lastCrankRevolutions, 0);
            // With no crank block, the count above falls back to the last one, or 0 when there is
            // none, so the baseline check yields a change of 0.
            int lastCrankEventTime = crankPresent ? characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, crankOffset + 2) : 0;

            long currentTimestamp = System.currentTimeMillis();

            Log.trace("SpeedAndCadenceSensor", "Cumulative Wheel Revolutions :" + cumulativeWheelRevolutions + "  |  Last Wheel Event Time [s]: " + lastWheelEventTime
                    + "  |  Cumulative Crank Revolutions: " + cumulativeCrankRevolutions + "  |  Last Crank Event Time: " + lastCrankEventTime);

            // This is wheel revolutions per minute from the wheel counter. Example: 200 rpm ×
            // 2.020 m × 60 / 1000 = 24.24 km/h.
            // Without wheel data the negative speed keeps the last one.
            int wheelRpm = wheelPresent ? wheelCounter.calculateRpm(cumulativeWheelRevolutions, lastWheelEventTime) : -1;

            // At 2020 mm, 1238 rpm gives about 150.05 km/h and is replaced by lastSpeed, while
            // 1237 rpm gives about 149.92 km/h and is kept.
            float currentSpeedInKmh = wheelRpm * (wheelCircumference / 1000.0F) * 60.0F / 1000.0F;
            if (currentSpeedInKmh >= 150 || currentSpeedInKmh < 0) {
                currentSpeedInKmh = this.lastSpeed;
            }
            this.lastSpeed = currentSpeedInKmh;

            if (this.lastCrankRevolutions < 0) {
                this.lastCrankRevolutions = cumulativeCrankRevolutions;
            }

            // The baseline advances before the plausibility check, so a rejected jump becomes the
            // new reference. Example: counts of 100 then 160 give a change of 60, which is
            // rejected, and the next packet measures from 160.
            int crankRevolutionsSinceLastMeasurement = cumulativeCrankRevolutions - this.lastCrankRevolutions;

            this.lastCrankRevolutions = cumulativeCrankRevolutions;

            // inconsistent crank data: report without cadence
            if (cumulativeCrankRevolutions < 0 || crankRevolutionsSinceLastMeasurement < 0 || crankRevolutionsSinceLastMeasurement > 50) {
                // A rejected packet reuses the previous totals and distance, sends cadence -1 and
                // advances only the timestamp. lastWheelRevolutions is not moved, so the next
                // accepted packet measures its wheel change from the older reading, under a cap
                // based only on time since this packet.
                this.lastTimestamp = currentTimestamp;
                bikeData = new CombinedBikeData(System.currentTimeMillis(), currentSpeedInKmh, -1, totalCrankRevolutions, totalWheelRevolutions, distance);
            } else {

                // A cadence of -1 means no crank block, which falls back to lastCadence; 160 or
                // more is clamped, so a raw 175 becomes 160. The crank total still grows by the
                // raw count change.
                int rawCrankCadence = crankPresent ? crankCounter.calculateRpm(cumulativeCrankRevolutions, lastCrankEventTime) : -1;

                this.totalCrankRevolutions += crankRevolutionsSinceLastMeasurement;

                int currentCadence;
                if (rawCrankCadence < 0) {
                    currentCadence = lastCadence;
                } else if (rawCrankCadence < 160) {
                    currentCadence = rawCrankCadence;
                } else {
                    currentCadence = 160;
                }

                this.lastCadence = currentCadence;

                // On the first accepted packet after a reset, the wheel count and timestamp are
                // adopted, so both the elapsed time and the wheel change are 0.
                if (this.lastWheelRevolutions < 0) {
                    this.lastWheelRevolutions = cumulativeWheelRevolutions;
                }

                if (this.lastTimestamp == -1) {
                    this.lastTimestamp = currentTimestamp;
                }

                // calculate maximum plausible wheel revolutions since last measurement (13 revolutions per second)
                int maximumWheelRevolutions = (int) ((currentTimestamp - this.lastTimestamp) * 13L / 1000L);

                // Example: 2500 ms since the last packet allows 2500 × 13 / 1000 = 32 revolutions
                // with integer division. A reported change of 40 then adds only 32, and distance
                // becomes 32 × 2.02 = 64.64 m.
                int wheelRevolutionsSinceLastMeasurement = cumulativeWheelRevolutions - this.lastWheelRevolutions;

                Log.trace("SpeedAndCadenceSensor", "totalWheelRevolutions OLD: " + totalWheelRevolutions);
                // limit the change to the maximum plausible wheel revolutions
                if (wheelRevolutionsSinceLastMeasurement > maximumWheelRevolutions) {
                    totalWheelRevolutions += maximumWheelRevolutions;
                    distance = maximumWheelRevolutions * (wheelCircumference / 1000.0F);

                } else {
                    totalWheelRevolutions += wheelRevolutionsSinceLastMeasurement;
                    distance = wheelRevolutionsSinceLastMeasurement * (wheelCircumference / 1000.0F);
                }

                Log.trace("SpeedAndCadenceSensor", "totalWheelRevolutions NEW: " + totalWheelRevolutions);
                Log.trace("SpeedAndCadenceSensor", "wheelRevChange: " + wheelRevolutionsSinceLastMeasurement);
                Log.trace("SpeedAndCadenceSensor", "maxWheelRevChange: " + maximumWheelRevolutions);
                Log.trace("SpeedAndCadenceSensor", "lastDistance: " + distance);
                Log.trace("SpeedAndCadenceSensor", "lastTimestamp: " + this.lastTimestamp + ", currentTimestamp: " + currentTimestamp);

                // The wheel baseline moves to the reported count even when the change was capped,
                // so the excess revolutions are not carried into later packets.
                this.lastWheelRevolutions = cumulativeWheelRevolutions;

                bikeData = new CombinedBikeData(System.currentTimeMillis(), currentSpeedInKmh, currentCadence, totalCrankRevolutions, totalWheelRevolutions, distance);

                Log.trace("SpeedAndCadenceSensor", "speed: " + currentSpeedInKmh + " , cadence: " + currentCadence + " , distance: " + distance + " , totalCrankRevolutions: " + totalCrankRevolutions
                        + " wheelrev: " + totalWheelRevolutions);

                // The timestamp advances only after the cap has been computed from the previous
                // one.
                this.lastTimestamp = currentTimestamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bikeData = null;
        }

        return bikeData;
    }

    @Override
    public void onBatteryStatusRead(int batteryStatus) {
    }

    @Override
    public void onDeviceNameRead(String deviceName) {
        // Null values are ignored here and in the two callbacks below, which leaves the flag false
        // and keeps sensor info off the samples.
        if (deviceName != null) {
            this.deviceName = deviceName;
            this.hasDeviceName = true;
        }
    }

    @Override
    public void onFirmwareVersionRead(String firmwareVersion) {
        if (firmwareVersion != null) {
            this.firmwareVersion = firmwareVersion;
            this.hasFirmwareVersion = true;
        }
    }

    @Override
    public void onManufacturerNameRead(String manufacturerName) {
        if (manufacturerName != null) {
            this.manufacturerName = manufacturerName;
            this.hasManufacturerName = true;
        }
    }

    @Override
    public void onDeviceDiscovered(BluetoothDevice device) {
        // Only the scan is cancelled. The found device itself is not used, because start()
        // connects to the stored preferred address.
        discovery.cancelBluetoothLeDiscovery();
    }

    @Override
    public void onDiscoveryStopped() {
        // start() runs only while still discovering, so after stop() has cleared the flag, a late
        // callback does not reconnect.
        if (discovering) {
            start();
        }
    }

    @Override
    public void onConnected() {
        Log.trace("SpeedAndCadenceSensor", "onConnected");
    }

    @Override
    public void onDisconnected() {
        Log.trace("SpeedAndCadenceSensor", "onDisconnected");
        // Only distance and the baselines are cleared; totals and the speed and cadence fallbacks
        // stay. The event is sent with fire rather than the fireAsync the controller uses.
        resetValues();

        EventManager.getInstance().fire(new SensorDisconnectedEvent(SourceType.CADENCE, this.getCategory()));
    }


    @Override
    public final void onCreate() {
        super.onCreate();
        // Running initValues again after the base call zeroes the totals, replaces both counters
        // and rereads the circumference setting.
        initValues();
    }
}
