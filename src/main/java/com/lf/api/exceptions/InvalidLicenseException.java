/*
 * Checked exception that can be built with or without a message.
 */
package com.lf.api.exceptions;

public class InvalidLicenseException extends Exception {

	public InvalidLicenseException (){
	}
	
	public InvalidLicenseException (String msg){
		super (msg);
	}
}
