/*
 * Appends lines to a log file in internal storage and reports free space in the app's external
 * files folder in whole megabytes.
 */
package com.zalnotor.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * Appends a line to log.txt in the app's files folder.
     */
    public static void logInFile(String message, Context context) {
        // true opens in append mode; a failing write is only printed, so callers never see it.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "log.txt"), true)) {
            writer.write(message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static long getExternalAvailableSpaceInMB(Context context) {
        File dir = context.getExternalFilesDir(null);
        // null when external storage is not available; 0 MB is reported then.
        if (dir == null) {
            return 0;
        }
        StatFs statFs = new StatFs(dir.getPath());
        // Integer division rounds down, e.g. 5.9 MB free gives 5.
        return statFs.getAvailableBytes() / (1024 * 1024);
    }
}
