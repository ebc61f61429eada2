/*
 * Checked exception carrying no message or cause, only its type.
 */
package com.lf.api.exceptions;

public class DeviceNotAttachedException extends Exception {

	public DeviceNotAttachedException(){};
}
