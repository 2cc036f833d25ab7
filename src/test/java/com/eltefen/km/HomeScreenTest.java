/*
 * Starts the dictionary activity before each test and drives the home screen's search field,
 * built-in keyboard and buttons. Each test checks what lands in the word and meanings views and in
 * the history tables. type sets the text and settles, and searchTyped also sends the search action
 * and waits until the word view is filled, so tests read results only after it returns. Keys of
 * the built-in keyboard are pressed with touch events at each key's centre, while text to speech,
 * sharing and the clipboard are checked through Robolectric's shadows.
 */
package com.eltefen.km;

import static com.eltefen.km.StartApp.settle;
import static com.eltefen.km.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zalnotor.ui.ClearableAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The home screen (tab 0): look up English and Khmer words, the built-in keyboard, pronunciation,
 * share and copy.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private DictionaryActivity activity;
    private ClearableAutoCompleteTextView field;

    @Before
    public void setUp() throws Exception {
        activity = StartApp.start();
        field = activity.findViewById(R.id.search_field);
    }

    private String word() {
        return ((TextView) activity.findViewById(R.id.tv_word)).getText().toString();
    }

    private CharSequence meanings() {
        return ((TextView) activity.findViewById(R.id.tv_meanings)).getText();
    }

    private void type(String text) throws Exception {
        field.setText(text);
        settle();
    }

    /**
     * The second settle lets any work still pending after the word first appears run before the
     * test reads anything.
     */
    private void searchTyped(String text) throws Exception {
        type(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> word().length() > 0);
        settle();
    }

    @Test
    public void englishWordShowsItsKhmerEntryAndGoesIntoTheHistory() throws Exception {
        // Typing a prefix fills the suggestion adapter, and for hou House is expected first.
        type("hou");
        assertEquals("House", field.getAdapter().getItem(0));
        searchTyped("house");
        assertTrue(word().startsWith("House"));
        assertTrue(word().contains("/haʊs/"));
        String text = meanings().toString();
        assertTrue(text.startsWith("ផ្ទះ"));
        assertTrue(text.contains("noun") && text.contains("verb") && text.contains("លំនៅដ្ឋាន"));
        assertTrue(text.contains("They live in a big house.") && text.contains("A building in which people live."));
        // The newest row by add_time holds the capitalised word at index 1.
        assertEquals("House", activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").get(0)[1]);

        // A linked English word leads to its own entry.
        Spanned spanned = (Spanned) meanings();
        // The first clickable span in the meanings covers Home, and clicking it looks Home up in
        // turn.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("Home", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(activity.findViewById(R.id.tv_meanings));
        waitFor(() -> word().startsWith("Home"));
        assertTrue(meanings().toString().contains("ស្រុកកំណើត"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNarrowedSuggestionListShowsTheWordsLeftInIt() throws Exception {
        // After filtering to hou only one row should remain, and the view built for that row must
        // show House rather than Home, the first word of the earlier list.
        type("ho");
        android.widget.ArrayAdapter<String> adapter = (android.widget.ArrayAdapter<String>) field.getAdapter();
        assertEquals("Home", adapter.getItem(0));
        adapter.getFilter().filter("hou");
        // Filter.filter runs asynchronously, so the count is polled.
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("House", ((TextView) adapter.getView(0, null, null)).getText().toString());
    }

    @Test
    public void khmerWordShowsItsEnglishMeaningsAndGoesIntoTheOtherHistory() throws Exception {
        type("ទឹ");
        assertEquals("ទឹក", field.getAdapter().getItem(0));
        searchTyped("ទឹក");
        assertEquals("ទឹក", word());
        assertEquals("Water", meanings().toString());
        assertEquals("ទឹក", activity.getDatabaseAccessor().getHistoryOtherWidthWord("add_time DESC").get(0)[2]);
    }

    @Test
    public void withoutAutoDetectAKhmerWordIsStillFound() throws Exception {
        // Even with auto detection off, searching a Khmer word must give meanings that start with
        // Big.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", false).commit();
        searchTyped("ធំ");
        assertTrue(meanings().toString().startsWith("Big"));
    }

    @Test
    public void anUnknownWordIsNotFoundAndNotRecorded() throws Exception {
        searchTyped("qwertyuiop");
        assertEquals("qwertyuiop is not found.", meanings().toString());
        // The study plan button is hidden when there is no entry, and nothing is written to the
        // history.
        assertEquals(View.GONE, activity.findViewById(R.id.button_study_plan).getVisibility());
        assertTrue(activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").isEmpty());
        // A new font size keeps the answer.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("KEY_FONT_FACTOR_ENGLISH", 1.2f).commit();
        settle();
        assertEquals("qwertyuiop is not found.", meanings().toString());
    }

    @Test
    public void anEmptyFieldLooksNothingUp() throws Exception {
        // Text made only of spaces counts as empty: the word view stays empty and no suggestion
        // popup opens.
        type("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("", word());
        assertFalse(field.isPopupShowing());
    }

    @Test
    public void withLinksOffTheEntryHasNoLinks() throws Exception {
        // With links off the entry text is still shown, as the check for Large proves, but it
        // carries no ClickableSpan.
        activity.setEnableLinks(false);
        searchTyped("big");
        Spanned spanned = (Spanned) meanings();
        assertTrue(spanned.toString().contains("Large"));
        assertEquals(0, spanned.getSpans(0, spanned.length(), ClickableSpan.class).length);
    }

    /**
     * Taps the key with this code, as a finger does.
     */
    private static void tap(KeyboardView keyboardView, int code) {
        // Only each key's first code is compared, and the first matching key is used. A down event
        // and an up event 50 ms later land at the key's centre. A code with no key fails the test
        // instead of being skipped.
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                long now = SystemClock.uptimeMillis();
                float x = key.x + key.width / 2f;
                float y = key.y + key.height / 2f;
                keyboardView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboardView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void builtInKeyboardTypesKhmerIntoTheField() throws Exception {
        KeyboardView keyboard = activity.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // The assertion below expects these three key codes to build ទឹក in the field.
        for (int code : new int[]{0x1791, 0x17B9, 0x1780}) {
            tap(keyboard, code);
        }
        assertEquals("ទឹក", field.getText().toString());
        // Key code -5 is expected to remove the last character, turning ទឹក into ទឹ. The last
        // character is then typed again, and key code 10 starts the search.
        tap(keyboard, -5);
        assertEquals("ទឹ", field.getText().toString());
        tap(keyboard, 0x1780);
        tap(keyboard, 10);
        waitFor(() -> word().length() > 0);
        assertEquals("Water", meanings().toString());

        // The keyboard button hides it, and the setting takes it away.
        activity.findViewById(R.id.button_keyboard).performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
        // Turning the built-in keyboard setting off also hides the button that shows the keyboard.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", false).commit();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.button_keyboard).getVisibility());
    }

    @Test
    public void everyKhmerWordOfTheDataCanBeTypedOnTheBuiltInKeyboard() throws Exception {
        KeyboardView keyboard = activity.findViewById(R.id.keyboard_view);
        // The \A delimiter makes next() return the whole asset as one string.
        Scanner data = new Scanner(activity.getAssets().open("dictionary.txt"), "UTF-8").useDelimiter("\\A");
        Matcher words = Pattern.compile("[\\u1780-\\u17FF]+").matcher(data.next());
        while (words.find()) {
            // The field is cleared before each word, so it holds only what the taps produce.
            field.setText("");
            for (char c : words.group().toCharArray()) {
                tap(keyboard, c);
            }
            assertEquals(words.group(), field.getText().toString());
        }
    }

    @Test
    public void speakButtonHandsTheWordToTextToSpeech() throws Exception {
        // Both languages are made available, the voice data check is answered as passed and init
        // is reported as a success. This gives the activity an engine that can speak both English
        // and Khmer.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("km"));
        shadowOf(activity).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(activity.getTextToSpeech());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        searchTyped("water");
        activity.findViewById(R.id.button_speak).performClick();
        assertEquals("Water", tts.getLastSpokenText());
        searchTyped("ទឹក");
        activity.findViewById(R.id.button_speak).performClick();
        assertEquals("ទឹក", tts.getLastSpokenText());

        // Too low a volume asks to raise it instead of speaking.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Setting the music stream to volume 1 makes the app refuse to speak. The last spoken text
        // is cleared first, so null proves nothing new was spoken, and a dialog titled
        // the_volume_is_so_low is shown instead.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        tts.clearLastSpokenText();
        activity.findViewById(R.id.button_speak).performClick();
        assertNull(tts.getLastSpokenText());
        assertEquals(activity.getString(R.string.the_volume_is_so_low),
                ((TextView) StartApp.lastDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void shareOrCopyOffersSixChoices() throws Exception {
        searchTyped("dog");
        activity.findViewById(R.id.button_share).performClick();
        settle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) StartApp.lastDialog();
        assertEquals(6, dialog.getListView().getAdapter().getCount());
        String[] expected = {"Dog:ឆ្កែ", "ឆ្កែ", "Dog"};
        View row = dialog.getListView().getAdapter().getView(0, null, dialog.getListView());
        assertEquals(expected[0], ((TextView) row.findViewById(R.id.tv_eng)).getText().toString()
                + ((TextView) row.findViewById(R.id.tv_colon)).getText() + ((TextView) row.findViewById(R.id.tv_other)).getText());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        for (int choice = 0; choice < 6; choice++) {
            // A new dialog is opened for every choice after the first, and lastDialog then refers
            // to it.
            if (choice > 0) {
                activity.findViewById(R.id.button_share).performClick();
                settle();
            }
            shadowOf((android.app.AlertDialog) StartApp.lastDialog()).clickOnItem(choice);
            if (choice < 3) {
                // The started activity wraps the share intent in EXTRA_INTENT, so the text is read
                // from that inner intent.
                Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(expected[choice], share.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(expected[choice - 3], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            }
        }
    }
}
