package com.dradatro.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;

import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.Workout;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.contentProvider.DradatroSQLiteOpenHelper;
import com.dradatro.android.webservice.callbacks.ProgressListener;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.sensor.Sensor.SensorQuality.SourceQuality;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the app's own screens and sensors.
 */
public final class DradatroUtils
{
	private DradatroUtils()
	{
	}

	public static boolean isNetworkAvailable(ConnectivityManager connectivityManager)
	{
		return CommonUtils.isNetworkAvailable(connectivityManager);
	}

	public static boolean isNetworkAvailable(Context context)
	{
		return isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/**
	 * The last element, or null for an empty list.
	 */
	public static <T> T getLastElement(List<T> list)
	{
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/**
	 * Index of the entry whose text equals the value's, or -1.
	 */
	public static int indexOf(CharSequence[] entries, Object value)
	{
		for (int i = 0; value != null && i < entries.length; i++)
		{
			if (entries[i] != null && entries[i].toString().equals(value.toString()))
			{
				return i;
			}
		}
		return -1;
	}

	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The earth view draws with OpenGL ES 2.
	 */
	public static boolean isEarthViewSupported(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	public static void openUrl(Activity activity, String url)
	{
		CommonUtils.openAppLink(activity, url);
	}

	/**
	 * Done and discard go into the screen itself when it has no action bar to carry them.
	 */
	public static boolean useInlineDoneDiscard(Activity activity)
	{
		return activity.getActionBar() == null;
	}

	public static String locationToString(Location location)
	{
		return String.format(Locale.US, "%s: %.6f, %.6f, alt %.1f m, acc %.1f m, %.2f m/s, time %d", location.getProvider(), location.getLatitude(),
				location.getLongitude(), location.getAltitude(), location.getAccuracy(), location.getSpeed(), location.getTime());
	}

	/**
	 * A GPS fix of a stored sample; the sample's speed is in km/h, the fix's in m/s.
	 */
	public static Location toLocation(SessionGpsData gpsData)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(gpsData.getLongitude());
		location.setLatitude(gpsData.getLatitude());
		location.setAltitude(gpsData.getAltitude());
		location.setAccuracy(gpsData.getAccuracy());
		location.setSpeed(gpsData.getSpeed() / 3.6f);
		location.setTime(gpsData.getLocationTimestamp());
		return location;
	}

	/**
	 * The quality of a fix by its accuracy in metres: up to 10 excellent, 25 good, 50 moderate,
	 * 100 poor, beyond that invalid.
	 */
	public static SourceQuality accuracyToQuality(Float accuracy)
	{
		if (accuracy <= 10f)
		{
			return SourceQuality.EXCELLENT;
		}
		if (accuracy <= 25f)
		{
			return SourceQuality.GOOD;
		}
		if (accuracy <= 50f)
		{
			return SourceQuality.MODERATE;
		}
		return accuracy <= 100f ? SourceQuality.POOR : SourceQuality.INVALID;
	}

	public static boolean areArgumentsValid(Object[] args)
	{
		return CommonUtils.areArgumentsValid(args);
	}

	/**
	 * An interval's duration: "mm:ss", with hours in front from one hour on.
	 */
	public static String formatDuration(int milliseconds)
	{
		return DradatroFormatter.formatDuration(milliseconds, false);
	}

	/**
	 * The value rounded to scale decimals in a BigDecimal rounding mode (6 is half even).
	 */
	/**
	 * Metres as kilometres or miles, by the user's unit system, with two decimals and the unit.
	 */
	public static String formatDistance(Context context, int meters)
	{
		boolean metric = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
		return ValueFormatterUtil.formatDistance(meters, metric) + " " + context.getString(metric ? R.string.km_short : R.string.miles_short);
	}

	public static double roundDecimal(double value, int scale, int roundingMode)
	{
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.valueOf(roundingMode)).doubleValue();
	}

	public static IntervalSummary getIntervalSummary(Context context, Workout workout)
	{
		return new IntervalSummary(workout.intervals);
	}

	/**
	 * The description a workout row shows.
	 */
	public static WorkoutDescription getWorkoutDescription(Context context, Workout workout)
	{
		return new WorkoutDescription(workout.description == null ? "" : workout.description);
	}

	public static final class WorkoutDescription
	{
		private final CharSequence text;

		WorkoutDescription(CharSequence text)
		{
			this.text = text;
		}

		public CharSequence getText()
		{
			return text;
		}
	}

	/**
	 * Moves the database's files from one data location to the other (1 the app's database folder,
	 * 2 its folder on the external storage) on a thread of its own, reporting the progress in
	 * percent of the files. The DataLocation setting points at the new folder before the
	 * listener's onSuccess gets it, so the provider reopens there whenever the settings screen
	 * stores the setting; after an error the files are still where they were.
	 */
	public static void moveData(final int from, final int to, final Context context, final ProgressListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					File fromDir = getDataLocation(from, context);
					File toDir = getDataLocation(to, context);
					if (!new File(fromDir, DradatroSQLiteOpenHelper.DATABASE_NAME).isFile())
					{
						throw new IOException("no database in " + fromDir);
					}
					// the database with its journal files
					File[] files = fromDir.listFiles(new FilenameFilter()
					{
						@Override
						public boolean accept(File dir, String fileName)
						{
							return fileName.startsWith(DradatroSQLiteOpenHelper.DATABASE_NAME);
						}
					});
					toDir.mkdirs();
					for (int i = 0; i < files.length; i++)
					{
						FileInputStream in = new FileInputStream(files[i]);
						FileOutputStream out;
						try
						{
							out = new FileOutputStream(new File(toDir, files[i].getName()));
						}
						catch (IOException e)
						{
							in.close();
							throw e;
						}
						FileUtil.copy(in, out);
						listener.updateProgress((i + 1) * 100 / files.length);
					}
					for (File file : files)
					{
						file.delete();
					}
					DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().dataLocation.set(to);
					listener.onSuccess(0, toDir.getPath());
				}
				catch (IOException e)
				{
					listener.onError(0, e, e.getMessage());
				}
			}
		}).start();
	}

	private static File getDataLocation(int location, Context context) throws IOException
	{
		if (location != 2)
		{
			return context.getDatabasePath(DradatroSQLiteOpenHelper.DATABASE_NAME).getParentFile();
		}
		String path = FileUtil.getExternalStoragePath(context);
		if (path == null)
		{
			throw new IOException("no external storage");
		}
		return new File(path);
	}

}
