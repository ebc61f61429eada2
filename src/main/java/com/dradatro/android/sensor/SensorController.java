package com.dradatro.android.sensor;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorAvailableEvent;
import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionResumedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.Sensor.SensorQuality.SourceQuality;
import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.Sensor.SourceType;

import gueei.binding.IObservable;
import gueei.binding.Observable;
import gueei.binding.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Receives sensor events, drops outdated data and passes the rest to the concrete controller.
 */
public abstract class SensorController<T extends SensorEvent<F>, V extends ProcessedSensorEvent, F extends SensorData>
		extends Observable<V> implements Observer {

	/**
	 * Written under the lock in the session callbacks; resetFilters hands them to every filter.
	 */
	protected volatile boolean running;
	protected volatile boolean paused;
	protected long lastTimestamp;
	protected int sessionType;

	/**
	 * Applied in insertion order; each filter receives the output of the one before.
	 */
	private final List<Filter<F>> filters = new ArrayList<Filter<F>>();

	private final SourceCategory category;
	protected SourceType sourceType;
	protected int timeout;

	/**
	 * default constructor setting permanently required default values
	 */
	public SensorController(SourceCategory category, Class<V> clazz) {
		super(clazz);
		this.category = category;
		this.lastTimestamp = 0;
		// With this default, isTimedOut is true only when the reference exceeds the last timestamp
		// by more than Integer.MAX_VALUE.
		this.timeout = Integer.MAX_VALUE;
		running = false;
	}

	public final SourceType getSourceType() {
		return this.sourceType;
	}

	/**
	 * Unboxing a null timeout throws NullPointerException.
	 */
	public final synchronized void setSourceType(SourceType sourceType, Integer timeout) {
		this.sourceType = sourceType;
		this.timeout = timeout;
	}

	/**
	 * Adds a filter that is applied to incoming sensor data.
	 */
	public final void addFilter(Filter<F> filter) {
		filters.add(filter);
	}

	public final F applyFilters(F data) {
		synchronized (this) {
			for (Filter<F> filter : filters) {
				data = filter.apply(data);
			}
			return data;
		}
	}

	/**
	 * Reset all the filters.
	 */
	public synchronized void resetFilters() {
		for (Filter<F> filter : filters) {
			// Filters receive the current running and paused flags, so callers update those flags
			// before resetting.
			filter.updateState(running, paused);
		}
		// Zero lets any delivery with a positive timestamp pass the newer-than check.
		this.lastTimestamp = 0;
	}

	@Override
	public void onPropertyChanged(final IObservable<?> subject, final Collection<Object> initiators) {
		// The subject must be a Sensor; any other observable fails on this cast.
		Sensor<T> sensor = (Sensor<T>) subject;
		T event = sensor.get();
		SourceType type = sensor.getType();
		SourceCategory category = sensor.getCategory();
		handleEvent(event, type, category);
	}

	private synchronized void handleEvent(T event, SourceType type, SourceCategory category) {

		if (event == null) {
			return;
		}

		boolean isPending = event.isPending();

		// Single events need sensor data and pending events need a data list; anything else is
		// dropped.
		if ((!isPending && event.getSensorData() == null)
				|| (isPending && event.getDataList() == null)) {
			return;
		}

		// If no source type is chosen yet, or a different type with a higher code reports, the
		// event is only announced as an available sensor and is not processed. Types with an equal
		// or lower code pass through.
		if (this.sourceType == null || (type != this.sourceType && type.getCode() > this.sourceType.getCode())) {
			EventManager.getInstance().fire(new SensorAvailableEvent(type, category));
			Log.info("dradatro", "new " + category + " sensor available: " + type);
			return;
		}

		// only data newer than the last delivery is processed
		if (!isPending) {
			if (event.getSensorData().getTimestamp() <= this.lastTimestamp) {
				return;
			}
		} else {
			List temp = event.getDataList();
			List filteredDataList = new ArrayList();
			// Sorting needs comparable elements and reorders the event's own list, so the kept
			// entries stay in ascending order.
			Collections.sort(temp);
			for (SensorData data : (List<SensorData>) temp) {
				if (data.getTimestamp() > lastTimestamp) {
					filteredDataList.add(data);
				}
			}

			if (filteredDataList.isEmpty()) {
				return;
			}

			// From here on the event carries only entries newer than lastTimestamp.
			event.setDataList(filteredDataList);
		}

		long result = processEvent(event, type, category);
		// A result of -1 leaves lastTimestamp unchanged, so rejected data does not advance the
		// newer-than check.
		this.lastTimestamp = result > -1 ? result : this.lastTimestamp;

	}

	/**
	 * concrete implementation of the processing of the current Sensor Event.
	 * 
	 * @return if the result of the source we're processing is what we expect, then return the timestamp of this
	 *         delivery. otherwise ignore and return -1.
	 */
	protected abstract long processEvent(T event, SourceType type, SourceCategory category);

	public abstract List<SourceType> getSupportedTypes();

	/**
	 * ask sensors to start providing data
	 */
	public abstract void startSources();

	/**
	 * stop all sensors
	 */
	public abstract void stopSources();

	/**
	 * called, when a session start event is detected.
	 */
	public synchronized void onSessionStarted(SessionStartedEvent event) {
		running = true;
		paused = false;
		sessionType = event.getType();
		for (Filter<F> filter : filters) {
			filter.setSessionType(sessionType);
		}
		// Runs after running and the session type are set, so the filters see the new session
		// state.
		resetFilters();
	}

	/**
	 * called, when a session resume event is detected.
	 */
	public synchronized void onSessionResumed(SessionResumedEvent event) {
		paused = false;
		resetFilters();
		Log.debug("dradatro", "SensorController:onSessionResumed");
	}

	/**
	 * called, when a session pause event is detected.
	 */
	public synchronized void onSessionPaused(SessionPausedEvent event) {
		paused = true;
		resetFilters();
		Log.debug("dradatro", "SensorController:onSessionPaused");
	}

	/**
	 * called, when a session complete event is detected.
	 */
	public synchronized void onSessionCompleted(SessionCompletedEvent event) {
		running = false;
		resetFilters();
	}

	/**
	 * if a feature supports manual starting, then this method should be implemented to do so.
	 */
	public void onStart() {
		// do nothing by default
	}

	public final SourceCategory getCategory() {
		return category;
	}

	public static void resetSensorQuality(Sensor<?> sensor) {
		// Only primary changes, so hasChanged becomes true unless secondary is also UNKNOWN.
		sensor.getQuality().setPrimaryQuality(SourceQuality.UNKNOWN);
	}

	public final synchronized boolean isTimedOut(Long referenceValue) {
		Log.e("timeout", "timestampOfLastDelivery: " + this.lastTimestamp + " reference value: " + referenceValue
				+ " sensor timeout: " + this.timeout);
		// Example: lastTimestamp 1000, timeout 4000, reference 6000 gives 1000 < 2000, so it is
		// timed out. The subtraction is done in long and does not overflow. A null reference
		// throws when unboxed.
		return (this.lastTimestamp < referenceValue - this.timeout);
	}

	/**
	 * reset the filters and retrigger source/feature
	 */
	public final synchronized void restart() {
		resetFilters();
		startSources();
	}

	public final synchronized long getLastTimestamp() {
		return this.lastTimestamp;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
