package com.dradatro.android.common.util;

/**
 * A boolean that a method can set for its caller.
 */
public class BooleanWrapper
{
	private boolean value;

	public BooleanWrapper(boolean value)
	{
		this.value = value;
	}

	public boolean get()
	{
		return value;
	}

	public void set(boolean value)
	{
		this.value = value;
	}
}
