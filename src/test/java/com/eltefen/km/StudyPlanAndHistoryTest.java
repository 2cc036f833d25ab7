/*
 * Exercises the study plan and history lists of DictionaryActivity. Words are looked up by
 * broadcasting BROADCAST_SEARCH_KEY and starred with the study-plan button, then read back from
 * the lists that StartApp.open and screen reach through tab 1 or tab 2. rows and row build each
 * list item straight from the ListView's adapter, so checks and clicks reach items whether or not
 * they are on screen. setUp starts a fresh activity for each test, and several tests query the
 * database accessor to confirm a removal or deletion. Back presses return from a list to the tab's
 * order buttons, which pick the next list.
 */
package com.eltefen.km;

import static com.eltefen.km.StartApp.clickInDialog;
import static com.eltefen.km.StartApp.open;
import static com.eltefen.km.StartApp.screen;
import static com.eltefen.km.StartApp.settle;
import static com.eltefen.km.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The study plan (tab 1) and the history (tab 2): filled from the home screen, listed in two
 * orders in English and Khmer, selected, shared and deleted; a tap searches the word.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyPlanAndHistoryTest {

    private DictionaryActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = StartApp.start();
    }

    /**
     * Looks up a word and returns once the shown word starts with it. The lower-cased compare lets
     * house match the shown House. The short sleep after settle keeps consecutive lookups from
     * sharing a time in the by-time lists.
     */
    private void search(String word) throws Exception {
        activity.sendBroadcastMessage("BROADCAST_SEARCH_KEY", word);
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_word)).getText().toString().toLowerCase().startsWith(word));
        settle();
        Thread.sleep(5);
    }

    /**
     * One entry per adapter position: the English and translation texts joined by a bar, for
     * example House|ផ្ទះ.
     */
    private static String[] rows(View list) {
        ListView listView = list.findViewById(R.id.list_view);
        String[] words = new String[listView.getAdapter().getCount()];
        for (int i = 0; i < words.length; i++) {
            words[i] = ((TextView) row(list, i).findViewById(R.id.english_word)).getText() + "|"
                    + ((TextView) row(list, i).findViewById(R.id.trans_word)).getText();
        }
        return words;
    }

    /**
     * Builds a new item view with no convertView on each call, so a click on it works only through
     * listeners that the adapter itself sets.
     */
    private static View row(View list, int position) {
        ListView listView = list.findViewById(R.id.list_view);
        return listView.getAdapter().getView(position, null, listView);
    }

    @Test
    public void starredWordsAreListedAndATapSearchesThem() throws Exception {
        search("house");
        Button star = activity.findViewById(R.id.button_study_plan);
        star.performClick();
        // Once the word is in the plan, the star's label switches to remove_from_study_plan.
        assertEquals(activity.getString(R.string.remove_from_study_plan), star.getText().toString());
        search("ទឹក");
        star.performClick();

        // The English by-time list starts with House; the Khmer lookup ទឹក is listed under the
        // other-order button instead.
        View english = open(activity, 1, R.id.button_study_plan_order_by_time);
        assertEquals("House|ផ្ទះ", rows(english)[0]);
        // Back leaves the list for the tab's button screen, where the other-order button opens the
        // Khmer side.
        activity.onBackPressed();
        settle();
        View khmer = screen(activity).findViewById(R.id.button_study_plan_other_order_by_time);
        khmer.performClick();
        settle();
        assertEquals("Water|ទឹក", rows(screen(activity))[0]);

        // Tapping the first row searches that word and returns to tab 0.
        row(screen(activity), 0).performClick();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_meanings)).getText().toString().startsWith("Water"));
        assertEquals(0, activity.getCurrentTab());

        // The star takes a word out again.
        search("house");
        star.performClick();
        // Removing house empties getStudyPlanWidthWord, so ទឹក, starred from the Khmer side, is
        // not held in that list.
        assertTrue(activity.getDatabaseAccessor().getStudyPlanWidthWord("word ASC").isEmpty());
    }

    @Test
    public void studyPlanListsInTwoOrdersAndSharesAndDeletesTheSelection() throws Exception {
        // Three starred words give the alphabetical order Cat, Dog, Tree, so rows 0 and 2 are Cat
        // and Tree.
        for (String word : new String[]{"dog", "cat", "tree"}) {
            search(word);
            activity.findViewById(R.id.button_study_plan).performClick();
        }
        View list = open(activity, 1, R.id.button_study_plan_order_by_alphabetical);
        assertEquals("Cat|ឆ្មា", rows(list)[0]);
        assertEquals("Tree|ដើមឈើ", rows(list)[2]);

        // Share with nothing checked gives the no_words_selected dialog instead of a share intent.
        list.findViewById(R.id.button_share).performClick();
        settle();
        assertEquals(activity.getString(R.string.no_words_selected), ((TextView) StartApp.lastDialog().findViewById(R.id.tv_message)).getText().toString());
        clickInDialog(R.id.button_positive);

        row(list, 0).findViewById(R.id.check_box).performClick();
        row(list, 2).findViewById(R.id.check_box).performClick();
        list.findViewById(R.id.button_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Each shared entry is word:translation plus a newline, and Tree comes before Cat even
        // though Cat is listed first.
        assertEquals("Tree:ដើមឈើ\nCat:ឆ្មា\n", share.getStringExtra(Intent.EXTRA_TEXT));

        // Delete removes the two checked words after confirmation, leaving Dog, which the same
        // list then shows first.
        list.findViewById(R.id.button_delete).performClick();
        settle();
        clickInDialog(R.id.button_positive);
        waitFor(() -> activity.getDatabaseAccessor().getStudyPlanWidthWord("word ASC").size() == 1);
        assertEquals("Dog|ឆ្កែ", rows(list)[0]);

        activity.onBackPressed();
        settle();
        // The by-time list, reached again from the buttons screen, agrees that one word remains.
        View newest = screen(activity);
        newest.findViewById(R.id.button_study_plan_order_by_time).performClick();
        settle();
        assertEquals(1, rows(screen(activity)).length);
    }

    @Test
    public void anEmptyStudyPlanSaysSoAndCloses() throws Exception {
        // Opening tab 1 with an empty plan shows message_no_data_in_studyplan; after OK the tab's
        // buttons screen is shown again.
        open(activity, 1, R.id.button_study_plan_order_by_time);
        waitFor(() -> StartApp.lastDialog() != null && StartApp.lastDialog().isShowing());
        assertEquals(activity.getString(R.string.message_no_data_in_studyplan),
                ((TextView) StartApp.lastDialog().findViewById(R.id.tv_message)).getText().toString());
        clickInDialog(R.id.button_positive);
        assertTrue(screen(activity).findViewById(R.id.button_study_plan_order_by_time) != null);
    }

    @Test
    public void historyListsLookupsInTwoOrdersAndATapSearchesThem() throws Exception {
        // The two English lookups go to the English history and the Khmer one to the other
        // history, so both kinds of list are checked.
        search("water");
        search("book");
        search("ធំ");
        View newest = open(activity, 2, R.id.button_history_order_by_time);
        // Newest first: book was searched after water, so Book is row 0 and Water is row 1.
        assertEquals("Book|សៀវភៅ", rows(newest)[0]);
        assertEquals("Water|ទឹក", rows(newest)[1]);
        activity.onBackPressed();
        settle();
        screen(activity).findViewById(R.id.button_history_order_by_alphabetical).performClick();
        settle();
        // In alphabetical order Book also leads, ahead of Water.
        assertEquals("Book|សៀវភៅ", rows(screen(activity))[0]);
        activity.onBackPressed();
        settle();
        screen(activity).findViewById(R.id.button_history_other_order_by_time).performClick();
        settle();
        View other = screen(activity);
        assertEquals("Big, Large|ធំ", rows(other)[0]);

        // Checking and deleting the only Khmer entry empties the other history, which the accessor
        // confirms.
        row(other, 0).findViewById(R.id.check_box).performClick();
        other.findViewById(R.id.button_delete).performClick();
        settle();
        clickInDialog(R.id.button_positive);
        waitFor(() -> activity.getDatabaseAccessor().getHistoryOtherWidthWord("word ASC").isEmpty());

        activity.setCurrentTab(2);
        activity.onBackPressed();
        settle();
        screen(activity).findViewById(R.id.button_history_order_by_time).performClick();
        settle();
        // Row 1 of the by-time history is Water; tapping it switches to tab 0 and shows Water,
        // with ទឹក as the first meaning line.
        row(screen(activity), 1).performClick();
        waitFor(() -> activity.getCurrentTab() == 0);
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_word)).getText().toString().startsWith("Water"));
        assertEquals("ទឹក", ((TextView) activity.findViewById(R.id.tv_meanings)).getText().toString().split("\n")[0]);
    }

    @Test
    public void historyIsTrimmedToTheMaximumEntriesSetting() throws Exception {
        // With a limit of 2, three lookups keep only the two newest; add_time DESC puts Day first,
        // and index 1 of each entry holds the word as shown.
        activity.setMaximimNumberOfHistoryEntries(2);
        search("sun");
        search("moon");
        search("day");
        assertEquals(2, activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").size());
        assertEquals("Day", activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").get(0)[1]);
    }
}
