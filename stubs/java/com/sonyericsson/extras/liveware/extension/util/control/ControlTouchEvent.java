/*
 * Stand-in for the Sony SmartExtension utils' ControlTouchEvent, which no registry serves: a touch
 * on the watch's display as the host app reports it. Action 0 is a press, 1 a long press and 2 a
 * release; x and y are pixels of the display.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlTouchEvent
{
	private final int action;

	private final int x;

	private final int y;

	public ControlTouchEvent(int action, int x, int y)
	{
		this.action = action;
		this.x = x;
		this.y = y;
	}

	public int getAction()
	{
		return action;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
}
