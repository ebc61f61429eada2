package com.dradatro.android.layout;

/**
 * One slice of a PieChartView: its colour and its value.
 */
public class PieChartElement
{
	public final int color;

	public int value;

	public PieChartElement(int color, int value)
	{
		this.color = color;
		this.value = value;
	}
}
