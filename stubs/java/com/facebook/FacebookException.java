/*
 * Stand-in for the Facebook SDK (com.facebook): a failed login or dialog.
 */
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
