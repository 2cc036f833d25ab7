package com.zalnotor.languagehandlers;

/**
 * Turns a language's text into the form that is shown, and typed input into the stored form. The
 * platform shapes and orders most scripts itself, so by default each form is the text as it is.
 */
public abstract class StringHandler {

    public String formatToDisplay(String text) {
        return text;
    }

    public String formatInput(String text) {
        return text;
    }

    public String reversreInput(String text) {
        return text;
    }
}
