/*
 * Replacement for Google Play services Vision's TextRecognizer: hands the frame's bitmap to
 * Debian's tesseract (tesseract-ocr, tesseract-ocr-eng) and reads its words and their boxes back
 * as blocks, lines and words.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recognizes text by writing the frame's bitmap to a temporary PNG, running tesseract on it with
 * TSV output, and grouping its word rows (level 5) by block number, then by paragraph-plus-line
 * key, into lines and blocks. isOperational only checks for an executable tesseract on PATH,
 * unlike the Vision library, which reports whether its on-device recognizer is ready.
 */
public class TextRecognizer extends Detector<TextBlock> {

    private static final String TESSERACT = "tesseract";

    public boolean isOperational() {
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            if (new File(dir, TESSERACT).canExecute()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File image = null;
        try {
            image = File.createTempFile("frame", ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder(TESSERACT, image.getPath(), "stdout", "tsv").redirectErrorStream(false).start();
            // block number -> line key -> words
            Map<Integer, Map<String, List<TextBlock>>> words = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // level page block par line word left top width height conf text
                    String[] cols = line.split("\t");
                    if (cols.length < 12 || !"5".equals(cols[0]) || cols[11].trim().isEmpty()) {
                        continue;
                    }
                    int left = Integer.parseInt(cols[6]);
                    int top = Integer.parseInt(cols[7]);
                    Rect box = new Rect(left, top, left + Integer.parseInt(cols[8]), top + Integer.parseInt(cols[9]));
                    int block = Integer.parseInt(cols[2]);
                    if (!words.containsKey(block)) {
                        words.put(block, new LinkedHashMap<String, List<TextBlock>>());
                    }
                    String lineKey = cols[3] + "." + cols[4];
                    if (!words.get(block).containsKey(lineKey)) {
                        words.get(block).put(lineKey, new ArrayList<TextBlock>());
                    }
                    words.get(block).get(lineKey).add(new TextBlock(cols[11].trim(), box, new ArrayList<TextBlock>()));
                }
            }
            process.waitFor();
            for (Map.Entry<Integer, Map<String, List<TextBlock>>> block : words.entrySet()) {
                List<TextBlock> lines = new ArrayList<>();
                for (List<TextBlock> lineWords : block.getValue().values()) {
                    lines.add(TextBlock.of(lineWords, " "));
                }
                blocks.put(block.getKey(), TextBlock.of(lines, "\n"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (image != null) {
                image.delete();
            }
        }
        return blocks;
    }

    public static class Builder {

        /**
         * The context is ignored in this stub.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
