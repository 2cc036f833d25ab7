/*
 * Replacement for Google Play services Vision's TextBlock. A block's parts are its lines, and a
 * line's parts are its words, each of the same kind.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TextBlock implements Text {

    private final String value;
    private final Rect boundingBox;
    private final List<TextBlock> components;

    TextBlock(String value, Rect boundingBox, List<TextBlock> components) {
        this.value = value;
        this.boundingBox = boundingBox;
        this.components = components;
    }

    /**
     * Joins parts into a whole whose box holds all of theirs.
     */
    static TextBlock of(List<TextBlock> parts, String separator) {
        StringBuilder value = new StringBuilder();
        Rect box = new Rect(parts.get(0).boundingBox);
        for (TextBlock part : parts) {
            if (value.length() > 0) {
                value.append(separator);
            }
            value.append(part.value);
            box.union(part.boundingBox);
        }
        return new TextBlock(value.toString(), box, new ArrayList<>(parts));
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public List<TextBlock> getComponents() {
        return components;
    }
}
