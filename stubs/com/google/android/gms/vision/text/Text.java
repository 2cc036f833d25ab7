/*
 * Replacement for Google Play services Vision's Text: recognized text with its box and its parts.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public interface Text {

    String getValue();

    Rect getBoundingBox();

    List<? extends Text> getComponents();
}
