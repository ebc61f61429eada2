/*
 * Splits a number into speakable tokens: numerals for groups below a thousand, the words
 * "thousand", "hundred" and "point", and one token per decimal digit. Values above 999999 give an
 * empty list.
 */
package com.dradatro.android.common.voicefeedback;

import com.dradatro.android.common.util.BooleanWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EnglishTTSEngine extends TTSEngine {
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
            result = new Vector<String>();

            if (num >= 1000) {
                // The thousands count is spoken by recursion; since it is a whole number, the
                // recursive call adds no decimal tokens.
                result.addAll(this.numberToWords(num / 1000, gender, decimalPoints, voiceUsage, isSpecialUsage));
                result.add("thousand");
                num %= 1000;
                empty = false;
            }

            if (num >= 100) {
                result.add(String.valueOf(num / 100));
                result.add("hundred");
                num %= 100;
                empty = false;
            }

            if (num > 0) {
                result.add(String.valueOf(num));
                empty = false;
            }

            // Adds "0" only when no integer token was produced.
            if (num == 0 && empty) {
                result.add("0");
            }

            if (decimalPoints != 0) {
                int tenPowerDecimalPoints = (int) Math.pow(10.0D, (double) decimalPoints);
                // The fraction is taken as a scaled integer. For 1234.5 at one decimal, the
                // thousands give 1, thousand, then 2, hundred, then 34, and round(12345) % 10 = 5
                // adds point, 5.
                num = (int) (Math.round(tenPowerDecimalPoints * number) % tenPowerDecimalPoints);
                if (num != 0) {
                    result.add("point");
                    String nums = String.valueOf(num);
                    // Left-pads with zeros so leading decimal zeros are spoken: 0.05 at two
                    // decimals yields 5, padded to "05", giving point, 0, 5.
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
