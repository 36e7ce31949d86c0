// Stand-in for Google Play services' vision Text: one recognized line, its text and its box in the
// picture's pixels.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class Text {
    private final String value;
    private final Rect boundingBox;

    Text(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
