// Stand-in for Google Play services' vision TextRecognizer, which no registry here serves. It hands
// the recognition to Tesseract (Debian's tesseract-ocr): the frame's bitmap goes to it as a PNG
// and its TSV output comes back as blocks of lines with their boxes. The system property
// "tesseract.path" names the program (default "tesseract").
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextRecognizer {
    private final String program = System.getProperty("tesseract.path", "tesseract");

    private TextRecognizer() {
    }

    /** Whether Tesseract can run here. */
    public boolean isOperational() {
        try {
            Process process = new ProcessBuilder(program, "--version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** One TextBlock per block Tesseract finds, in reading order; empty when it fails. */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File image = null;
        try {
            image = File.createTempFile("frame", ".png");
            try (OutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder(program, image.getPath(), "-", "tsv").start();
            Map<String, List<Text>> linesByBlock = new LinkedHashMap<>();
            List<StringBuilder> words = new ArrayList<>();
            List<Rect> boxes = new ArrayList<>();
            List<String> owners = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                in.readLine(); // header
                String row;
                while ((row = in.readLine()) != null) {
                    // level page block par line word left top width height conf text
                    String[] f = row.split("\t", -1);
                    if (f.length < 12) continue;
                    if (f[0].equals("4")) {
                        int left = Integer.parseInt(f[6]), top = Integer.parseInt(f[7]);
                        boxes.add(new Rect(left, top, left + Integer.parseInt(f[8]), top + Integer.parseInt(f[9])));
                        words.add(new StringBuilder());
                        owners.add(f[2]);
                    } else if (f[0].equals("5") && !words.isEmpty() && !f[11].trim().isEmpty()) {
                        StringBuilder line = words.get(words.size() - 1);
                        if (line.length() > 0) line.append(' ');
                        line.append(f[11].trim());
                    }
                }
            }
            process.waitFor();
            for (int i = 0; i < words.size(); i++) {
                if (words.get(i).length() == 0) continue;
                linesByBlock.computeIfAbsent(owners.get(i), k -> new ArrayList<>())
                        .add(new Text(words.get(i).toString(), boxes.get(i)));
            }
            for (List<Text> lines : linesByBlock.values()) {
                blocks.append(blocks.size(), new TextBlock(lines));
            }
        } catch (Exception e) {
            blocks.clear();
        } finally {
            if (image != null) image.delete();
        }
        return blocks;
    }

    /** Tesseract runs as its own process for each frame, so a recognizer holds nothing to free. */
    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
