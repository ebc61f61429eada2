package com.lf.api.controller.usb;

/**
 * The result file the console sends in chunks.
 */
public class WorkoutResultData {

	public String fileName;

	public int[][] chunks;

	public int receivedChunks;
}
