/*
 * Every call passes the message through String.valueOf, so a null message is logged as the text
 * "null" rather than handed on as null. The long-named methods such as verbose, debug, log, info
 * and error delegate to the one-letter ones. warn with a throwable calls android.util.Log.w
 * directly.
 */
package com.dradatro.android.common.util.debug;

/**
 * The app's static log: each call goes to android.util.Log at its level.
 */
public final class Log
{
	private Log()
	{
	}

	public static void v(String tag, String msg)
	{
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void verbose(String tag, String msg)
	{
		v(tag, msg);
	}

	public static void trace(String tag, String msg)
	{
		v(tag, msg);
	}

	public static void d(String tag, String msg)
	{
		android.util.Log.d(tag, String.valueOf(msg));
	}

	/**
	 * android.util.Log appends the throwable's stack trace to the entry.
	 */
	public static void d(String tag, String msg, Throwable throwable)
	{
		android.util.Log.d(tag, String.valueOf(msg), throwable);
	}

	public static void debug(String tag, String msg)
	{
		d(tag, msg);
	}

	/**
	 * log writes at debug level, the same as d.
	 */
	public static void log(String tag, String msg)
	{
		d(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg)
	{
		i(tag, msg);
	}

	public static void w(String tag, String msg)
	{
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg)
	{
		w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable throwable)
	{
		android.util.Log.w(tag, String.valueOf(msg), throwable);
	}

	public static void e(String tag, String msg)
	{
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable throwable)
	{
		android.util.Log.e(tag, String.valueOf(msg), throwable);
	}

	public static void error(String tag, String msg)
	{
		e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable throwable)
	{
		e(tag, msg, throwable);
	}
}
