/*
 * A sensor that is driven by another observable rather than by a device of its own. Start
 * subscribes it to that dependency and sets the active flag, and stop unsubscribes it and clears
 * the flag. Subclasses handle the changes through the Observer callback.
 */
package com.dradatro.android.sensor;

import com.dradatro.android.events.sensor.SensorEvent;

import gueei.binding.Observable;
import gueei.binding.Observer;

public abstract class DependentSensor<T extends SensorEvent, Dependent extends SensorEvent> extends Sensor<T> implements Observer {
	
	private Observable<Dependent> dependency;

	public DependentSensor(SourceCategory category, SourceType type,
                           SensorConnectMoment moment, Class<T> clazz,
                           Observable<Dependent> dependency) {
		super(category, type, moment, clazz);
		this.dependency = dependency;
	}
	
	@Override
	public void start() {
		this.dependency.subscribe(this);
		this.active = true;
	}
	
	@Override
	public void stop() {
		this.dependency.unsubscribe(this);
		this.active = false;
	}

}
