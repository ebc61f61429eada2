package com.dradatro.android.common.voicefeedback;

import com.dradatro.android.common.util.BooleanWrapper;
import com.dradatro.android.common.util.UnitConverter;
import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.LinkedList;
import java.util.List;

/**
 * The base class for turning run values into word tokens. Subclasses supply numberToWords and may
 * override hmsToWords and distanceToWords. Tokens such as "eine" here are fixed keys, not
 * language-dependent.
 */
public abstract class TTSEngine {
    /**
     * Whether short voice feedback is enabled; suppresses the spoken parameter names
     */
    SettingObservable<Boolean> shortFeedbackSetting;

    public enum Gender {
        male,
        female,
        object,
    }

    public enum VoiceUsage {
        HOURS,
        MINUTES,
        SECONDS,
        KILOMETER,
        MILES,
        CALORIES,
        HEARTRATE,
        PACE,
        SPEED
    }

    public TTSEngine() {
        // The settings must be reachable through ViewModel.getInstance() when an engine is built.
        // The observable itself is kept and read on every call, so later changes to the setting
        // apply.
        shortFeedbackSetting = ViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().shortFeedback;
    }

	/**
	 * converts a number into a list of words which will be spoken by the TTSEngine
	 *
	 * @param number double the number which should formatted to speakable words
	 * @param gender Gender the Grammatical Gender of the number to speak
	 * @param afterCommaDigs int number of digits that should be read after the comma
	 * @return list of words that the TTSEngine speaks
	 */
	public abstract List<String> numberToWords(double number,
						                       Gender gender, int afterCommaDigs, VoiceUsage usage, BooleanWrapper isSpecialUsage);
	/**
	 * converts time into a List of words that hold the time that has passed
	 *
	 * @param passedTime passed time in seconds
	 * @param longFeedback True is the if the long feedback should be used
	 * @param isSummary boolean if the time is summarized
	 * @param afterCommaDigs int number of digits that should be read after the comma
	 * @param voiceLanguageCode String the language which should be used to display the time
	 * @return List<String> words which will be spoken
	 */
	public final List<String> timeToWords(final int passedTime,
                                          final boolean longFeedback,
                                          final boolean isSummary,
                                          final int afterCommaDigs,
                                          final String voiceLanguageCode){

		List<String> timeInWords = new LinkedList<String>();
		// add the duration string
		if (longFeedback) {
			// A label is added only with longFeedback: "sumTotalTime" for summaries, otherwise
			// "duration" unless short feedback is on.
			if (isSummary) {
				timeInWords.add("sumTotalTime");
			} else if (!shortFeedbackSetting.get()) {
				// duration
				timeInWords.add("duration");
			}
		}

		// add the duration value
		int hour = (int) ((float)passedTime / 60 / 60);
		// For example, 3725 s gives hour 1, min (62.08 - 60) = 2 and sec 3725 - 120 - 3600 = 5.
		int min = (int) ((float)passedTime / 60 - 60f * hour);
		int sec = (int) (passedTime - (60f * min) - (60f * 60f * hour));

		// hmsToWords receives whole values, so the 2 decimal places never produce fraction words.
		timeInWords.addAll(
			hmsToWords(hour, min, sec, 2, voiceLanguageCode));

		return timeInWords;
	}

	/**
	 * The speakable hours, minutes, and seconds will be calculated.
	 * 
	 * @param hour int
	 * @param min int
	 * @param sec int
	 * 
	 * @return List<String> The list of hours, minutes, and seconds converted to a speakable string
	 */
	protected List<String> hmsToWords(int hour,
			int min, int sec, int nofDecPlaces, String voiceLanguageCode) {
		// A value of 1 is spoken as "eine" plus the singular unit without calling numberToWords.
		// Seconds always bypass numberToWords, so they are never merged with their unit.
		List<String> words = new LinkedList<String>();

		BooleanWrapper isSpecialUsage = new BooleanWrapper(false);
		if (hour != 0) {
			if (hour == 1) {
				// if there's only one hour we have to insert an "one"
				words.add("eine");
				words.add("hour");
			} else {
				words.addAll(numberToWords(
						hour,
						Dictionary.getWordGender(voiceLanguageCode,
								Dictionary.hoursWord), nofDecPlaces, VoiceUsage.HOURS, isSpecialUsage));
				if (!isSpecialUsage.get()) {
					words.add("hours");
				}
			}
		}
		// The wrapper is shared, so it is reset so that the hour result cannot suppress "minutes".
		isSpecialUsage.set(false);
		if (min != 0) {
			if (min == 1) {
				words.add("eine");
				words.add("minute");
			} else {
				words.addAll(numberToWords(
						min,
						Dictionary.getWordGender(voiceLanguageCode,
								Dictionary.minutesWord), nofDecPlaces, VoiceUsage.MINUTES, isSpecialUsage));
				if (!isSpecialUsage.get()) {
					words.add("minutes");
				}
			}
		}
		isSpecialUsage.set(false);
		if (sec != 0) {
			if (sec == 1) {
				words.add("eine");
				words.add("second");
			} else {
				words.add(String.valueOf(sec));
				words.add("seconds");
			}
		}

		return words;
	}

