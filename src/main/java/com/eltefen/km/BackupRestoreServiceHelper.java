/*
 * Wraps blocking backup and restore I/O in Tasks so callers run it on a supplied Executor and get
 * the result asynchronously. It has two storage paths. Drive calls create, read, update and list
 * files through a caller-supplied Drive client. Document picker calls build intents, after which
 * the chosen Uri is read or written through a ContentResolver. Each helper is static and keeps no
 * state; an exception thrown inside a Callable, including the IOExceptions raised here, fails the
 * returned Task instead of reaching the caller.
 */
package com.eltefen.km;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class BackupRestoreServiceHelper {

    /**
     * MIME type sent with Drive uploads and updates, both in the file metadata and on the uploaded
     * content.
     */
    private static final String MIME_TYPE_GOOGLE_DRIVE = "application/zip";
    /**
     * MIME type given to both picker intents: it filters what can be opened and sets the type of a
     * newly created document.
     */
    private static final String MIME_TYPE_FILE_SYSTEM = "text/plain";

    /**
     * Uploads data as a new file in the Drive root folder and completes with the new file's Drive
     * id, the id readFile and saveFile take. A null response from execute() becomes an
     * IOException, so the Task fails instead of yielding a null id.
     */
    public static final Task<String> createFile(Drive mDriveService, final Executor executor, final String filename, final byte[] data) {
        return Tasks.call(executor, new Callable<String>() {
            @Override
            public String call() throws Exception {
                com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                        .setParents(Collections.singletonList("root"))
                        .setMimeType(MIME_TYPE_GOOGLE_DRIVE)
                        .setName(filename);

                ByteArrayContent mediaContent = new ByteArrayContent(MIME_TYPE_GOOGLE_DRIVE, data);
                com.google.api.services.drive.model.File googleFile = mDriveService.files().create(metadata, mediaContent).execute();
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                return googleFile.getId();
            }
        });
    }

    /**
     * Downloads the media content, not the metadata, of the Drive file with this id; the whole
     * file is held in one byte array, so its size is limited by memory.
     */
    public static final Task<byte[]> readFile(Drive mDriveService, final Executor executor, final String fileId) {
        return Tasks.call(executor, new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream();
                return IOUtils.toByteArray(is);
            }
        });
    }

    /**
     * Renames an existing Drive file and replaces its content in one update request; the Task
     * completes with null on success.
     */
    public static final Task<Void> saveFile(Drive mDriveService, final Executor executor, final String fileId, final String name, final String content) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Create a File containing any metadata changes.
                File metadata = new File().setName(name);

                // Convert content to an AbstractInputStreamContent instance.
                ByteArrayContent contentStream = ByteArrayContent.fromString(MIME_TYPE_GOOGLE_DRIVE, content);

                // Update the metadata and contents.
                mDriveService.files().update(fileId, metadata,
                        contentStream).execute();
                return null;
            }
        });
    }

    /**
     * Lists files in the "drive" space with no paging options, so the FileList holds at most one
     * page of results; any further page is named by its next page token.
     */
    public static final Task<FileList> queryFiles(Drive mDriveService, Executor executor) {
        return Tasks.call(executor, new Callable<FileList>() {
            @Override
            public FileList call() throws Exception {
                return mDriveService.files().list().setSpaces("drive").execute();
            }
        });
    }

    /**
     * Builds an ACTION_OPEN_DOCUMENT intent for picking an existing document; the returned Uri is
     * what readFile(Executor, ContentResolver, Uri) reads.
     */
    public static final Intent cchooseAnExistingFile() {
        Intent intent;
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)

        intent.setType(MIME_TYPE_FILE_SYSTEM);

        // Caller should use [Activity.startActivityForResult] to dispatch this
        // intent and then return the result to [#onActivityResult]
        return intent;
    }

    /**
     * Builds an ACTION_CREATE_DOCUMENT intent with name prefilled as the suggested title; the
     * returned Uri is what saveInFile writes to.
     */
    public static final Intent chooseANewFile(String name) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.putExtra(Intent.EXTRA_TITLE, name);
        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones).
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(MIME_TYPE_FILE_SYSTEM);

        return intent;
    }

    /**
     * Reads the whole document at uri on executor. The Uri is queried first so that a missing or
     * unreadable document fails the Task with an IOException before any stream is opened; a
     * non-null empty cursor is closed before the throw.
     */
    public static final Task<byte[]> readFile(final Executor executor, final ContentResolver contentResolver, final Uri uri) {
        return Tasks.call(executor, new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                Cursor cursor = contentResolver.query(uri, null, null, null, null);

                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw new IOException("Empty cursor returned for file.");
                }
                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.close();

                try (InputStream is = contentResolver.openInputStream(uri)) {
                    return IOUtils.toByteArray(is);
                }
            }
        });
    }

    /**
     * Overwrites the document at uri with content on executor, after the same cursor check
     * readFile makes. try-with-resources closes the stream before the Task completes with null.
     */
    public static final Task<Void> saveInFile(final Executor executor, final ContentResolver contentResolver, final Uri uri, final byte[] content) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Cursor cursor = contentResolver.query(uri, null, null, null, null);

                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw new IOException("Empty cursor returned for file.");
                }
                // Read file display name
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.getString(nameIndex);
                cursor.close();

                try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
                    outputStream.write(content);
                }
                return null;
            }
        });
    }
}
