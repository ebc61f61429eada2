/*
 * Splits a number into tokens for German speech: numerals, the words "thousand", "hundred" and
 * "point", and gendered forms of one. A count of one before thousand or hundred is read "ein". A
 * unit one standing alone takes the caller's gender. Decimals are read digit by digit, and values
 * above 999999 give an empty list.
 */
package com.dradatro.android.common.voicefeedback;

import com.dradatro.android.common.util.BooleanWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GermanTTSEngine extends TTSEngine {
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
                // a single thousand is read as "ein"
                if (num / 1000 == 1) {
                    result.add("ein");
                } else {
                    // Larger thousands counts recurse with male gender whatever the caller passed,
                    // so 2000 gives 2, thousand.
                    result.addAll(this.numberToWords(num / 1000, Gender.male, decimalPoints, voiceUsage, isSpecialUsage));
                }
                result.add("thousand");
                num %= 1000;
                empty = false;
            }

            if (num >= 100) {
                // only read one hundred
                if (num / 100 == 1) {
                    result.add("ein");
                } else {
                    result.add(String.valueOf(num / 100));
                }
                result.add("hundred");
                num %= 100;
                empty = false;
            }

            if (num > 0) {

                // The gendered form applies only when no thousand or hundred came before it, so 1
                // as female is eine, but 101 is ein, hundred, 1.
                if (num == 1 && empty == true) {
                    switch (gender) {
                        case male:
                            result.add("ein");
                            break;
                        case female:
                            result.add("eine");
                            break;
                        // The object gender keeps the plain numeral.
                        case object:
                            result.add("1");
                            break;
                    }
                } else {
                    result.add(String.valueOf(num));
                }

                empty = false;
            }

            // Adds "0" only when the integer part produced no token.
            if (num == 0 && empty) {
                result.add("0");
            }

            if (decimalPoints != 0) {
                int tenPowerDecimalPoints = (int) Math.pow(10.0D, (double) decimalPoints);
                // Decimals follow the integer tokens, so 1.25 at two decimals with female gender
                // gives eine, point, 2, 5.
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
