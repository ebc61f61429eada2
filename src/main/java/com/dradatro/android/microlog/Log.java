/*
 * Routes log calls to Android logcat and, optionally, to a microlog4android file logger, each
 * governed by its own static flag. Every logging method first writes a file copy, under a lock on
 * the shared logger and only when file logging is on and a logger exists, then forwards to logcat
 * if that flag is set. The flags and the logger are static, so all instances share them. File
 * output starts only after init() builds the logger; until then, or after init fails to open the
 * file, only logcat output happens. File lines are pipe-and-tab separated, holding a timestamp,
 * the tag, the message and an optional stack trace.
 */
package com.dradatro.android.microlog;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.dradatro.android.interfaces.LogInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log implements LogInterface
{
    private static boolean logcatEnabled;

    private static boolean fileLoggingEnabled;

    /**
     * Null until init() succeeds with file logging enabled; every logging method tests it before
     * writing to the file.
     */
    private static Logger logger;

    private static String logFileName;

    /**
     * One formatter instance serves both the log file name and each line's timestamp.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    static
    {
	logcatEnabled = false;
	fileLoggingEnabled = false;
    }

    @Override
    public void setLogEnabled(boolean logcatEnabled, boolean fileLoggingEnabled)
    {
	// Only changes the flags; turning file logging on here does not create the logger, so init()
	// is still needed before any file output appears.
	Log.fileLoggingEnabled = fileLoggingEnabled;
	Log.logcatEnabled = logcatEnabled;
    }

    @Override
    public void d(String tag, String msg)
    {
	logDebug(tag, msg);
    }

    /**
     * Static form of d(tag, msg), usable without an instance since every field it reads is static.
     */
    public static void logDebug(String tag, String msg)
    {
	if (Log.fileLoggingEnabled && Log.logger != null)
	{
	    // The message is formatted inside this lock, so concurrent log calls also take turns using
	    // the shared date formatter.
	    synchronized (logger)
	    {
		Log.logger.log(Level.DEBUG, formatMessage(tag, msg));
	    }
	}

	if (logcatEnabled) android.util.Log.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg, Throwable throwable)
    {
	if (Log.fileLoggingEnabled && Log.logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.DEBUG, formatMessageWithThrowable(tag, msg, throwable));
	    }
	}

	if (logcatEnabled) android.util.Log.d(tag, msg, throwable);
    }

    @Override
    public void e(String tag, String msg)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.ERROR, formatMessage(tag, msg));
	    }
	}

	if (logcatEnabled) android.util.Log.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.ERROR, formatMessageWithThrowable(tag, msg, throwable));
	    }
	}

	if (logcatEnabled) android.util.Log.e(tag, msg, throwable);
    }

    @Override
    public String getStackTraceString(Throwable throwable)
    {
	return android.util.Log.getStackTraceString(throwable);
    }

    @Override
    public void i(String tag, String msg)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.INFO, formatMessage(tag, msg));
	    }
	}

	if (logcatEnabled) android.util.Log.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Throwable throwable)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.INFO, formatMessageWithThrowable(tag, msg, throwable));
	    }
	}

	if (logcatEnabled) android.util.Log.i(tag, msg, throwable);
    }

    @Override
    public boolean isLoggable(String tag, int level)
    {
	// Reports only the logcat side: returns false whenever logcat is off, even when file logging
	// is on.
	return logcatEnabled && android.util.Log.isLoggable(tag, level);
    }

    @Override
    public void println(int priority, String tag, String msg)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		// The file copy is written at DEBUG for any priority; only logcat receives the caller's
		// priority.
		Log.logger.log(Level.DEBUG, formatMessage(tag, msg));
	    }
	}

	if (logcatEnabled) android.util.Log.println(priority, tag, msg);
    }

    @Override
    public void v(String tag, String msg)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		// Verbose maps to TRACE in the file, the same level init() sets on the logger.
		Log.logger.log(Level.TRACE, formatMessage(tag, msg));
	    }
	}

	if (logcatEnabled) android.util.Log.v(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Throwable throwable)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.TRACE, formatMessageWithThrowable(tag, msg, throwable));
	    }
	}

	if (logcatEnabled) android.util.Log.v(tag, msg, throwable);
    }

    @Override
    public void w(String tag, Throwable throwable)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.WARN, formatTaggedThrowable(tag, throwable));
	    }
	}

	if (logcatEnabled) android.util.Log.w(tag, throwable);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.WARN, formatMessageWithThrowable(tag, msg, throwable));
	    }
	}

	if (logcatEnabled) android.util.Log.w(tag, msg, throwable);
    }

    @Override
    public void w(String tag, String msg)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.WARN, formatMessage(tag, msg));
	    }
	}

	if (logcatEnabled) android.util.Log.w(tag, msg);
    }

    @Override
    @TargetApi(8)
    public void wtf(String tag, Throwable throwable)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		// wtf maps to FATAL in the file regardless of API level.
		Log.logger.log(Level.FATAL, formatTaggedThrowable(tag, throwable));
	    }
	}

	// Log.wtf exists only from API 8 (Froyo); on older devices the entry still reaches the file,
	// if enabled, but not logcat.
	if (logcatEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
	{
	    android.util.Log.wtf(tag, throwable);
	}
    }

    @Override
    @TargetApi(8)
    public void wtf(String tag, String msg)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.FATAL, formatMessage(tag, msg));
	    }
	}
	if (logcatEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
	{
	    android.util.Log.wtf(tag, msg);
	}
    }

    @Override
    @TargetApi(8)
    public void wtf(String tag, String msg, Throwable throwable)
    {
	if (Log.fileLoggingEnabled && logger != null)
	{
	    synchronized (logger)
	    {
		Log.logger.log(Level.FATAL, formatMessageWithThrowable(tag, msg, throwable));
	    }
	}

	if (logcatEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
	{
	    android.util.Log.wtf(tag, msg, throwable);
	}
    }

    @Override
    public void init(boolean logcatEnabled, boolean fileLoggingEnabled)
    {
	Log.logcatEnabled = logcatEnabled;
	Log.fileLoggingEnabled = fileLoggingEnabled;

	// The flags must be set before init() runs, since it reads fileLoggingEnabled to decide
	// whether to build the logger.
	init();
    }

    @Override
    public void init()
    {
	// With file logging off, nothing is created and logger keeps whatever value it had.
	if (Log.fileLoggingEnabled)
	{
	    // Builds a fresh name on each call, "dradatroLog" plus the yyyyMMdd_HHmmss stamp plus
	    // ".log"; two calls within the same second produce the same name.
	    logFileName = "dradatroLog" + dateFormat.format(new Date(System.currentTimeMillis())) + ".log";

	    // Initialize Logger
	    logger = LoggerFactory.getLogger();
	    FileAppender fileAppender = new FileAppender();
	    // Appending keeps earlier content if a file with this name already exists.
	    fileAppender.setAppend(true);
	    fileAppender.setFileName(Log.logFileName);
	    logger.setLevel(Level.TRACE);
	    try
	    {
		fileAppender.open();
		logger.addAppender(fileAppender);
	    }
	    catch (IOException e)
	    {
		// Nulling the logger before reporting makes the e() call below skip its file branch and go
		// only to logcat, if that is enabled.
		logger = null;
		e("Log", "Log", e);
	    }
	}
    }

    /**
     * Formats a message for logging purposes
     * 
     * @param tag
     *            - The origin of the message
     * @param msg
     *            - The actual log
     * @return formatted message
     */
    private static final CharSequence formatMessage(String tag, String msg)
    {
	long timestamp = System.currentTimeMillis();

	StringBuilder sb = new StringBuilder();
	// For tag Net and msg ok this yields "|\t<stamp>|\tNet|\tok"; a null tag or msg appears as the
	// text null.
	sb.append("|\t").append(formatTimestamp(timestamp)).append("|\t").append(tag).append("|\t").append(msg);

	return sb;
    }

    private static final CharSequence formatMessageWithThrowable(String tag, String msg, Throwable throwable)
    {
	// Copies the base line and adds CRLF, so the trace begins on its own line.
	StringBuilder sb = new StringBuilder(formatMessage(tag, msg));
	sb.append("\r\n").append(formatStackTrace(throwable));
	return sb;
    }

    private static final CharSequence formatTaggedThrowable(String tag, Throwable throwable)
    {
	long timestamp = System.currentTimeMillis();

	StringBuilder sb = new StringBuilder();
	// Same prefix as formatMessage, but the message column is left empty before the trace.
	sb.append("|\t").append(formatTimestamp(timestamp)).append("|\t").append(tag).append("|\t");
	sb.append("\r\n").append(formatStackTrace(throwable));
	return sb;
    }

    private static final CharSequence formatTimestamp(long timestamp)
    {
	return dateFormat.format(new Date(timestamp));
    }

    private static final CharSequence formatStackTrace(Throwable exception)
    {
	CharSequence result;

	// A null throwable yields placeholder text instead of failing, so callers may pass null.
	if (exception == null)
	{
	    result = "exception == null";
	}
	else
	{
	    StringBuilder sb = new StringBuilder();
	    result = sb;

	    sb.append("|||").append(exception.getMessage()).append("\r\n");

	    for (StackTraceElement element : exception.getStackTrace())
	    {
		// One line per frame, e.g. "|||at com.x.Worker.run(Worker.java:12)"; a frame without a
		// file name shows null there.
		sb.append("|||").append("at ").append(element.getClassName()).append(".").append(element.getMethodName()).append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")").append("\r\n");
	    }

	    if (exception.getCause() != null)
	    {
		// Recurses into each cause after a "caused by:" line, so the whole chain is printed,
		// outermost first.
		sb.append("\r\n").append("caused by:\r\n").append(formatStackTrace(exception.getCause()));
	    }
	}

	return result;
    }
}
