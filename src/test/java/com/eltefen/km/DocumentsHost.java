package com.eltefen.km;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The host's document picker's side: a provider of documents, here files of the app's cache
 * folder, that the picker hands back as content uris.
 */
public class DocumentsHost extends ContentProvider {

    static final String AUTHORITY = "host.documents";

    static Uri register(File file) {
        // Sets the provider up again on every call. The uri carries only the file's name, so the
        // file must be directly in the cache folder to be found.
        Robolectric.setupContentProvider(DocumentsHost.class, AUTHORITY);
        return Uri.parse("content://" + AUTHORITY + "/" + file.getName());
    }

    private File file(Uri uri) {
        // Only the last path segment is used, and it is always looked up in the cache folder.
        return new File(getContext().getCacheDir(), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns a single row with the name and the file's current length in bytes, which is 0
        // for a file that was just created.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // The caller's mode string, such as r or w, is turned into open flags by parseMode, so
        // reads and writes both go straight to the cache file.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every uri is reported as plain text, whatever file it names.
        return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
