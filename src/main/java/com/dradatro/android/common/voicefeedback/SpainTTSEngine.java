/*
 * Spells a number below one million as word tokens following Spanish forms. It emits a thousands
 * part, then a hundreds part with "cien", "ciento", "500" and "900" as tokens of their own, then a
 * remainder from 1 to 99 as one token, and each decimal digit after "point". It never sets
 * isSpecialUsage, so callers append their own unit word.
 */
package com.dradatro.android.common.voicefeedback;

import com.dradatro.android.common.util.BooleanWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SpainTTSEngine extends TTSEngine {
    @Override
    public final List<String> numberToWords(double number, Gender gender, int afterCommaDigs, VoiceUsage usage, BooleanWrapper isSpecialUsage) {
        List<String> speakWords;
        if (number > 999999) {
            speakWords = new ArrayList<String>();
        } else {
            // rounded to the spoken decimals first: 2.3 scaled is 22.999..., which truncated spoke "point 2"
            number = Math.round(number * Math.pow(10, afterCommaDigs)) / Math.pow(10, afterCommaDigs);
            int intVal = (int) number;
            speakWords = new Vector<String>();
            // The thousands count is spoken by recursion, except a count of one, which is said as
            // "thousand" alone. 1500 gives "thousand", "500", and 2100 gives "2", "thousand",
            // "cien".
            if (intVal >= 1000) {
                // thousands
                if ((intVal / 1000) != 1) {
                    speakWords.addAll(numberToWords(intVal / 1000, gender, afterCommaDigs, usage, isSpecialUsage));
                }
                speakWords.add("thousand");
                intVal %= 1000;
            }

            if (intVal >= 100) { // hundreds
                // For values under 1000 the floor equals intVal / 100. Exactly 100 is "cien", and
                // 101 to 199 start with "ciento".
                switch ((int) Math.floor(intVal / 100.0f)) {
                    case 1:
                        if (intVal == 100) {
                            speakWords.add("cien");
                        } else {
                            speakWords.add("ciento");
                        }
                        break;
                    case 5:
                        speakWords.add("500");
                        break;
                    case 9:
                        speakWords.add("900");
                        break;
                    default:
                        speakWords.add(String.valueOf(intVal / 100));
                        speakWords.add("hundred");
                }
                intVal %= 100;
            }
            // A whole part of zero adds no token, so 0.5 with one digit gives only "point", "5".
            if (intVal > 0) {
                speakWords.add(String.valueOf(intVal));
            }

            if (afterCommaDigs != 0) {
                // decimals
                int pow = (int) Math.pow(10, afterCommaDigs);
                int fraction = (int) (Math.round(number * pow) % pow);
                if (fraction != 0) {
                    // 0 after the comma is not read out
                    speakWords.add("point");
                    // for every digit after the comma a speakable word will be added, starting from the left
                    String fractionDigits = String.valueOf(fraction);
                    while (fractionDigits.length() < afterCommaDigs) {
                        fractionDigits = "0" + fractionDigits;
                    }
                    // Every padded digit is spoken in order, trailing zeros included: 1.50 with
                    // two digits gives "point", "5", "0".
                    for (int i = 0; i < fractionDigits.length(); i++) {
                        speakWords.add(String.valueOf(fractionDigits.charAt(i)));
                    }
                }
            }
        }

        return speakWords;
    }
}