	/**
	 * Returns a List containing the speakable words of a distance.
	 * 
	 * @param distance
	 *            double the distance which is spoken.
	 * @param metricUnit
	 *            boolean if a metric distance system should be used.
	 * @param nofDecimalPlaces
	 *            int the number of decimal points which should be spoken.
	 * @param voiceLanguage
	 *            String the language of the voice which speaks the triggered
	 *            run parameter.
	 * @return List<String> containing the words which are spoken.
	 */
	protected List<String> distanceToWords(double distance,
                                           boolean metricUnit, int nofDecimalPlaces, String voiceLanguage) {
		List<String> retList = new LinkedList<String>();

		// add the distance value
		BooleanWrapper isSpecialUsage = new BooleanWrapper(false);
		if (!metricUnit) {
			// british or us system
			double miles = (float) Math.round(UnitConverter.convertDistance(distance) * 10) / 10;
			// Miles are rounded to one decimal, so this range means exactly 1.0. Kilometres are
			// not rounded, so 1.09 km is still spoken as "ein", "kilometer".
			if (miles >= 1 && miles < 1.1) {
				retList.add("eine");
				retList.add("mile");
			} else {
				retList.addAll(numberToWords(
						miles,
						Dictionary.getWordGender(voiceLanguage,
								Dictionary.milesWord), nofDecimalPlaces, VoiceUsage.KILOMETER, isSpecialUsage));
				if (!isSpecialUsage.get()) {
					retList.add("miles");
				}
			}
		} else {
			// metric system
			double km = UnitConverter.convertDistance(distance);
			if (km >= 1 && km < 1.1) {
				retList.add("ein");
				retList.add("kilometer");
			} else {
				retList.addAll(numberToWords(
						km,
						Dictionary.getWordGender(voiceLanguage,
								Dictionary.kilometersWord), nofDecimalPlaces, VoiceUsage.KILOMETER, isSpecialUsage));
				if (!isSpecialUsage.get()) {
					retList.add("kilometers");
				}
			}
		}
		return retList;
	}

	/**
	 * Returns a List that holds the distance that has already been traveled as words
	 * 
	 * @param distance double the distance which is spoken
	 * @param longFeedback True is the if the long feedback should be used
	 * @param isSummary boolean if the distance is summarized
	 * @param metricUnit boolean if a metric distance system should be used
	 * @param nofDecimalPlaces int the number of decimal points which should be spoken
	 * @param voiceLanguageCode String the language of the voice which speaks the triggered run parameter
	 * @return List<String> words which will be spoken
	 */
	public final List<String> distanceWithTotalToWords(final double distance,
					final boolean longFeedback,
					final boolean isSummary,
					final boolean metricUnit,
					final int nofDecimalPlaces,
					final String voiceLanguageCode){

		List<String> distanceInWords = new LinkedList<String>();

		// add the distance string
		if (longFeedback) {
			if (isSummary) {
				distanceInWords.add("sumTotalDistance");
			} else if (!shortFeedbackSetting.get()) {
				// distance
				distanceInWords.add("distance");
			}
		}

		distanceInWords.addAll(distanceToWords(distance, metricUnit, 1, voiceLanguageCode));

		return distanceInWords;
	}

	/**
	 * Returns a List that holds an average or current speed value as words
	 * @param speed float the average or current speed in speedUnit
	 * @param weighted True is a calculated average is read out
	 * @param longFeedback True is the if the long feedback should be used
	 * @param metricUnit boolean if a metric distance system should be used
	 * @param nofDecimalPlaces int the number of decimal points which should be spoken
	 * @param voiceLanguage String the language of the voice which speaks the triggered run parameter
	 * @return List<String>
	 */
	public final List<String> speedToWords(final float speed,
					final boolean weighted,
					final boolean longFeedback,
					final boolean metricUnit,
					final int nofDecimalPlaces,
					final String voiceLanguage){

		List<String> runSpeedInWords;

		// Without long feedback, a weighted value always gets "speedOverall", even under short
		// feedback. With long feedback the label is "sumAvgSpeed" whatever the weighting.
		if (weighted && !longFeedback) {
			// aver speed
			runSpeedInWords = new LinkedList<String>();
			runSpeedInWords.add("speedOverall");
		} else if (!longFeedback) {
			runSpeedInWords = new LinkedList<String>();
			if (!shortFeedbackSetting.get()) {
				// speed
				runSpeedInWords.add("speed");
			}
		} else {
			runSpeedInWords = new LinkedList<String>();
			runSpeedInWords.add("sumAvgSpeed");
		}

		// For example, 12.34 gives round(123.4) = 123, then 12.3.
		float roundedSpeed = (float) Math.round(speed * 10) / 10; // one decimal should do
        List<String> valueWords = new LinkedList<String>();
        BooleanWrapper isSpecialUsage = new BooleanWrapper(false);
		if (!metricUnit) {
			// british or us system
			float mph = roundedSpeed / 1.609344f;

			if (mph == 1) {
				valueWords.add("eine");
				valueWords.add("mph");
			} else {
				valueWords.addAll(numberToWords(
						mph,
						Dictionary.getWordGender(voiceLanguage,
								Dictionary.mphWord), 1, VoiceUsage.SPEED, isSpecialUsage));
				if (!isSpecialUsage.get()) {
					valueWords.add("mph");
				}
			}
		} else {
			// metric system
			if (roundedSpeed == 1) {
				valueWords.add("ein");
				valueWords.add("kph");
			} else {
				valueWords.addAll(numberToWords(
						roundedSpeed,
						Dictionary.getWordGender(voiceLanguage,
								Dictionary.kmhWord), 1, VoiceUsage.SPEED, isSpecialUsage));
				if (!isSpecialUsage.get()) {
					valueWords.add("kph");
				}
			}
		}
		runSpeedInWords.addAll(valueWords);

		return runSpeedInWords;
	}

