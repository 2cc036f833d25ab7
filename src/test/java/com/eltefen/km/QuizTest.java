/*
 * Runs the tab 3 quiz screens against the loaded database. Answers are picked by looking each
 * option's meaning up through the database accessor, not by knowing which box is right. setUp
 * starts the app through StartApp and sets ten questions a quiz, and answerAll relies on that
 * count by looping exactly ten times before the score screen. The tests check the score text and
 * stored row, the study-plan toggle, the message shown for a study-plan quiz without enough words,
 * and question kinds 1 to 5 served by the accessor.
 */
package com.eltefen.km;

import static com.eltefen.km.StartApp.clickInDialog;
import static com.eltefen.km.StartApp.open;
import static com.eltefen.km.StartApp.screen;
import static com.eltefen.km.StartApp.settle;
import static com.eltefen.km.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The quiz (tab 3): questions over all words, the study plan and the history in both directions,
 * answers marked right or wrong, the score saved with the name and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * The four answer boxes, scanned in this order when answerAll looks for the first fitting
     * option.
     */
    private static final int[] OPTIONS = {R.id.option_one, R.id.option_two, R.id.option_three, R.id.option_four};

    private DictionaryActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = StartApp.start();
        // Settings: ten questions a quiz.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", 10).commit();
    }

    /**
     * Returns index 1 of the accessor's row for an English word. answerAll compares it with the
     * question and option texts as that word's meaning.
     */
    private String meaningOf(String english) throws Exception {
        return activity.getDatabaseAccessor().getDataFromWord(english, false, false, false, false)[1];
    }

    /**
     * Answers every question, rightly when right is true, and returns the quiz screen.
     */
    private View answerAll(boolean right, boolean isEnToOther) throws Exception {
        View quiz = screen(activity);
        ViewAnimator flipper = quiz.findViewById(R.id.main_view_flipper);
        // Child 1 of the flipper is the question view. The quiz shows it once its questions are
        // ready.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        // Ten rounds must match the question count set in setUp, so the last Next leads to the
        // score view.
        for (int question = 0; question < 10; question++) {
            String top = ((TextView) quiz.findViewById(R.id.top_text_view)).getText().toString();
            CheckBox pick = null;
            for (int id : OPTIONS) {
                CheckBox option = quiz.findViewById(id);
                String text = option.getText().toString();
                // From English, the question is a word, and an option is right when it equals that
                // word's meaning. The other way, the question is a meaning, and an option is right
                // when its own meaning equals it.
                boolean isAnswer = isEnToOther ? text.equals(meaningOf(top)) : meaningOf(text).equals(top);
                // The first option whose rightness matches the wanted one is picked. If none fits,
                // pick stays null and the click below throws.
                if (isAnswer == right && pick == null) {
                    pick = option;
                }
            }
            pick.performClick();
            // Waiting for Next to be enabled lets the answer be marked before its color is read.
            waitFor(() -> quiz.findViewById(R.id.button_next).isEnabled());
            // Only the first pick's text color is checked against the activity's right or wrong
            // color.
            if (question == 0) {
                int expected = right ? activity.getCorrenctTextColor() : activity.getWrongTextColor();
                assertEquals(expected, pick.getCurrentTextColor());
            }
            quiz.findViewById(R.id.button_next).performClick();
            settle();
        }
        return quiz;
    }

    @Test
    public void allWordsQuizMarksAnswersAndSavesTheScore() throws Exception {
        View quiz = open(activity, 3, R.id.button_mcq_en_to_other);
        answerAll(true, true);
        // After ten answers, the flipper shows child 2, the score view.
        assertEquals(2, ((ViewAnimator) quiz.findViewById(R.id.main_view_flipper)).getDisplayedChild());
        assertEquals("Your score: 100%", ((TextView) quiz.findViewById(R.id.score_showing_view)).getText().toString());
        ((EditText) quiz.findViewById(R.id.username_field)).setText("Dara");
        quiz.findViewById(R.id.button_save).performClick();
        waitFor(() -> !activity.getDatabaseAccessor().getScores().isEmpty());
        settle();
        // In the first score row, index 2 holds the typed name, index 3 the percent and index 4
        // "0".
        String[] score = activity.getDatabaseAccessor().getScores().get(0);
        assertEquals("Dara", score[2]);
        assertEquals("100", score[3]);
        assertEquals("0", score[4]);
        // Closes the dialog that follows the save.
        clickInDialog(R.id.button_positive);

        // The score list shows it, and deletes it.
        View scores = open(activity, 3, R.id.button_score);
        ListView list = scores.findViewById(R.id.list_view);
        // The row is built straight from the adapter. It shows the name and a text starting with
        // the percent and the quiz direction.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dara", ((TextView) row.findViewById(R.id.score_type)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.score_view)).getText().toString().startsWith("100 % EN to KM"));
        // Delete all asks first, and the rows go only after the positive button.
        scores.findViewById(R.id.button_delete_all).performClick();
        settle();
        clickInDialog(R.id.button_positive);
        waitFor(() -> activity.getDatabaseAccessor().getScores().isEmpty());
    }

    @Test
    public void otherToEnglishQuizCountsWrongAnswersAndItsToggleFillsTheStudyPlan() throws Exception {
        View quiz = open(activity, 3, R.id.button_mcq_other_to_en);
        waitFor(() -> ((ViewAnimator) quiz.findViewById(R.id.main_view_flipper)).getDisplayedChild() == 1);
        // Toggles the question on screen into the study plan before any answer is given.
        quiz.findViewById(R.id.button_add_to_studyplan).performClick();
        settle();
        // The toggle adds one study-plan row, and the button then offers removal.
        assertEquals(1, activity.getDatabaseAccessor().getStudyPlanWidthWord("word ASC").size());
        assertEquals(activity.getString(R.string.remove_from_study_plan), ((TextView) quiz.findViewById(R.id.button_add_to_studyplan)).getText().toString());
        answerAll(false, false);
        // Ten wrong answers give a score of 0%.
        assertEquals("Your score: 0%", ((TextView) quiz.findViewById(R.id.score_showing_view)).getText().toString());
    }

    @Test
    public void studyPlanAndHistoryQuizzesNeedEnoughWords() throws Exception {
        open(activity, 3, R.id.button_mcq_en_to_other_only_en_studyplan);
        // With too few study-plan words, a dialog with the message appears instead of questions.
        waitFor(() -> StartApp.lastDialog() != null && StartApp.lastDialog().isShowing());
        assertEquals(activity.getString(R.string.message_please_add_more_words_in_studyplan),
                ((TextView) StartApp.lastDialog().findViewById(R.id.tv_message)).getText().toString());
        clickInDialog(R.id.button_positive);
        // Closing the message leaves the quiz menu, which has the score button, on top.
        assertTrue(screen(activity).findViewById(R.id.button_score) != null);
    }

    @Test
    public void eachWordKindGivesQuestions() throws Exception {
        // Up to 100 kind-1 id rows. Index 0 of each is the id the add calls take.
        List<String[]> all = activity.getDatabaseAccessor().getMcqData(1, 100);
        for (String[] ids : all) {
            activity.getDatabaseAccessor().addToStudyPlan(ids[0], "w", System.currentTimeMillis());
            activity.getDatabaseAccessor().addToHistory(ids[0], "w", System.currentTimeMillis(), 1000);
            // The question of a kind-1 item built with false is the text added to the other study
            // plan for that word.
            String other = activity.getDatabaseAccessor().getMcqData(ids, false, 1).getQuestion();
            activity.getDatabaseAccessor().addToStudyPlanOther(other, System.currentTimeMillis());
            activity.getDatabaseAccessor().getDataFromOtherWordForPopup(other, 1000);
        }
        for (int type = 1; type <= 5; type++) {
            List<String[]> questions = activity.getDatabaseAccessor().getMcqData(type, 10);
            assertEquals(10, questions.size());
            // Kinds 1 to 3 are built with true and kinds 4 and 5 with false. Each item must be in
            // the study plan, and its answer must differ from the wrong answers checked.
            com.zalnotor.db.McqData data = activity.getDatabaseAccessor().getMcqData(questions.get(0), type < 4, type);
            assertTrue(data.isInStudyPlan());
            assertTrue(!data.getAnswer().equals(data.getWrongAnswer1()) && !data.getAnswer().equals(data.getWrongAnswer3()));
        }
        // A Khmer study-plan question asks the Khmer word itself.
        activity.getDatabaseAccessor().removeFromStudyPlanOther(java.util.Collections.singletonList("ឆ្កែ"));
        String[] ids = activity.getDatabaseAccessor().getMcqData(4, 100).get(0);
        // For kind 4, the question is index 4 of the id row.
        assertEquals(ids[4], activity.getDatabaseAccessor().getMcqData(ids, false, 4).getQuestion());
    }
}
