/*
 * Application subclass that decides where database files live and moves files out of an older
 * folder. A flag in the private "APP_MODE" preferences, loaded lazily and defaulting to true,
 * chooses between the app's external files directory and the normal internal database directory.
 * getDatabasePath applies that choice to every database path resolved through this context.
 * managePreviousDatabaseFile copies each regular file from a folder named after the last package
 * segment into the external files directory, then deletes the originals and the folder.
 */
package com.eltefen.km;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.zalnotor.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DictionaryApp extends MultiDexApplication {
    /**
     * Both fields are filled by initSharedPreference; isOnSdCard caches the stored flag so reads
     * do not go back to the preferences.
     */
    private SharedPreferences sharedPreferences;
    private boolean isOnSdCard;

    private static final String KEY_IS_ON_SDCARD = "KEY_IS_ON_SDCARD";

    private void initSharedPreference() {
        try {
            // Loads once; if getSharedPreferences throws, the field stays null and the next call
            // tries again.
            if(sharedPreferences == null) {
                sharedPreferences = getSharedPreferences("APP_MODE", MODE_PRIVATE);
                isOnSdCard = sharedPreferences.getBoolean(KEY_IS_ON_SDCARD, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnSdCard(boolean onSdCard) {
        initSharedPreference();

        isOnSdCard = onSdCard;
        // commit() writes synchronously, so the new choice is stored before the method returns.
        sharedPreferences.edit()
                .putBoolean(KEY_IS_ON_SDCARD, isOnSdCard)
                .commit();
    }

    public boolean isOnSdCard() {
        initSharedPreference();
        return isOnSdCard;
    }

    @Override
    public File getDatabasePath(String name) {
        // Stays null, and null is returned, if anything in the try throws.
        File file = null;
        try {
            initSharedPreference();

            if(isOnSdCard) {
                File externalCacheDir = getExternalFilesDir(null);
                file = new File(externalCacheDir, name);

                // an existing file is always used; a new one falls back to internal
                // storage when external space is low
                if (!file.exists() && (FileUtils.getExternalAvailableSpaceInMB(this) < 35L)) {
                    file = super.getDatabasePath(name);
                } else {
                    if (!externalCacheDir.exists()) {
                        externalCacheDir.mkdirs();
                    }
                }
            } else {
                file = super.getDatabasePath(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    public void managePreviousDatabaseFile() {
        try {
            String path = getPackageName();
            // For "com.eltefen.km" this yields "km".
            String name = path.substring(path.lastIndexOf('.') + 1);

            File oldLocation;
            // From Android 10 the old folder is looked for in the internal files directory;
            // earlier, at the root of shared external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
                oldLocation = contextWrapper.getFilesDir();
            } else {
                oldLocation = Environment.getExternalStorageDirectory();
            }

            oldLocation = new File(oldLocation, name + File.separator);
            if(oldLocation.exists() && oldLocation.isDirectory()) {
                File newLocation = getExternalFilesDir(null);

                File[] files = oldLocation.listFiles();
                byte[] buffer = new byte[1024];
                int len;

                if(files != null) {
                    for (int i = 0; i < files.length; i++) {
                        try {
                            File file = files[i];
                            if(file.isFile()) {
                                File destFile = new File(newLocation, file.getName());

                                try (FileInputStream in = new FileInputStream(file);
                                     FileOutputStream out = new FileOutputStream(destFile)) {
                                    while ((len = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, len);
                                    }
                                }
                            }

                            // Reached after a successful copy and also for subdirectories, which
                            // are not copied; File.delete fails on a non-empty directory. If the
                            // copy throws, this is skipped and the source stays.
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Succeeds only when every entry was removed, since File.delete does not remove a
                // non-empty directory.
                oldLocation.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
