package com.zalnotor.languagehandlers;

/**
 * The platform shapes this script itself: the text is shown as it is.
 */
public class BanglaHandler extends StringHandler {
}
