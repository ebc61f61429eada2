package com.lf.api.models;

/**
 * A workout the app offers to the console: its name, description and its data (Base64 XML).
 */
public class WorkoutPreset {

	private final String name;

	private final String description;

	private final String data;

	public WorkoutPreset(String name, String description, String data) {
		this.name = name;
		this.description = description;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getData() {
		return data;
	}
}
