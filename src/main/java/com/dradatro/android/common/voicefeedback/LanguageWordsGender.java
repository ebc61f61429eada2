/*
 * Pairs a primary and a secondary array of words, holding the same array references the
 * constructor receives.
 */
package com.dradatro.android.common.voicefeedback;

class LanguageWordsGender {
    String[] primaryWords;
    String[] secondaryWords;

    public LanguageWordsGender(final String[] primaryWords,
                               final String[] secondaryWords) {
        this.primaryWords = primaryWords;
        this.secondaryWords = secondaryWords;
    }
}
