package com.lf.api.controller;

/**
 * A buffer and how many of its bytes are used.
 */
public class ByteArrayHolder {

	public byte[] data;

	public int length;
}