	/**
	 * Returns a List that holds an average or current pace value as words
	 * @param pace float the average or current pace
	 * @param weighted True is a calculated average is read out
	 * @param longFeedback True is the if the long feedback should be used
	 * @param nofDecimalPlaces int the number of decimal points which should be spoken
	 * @param voiceLanguage String the language of the voice which speaks the triggered run parameter
	 * @return List<String>
	 */
	public final List<String> paceToWords(final float pace,
					final boolean weighted,
					final boolean longFeedback,
					final int nofDecimalPlaces,
					final String voiceLanguage){

		List<String> runParamToSpeak = new LinkedList<String>();

		// A pace of zero gives an empty list, without even a label.
		if (pace != 0) {
			if (weighted && !longFeedback) {
				// pace overall
				runParamToSpeak.add("paceOverall");
			} else if (!longFeedback) {
				// pace
				if (!shortFeedbackSetting.get()) {
					runParamToSpeak.add("pace");
				}
			} else {
				// pace
				runParamToSpeak.add("sumAvgPace");
			}
			List<String> valueWords = new LinkedList<String>();

			// add the pace value
			int paceMin = Math.round(pace * 60) / 60;
			// The pace is in decimal minutes, so the fraction becomes seconds: 5.5 gives 5 min 30
			// s and 5.25 gives 5 min 15 s.
			int paceSec = Math.round(pace * 60) % 60;
			BooleanWrapper isSpecialUsage = new BooleanWrapper(false);
			if(paceMin != 0){
				if (paceMin == 1) {
					valueWords.add("eine");
					valueWords.add("minute");
				} else {
					valueWords.addAll(numberToWords(
							paceMin,
							Dictionary.getWordGender(
									voiceLanguage,
									Dictionary.minutesWord), 2, VoiceUsage.MINUTES, isSpecialUsage));
					if (!isSpecialUsage.get()) {
						valueWords.add("minutes");
					}
				}
			}
            // The wrapper is shared, so it is reset so that a combined minute token does not
            // suppress "seconds".
            isSpecialUsage.set(false);
			if(paceSec != 0){
			// Sometimes pace does not contain any seconds so we don't need to read out the seconds
				if (paceSec == 1) {
					valueWords.add("eine");
					valueWords.add("second");
				} else {
					valueWords.addAll(numberToWords(
							paceSec,
							Dictionary.getWordGender(
									voiceLanguage,
									Dictionary.secondsWord), 2, VoiceUsage.SECONDS, isSpecialUsage));
					if (!isSpecialUsage.get()) {
						valueWords.add("seconds");
					}

				}
			}

			runParamToSpeak.addAll(valueWords);
		}
		return runParamToSpeak;
	}

	/**
	 * Returns a List that holds the heartrate in as words
	 * @param heartRate int the heartrate which should be spoken in the speaker language
	 * @param isSummary boolean if summary info is triggered
	 * @param nofDecimalPlaces int the number of decimal points which should be spoken
	 * @param voiceLanguageCode String the language of the voice which speaks the triggered run parameter
	 * @return List<String>
	 */
	public final List<String> heartRateToWords(final int heartRate, final boolean isSummary, final int nofDecimalPlaces, final String voiceLanguageCode){

		List<String> heartrateSpeech = new LinkedList<String>();

		BooleanWrapper isSpecialUsage = new BooleanWrapper(false);
		// The number is converted first because its flag decides the output. When it is set, only
		// the number tokens are returned, with no label.
		List<String> hrRate = numberToWords(heartRate,
			Dictionary.getWordGender(voiceLanguageCode,
			Dictionary.heartrateWord), 2, VoiceUsage.HEARTRATE, isSpecialUsage);

        if (!isSpecialUsage.get()) {
			if (isSummary) {
				// heartrate
				heartrateSpeech.add("sumAvgHeartrate");
			} else if (!shortFeedbackSetting.get()){
				// heartrate
				heartrateSpeech.add("heartrate");
			}
			heartrateSpeech.addAll(hrRate);
		} else{
			return hrRate;
		}
		return heartrateSpeech;
	}	

}
