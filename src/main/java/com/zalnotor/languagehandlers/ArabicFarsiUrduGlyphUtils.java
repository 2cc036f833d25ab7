package com.zalnotor.languagehandlers;

/**
 * Farsi and Urdu are written in the Arabic script and shaped the same way.
 */
public class ArabicFarsiUrduGlyphUtils extends ArabicHandler {
}
