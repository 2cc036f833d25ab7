package com.zalnotor.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Puts a typeface in place of one of Typeface's static ones (such as MONOSPACE), so that views
 * whose theme names that family show it.
 */
public class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, Typeface newTypeface) {
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, newTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
