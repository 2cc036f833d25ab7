/*
 * Copies an image from a uri into the cache folder, decodes image files at a reduced size and
 * rotates bitmaps. Decoding takes two passes: the first reads only the dimensions, the second
 * decodes pixels at the sample size derived from them.
 */
package com.zalnotor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Copies the image behind a content or file uri into the cache folder.
     */
    public static File convertImageUriToFile(Uri imageUri, Context context) throws Exception {
        // The name comes from the current time in milliseconds; the copy stays in the cache until
        // the caller removes it.
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".img");
        try (InputStream in = context.getContentResolver().openInputStream(imageUri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    public static Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromFile(file.getAbsolutePath(), reqWidth, reqHeight);
    }

    /**
     * Decodes the image at a power-of-two sample size that keeps it at least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag only outWidth and outHeight are filled in and no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles while one more halving still keeps both sides at least the requested size, e.g.
        // 4000x3000 for 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give 500 wide, so 4
        // is used. A zero or negative request keeps 1, full size.
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // Positive degrees turn clockwise; createBitmap returns a new bitmap sized to hold the
        // turned image, e.g. 90 degrees swaps width and height, with filtering on.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
