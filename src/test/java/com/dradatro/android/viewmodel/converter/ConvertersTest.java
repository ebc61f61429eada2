/*
 * Checks the binding converters used by the views. The static formatValue calls cover height,
 * pace, duration, altitude, distance and speed in metric and imperial form, and MAX works as a cap
 * that keeps the number's type. Converter instances bound to Observables recompute when a bound
 * value changes, and resolve resource names through the context given to setContext.
 */
package com.dradatro.android.viewmodel.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.dradatro.android.common.viewmodel.converter.IMAGESWITCH;
import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gueei.binding.IObservable;
import gueei.binding.Observable;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest
{
	@Test
	public void formatsHeightAndPaceInBothUnitSystems()
	{
		// 1.8 m is about 70.9 inches, and the imperial form expects 5 feet 10 inches, so the
		// inches are not rounded up to 11. With true the metric form is used, here in centimetres.
		assertEquals("5' 10''", HEIGHTFORMAT.formatValue(1.8f, false, "cm").toString());
		assertEquals("180 cm", HEIGHTFORMAT.formatValue(1.8f, true, "cm").toString());
		// Pace is in milliseconds per kilometre: 330000 ms is 5:30 per km. Per mile it is 5.5 ×
		// 1.609344 ≈ 8.85 minutes, shown as 08:51.
		assertEquals("05:30", PACEFORMAT.formatValue(330000L, true, "mm:ss").toString());
		assertEquals("08:51", PACEFORMAT.formatValue(330000L, false, "mm:ss").toString());
		// 3723000 ms is 62 minutes 3 seconds, and an mm:ss pattern keeps all the minutes instead
		// of wrapping at 60.
		assertEquals("62:03", PACEFORMAT.formatValue(3723000L, true, "mm:ss").toString());
	}

	@Test
	public void formatsDurationsByPatternAndCapsKeepingTheType()
	{
		// 3723000 ms is 1 h 2 min 3 s. With the trailing V the hours part is dropped when it is
		// zero, as 123000 ms gives 02:03, and kept when it is not.
		assertEquals("01:02:03", TIMEFORMAT.formatValue(3723000L, "hh:mm:ss").toString());
		assertEquals("02:03", TIMEFORMAT.formatValue(123000, "hh:mm:ssV").toString());
		assertEquals("01:02:03", TIMEFORMAT.formatValue(3723000L, "hh:mm:ssV").toString());
		assertEquals("62:03", TIMEFORMAT.formatValue(3723000L, "mm:ss").toString());
		// MAX caps 5000000000000 at 3599999000 ms, which is 3599999 s or 999 h 59 min 59 s, shown
		// as 999:59:59.
		assertEquals("999:59:59", TIMEFORMAT.formatValue(MAX.formatValue(5000000000000L, "3599999000"), "hh:mm:ss").toString());
		// The cap is given as a string, and the result keeps the input's type. An Integer above
		// the cap comes back as Integer 250, and a Float below it comes back unchanged as a Float.
		assertEquals(Integer.valueOf(250), MAX.formatValue(300, "250"));
		assertEquals(Float.valueOf(12.5f), MAX.formatValue(12.5f, "999"));
		// -10 m is about -32.8 feet, expected rounded to -33.
		assertEquals("-33", ALTITUDEFORMAT.formatValue(-10f, false).toString());
	}

	@Test
	public void resourceConvertersResolveWithTheBindersContext() throws Exception
	{
		Observable<Integer> count = new Observable<Integer>(Integer.class, 0);
		// The first Observable is the condition and the others are resource names. A count of 0
		// gives the first name and a count of 2 the second.
		IMAGESWITCH converter = new IMAGESWITCH(new IObservable<?>[] { count, new Observable<String>(String.class, "@string/app_name"), new Observable<String>(String.class, "@layout/activity_empty_fragment") });
		// The names are resolved to resource ids through this context.
		converter.setContext(RuntimeEnvironment.getApplication());
		count.set(0);
		assertEquals(R.string.app_name, converter.get().intValue());
		count.set(2);
		assertEquals(R.layout.activity_empty_fragment, converter.get().intValue());
		// with more than two ids, condition 0 picks the first id as it does with names
		Object[] ids = { 0, R.string.app_name, R.layout.activity_empty_fragment, R.drawable.ic_action_time };
		assertEquals(R.string.app_name, converter.calculateValue(ids).intValue());
		// The class of the same name in this test's own package, built with no bound values, gives
		// the same answer for these ids.
		assertEquals(R.string.app_name, new com.dradatro.android.viewmodel.converter.IMAGESWITCH(new IObservable<?>[0]).calculateValue(ids).intValue());

		SPORTTYPEFORMAT sportType = new SPORTTYPEFORMAT(new IObservable<?>[] { new Observable<Long>(Long.class, 3L) });
		sportType.setContext(RuntimeEnvironment.getApplication());
		// onPropertyChanged recomputes the value now that the context is set, and sport type 3
		// then reads as Cycling.
		sportType.onPropertyChanged(null, new java.util.ArrayList<Object>());
		assertEquals("Cycling", sportType.get().toString());
	}

	@Test
	public void formatsDistanceAndSpeedAndHidesPaidFeatures()
	{
		// 16093 m is 9.9998 miles, shown with the one decimal asked for as 10.0.
		assertEquals("10.0", DISTANCEFORMAT.formatValue(16093L, false, 1).toString());
		// 120 km/h is about 74.6 mph, expected rounded to 75.
		assertEquals("75", SPEEDFORMAT.formatValue(120f, false).toString());
		Observable<Float> speed = new Observable<Float>(Float.class, null);
		SPEEDFORMAT boundSpeed = new SPEEDFORMAT(new IObservable<?>[] { speed, new Observable<Boolean>(Boolean.class, true) });
		// Until the bound speed has a value the converter yields null, and setting it makes the
		// converter recompute.
		assertNull(boundSpeed.get());
		speed.set(12.34f);
		// 12.34 is shown with one decimal followed by a space.
		assertEquals("12.3 ", boundSpeed.get().toString());

		// the lite flavour hides what needs a paid feature and shows its go-pro counterpart
		assertEquals(View.GONE, visibility("autoPause", 1));
		assertEquals(View.VISIBLE, visibility("autoPause", 0));
		// A feature name the lite flavour does not restrict stays visible even when asked to show
		// only with the feature.
		assertEquals(View.VISIBLE, visibility("noFeature", 1));
	}

	/**
	 * The second argument is 1 for a view shown when the feature is available and 0 for its
	 * counterpart. The return value is the View visibility constant the converter computes at
	 * once.
	 */
	private static int visibility(String feature, int shownWhenAvailable)
	{
		return new FEATUREAVAILABLEVISIBILITYCONVERTER(new IObservable<?>[] { new Observable<String>(String.class, feature), new Observable<Integer>(Integer.class, shownWhenAvailable) }).get();
	}
}
