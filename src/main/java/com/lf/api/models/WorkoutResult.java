package com.lf.api.models;

/**
 * The console's summary of a finished workout, as XML.
 */
public class WorkoutResult {

	private final int version;

	private String xml;

	public WorkoutResult() {
		this(1);
	}

	public WorkoutResult(int version) {
		this.version = version;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}
