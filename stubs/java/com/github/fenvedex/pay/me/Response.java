/*
 * Stand-in for the in-app billing library (com.github.fenvedex.pay.me), which no registry serves:
 * the response codes of the store's billing service (the standard in-app billing codes 0 to 8).
 */
package com.github.fenvedex.pay.me;

public enum Response
{
	OK(0, "OK"),
	USER_CANCELED(1, "User canceled"),
	SERVICE_UNAVAILABLE(2, "Service unavailable"),
	BILLING_UNAVAILABLE(3, "Billing unavailable"),
	ITEM_UNAVAILABLE(4, "Item unavailable"),
	DEVELOPER_ERROR(5, "Developer error"),
	ERROR(6, "Error"),
	ITEM_ALREADY_OWNED(7, "Item already owned"),
	ITEM_NOT_OWNED(8, "Item not owned");

	final int code;

	final String description;

	Response(int code, String description)
	{
		this.code = code;
		this.description = description;
	}

	/**
	 * The response of a code; an unknown code is an ERROR.
	 */
	public static Response fromCode(int code)
	{
		for (Response response : values())
		{
			if (response.code == code)
			{
				return response;
			}
		}
		return ERROR;
	}
}
