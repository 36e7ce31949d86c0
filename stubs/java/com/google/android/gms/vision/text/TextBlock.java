// Stand-in for Google Play services' vision TextBlock: one block of recognized text, made of lines.
package com.google.android.gms.vision.text;

import java.util.List;

public class TextBlock {
    private final List<Text> lines;

    TextBlock(List<Text> lines) {
        this.lines = lines;
    }

    /** The block's lines, joined by line breaks. */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (Text line : lines) {
            if (value.length() > 0) value.append('\n');
            value.append(line.getValue());
        }
        return value.toString();
    }

    public List<? extends Text> getComponents() {
        return lines;
    }
}
