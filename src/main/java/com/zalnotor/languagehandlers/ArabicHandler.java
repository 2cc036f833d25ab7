package com.zalnotor.languagehandlers;

import android.icu.text.ArabicShaping;

/**
 * Shapes Arabic letters into their joined presentation forms, ligatures such as lam-alef included.
 */
public class ArabicHandler extends StringHandler {

    private final ArabicShaping shaping = new ArabicShaping(ArabicShaping.LETTERS_SHAPE | ArabicShaping.LENGTH_GROW_SHRINK);

    @Override
    public String formatToDisplay(String text) {
        try {
            return shaping.shape(text);
        } catch (Exception e) {
            return text;
        }
    }
}
