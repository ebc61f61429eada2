package com.lf.api.exceptions;

/**
 * A command type the protocol does not know.
 */
public class InvalidProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidProtocolException() {
		super("Invalid protocol command");
	}
}
