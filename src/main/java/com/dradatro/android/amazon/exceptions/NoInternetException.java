/*
 * Checked exception with no message or cause, so only its type tells callers what went wrong.
 */
package com.dradatro.android.amazon.exceptions;

public class NoInternetException extends Exception
{
	public NoInternetException() {}
}
