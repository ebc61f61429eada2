/*
 * Assigns a grammatical gender to unit words for a language code, for use in spoken feedback. The
 * public word fields act as lookup keys. getWordGender builds a map from language to word lists on
 * its first call. It then returns female for a word in the language's primary list and male for
 * one in its secondary list. Any other word gets object.
 */
package com.dradatro.android.common.voicefeedback;

import com.dradatro.android.common.util.CommonUtils;

import java.util.HashMap;

public class Dictionary {
    public static String secondWord = "second";
    public static String secondsWord = "seconds";
    public static String mileWord = "mile";
    public static String milesWord = "miles";
    public static String minuteWord = "minute";
    public static String minutesWord = "minutes";
    public static String kcalWord = "kCal";
    public static String hourWord = "hour";
    public static String hoursWord = "horus";
    public static String kilometerWord = "kilometer";
    public static String kilometersWord = "kilometers";
    public static String heartrateWord = "heartrate";
    public static String kmhWord = "kmh";
    public static String mphWord = "mph";
    public static String meterWord = "meter";
    public static String metersWord = "meters";

    /**
     * Null until the first getWordGender call fills it; after that it is reused and never rebuilt.
     */
    private static HashMap<String, LanguageWordsGender> genderByLanguage = null;

    public static TTSEngine.Gender getWordGender(String language, String word) {
        if (genderByLanguage == null) {
            genderByLanguage = new HashMap<String, LanguageWordsGender>();

            // The arrays copy the field values at this moment, so reassigning a public word field
            // after the first call does not change the lists.
            String[] primarys = { Dictionary.secondWord, Dictionary.secondsWord, Dictionary.mileWord, Dictionary.milesWord,
                    Dictionary.minuteWord, Dictionary.minutesWord, Dictionary.kcalWord, Dictionary.hourWord, Dictionary.hoursWord };
            String[] secondary = { Dictionary.kilometerWord, Dictionary.kilometersWord };

            genderByLanguage.put("en", new LanguageWordsGender(primarys, secondary));
            genderByLanguage.put("de", new LanguageWordsGender(primarys, secondary));
            genderByLanguage.put("it", new LanguageWordsGender(primarys, secondary));
            genderByLanguage.put("es", new LanguageWordsGender(primarys, secondary));
            // fr has a different gender...
            primarys = new String[] { Dictionary.secondWord, Dictionary.secondsWord, Dictionary.minuteWord, Dictionary.minutesWord,
                    Dictionary.kcalWord, Dictionary.hourWord, Dictionary.hoursWord };
            secondary = new String[] { Dictionary.kilometerWord, Dictionary.kilometersWord, Dictionary.mileWord, Dictionary.milesWord };

            // French moves mile and miles from the primary list to the secondary one, so ("fr",
            // "mile") gives male while ("en", "mile") gives female.
            genderByLanguage.put("fr", new LanguageWordsGender(primarys, secondary));
        }

        LanguageWordsGender languageWordsGender = genderByLanguage.get(language);
        // Codes are matched exactly as map keys, so a code other than the five listed, or null,
        // gives object.
        if (languageWordsGender == null) {
            return TTSEngine.Gender.object;
        }

        if (CommonUtils.contains(languageWordsGender.primaryWords, word)) {
            return TTSEngine.Gender.female;
        }

        if (CommonUtils.contains(languageWordsGender.secondaryWords, word)) {
            return TTSEngine.Gender.male;
        }

        // Words in neither list, such as heartrateWord or meterWord, give object.
        return TTSEngine.Gender.object;
    }
}
