/*
 * Drives the dictionary activity end to end under Robolectric to check that the user's own data
 * survives three paths: a backup to a picked file that is read back after a reset, an upgrade from
 * a database whose version is set back to 100, and the choice of folder for the database file. Two
 * helpers share the checks: one fills six kinds of user data (English and Khmer history, both
 * study plans, a score and a user word), and the other reads one value of each back. Picker
 * results are fed in through shadowOf(activity).receiveResult with uris to cache files served by
 * DocumentsHost. The tests that go through the user interface poll for a dialog message or the
 * main flipper before they assert.
 */
package com.eltefen.km;

import static com.eltefen.km.StartApp.clickInDialog;
import static com.eltefen.km.StartApp.lastDialog;
import static com.eltefen.km.StartApp.settle;
import static com.eltefen.km.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.material.navigation.NavigationView;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The user's data: backup to a file and restore from it (drawer), the import of an older
 * database's data on upgrade, and where the database is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupAndDatabaseTest {

    /**
     * Puts one item of each kind of user data into the database. assertUserData expects exactly
     * these values, so a change here must be made there too. The two popup lookups are what the
     * test relies on to put cat and ទឹក into the English and Khmer histories.
     */
    private static void fillUserData(DatabaseAccessor db) throws Exception {
        db.getDataFromWordForPopup("cat", 1000);
        db.getDataFromOtherWordForPopup("ទឹក", 1000);
        // Element 0 of the array from getDataFromWord is added to the study plan under the
        // capitalised Moon, which is what assertUserData reads back.
        db.addToStudyPlan(db.getDataFromWord("moon", false, false, false, false)[0], "Moon", 5L);
        db.addToStudyPlanOther("ផ្កា", 6L);
        db.saveScore("Dara", 80, 1, 7L);
        // The user word is stored in upper case with a JSON entry whose m field is its meaning.
        // assertUserData looks it up as lowercase kite and expects that meaning at index 1, so the
        // lookup has to ignore case.
        db.addUserWord("KITE", "{\"m\":\"ខ្លែង\",\"o\":[{\"k\":\"noun\",\"v\":[[\"ខ្លែង\",\"KITE\"]]}]}");
    }

    /**
     * Each list is sorted by word and only its first row is read, so each check holds only while
     * the filled value is the first row. Column positions differ between tables: the word is at 1
     * in the English history and plan, at 2 in the Khmer history and at 0 in the Khmer plan, and
     * the name is at 2 in the scores.
     */
    private static void assertUserData(DatabaseAccessor db) throws Exception {
        assertEquals("Cat", db.getHistoryWidthWord("word ASC").get(0)[1]);
        assertEquals("ទឹក", db.getHistoryOtherWidthWord("word ASC").get(0)[2]);
        assertEquals("Moon", db.getStudyPlanWidthWord("word ASC").get(0)[1]);
        assertEquals("ផ្កា", db.getStudyPlanOtherWidthWord("word ASC").get(0)[0]);
        assertEquals("Dara", db.getScores().get(0)[2]);
        assertEquals("ខ្លែង", db.getDataFromWord("kite", false, false, false, false)[1]);
    }

    /**
     * Returns false rather than throwing when there is no dialog or no tv_message view, so it can
     * be polled until the message appears.
     */
    private static boolean messageShown(String message) {
        TextView text = lastDialog() == null ? null : lastDialog().findViewById(R.id.tv_message);
        return text != null && message.equals(text.getText().toString());
    }

    /**
     * Selects the drawer item the way a tap does, by passing nav_view's menu item to
     * onNavigationItemSelected, then lets pending work run.
     */
    private static void tapDrawer(DictionaryActivity activity, int id) throws Exception {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        settle();
    }

    @Test
    public void backupGoesToTheChosenFileAndComesBack() throws Exception {
        DictionaryActivity activity = StartApp.start();
        fillUserData(activity.getDatabaseAccessor());
        File file = new File(activity.getCacheDir(), "chosen.txt");
        file.createNewFile();
        Uri uri = DocumentsHost.register(file);

        tapDrawer(activity, R.id.nav_backup_in_file_system);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // Only the prefix of the suggested file name is fixed, so only the prefix is checked.
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).startsWith("dictionary_backup_Khmer."));
        // Plays the picker returning the uri. This is what starts the app's writing of the backup.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> messageShown(activity.getString(R.string.backed_up)));
        assertTrue(messageShown(activity.getString(R.string.backed_up)));
        clickInDialog(R.id.button_positive);
        // A non-empty file shows that the backup went into the picked document.
        assertTrue(file.length() > 0);

        // The flipper's child 1 is taken as the sign that the app is ready again, and the empty
        // scores prove the reset happened before the restore.
        activity.resetDatabase();
        ViewAnimator flipper = activity.findViewById(R.id.main_view_flipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertTrue(activity.getDatabaseAccessor().getScores().isEmpty());
        tapDrawer(activity, R.id.nav_restore_from_file_system);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> messageShown(activity.getString(R.string.restored)));
        assertUserData(activity.getDatabaseAccessor());
    }

    @Test
    public void aDamagedBackupIsRefusedAndChangesNothing() throws Exception {
        DictionaryActivity activity = StartApp.start();
        File file = new File(activity.getCacheDir(), "damaged.txt");
        Files.write(file.toPath(), "{\"history\":[[\"Cat\",1]],\"scores\":[".getBytes(StandardCharsets.UTF_8));
        tapDrawer(activity, R.id.nav_restore_from_file_system);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(DocumentsHost.register(file)));
        waitFor(() -> messageShown(activity.getString(R.string.not_a_valid_file)));
        assertTrue(messageShown(activity.getString(R.string.not_a_valid_file)));
        assertTrue(activity.getDatabaseAccessor().getHistoryWidthWord("word ASC").isEmpty());
    }

    /**
     * Leaves a database of an older version (100) that holds the user's data.
     */
    private static void leaveAnOlderDatabase() throws Exception {
        // Runs the app once to create and fill the database and shuts the activity down. It then
        // opens the file directly and sets its stored version to 100, so the next start finds an
        // older database.
        DictionaryActivity first = StartApp.start();
        fillUserData(first.getDatabaseAccessor());
        // The activity goes through pause, stop and destroy before the file is changed, so
        // startAgain builds a new one over the rewritten file.
        StartApp.controller.pause().stop().destroy();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(first.getDatabasePath(DatabaseHelper.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.setVersion(100);
        db.close();
    }

    private static DictionaryActivity startAgain() {
        // Builds a new activity through its full lifecycle, as on a fresh launch, without going
        // through StartApp.start.
        return Robolectric.buildActivity(DictionaryActivity.class).setup().get();
    }

    @Test
    public void upgradeAsksAndYesKeepsTheUsersData() throws Exception {
        // Answering yes imports the data: the file ends at version 230, every filled value is
        // present and no backup.txt is left in the database folder.
        leaveAnOlderDatabase();
        DictionaryActivity activity = startAgain();
        settle();
        assertEquals(activity.getString(R.string.do_you_want_to_import_user_data_new),
                ((TextView) lastDialog().findViewById(R.id.tv_message)).getText().toString());
        clickInDialog(R.id.button_positive);
        ViewAnimator flipper = activity.findViewById(R.id.main_view_flipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals(230, DatabaseHelper.getExistingDatabaseFileVersion(activity));
        assertUserData(activity.getDatabaseAccessor());
        assertFalse(activity.getDatabasePath("backup.txt").exists());
    }

    @Test
    public void upgradeWithNoStartsAfresh() throws Exception {
        // Answering no drops the old data: there are no scores, and the lookup of the user word
        // kite returns null.
        leaveAnOlderDatabase();
        DictionaryActivity activity = startAgain();
        settle();
        clickInDialog(R.id.button_negative);
        ViewAnimator flipper = activity.findViewById(R.id.main_view_flipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertTrue(activity.getDatabaseAccessor().getScores().isEmpty());
        assertNull(activity.getDatabaseAccessor().getDataFromWord("kite", false, false, false, false));
    }

    @Test
    public void theDatabaseIsKeptInExternalAppFilesUnlessSpaceIsShort() throws Exception {
        // With plenty of free space the database goes in the external app files folder. With
        // little space, or after setOnSdCard(false), it goes somewhere else.
        DictionaryApp app = (DictionaryApp) RuntimeEnvironment.getApplication();
        File external = app.getExternalFilesDir(null);
        // The arguments are the block count, free blocks and available blocks for that folder; the
        // values 100, 10 and 10 below make the space short.
        ShadowStatFs.registerStats(external, 100000, 100000, 100000);
        assertEquals(new File(external, DatabaseHelper.DB_NAME), app.getDatabasePath(DatabaseHelper.DB_NAME));

        ShadowStatFs.registerStats(external, 100, 10, 10);
        assertFalse(app.getDatabasePath("new.db").getParentFile().equals(external));

        app.setOnSdCard(false);
        assertFalse(app.getDatabasePath(DatabaseHelper.DB_NAME).getParentFile().equals(external));

        // Files of the old folder are moved to the external app files.
        File old = new File(app.getFilesDir(), "km");
        old.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(old, "bg.png"))) {
            out.write(1);
        }
        // managePreviousDatabaseFile is expected to move bg.png out of the km folder into the
        // external folder and to remove the km folder.
        app.managePreviousDatabaseFile();
        assertFalse(old.exists());
        assertTrue(new File(external, "bg.png").exists());
    }
}
