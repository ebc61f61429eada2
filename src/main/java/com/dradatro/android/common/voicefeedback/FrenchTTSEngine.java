/*
 * Splits a number into tokens for French speech: numerals below a hundred, the words "thousand",
 * "hundred", "point" and "et", and marked forms for some numbers. A count of one before thousand
 * or hundred is left out. A unit one that follows either word becomes "et" plus a form chosen by
 * gender. Decimals are read digit by digit, and values above 999999 give an empty list.
 */
package com.dradatro.android.common.voicefeedback;

import com.dradatro.android.common.util.BooleanWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FrenchTTSEngine extends TTSEngine {
    @Override
    public final List<String> numberToWords(double number, Gender gender, int decimalPoints, VoiceUsage voiceUsage, BooleanWrapper isSpecialUsage) {
        List<String> result;
        if (number > 999999.0D) {
            result = new ArrayList<String>();
        } else {
            // rounded to the spoken decimals first: 2.3 scaled is 22.999..., which truncated spoke "point 2"
            number = Math.round(number * Math.pow(10, decimalPoints)) / Math.pow(10, decimalPoints);
            int num = (int) number;
            boolean empty = true;
            boolean isCombinedWord = false;
            result = new Vector<String>();

            if (num >= 1000) {
                // A single thousand emits only "thousand"; larger counts recurse with the same
                // gender, so 2300 gives 2, thousand, 3, hundred.
                if (num / 1000 > 1) {
                    result.addAll(this.numberToWords(num / 1000, gender, decimalPoints, voiceUsage, isSpecialUsage));
                }

                result.add("thousand");
                num %= 1000;
                empty = false;
                isCombinedWord = true;

            }

            if (num >= 100) {
                int hundredsNum = num / 100;
                int remaining = num % 100;
                // As with thousands, a count of one emits only "hundred", so 150 gives hundred,
                // 50.
                if (hundredsNum > 1) {
                    result.add(String.valueOf(hundredsNum));
                }

                if (remaining > 0) {
                    result.add("hundred");
                } else {
                    result.add("hundred");
                }

                num %= 100;
                empty = false;
                isCombinedWord = true;

            }

            if (num > 0) {

                // isCombinedWord records that a thousand or hundred came first. For example, 101
                // with male gender gives "hundred", "et", "ein".
                if (num == 1 && isCombinedWord == true) {
                    result.add("et");

                    // The object gender keeps the numeral, so 1001 as object is thousand, et, 1.
                    switch (gender) {
                        case male:
                            result.add("ein");
                            break;
                        case female:
                            result.add("eine");
                            break;
                        case object:
                            result.add("1");
                            break;
                    }
                } else if (num > 0) {
                    // A lone 1 with nothing before it reaches this switch and is spoken as the
                    // numeral 1. The values 21, 31, 41, 51, 61 and 81 are emitted as the numeral
                    // with "e" appended; every other value is emitted as the plain numeral.
                    switch (num) {
                        case 21:
                            result.add("21e");
                            break;
                        case 31:
                            result.add("31e");
                            break;
                        case 41:
                            result.add("41e");
                            break;
                        case 51:
                            result.add("51e");
                            break;
                        case 61:
                            result.add("61e");
                            break;
                        case 81:
                            result.add("81e");
                            break;
                        default:
                            result.add(String.valueOf(num));
                            break;
                    }
                }

                empty = false;
            }

            // Adds "0" only when nothing else was added for the integer part.
            if (num == 0 && empty) {
                result.add("0");
            }

            if (decimalPoints != 0) {
                int tenPowerDecimalPoints = (int) Math.pow(10.0D, (double) decimalPoints);
                // Decimals are taken as in the integer part's rounding, so 21.05 at two decimals
                // gives 21e, then point, 0, 5 after padding.
                num = (int) (Math.round(tenPowerDecimalPoints * number) % tenPowerDecimalPoints);
                if (num != 0) {
                    result.add("point");
                    String nums = String.valueOf(num);
                    while (nums.length() < decimalPoints) {
                        nums = "0" + nums;
                    }

                    for (int i = 0; i < nums.length(); ++i) {
                        result.add(String.valueOf(nums.charAt(i)));
                    }
                }
            }
        }

        return result;
    }

}
