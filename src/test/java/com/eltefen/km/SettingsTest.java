/*
 * Taps the controls of the settings tab and checks the preference key each writes, and an effect
 * elsewhere. The effects checked are entry text, the search field's adapter, font size, window
 * flags, alarms, theme, the background file and database contents. setUp starts the app through
 * StartApp, shows tab 4 and keeps its top screen in settings, where tap finds controls. Tests that
 * move to another tab return with setCurrentTab(4). entryOf searches a word by broadcast and
 * returns the word and meanings texts for checks.
 */
package com.eltefen.km;

import static com.eltefen.km.StartApp.clickInDialog;
import static com.eltefen.km.StartApp.screen;
import static com.eltefen.km.StartApp.settle;
import static com.eltefen.km.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The settings (tab 4): each control saves its key and takes effect where the code reads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private DictionaryActivity activity;
    private SharedPreferences prefs;
    /**
     * The settings screen found in setUp. It goes stale if another screen replaces it on tab 4.
     */
    private View settings;

    @Before
    public void setUp() throws Exception {
        activity = StartApp.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        activity.setCurrentTab(4);
        settle();
        settings = screen(activity);
    }

    /**
     * Clicks a control and settles, so the preference write and the effects it triggers run before
     * the checks.
     */
    private void tap(int id) throws Exception {
        settings.findViewById(id).performClick();
        settle();
    }

    /**
     * Searches through a broadcast and waits until the word view, lowered in case, starts with the
     * word. Returns the word and meanings texts joined by a newline.
     */
    private String entryOf(String word) throws Exception {
        activity.sendBroadcastMessage("BROADCAST_SEARCH_KEY", word);
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_word)).getText().toString().toLowerCase().startsWith(word));
        settle();
        return ((TextView) activity.findViewById(R.id.tv_word)).getText() + "\n" + ((TextView) activity.findViewById(R.id.tv_meanings)).getText();
    }

    @Test
    public void controlsSaveTheirKeysAndTakeEffect() throws Exception {
        // One tap each turns these four off, as the phonetics key shows. The entry for big then
        // has no phonetics, example, antonym or definition.
        tap(R.id.check_box_show_phonetics_symbol);
        tap(R.id.check_box_show_example);
        tap(R.id.check_box_show_antonyms);
        tap(R.id.check_box_show_def);
        assertFalse(prefs.getBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", true));
        String entry = entryOf("big");
        assertFalse(entry.contains("/bɪɡ/") || entry.contains("It is a big city.") || entry.contains("Small") || entry.contains("Of great size."));

        // The test returns to tab 4 before the next control.
        activity.setCurrentTab(4);
        tap(R.id.check_box_auto_suggestion);
        assertFalse(prefs.getBoolean("KEY_AUTO_SEARCH_ON_OFF", true));
        activity.setCurrentTab(0);
        ((TextView) activity.findViewById(R.id.search_field)).setText("hou");
        settle();
        // With auto suggestion off, typing leaves the search field without an adapter.
        assertNull(((android.widget.AutoCompleteTextView) activity.findViewById(R.id.search_field)).getAdapter());

        float englishSize = activity.getEnglishFontSize();
        // Child 2 of the English size row is the plus control. One press raises the factor from 1
        // to 1.1, and the activity's size grows with it.
        View plus = ((LinearLayout) settings.findViewById(R.id.english_font_size)).getChildAt(2);
        plus.performClick();
        settle();
        assertEquals(1.1f, prefs.getFloat("KEY_FONT_FACTOR_ENGLISH", 1), 0.001f);
        assertTrue(activity.getEnglishFontSize() > englishSize);

        ((Spinner) settings.findViewById(R.id.number_of_question_in_test)).setSelection(0);
        // Position 0 saves 10, against a read default of 20 that would fail the check if nothing
        // was written.
        settle();
        assertEquals(10, prefs.getInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", 20));

        tap(R.id.check_box_keep_screen_on);
        assertFalse(prefs.getBoolean("KEY_KEEP_SCREEN_ON", true));
        // Turning keep-screen-on off clears FLAG_KEEP_SCREEN_ON on the window.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tap(R.id.check_box_enable_ocr);
        assertFalse(prefs.getBoolean("KEY_ENABLE_OCR", true));
        // Turning OCR off hides the OCR button.
        assertEquals(View.GONE, activity.findViewById(R.id.button_ocr).getVisibility());
    }

    @Test
    public void wordOfTheDaySlotsSetAlarms() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Turning slot 2 on schedules a second alarm. The test-notification button then turns slot
        // 6 on and adds a third.
        tap(R.id.check_box_notification_time_2);
        assertTrue(prefs.getBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", false));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        tap(R.id.button_show_test_notification);
        assertTrue(prefs.getBoolean("KEY_WORD_OF_THE_DAY_6_ENABLED", false));
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void nightModeRestartsTheAppInTheDarkTheme() throws Exception {
        tap(R.id.check_box_night_mode);
        clickInDialog(R.id.button_positive);
        // After confirmation, night mode writes background index 18, finishes the activity and
        // queues a start of it again.
        assertEquals(18, prefs.getInt("KEY_BACKGROUND_INDEX_20", 19));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), restart.getComponent().getClassName());

        // The restarted activity uses the dark theme with white main text.
        DictionaryActivity again = Robolectric.buildActivity(DictionaryActivity.class, restart).setup().get();
        assertEquals(DictionaryActivity.THEME_STYLE_DARK1, again.getThemeStyle());
        assertEquals(Color.WHITE, again.getMainTextColor());
    }

    @Test
    public void aPictureFromTheCameraOrTheGalleryBecomesTheBackground() throws Exception {
        // A 40 by 60 red PNG is written to the cache, to be returned by both the camera and the
        // gallery.
        File picture = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera app writes the picture where it was asked to and returns no data.
        tap(R.id.button_background_image);
        StartApp.lastDialog().findViewById(R.id.start_camera).performClick();
        // The camera request carries its output Uri in EXTRA_OUTPUT. The shadow resolver serves
        // the picture file for that Uri, and the result comes back with an empty intent.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        shadowOf(activity.getContentResolver()).registerInputStream(output, new java.io.FileInputStream(picture));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        settle();
        // The result is saved under BACKGROUND_FILE_NAME in the databases folder. Deleting it
        // proves it was written and clears it for the gallery part.
        File background = activity.getDatabasePath(DictionaryActivity.BACKGROUND_FILE_NAME);
        assertTrue(background.delete());

        tap(R.id.button_background_image);
        StartApp.lastDialog().findViewById(R.id.open_gallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The gallery result gives the picture as the intent's data. It saves background type 1
        // and writes the file again.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        assertEquals(1, prefs.getInt("KEY_BACKGROUND_TYPE", 0));
        assertTrue(activity.getDatabasePath(DictionaryActivity.BACKGROUND_FILE_NAME).exists());
    }

    @Test
    public void resetDatabaseAndRestoreDefaults() throws Exception {
        // A search first, so there is history for the reset to clear.
        entryOf("dog");
        activity.setCurrentTab(4);
        settle();
        tap(R.id.button_reset_database);
        clickInDialog(R.id.button_positive);
        android.widget.ViewAnimator flipper = activity.findViewById(R.id.main_view_flipper);
        // The reset reloads the data. Flipper child 1 marks it ready, as in StartApp.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        // History is emptied while the word data for dog stays.
        assertTrue(activity.getDatabaseAccessor().getHistoryWidthWord("word ASC").isEmpty());
        assertNotNull(activity.getDatabaseAccessor().getDataFromWord("dog", true, true, true, true));

        // Restore default removes stored keys such as the app font and finishes the activity.
        prefs.edit().putInt("KEY_APP_FONT", 0).commit();
        tap(R.id.button_restore_default);
        assertFalse(prefs.contains("KEY_APP_FONT"));
        assertTrue(activity.isFinishing());
    }
}
