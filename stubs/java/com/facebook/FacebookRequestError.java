/*
 * Stand-in for the Facebook SDK (com.facebook): the error of a graph request.
 */
package com.facebook;

public class FacebookRequestError
{
	private final int errorCode;

	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
