/*
 * Splits a number into tokens for Italian speech: numerals, "mille" for exactly one thousand,
 * "thousand" after larger counts, "hundred", "point", and decimals read digit by digit. Values
 * above 999999 give an empty list.
 */
package com.dradatro.android.common.voicefeedback;

import com.dradatro.android.common.util.BooleanWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ItalianTTSEngine extends TTSEngine {
    @Override
    public final List<String> numberToWords(double number, Gender gender, int decimalPoints, VoiceUsage voiceUsage, BooleanWrapper isSpecialUsage) {
        List<String> result;
        if (number > 999999.0D) {
            result = new ArrayList<String>();
        } else {
            // rounded to the spoken decimals first: 2.3 scaled is 22.999..., which truncated spoke "point 2"
            number = Math.round(number * Math.pow(10, decimalPoints)) / Math.pow(10, decimalPoints);
            int num = (int) number;
            result = new Vector<String>();

            if (num >= 1000) {
                if (num / 1000 == 1) {
                    // A count of one becomes the single token "mille" with no "thousand" after it,
                    // so 1500 gives mille, 5, hundred.
                    result.add("mille");
                } else {
                    // Larger counts recurse with male gender, so 3000 gives 3, thousand.
                    result.addAll(this.numberToWords(num / 1000, Gender.male, decimalPoints, voiceUsage, isSpecialUsage));
                    result.add("thousand");
                }
                num %= 1000;
            }

            if (num >= 100) {
                // A count of one emits only "hundred", so 120 gives hundred, 20.
                if (num / 100 != 1) {
                    result.add(String.valueOf(num / 100));
                }
                result.add("hundred");
                num %= 100;
            }

            // No "0" is added for a zero integer part, so 0.5 at one decimal gives point, 5, and 0
            // at zero decimals gives an empty list.
            if (num > 0) {

                if (num == 1) {
                    result.add("1");
                } else {
                    result.add(String.valueOf(num));
                }
            }

            if (decimalPoints != 0) {
                int tenPowerDecimalPoints = (int) Math.pow(10.0D, (double) decimalPoints);
                // The fraction comes from the scaled, rounded value: 12.34 at two decimals adds
                // point, 3, 4 after 12.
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
