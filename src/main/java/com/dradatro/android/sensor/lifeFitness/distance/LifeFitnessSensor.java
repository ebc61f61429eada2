/*
 * Connects to Life Fitness equipment by registering an EquipmentObserver with the EquipmentManager
 * singleton in start and removing it in stop or when the equipment reports a disconnect. Each
 * reading the observer receives goes through dataReceived, which marks quality excellent and
 * publishes a LifeFitnessEvent through set. The active flag tracks whether the observer is
 * registered.
 */
package com.dradatro.android.sensor.lifeFitness.distance;

import com.lf.api.EquipmentManager;
import com.lf.api.EquipmentObserver;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.events.sensor.LifeFitnessEvent;
import com.dradatro.android.lifefitness.LifeFitnessDataObserver;
import com.dradatro.android.sensor.Sensor;

import java.util.ArrayList;
import java.util.List;

public class LifeFitnessSensor extends Sensor<LifeFitnessEvent> {

    private EquipmentObserver equipmentObserver;

	public LifeFitnessSensor() {
        super(Sensor.SourceCategory.LIFE_FITNESS, Sensor.SourceType.NOT_SET, Sensor.SensorConnectMoment.CONFIGURATION, LifeFitnessEvent.class);

        this.active = false;
        // The anonymous observer forwards to the outer sensor, so its source type always follows
        // this sensor's current type.
        this.equipmentObserver = new LifeFitnessDataObserver() {
            @Override
            public final void onDisconnected() {
                // A disconnect from the equipment side unregisters the observer and clears active
                // just as stop does.
                unregisterObservers();
            }

            @Override
            public final Sensor.SourceType getSourceType() {
                return LifeFitnessSensor.this.getType();
            }

            @Override
            public void onDataReceived(LifeFitnessData lifeFitnessData) {
                LifeFitnessSensor.this.dataReceived(lifeFitnessData);
            }
        };
	}

    @Override
    public final void start() {
        Log.i("LifeFitnessSensor", "connecting lf sensor");

        //at this point we register our observer for the equipment manager
        Log.v("LifeFitnessSensor", "registering observers");
        EquipmentManager.getInstance().addObserver(equipmentObserver);
        // active is set only after the observer is added, so it stays false if addObserver throws.
        active = true;
    }

    final void unregisterObservers() {
        Log.v("LifeFitnessSensor", "unRegistering observers");
        EquipmentManager.getInstance().removeObserver(equipmentObserver);
        active = false;
    }

	@Override
	public final void stop() {
        Log.i("LifeFitnessSensor", "disconnecting lf sensor");

		unregisterObservers();
	}

    final void dataReceived(LifeFitnessData aLifeFitnessData) {
		// Every received reading sets primary quality to EXCELLENT and reports 100.0, whatever its
		// content.
		quality.setPrimaryQuality(SensorQuality.SourceQuality.EXCELLENT);
		updateQuality(quality.getPrimaryQuality(), 100.0F);
		this.set(new LifeFitnessEvent(getType(), aLifeFitnessData));
	}

	@Override
	public final List<Integer> getReconnectIntervals() {
		List<Integer> reconnectIntervals = new ArrayList<>();
		// 0 ms is the only reconnect interval.
		reconnectIntervals.add(Integer.valueOf(0));
		return reconnectIntervals;
	}

	@Override
	public final int getPriority() {
		return 0;
	}

    @Override
    public final int getTimeout() {
        return 10000;
    }

    @Override
	public final int getSampleRate() {
        return 0;
    }

}
