package com.zalnotor.languagehandlers;

import android.icu.text.Bidi;

/**
 * Puts right-to-left Hebrew text in visual order.
 */
public class HebrewHandler extends StringHandler {

    @Override
    public String formatToDisplay(String text) {
        return new Bidi(text, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT).writeReordered(Bidi.DO_MIRRORING);
    }
}
