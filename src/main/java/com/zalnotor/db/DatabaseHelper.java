package com.zalnotor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalnotor.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The dictionary database file: where it is, which version it has, and how it is built from the
 * data file in the assets.
 */
public class DatabaseHelper {

    public static final String DB_NAME = "dictionary.db";
    private static final String DATA_FILE = "dictionary.txt";

    static File getDatabaseFile(Context context) {
        return context.getDatabasePath(DB_NAME);
    }

    /**
     * @return the user_version of the database file there is, or 0 when there is none.
     */
    public static int getExistingDatabaseFileVersion(Context context) {
        File file = getDatabaseFile(context);
        if (!file.exists()) {
            return 0;
        }
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            return db.getVersion();
        } catch (Exception e) {
            return 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public static void deleteDatabaseFile(Context context) {
        SQLiteDatabase.deleteDatabase(getDatabaseFile(context));
    }

    /**
     * Every version of the database has the same file name.
     */
    public static void deleteDatabaseFile(Context context, int version) {
        deleteDatabaseFile(context);
    }

    /**
     * Builds the database of version Constants.DB_VERSION from the data file when there is no
     * such database yet, or always when rebuild is true.
     */
    public static void manageDatabase(Context context, boolean rebuild) throws Exception {
        File file = getDatabaseFile(context);
        if (!rebuild && file.exists() && getExistingDatabaseFileVersion(context) == Constants.DB_VERSION) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(file.getPath() + ".tmp");
        SQLiteDatabase.deleteDatabase(temp);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_FILE), StandardCharsets.UTF_8))) {
            DatabaseAccessor accessor = new DatabaseAccessor(db);
            db.beginTransaction();
            try {
                accessor.createDictionaryTables();
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] cols = line.split("\t", -1);
                    if ("@ps".equals(cols[0])) {
                        accessor.addPartOfSpeech(Integer.parseInt(cols[1]), cols[2]);
                    } else {
                        accessor.addDictionaryWord(cols);
                    }
                }
                accessor.createTablesAndPorcess();
                db.setVersion(Constants.DB_VERSION);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
        SQLiteDatabase.deleteDatabase(file);
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Cannot move the database to " + file);
        }
    }

    /**
     * Keeps the user data of an older database in files beside it, for DatabaseAccessor's
     * loadWordFromFile and restoreFile to bring into the new one, then deletes the old file.
     */
    public static void backupInFile(Context context, int version) throws Exception {
        DatabaseAccessor old = new DatabaseAccessor(context);
        try {
            write(context.getDatabasePath(Constants.ADDED_WORD_FILE_NAME), old.getUserWordsBytes());
            write(context.getDatabasePath(Constants.BACKUP_FILE_NAME), old.getBackupBytes());
        } finally {
            old.closeDB();
        }
        deleteDatabaseFile(context, version);
    }

    private static void write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
