/*
 * Checked exception that can be built with or without a message.
 */
package com.lf.api.exceptions;

public class InvalidCredentialException extends Exception {

	public InvalidCredentialException(){
	}
	
	public InvalidCredentialException(String msg){
		super(msg);
	}
}
