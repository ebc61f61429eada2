package com.dradatro.android.interfaces;

/**
 * A file to download is larger than the space left where it is to be stored.
 */
public class NotEnoughDiskSpaceException extends Exception
{
	public NotEnoughDiskSpaceException() {}
}
