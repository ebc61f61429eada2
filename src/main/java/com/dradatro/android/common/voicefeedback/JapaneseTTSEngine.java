/*
 * Spells numbers, clock durations and distances as lists of word tokens for voice feedback,
 * following Japanese counting patterns. numberToWords splits a value below one million into a
 * thousands part, a hundreds part and a remainder. 3000, 8000, 300, 600 and 800 each get a token
 * of their own. For selected numbers it can merge the unit into the last token with an "_hrs",
 * "_min" or "_km" suffix. When it does, it sets the caller's BooleanWrapper, and hmsToWords and
 * distanceToWords check that flag to decide whether to append a separate unit word.
 */
package com.dradatro.android.common.voicefeedback;

import com.dradatro.android.common.util.BooleanWrapper;
import com.dradatro.android.common.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class JapaneseTTSEngine extends TTSEngine {

    /**
     * Minute values that get a combined "_min" token. They are also checked against the last digit
     * of a minute count above ten and against the last spoken fraction digit.
     */
    private static final int[] minuteFormArray = {1, 3, 6, 10};
    /**
     * Hour values that get a combined "_hrs" token; 24 is handled separately as "20" then "4_hrs".
     */
    private static final int[] hourFormArray = {4, 9};
    /**
     * Kilometer values that get a combined "_km" token, only when no fraction is spoken. Of these,
     * only the single digit 6 can also match a last fraction digit.
     */
    private static final int[] kilometerFormArray = {6, 10, 20, 30, 40, 50, 60, 70, 80, 90};

    /**
     * List copies of the arrays, filled once in the static block below, so contains() can be
     * called with a boxed int.
     */
    private static final ArrayList<Integer> minuteForms = new ArrayList<Integer>(minuteFormArray.length);
    private static final ArrayList<Integer> hourForms = new ArrayList<Integer>(hourFormArray.length);
    private static final ArrayList<Integer> kilometerForms = new ArrayList<Integer>(kilometerFormArray.length);

    static {
        for (int i : minuteFormArray)
            minuteForms.add(i);
        for (int i : hourFormArray)
            hourForms.add(i);
        for (int i : kilometerFormArray)
            kilometerForms.add(i);
    }

    /**
     * converts a number into a list of words which will be spoken by the TTSEngine
     *
     * @param number         double the number which should formatted to speakable words
     * @param gender         Gender Gender of the used word
     * @param afterCommaDigs int number of digits that should be read after the comma
     * @return list of words that the TTSEngine speaks
     */
    @Override
    public final List<String> numberToWords(double number, Gender gender, int afterCommaDigs,
                                            VoiceUsage usage, BooleanWrapper isSpecialUsage) {
        List<String> speakWords;
        // Values above 999999 yield an empty list, so callers then speak only their unit word.
        if (number > 999999) {
            speakWords = new ArrayList<String>();
        } else {
            // rounded to the spoken decimals first: 2.3 scaled is 22.999..., which truncated spoke "point 2"
            number = Math.round(number * Math.pow(10, afterCommaDigs)) / Math.pow(10, afterCommaDigs);
            // Truncating after the rounding keeps the whole part and the fraction consistent: 2.96
            // with one digit has become 3.0, so intVal is 3 and fraction 0.
            int intVal = (int) number;
            int fraction = 0;
            if (afterCommaDigs != 0) {
                int pow = (int) Math.pow(10, afterCommaDigs);
                // The spoken decimals as an integer: 2.36 with one digit was rounded to 2.4 above,
                // so Math.round(24.0) % 10 gives 4. With zero digits the fraction stays 0.
                fraction = (int) (Math.round(number * pow) % pow);
            }

            boolean isFractionZero = fraction == 0;

            speakWords = new Vector<String>();

            // Stays true only while no thousands, hundreds or remainder word has been added, so
            // "0" is spoken only for a whole part of zero: 0.5 gives "0", "point", "5".
            boolean is0NeededAtTheEnd = true;

            // 3xxx and 8xxx have their own tokens. Other values from 2000 up recurse on the
            // thousands count with no usage, so 25000 gives "25", "thousand". 1xxx gives only
            // "thousand", without a count.
            if (intVal >= 3000 && intVal < 4000) {
                speakWords.add("3000");
                intVal %= 1000;
                is0NeededAtTheEnd = false;
            } else if (intVal >= 8000 && intVal < 9000) {
                speakWords.add("8000");
                intVal %= 1000;
                is0NeededAtTheEnd = false;
            } else if (intVal >= 2000) {
                //2xxx-7xxx
                speakWords.addAll(numberToWords(intVal / 1000, gender, afterCommaDigs, null, isSpecialUsage));
                speakWords.add("thousand");
                intVal %= 1000;
                is0NeededAtTheEnd = false;
            } else if (intVal >= 1000) {
                //1xxx
                speakWords.add("thousand");
                intVal %= 1000;
                is0NeededAtTheEnd = false;
            }

            // The same scheme applies to the hundreds left over. 300, 600 and 800 have single
            // tokens, 2xx and up give the digit plus "hundred", and 1xx gives "hundred" alone. For
            // example, 3456 yields "3000", "4", "hundred", "56".
            if (intVal >= 800 && intVal < 900) {
                // 8xx
                speakWords.add("800");
                intVal %= 100;
                is0NeededAtTheEnd = false;
            } else if (intVal >= 600 && intVal < 700) {
                // 6xx
                speakWords.add("600");
                intVal %= 100;
                is0NeededAtTheEnd = false;
            } else if (intVal >= 300 && intVal < 400) {
                // 3xx
                speakWords.add("300");
                intVal %= 100;
                is0NeededAtTheEnd = false;
            } else if (intVal >= 200) {
                // 2xx, 4xx, 5xx, 7xx, 9xx
                speakWords.add(String.valueOf(intVal / 100));
                speakWords.add("hundred");
                intVal %= 100;
                is0NeededAtTheEnd = false;
            } else if (intVal >= 100) {
                // 1xx
                speakWords.add("hundred");
                intVal %= 100;
                is0NeededAtTheEnd = false;
            }

            // A remainder from 1 to 99 is spoken as one token, except where the usage merges a
            // unit into it or splits off its tens.
            if (intVal > 0) {
                is0NeededAtTheEnd = false;

                String stringVal = String.valueOf(intVal);

                if (usage == VoiceUsage.HOURS) {
                    // 24 is split because it is not in hourForms as a whole. Other hours match
                    // only as the full value, so 14 stays "14".
                    if (intVal == 24) {
                        speakWords.add("20");
                        speakWords.add("4_hrs");
                        isSpecialUsage.set(true);
                    } else {
                        if (hourForms.contains(intVal)) {
                            speakWords.add(stringVal + "_hrs");
                            isSpecialUsage.set(true);
                        } else {
                            speakWords.add(stringVal);
                        }
                    }
                } else if (usage == VoiceUsage.MINUTES) {
                    // Round tens other than 10 become the tens count plus "10_min": 30 gives "3",
                    // "10_min". 10 itself falls through to the minuteForms check.
                    if (intVal != 10 && intVal % 10 == 0) {
                        speakWords.add(String.valueOf(intVal / 10));
                        speakWords.add("10" + "_min");
                        isSpecialUsage.set(true);
                    } else {
                        // Above ten, a last digit found in minuteForms is split off: 23 gives
                        // "20", "3_min", and 13 gives "10", "3_min", while 27 stays "27".
                        if (intVal > 10 && minuteForms.contains(intVal % 10)) {
                            int mod = intVal % 10;
                            speakWords.add(String.valueOf(intVal - mod));
                            speakWords.add(String.valueOf(mod) + "_min");
                            isSpecialUsage.set(true);
                        } else if (minuteForms.contains(intVal)) {
                            speakWords.add(stringVal + "_min");
                            isSpecialUsage.set(true);
                        } else {
                            speakWords.add(stringVal);
                        }
                    }
                } else if (usage == VoiceUsage.KILOMETER) {
                    // The suffix is used only when no fraction follows, since the fraction's last
                    // digit may then carry the unit instead. 20.0 gives "20_km" and sets the flag,
                    // while 20.5 gives "20", "point", "5".
                    if (kilometerForms.contains(intVal)) {
                        if (isFractionZero) {
                            speakWords.add(stringVal + "_km");
                            isSpecialUsage.set(true);
                        } else {
                            speakWords.add(stringVal);
                        }
                    } else {
                        if (intVal != 10 && intVal % 10 == 0) {
                            speakWords.add(String.valueOf(intVal / 10));
                            if (isFractionZero) {
                                speakWords.add("10" + "_km");
                                isSpecialUsage.set(true);
                            } else {
                                speakWords.add("10");
                            }
                        } else {
                            speakWords.add(stringVal);
                        }
                    }
                } else {
                    //no special usage
                    speakWords.add(stringVal);
                }
            }

            if (intVal == 0 && is0NeededAtTheEnd) {
                speakWords.add("0");
            }

            if (fraction != 0) {
                speakWords.add("point");

                String fractionDigits = String.valueOf(fraction);
                // Padding restores the leading zeros the int dropped: 1.05 with two digits has
                // fraction 5, which is padded to "05" and spoken "0", "5".
                while (fractionDigits.length() < afterCommaDigs) {
                    fractionDigits = "0" + fractionDigits;
                }

                // the last digit is handled separately so it can take the unit suffix
                for (int i = 0; i < fractionDigits.length() - 1; i++) {
                    String s = String.valueOf(fractionDigits.charAt(i));
                    speakWords.add(s);
                    System.out.println("fraction=" + s);
                }

                // Only the last fraction digit may carry a unit suffix. 2.6 km gives "2", "point",
                // "6_km" and sets the flag. For minutes, a last digit of 1, 3 or 6 gets "_min";
                // for hours, 4 or 9 gets "_hrs".
                String lastNumberInString = String.valueOf(fractionDigits.charAt(fractionDigits.length() - 1));
                int endNumberValue = Integer.valueOf(lastNumberInString);
                if (usage == VoiceUsage.MINUTES && minuteForms.contains(endNumberValue)) {
                    speakWords.add(lastNumberInString + "_min");
                    isSpecialUsage.set(true);
                } else if (usage == VoiceUsage.HOURS && hourForms.contains(endNumberValue)) {
                    speakWords.add(lastNumberInString + "_hrs");
                    isSpecialUsage.set(true);
                } else if (usage == VoiceUsage.KILOMETER && kilometerForms.contains(endNumberValue)) {
                    speakWords.add(lastNumberInString + "_km");
                    isSpecialUsage.set(true);
                } else {
                    speakWords.add(lastNumberInString);
                }
            }
        }

        return speakWords;
    }

	/*
	 * The speakable hours, minutes, and seconds will be calculated.
	 *
	 * @param hour int
	 * @param min int
	 * @param sec int
	 *
	 * @return List<String> The list of hours, minutes, and seconds converted to a speakable string
	 */

    @Override
    protected final List<String> hmsToWords(int hour, int min, int sec, int nofDecPlaces, String voiceLanguageCode) {
        List<String> words = new Vector<String>();

        // One flag object is shared by the three numberToWords calls and reset before each part,
        // so a merged unit in the hours does not suppress the word "minutes".
        BooleanWrapper isSpecialUsage = new BooleanWrapper(false);
        if (hour != 0) {
            words.addAll(numberToWords(hour, Dictionary.getWordGender(voiceLanguageCode,
                    Dictionary.hoursWord), nofDecPlaces, VoiceUsage.HOURS, isSpecialUsage));
            if (!isSpecialUsage.get()) {
                if (hour == 1) {
                    words.add("hour");
                } else {
                    words.add("hours");
                }
            }
        }

        isSpecialUsage.set(false);
        if (min != 0) {
            words.addAll(numberToWords(min, Dictionary.getWordGender(voiceLanguageCode,
                    Dictionary.minutesWord), nofDecPlaces, VoiceUsage.MINUTES, isSpecialUsage));
            if (!isSpecialUsage.get()) {
                if (min == 1) {
                    words.add("minute");
                } else {
                    words.add("minutes");
                }
            }
        }

        isSpecialUsage.set(false);
        if (sec != 0) {
            // SECONDS has no merging branch in numberToWords, so the flag stays false and "second"
            // or "seconds" is always appended.
            words.addAll(numberToWords(sec, Dictionary.getWordGender(voiceLanguageCode,
                    Dictionary.secondsWord), nofDecPlaces, VoiceUsage.SECONDS, isSpecialUsage));
            if (!isSpecialUsage.get()) {
                if (sec == 1) {
                    words.add("second");
                } else {
                    words.add("seconds");
                }
            }
        }

        return words;
    }


    /**
     * Returns a List containing the speakable words of a distance.
     *
     * @param distance         double the distance which is spoken.
     * @param metricUnit       boolean if a metric distance system should be used.
     * @param nofDecimalPlaces int the number of decimal points which should be spoken.
     * @param voiceLanguage    String the language of the voice which speaks the triggered run parameter.
     * @return List<String> containing the words which are spoken.
     */
    @Override
    protected final List<String> distanceToWords(double distance,
                                                 boolean metricUnit,
                                                 int nofDecimalPlaces,
                                                 String voiceLanguage) {
        List<String> retList = new Vector<String>();

        // add the distance value
        BooleanWrapper isSpecialUsage = new BooleanWrapper(false);
        if (!metricUnit) {
            // british or us system
            double miles = (float) Math.round(UnitConverter.convertDistance(distance) * 10) / 10;
            retList.addAll(numberToWords(miles, Dictionary.getWordGender(voiceLanguage,
                    Dictionary.milesWord), nofDecimalPlaces, null, isSpecialUsage));
            if (!isSpecialUsage.get()) {
                if (miles == 1) {
                    retList.add("mile");
                } else {
                    retList.add("miles");
                }
            }
        } else {
            // metric system
            double km = UnitConverter.convertDistance(distance);
            retList.addAll(numberToWords(km, Dictionary.getWordGender(voiceLanguage,
                    Dictionary.kilometersWord), nofDecimalPlaces, VoiceUsage.KILOMETER, isSpecialUsage));
            if (!isSpecialUsage.get()) {
                if (km == 1) {
                    retList.add("kilometer");
                } else {
                    retList.add("kilometers");
                }
            }
        }
        return retList;
    }
}
