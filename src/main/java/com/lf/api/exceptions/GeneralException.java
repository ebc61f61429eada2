/*
 * Checked exception whose toString returns the given message. When that message is null, it
 * returns a fixed text chosen by errorCode, which is 0 unless set.
 */
package com.lf.api.exceptions;

public class  GeneralException extends Exception {
	private String message;
	private int errorCode;
	public GeneralException (String msg){
		super(msg);
		message = msg;
	}
	@Override
	public String toString (){
		if(message != null){
			return message;
		}
		switch (errorCode){ 
		case 0:
			return "not  connected to the internet";
		default:
			return "general Error";
		}
	}
}
