/*
 * Base class for data sources that publish events of one type through the binding library's
 * Observable. Each source is tagged with a category, a source type and a connect moment. Each
 * sensor owns a SensorQuality pair: updateQuality writes the newest level into the primary slot
 * and calls the status listener only when that level differs from the secondary slot, which holds
 * the level to compare against. Subclasses supply start, stop and the timeout, sample rate and
 * reconnect values, and connect simply calls start.
 */
package com.dradatro.android.sensor;

import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.sensor.Sensor.SensorQuality.SourceQuality;

import gueei.binding.Observable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Sensor<T extends SensorEvent> extends Observable<T> {

	public static class SensorQuality {

		public enum SourceQuality {
			/**
			 * Lower codes mean better quality, and isImproved relies on this. INVALID and UNKNOWN
			 * share code 5, so both rank as the worst.
			 */
			EXCELLENT(1), GOOD(2), MODERATE(3), POOR(4), INVALID(5), UNKNOWN(5);

			/**
			 * The map is filled in declaration order, so when codes collide the later constant
			 * wins: get(5) returns UNKNOWN and never INVALID, and an unused code returns null.
			 */
			private static final Map<Integer, SourceQuality> QUALITY_BY_CODE = new HashMap<Integer, Sensor.SensorQuality.SourceQuality>();

			private int code;

			static {
				for (SourceQuality quality : EnumSet.allOf(SourceQuality.class)) {
					QUALITY_BY_CODE.put(quality.getCode(), quality);
				}
			}

			private SourceQuality(int code) {
				this.code = code;
			}

			public final int getCode() {
				return code;
			}

			public static SourceQuality get(int code) {
				return QUALITY_BY_CODE.get(code);
			}
		}

		private SourceQuality primaryQuality;
		private SourceQuality secondaryQuality;
		private float value;
		private boolean dirty;

		public SensorQuality() {
			this(SourceQuality.UNKNOWN, SourceQuality.UNKNOWN);
		}

		public SensorQuality(SourceQuality primary, SourceQuality secondary) {
			this.primaryQuality = primary;
			this.secondaryQuality = secondary;
			this.dirty = false;
			this.value = -1;
		}

		public final SourceQuality getPrimaryQuality() {
			return this.primaryQuality;
		}

		public final void setPrimaryQuality(SourceQuality primaryQuality) {
			this.primaryQuality = primaryQuality;
		}

		/**
		 * Reports a new current quality; the secondary one stays until the SensorManager advances it.
		 */
		public final void update(SourceQuality quality) {
			this.primaryQuality = quality;
		}

		public final SourceQuality getSecondaryQuality() {
			return this.secondaryQuality;
		}

		public final float getValue() {
			return this.value;
		}

		public final void setValue(float value) {
			this.value = value;
		}

		public final void setSecondaryQuality(SourceQuality secondaryQuality) {
			this.secondaryQuality = secondaryQuality;
		}

		/**
		 * Compares the constants, not their codes, so going from INVALID to UNKNOWN counts as a
		 * change even though both have code 5.
		 */
		public final boolean hasChanged() {
			return !secondaryQuality.equals(primaryQuality);
		}

		/**
		 * True when the current quality ranks better than the previous one. For example, primary
		 * GOOD against secondary POOR compares 2 < 4 and gives true; equal codes give false.
		 */
		public final boolean isImproved() {
			return primaryQuality.getCode() < secondaryQuality.getCode();
		}

		public final boolean isDirty() {
			return dirty;
		}

		public final synchronized void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

	}

	public enum SourceType {
		/**
		 * Codes rank sources within a category: SensorController treats an event whose type code
		 * is higher than its current source's code as a newly available sensor and does not
		 * process it.
		 */
		NOT_SET(-1), LOCATION_GPS(2), LOCATION_NETWORK(1), SPEED_GPS(0), SPEED_CALCULATED(
				1), ALTITUDE_GPS(0), ALTITUDE_ONLINE(10), ALTITUDE_CANYON20(11), GOOGLE_WEATHER_ONLINE(
				1), HEART_RATE_BLUETOOTH_POLAR(1), HEART_RATE_BLUETOOTH_ZEPHYR(2), HEART_RATE_HEADSET(
				3), HEART_RATE_ANTPLUS(4), HEART_RATE_BLE(5), AUTOPAUSE(0), WUNDERGROUND_WEATHER_ONLINE(
				2), SPEED_SENSOR(2), HEARTRATE_LIFE_FITNESS(5), CADENCE(2), ;

		/**
		 * Later constants overwrite earlier ones with the same code, so get(1) returns
		 * HEART_RATE_BLUETOOTH_POLAR, get(2) returns CADENCE and get(0) returns AUTOPAUSE.
		 */
		private static final Map<Integer, SourceType> TYPE_BY_CODE = new HashMap<Integer, SourceType>();

		private int code;

		static {
			for (SourceType type : EnumSet.allOf(SourceType.class)) {
				TYPE_BY_CODE.put(type.getCode(), type);
			}
		}

		private SourceType(int code) {
			this.code = code;
		}

		public final int getCode() {
			return code;
		}

		public static SourceType get(int code) {
			return TYPE_BY_CODE.get(code);
		}
	}

	public enum SourceCategory {
		NOT_SET, LOCATION, SPEED, CADENCE, ALTITUDE, HEART_RATE, WEATHER, SPECIAL, LIFE_FITNESS
	}

	public enum SensorConnectMoment {
		APPLICATION_START, CONFIGURATION, INITIAL_POSITION, SESSION_START, SESSION_START_FIRST_POSITION
	}
	
	protected SourceCategory category;
	public SourceType type;
	protected SensorConnectMoment connectMoment;
	public SensorQuality quality;
	public SensorStatusListener listener;

	/**
	 * Declared volatile, so a write made by start or stop is visible to isActive on any thread.
	 */
	public volatile boolean active;

	public Sensor(SourceCategory category, SourceType type, SensorConnectMoment moment, Class<T> clazz) {
		super(clazz);

		this.category = category;
		this.type = type;
		this.connectMoment = moment;
		// Both qualities start as INVALID, so hasChanged stays false until updateQuality sets a
		// different level.
		this.quality = new SensorQuality(SourceQuality.INVALID, SourceQuality.INVALID);
	}

	public final void setListener(SensorStatusListener listener) {
		this.listener = listener;
	}

	/**
	 * Define actions to be executed when the sensor is instantiated
	 */
	public void onCreate() {
		// Default implementation. Override if necessary
	}

	public abstract void start();

	public abstract void stop();

	public void connect() {
		this.start();
	}

	/**
	 * @return the current status
	 */
	public final boolean isActive() {
		return this.active;
	}

	/**
	 * Does not touch secondaryQuality, so every call notifies the listener while the new primary
	 * still differs from it. For example, with secondary INVALID, two calls with GOOD notify
	 * twice.
	 */
	public final void updateQuality(SourceQuality quality, float value) {
		this.quality.setPrimaryQuality(quality);
		this.quality.setValue(value);
		if (this.quality.hasChanged() && this.listener != null) {
			listener.onSensorUpdated(this);
		}
	}

	public SourceType getType() {
		return this.type;
	}

	public final SourceCategory getCategory() {
		return this.category;
	}
	public final SensorConnectMoment getConnectMoment() {
		return this.connectMoment;
	}

	public boolean isRecording() {
		return false;
	}

	/**
	 * The delays in ms before the sensor is reconnected after a timeout; SensorManager picks one.
	 */
	public abstract List<Integer> getReconnectIntervals();

	public abstract int getPriority();

	public abstract int getTimeout();

	public abstract int getSampleRate();

	/**
	 * @return true if the sensor is currently available to be connected
	 */
	public boolean isAvailable() {
		return true;
	}
	
	public boolean requiresPermission() {
		return false;
	}

	public final SensorQuality getQuality() {
		return this.quality;
	}

	/**
	 * Setting both slots to INVALID makes hasChanged false again, the same state as right after
	 * construction.
	 */
	public void resetQuality() {
		this.quality.setSecondaryQuality(SourceQuality.INVALID);
		this.quality.setPrimaryQuality(SourceQuality.INVALID);
	}

	public Runnable getCleanupTask() {
		return null;
	}

	/**
	 * allows sensors to define if they should be used exclusively
	 */
	public boolean isExclusive() {
		return false;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

}
