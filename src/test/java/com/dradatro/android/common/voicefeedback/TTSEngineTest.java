/*
 * Asserts the exact lists of clip-name tokens that the per-language TTSEngine subclasses return
 * from numberToWords and from their time, distance, speed and pace helpers. The Japanese cases
 * also check the BooleanWrapper flag that numberToWords sets. One case changes the shared
 * UnitSystem setting before asking for a distance, so that setting stays changed for later code in
 * the same process.
 */
package com.dradatro.android.common.voicefeedback;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.common.util.BooleanWrapper;
import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.common.voicefeedback.TTSEngine.Gender;
import com.dradatro.android.common.voicefeedback.TTSEngine.VoiceUsage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The voice coach's phrases: numbers and run values as clip-name tokens, per language.
 */
@RunWith(RobolectricTestRunner.class)
public class TTSEngineTest
{
	/**
	 * Passes straight through to numberToWords; special is an out-parameter that the engine may
	 * set.
	 */
	private static List<String> words(TTSEngine engine, double number, Gender gender, int decimals, VoiceUsage usage, BooleanWrapper special)
	{
		return engine.numberToWords(number, gender, decimals, usage, special);
	}

	@Test
	public void numbersFollowEachLanguagesRules()
	{
		BooleanWrapper special = new BooleanWrapper(false);
		// 345 splits into the hundreds digit, the hundred token and the remainder 45.
		assertEquals(asList("3", "hundred", "45"), words(new EnglishTTSEngine(), 345, Gender.object, 0, null, special));
		// One, in the gender of the German hour word, gives the single token eine.
		assertEquals(asList("eine"), words(new GermanTTSEngine(), 1, Dictionary.getWordGender("de", Dictionary.hourWord), 0, null, special));
		// 101 in the gender of the French kilometre word gives hundred, et and ein.
		assertEquals(asList("hundred", "et", "ein"), words(new FrenchTTSEngine(), 101, Dictionary.getWordGender("fr", Dictionary.kilometerWord), 0, null, special));
		assertEquals(asList("ciento", "5"), words(new SpainTTSEngine(), 105, Gender.object, 0, null, special));
		// 1150 gives mille for the thousand, then hundred and 50.
		assertEquals(asList("mille", "hundred", "50"), words(new ItalianTTSEngine(), 1150, Gender.object, 0, null, special));

		// Japanese merges value and unit, and tells the caller to leave the unit word out
		assertEquals(asList("20", "3_min"), words(new JapaneseTTSEngine(), 23, Gender.object, 0, VoiceUsage.MINUTES, special));
		assertTrue(special.get());
		// 5400 s is 90 minutes, that is 1 hour and 30 minutes, which gives these four tokens.
		assertEquals(asList("1", "hour", "3", "10_min"), new JapaneseTTSEngine().timeToWords(5400, false, false, 0, "ja"));
		// but a count of miles never takes the kilometre form
		SettingObservable.updateSetting("UnitSystem", 2);
		assertEquals(asList("20", "miles"), new JapaneseTTSEngine().distanceWithTotalToWords(20 * 1609.344, false, false, false, 1, "ja"));
	}

	@Test
	public void runValuesGetTheirUnitsAndLabels()
	{
		EnglishTTSEngine engine = new EnglishTTSEngine();
		// 3725 s is 3600 + 120 + 5, so 1 hour, 2 minutes and 5 seconds, with the duration label
		// first.
		assertEquals(asList("duration", "eine", "hour", "2", "minutes", "5", "seconds"), engine.timeToWords(3725, true, false, 2, "en"));
		// 12300 m at one decimal is 12.3 km, spoken as 12, point and 3 after the total label.
		assertEquals(asList("sumTotalDistance", "12", "point", "3", "kilometers"), engine.distanceWithTotalToWords(12300, true, true, true, 1, "en"));
		assertEquals(asList("speed", "25", "point", "4", "kph"), engine.speedToWords(25.4f, false, false, true, 1, "en"));
		// A pace of 5.5 is 5 minutes and 0.5 × 60 = 30 seconds.
		assertEquals(asList("paceOverall", "5", "minutes", "30", "seconds"), engine.paceToWords(5.5f, true, false, 2, "en"));
	}

	@Test
	public void oneDecimalValuesSpeakTheirDecimal()
	{
		TTSEngine[] engines = { new EnglishTTSEngine(), new GermanTTSEngine(), new FrenchTTSEngine(), new ItalianTTSEngine(), new SpainTTSEngine(), new JapaneseTTSEngine() };
		for (TTSEngine engine : engines)
		{
			// Runs from 1.1 to 9.9 and skips whole values; each result must end with point and the
			// tenths digit, so float error must not turn 2.3 into 2.2.
			for (int tenths = 11; tenths < 100; tenths++)
			{
				if (tenths % 10 == 0)
				{
					continue;
				}
				// speeds and miles come as floats, such as 2.3f = 2.2999999523...
				List<String> words = words(engine, tenths / 10f, Gender.object, 1, VoiceUsage.SPEED, new BooleanWrapper(false));
				String name = engine.getClass().getSimpleName() + " " + tenths / 10f;
				// The message names the engine and the value, so a failure shows which language
				// and number broke.
				assertEquals(name, asList("point", String.valueOf(tenths % 10)), words.subList(words.size() - 2, words.size()));
			}
			// a value that rounds up to the next whole number speaks that number
			assertEquals(asList("3"), words(engine, 2.96, Gender.object, 1, VoiceUsage.SPEED, new BooleanWrapper(false)));
		}
	}
}
