package com.lf.api;

/**
 * The developer licence of the equipment API. No licence key ships with the app, so the licence is
 * never valid.
 */
public final class License {

	private static final License instance = new License();

	private License() {
	}

	public static License getInstance() {
		return instance;
	}

	public boolean isValid() {
		return false;
	}
}
