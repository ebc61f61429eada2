/*
 * Turns a sensor's source type and category into display strings for its connection type, vendor
 * and model. Each method switches first on category and, for heart rate, on the type. Combinations
 * without a case yield null, except that getDeviceVendor labels unlisted heart rate types as
 * LifeFitness.
 */
package com.dradatro.android.sensor;

import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.Sensor.SourceType;

public class SensorUtil {

	public static final String NO_DEVICE_ID = null;
	
	public static String getConnectionType(SourceType type, SourceCategory category, String modelCode) {
		
		String connectionType = null;
		
		// A null category throws a NullPointerException in this switch. Categories with no case,
		// such as LOCATION or SPEED, leave the result null.
		switch (category) {
		
		case CADENCE:
			connectionType = "BT Smart";
			break;
		case HEART_RATE:
			switch (type) {
			case HEART_RATE_BLUETOOTH_POLAR:
			case HEART_RATE_BLUETOOTH_ZEPHYR:
				connectionType = "BT";
				break;
				
			case HEART_RATE_ANTPLUS:
				connectionType = "ANT+";
				break;
				
			case HEART_RATE_HEADSET:
				
				// modelCode must be non-null here. "16" gives the plain label, and any other code
				// is appended, so "7" yields "5.3 kHz coded 7".
				if (modelCode.equals("16")) {
					connectionType = "5.3 kHz";
				}
				else {
					connectionType = String.format("5.3 kHz coded %s", modelCode);
				}
				break;
			}
			break;
		case LIFE_FITNESS:
			connectionType = "USB";
			break;
		}
		
		return connectionType;
	}

	public static String getDefaultModel(SourceType type, SourceCategory category) {
		
		String modelCode = null;
		
		switch (category) {
		case HEART_RATE:
			switch (type) {
			}
		}
		
		return modelCode;
	}

	public static String getDeviceVendor(SourceType type, SourceCategory category) {
		String vendor = null;
		switch (category) {
		case CADENCE:
			vendor = "dradatro";
			break;
			
		case HEART_RATE:
			switch (type) {
			// ANT+ straps keep a null vendor here instead of reaching the LifeFitness default.
			case HEART_RATE_ANTPLUS:
				break;
			case HEART_RATE_BLUETOOTH_POLAR:
				vendor = "Polar";
				break;
			case HEART_RATE_BLUETOOTH_ZEPHYR:
				vendor = "Zephyr";
				break;
				
			case HEART_RATE_BLE:
			case HEART_RATE_HEADSET:
				vendor = "dradatro";
				break;
				
			// Any other type under HEART_RATE, such as HEARTRATE_LIFE_FITNESS, is reported as
			// LifeFitness.
			default:
				vendor = "LifeFitness";
			}
			break;
			
		case LIFE_FITNESS:
			vendor = "LifeFitness";
		}
		return vendor;
	}

	public static String getModelName(SourceType type, SourceCategory category, String deviceId) { 
		
		String model = null;
		
		switch (category) {
		
		case CADENCE:
			
			// NO_DEVICE_ID is null, so cadence and headset sensors get no model name.
			model = NO_DEVICE_ID;
			break;
			
		case HEART_RATE:
			switch (type) {
			
			case HEART_RATE_BLUETOOTH_POLAR:
				model = "Polar Wearlink";
				break;
				
			case HEART_RATE_BLUETOOTH_ZEPHYR:
				model = "Zephyr HxM";
				break;
				
			case HEART_RATE_HEADSET:
				model = NO_DEVICE_ID;
				break;
			}
			break;
			
		case LIFE_FITNESS:
			// String.format renders a null deviceId as "null", giving "LifeFitness deviceId null".
			model = String.format("LifeFitness deviceId %s", deviceId);
			break;
		}
		
		return model;
	}

}
