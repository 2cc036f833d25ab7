/*
 * Robolectric tests of the word editor on tab 5. Each test adds or edits a word through the
 * editor's fields, dialogs and save button, then checks the result through DatabaseAccessor
 * lookups, the home tab's suggestions, or a broadcast search. The helpers chain in order: edit
 * opens the details screen, addMeaning fills it and adds a meaning under a part of speech, and
 * save waits for the done dialog and closes it. StartApp supplies the started activity and the
 * waiting and dialog helpers.
 */
package com.eltefen.km;

import static com.eltefen.km.StartApp.clickInDialog;
import static com.eltefen.km.StartApp.lastDialog;
import static com.eltefen.km.StartApp.screen;
import static com.eltefen.km.StartApp.settle;
import static com.eltefen.km.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Adding and editing words (tab 5): a saved word is found by lookups both ways and, as the
 * setting says, by the suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class AddWordsTest {

    private DictionaryActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = StartApp.start();
        activity.setCurrentTab(5);
        settle();
        // The one-time note on writing.
        clickInDialog(R.id.button_positive);
    }

    private View edit(String word) throws Exception {
        ((EditText) screen(activity).findViewById(R.id.english_word_field)).setText(word);
        screen(activity).findViewById(R.id.button_ok).performClick();
        View details = screen(activity);
        ViewAnimator flipper = details.findViewById(R.id.main_view_flipper);
        // Returns only once the flipper shows child 1, the details screen.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        settle();
        return details;
    }

    private View group(View details, String partOfSpeech) {
        ExpandableListView list = details.findViewById(R.id.expandable_list_view);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Builds each group view from the adapter and matches its title; a missing part of
            // speech fails with its name.
            View group = list.getExpandableListAdapter().getGroupView(i, true, null, list);
            if (partOfSpeech.equals(((TextView) group.findViewById(R.id.title_text_view)).getText().toString())) {
                return group;
            }
        }
        throw new AssertionError(partOfSpeech);
    }

    /** Opens the editor on the word, gives its main meaning and adds one meaning under the part of speech. */
    private View addMeaning(String word, String mainMeaning, String partOfSpeech, String meaning) throws Exception {
        View details = edit(word);
        ((EditText) details.findViewById(R.id.output_view)).setText(mainMeaning);
        // The group's add button opens a dialog for the new meaning.
        group(details, partOfSpeech).findViewById(R.id.button_add).performClick();
        settle();
        ((EditText) lastDialog().findViewById(R.id.et_other_words)).setText(meaning);
        clickInDialog(R.id.button_positive);
        return details;
    }

    private void save(View details) throws Exception {
        details.findViewById(R.id.button_save).performClick();
        // Saving counts as done only once the dialog message equals the done string; the dialog is
        // then closed.
        waitFor(() -> lastDialog().findViewById(R.id.tv_message) != null
                && activity.getString(R.string.done).equals(((TextView) lastDialog().findViewById(R.id.tv_message)).getText().toString()));
        clickInDialog(R.id.button_positive);
    }

    @Test
    public void aNewWordIsFoundByLookupsAndSuggestions() throws Exception {
        View details = addMeaning("kite", "ខ្លែង", "noun", "ក្រដាសហោះ");
        ExpandableListView list = details.findViewById(R.id.expandable_list_view);
        // The noun group is taken to be the first group, and its first child is the meaning just
        // added.
        int noun = 0;
        View child = list.getExpandableListAdapter().getChildView(noun, 0, true, null, list);
        // The child's add button attaches the English word kite to that meaning.
        child.findViewById(R.id.button_add).performClick();
        settle();
        ((EditText) lastDialog().findViewById(R.id.et_eng_words)).setText("kite");
        clickInDialog(R.id.button_positive);
        save(details);

        String[] data = activity.getDatabaseAccessor().getDataFromWord("kite", true, true, true, true);
        // data[1] is the main meaning and data[3] holds the JSON meaning groups, so both new texts
        // must be stored.
        assertEquals("ខ្លែង", data[1]);
        assertTrue(data[3].contains("ក្រដាសហោះ"));
        // Both the main meaning and the added meaning lead back to Kite at index 1 of the reverse
        // lookup.
        assertEquals("Kite", activity.getDatabaseAccessor().getDataFromOtherWordForPopup("ក្រដាសហោះ", 1000).getString(1));
        assertEquals("Kite", activity.getDatabaseAccessor().getDataFromOtherWordForPopup("ខ្លែង", 1000).getString(1));

        // Suggestions show added words only while the setting is on.
        activity.setCurrentTab(0);
        TextView field = activity.findViewById(R.id.search_field);
        field.setText("ki");
        settle();
        assertEquals("Kite", ((AutoCompleteTextView) field).getAdapter().getItem(0));
        activity.setCurrentTab(4);
        settle();
        // Clicking the checkbox turns off added words in suggestions.
        screen(activity).findViewById(R.id.check_box_show_added_word_in_word_suggestion).performClick();
        activity.setCurrentTab(0);
        // A different prefix makes the text watcher fire again, now with the setting off.
        field.setText("kit");
        settle();
        assertEquals(0, ((AutoCompleteTextView) field).getAdapter().getCount());
    }

    @Test
    public void aMeaningWithoutEnglishLeadsBackToTheAddedWord() throws Exception {
        View details = addMeaning("lantern", "គោម", "adjective", "ភ្លឺ");
        save(details);
        // The broadcast runs the home tab's search; tv_word filling in marks its end.
        activity.sendBroadcastMessage("BROADCAST_SEARCH_KEY", "ភ្លឺ");
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_word)).getText().length() > 0);
        // A meaning saved with no English words still shows the headword Lantern as its only
        // meaning.
        assertEquals("Lantern", ((TextView) activity.findViewById(R.id.tv_meanings)).getText().toString());
    }

    @Test
    public void anEditedEntryIsFoundWithItsNewMeaning() throws Exception {
        View details = edit("dog");
        assertTrue(group(details, "noun") != null);
        ((EditText) details.findViewById(R.id.output_view)).setText("សុនខ");
        save(details);
        activity.sendBroadcastMessage("BROADCAST_SEARCH_KEY", "dog");
        // The main meaning is printed first, so the new one starts the text, while the existing
        // meaning from the groups remains.
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_meanings)).getText().toString().startsWith("សុនខ"));
        String meanings = ((TextView) activity.findViewById(R.id.tv_meanings)).getText().toString();
        assertTrue(meanings.startsWith("សុនខ") && meanings.contains("ឆ្កែ"));
        // Passing false for added words still finds the edited Dog.
        List<String> suggestions = activity.getDatabaseAccessor().getSuggestions("do", 5, true, false);
        assertTrue(suggestions.contains("Dog"));
    }

    @Test
    public void anEmptyWordOrMeaningIsRefused() throws Exception {
        // OK with an empty word field is refused with messge_empty_string.
        screen(activity).findViewById(R.id.button_ok).performClick();
        settle();
        assertEquals(activity.getString(R.string.messge_empty_string), ((TextView) lastDialog().findViewById(R.id.tv_message)).getText().toString());
        clickInDialog(R.id.button_positive);
        View details = edit("zebra");
        details.findViewById(R.id.button_save).performClick();
        settle();
        assertEquals(activity.getString(R.string.message_empty_main_meaning), ((TextView) lastDialog().findViewById(R.id.tv_message)).getText().toString());
        // The refused save writes nothing: no suggestion appears and KEY_IS_WORD_ADDED stays
        // false.
        assertFalse(activity.getDatabaseAccessor().getSuggestions("zeb", 5, true, true).contains("Zebra"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("KEY_IS_WORD_ADDED", false));
    }
}
