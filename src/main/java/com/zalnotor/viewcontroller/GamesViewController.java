/*
 * A menu of multiple-choice quiz launchers plus a score list. Ten quiz buttons cover every mix of
 * direction (English to the other language or back) and word source (all words, study plan or
 * history, with the last two split by list language). Labels are built from format strings filled
 * with "EN" and a two-letter code taken from the package name. Each quiz button calls startMcq
 * with a direction flag, a McqViewController word-type constant and a distinct test id. startMcq
 * packs these into a Bundle and pushes a new McqViewController. Back returns to the home view.
 */
package com.zalnotor.viewcontroller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.km.DictionaryActivity;
import com.eltefen.km.R;

public class GamesViewController extends AbstractViewController
{
    /**
     * Set in the constructor from the hosting activity; onBackPressed relies on it.
     */
    private DictionaryActivity dictionaryActivity;

    /**
     * Ten quiz buttons and the score button, all bound once in the constructor.
     */
    private Button buttonMcqEnToOtherAllWords, buttonMcqOtherToEnAllWords,
            buttonMcqEnToOtherStudyPlanWordsEn, buttonMcqOtherToEnStudyPlanWordsEn,
            buttonMcqEnToOtherHistoryWordsEn, buttonMcqOtherToEnHistiryWordsEn,
            buttonMcqEnToOtherStudyPlanWordsOther, buttonMcqOtherToEnStudyPlanWordsOther,
            buttonMcqEnToOtherHistoryWordsOther, buttonMcqOtherToEnHistiryWordsOther,
            buttonScores;

    /**
     * Upper-case code for the non-English language; it is filled into every quiz label.
     */
    private String languageCode;

    public GamesViewController(AbstractTabRootManager tabRootManager)
    {
        super(tabRootManager, R.layout.mcq_menu);
        try
        {
            dictionaryActivity = (DictionaryActivity) getActivity();

            buttonMcqEnToOtherAllWords = (Button) findViewById(R.id.button_mcq_en_to_other);
            buttonMcqOtherToEnAllWords = (Button) findViewById(R.id.button_mcq_other_to_en);
            buttonMcqEnToOtherStudyPlanWordsEn = (Button) findViewById(R.id.button_mcq_en_to_other_only_en_studyplan);
            buttonMcqOtherToEnStudyPlanWordsEn = (Button) findViewById(R.id.button_mcq_other_to_en_only_en_studyplan);
            buttonMcqEnToOtherHistoryWordsEn = (Button) findViewById(R.id.button_mcq_en_to_other_only_en_history);
            buttonMcqOtherToEnHistiryWordsEn = (Button) findViewById(R.id.button_mcq_other_to_en_only_en_history);
            buttonMcqEnToOtherStudyPlanWordsOther = (Button) findViewById(R.id.button_mcq_en_to_other_only_other_studyplan);
            buttonMcqOtherToEnStudyPlanWordsOther = (Button) findViewById(R.id.button_mcq_other_to_en_only_other_studyplan);
            buttonMcqEnToOtherHistoryWordsOther = (Button) findViewById(R.id.button_mcq_en_to_other_only_other_history);
            buttonMcqOtherToEnHistiryWordsOther = (Button) findViewById(R.id.button_mcq_other_to_en_only_other_history);
            buttonScores = (Button) findViewById(R.id.button_score);

            // The language code is taken from the last two characters of the package name
            String packageName = getActivity().getPackageName();
            // For example, a package name ending in ".km" gives "KM"; only the final two
            // characters are used, whatever comes before them.
            languageCode = packageName.substring(packageName.length() - 2, packageName.length()).toUpperCase();

            // The all-words labels take two codes in direction order: "EN" then the code for
            // English-to-other, reversed for the other way.
            buttonMcqEnToOtherAllWords.setText(String.format(getString(R.string.mcq_all_words), "EN", languageCode));
            buttonMcqOtherToEnAllWords.setText(String.format(getString(R.string.mcq_all_words), languageCode, "EN"));
            // In the three-argument labels, the middle value is the language of the word list
            // ("EN" here, languageCode for the ...Other buttons), and the outer two swap with the
            // direction.
            buttonMcqEnToOtherStudyPlanWordsEn.setText(String.format(getString(R.string.mcq_studyplan), languageCode, "EN", "EN"));
            buttonMcqOtherToEnStudyPlanWordsEn.setText(String.format(getString(R.string.mcq_studyplan), "EN", "EN", languageCode));
            buttonMcqEnToOtherHistoryWordsEn.setText(String.format(getString(R.string.mcq_history), languageCode, "EN", "EN"));
            buttonMcqOtherToEnHistiryWordsEn.setText(String.format(getString(R.string.mcq_history), "EN", "EN", languageCode));
            buttonMcqEnToOtherStudyPlanWordsOther.setText(String.format(getString(R.string.mcq_studyplan), languageCode, languageCode, "EN"));
            buttonMcqOtherToEnStudyPlanWordsOther.setText(String.format(getString(R.string.mcq_studyplan), "EN", languageCode, languageCode));
            buttonMcqEnToOtherHistoryWordsOther.setText(String.format(getString(R.string.mcq_history), languageCode, languageCode, "EN"));
            buttonMcqOtherToEnHistiryWordsOther.setText(String.format(getString(R.string.mcq_history), "EN", languageCode, languageCode));

            // Each button passes its direction, a word-source type and a test type id. Test ids 0-9
            // are distinct for every button, so scores can be kept apart.
            buttonMcqEnToOtherAllWords.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // true marks English-to-other; the matching other-to-English button passes
                    // false with the same word type.
                    startMcq(true, McqViewController.TYPE_ALL_WORDS, 0);
                }
            });

            buttonMcqOtherToEnAllWords.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    startMcq(false, McqViewController.TYPE_ALL_WORDS, 1);
                }
            });

            buttonMcqEnToOtherStudyPlanWordsEn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    startMcq(true, McqViewController.TYPE_STUDYPLAN_EN_WORDS, 2);
                }
            });

            buttonMcqOtherToEnStudyPlanWordsEn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    startMcq(false, McqViewController.TYPE_STUDYPLAN_EN_WORDS, 3);
                }
            });

            buttonMcqEnToOtherHistoryWordsEn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    startMcq(true, McqViewController.TYPE_HISTORY_EN_WORDS, 4);
                }
            });

            buttonMcqOtherToEnHistiryWordsEn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    startMcq(false, McqViewController.TYPE_HISTORY_EN_WORDS, 5);
                }
            });

            buttonMcqEnToOtherStudyPlanWordsOther.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    startMcq(true, McqViewController.TYPE_STUDYPLAN_OTHER_WORDS, 6);
                }
            });

            buttonMcqOtherToEnStudyPlanWordsOther.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    startMcq(false, McqViewController.TYPE_STUDYPLAN_OTHER_WORDS, 7);
                }
            });

            buttonMcqEnToOtherHistoryWordsOther.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    startMcq(true, McqViewController.TYPE_HISTORY_OTHER_WORDS, 8);
                }
            });

            buttonMcqOtherToEnHistiryWordsOther.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    startMcq(false, McqViewController.TYPE_HISTORY_OTHER_WORDS, 9);
                }
            });

            buttonScores.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // The score button bypasses startMcq and just pushes the score list.
                    pushViewController(new ScoreListViewController(getTabRootManager()));
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override public void onResume()
    {
        super.onResume();
        try
        {
            // Hides the soft keyboard each time the menu resumes.
            Utils.hideKeyboard(getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The Bundle is how the quiz settings reach McqViewController, under its own key constants.
     * The controller is built and pushed within the same click, so a failure in either step is
     * printed and the menu stays open.
     */
    private void startMcq(boolean isEnToOther, int wordsType, int testTypeId)
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean(McqViewController.KEY_IS_EN_TO_OTHER, isEnToOther);
            bundle.putInt(McqViewController.KEY_WORDS_TYPE, wordsType);
            bundle.putInt(McqViewController.KEY_TEST_TYPE_ID, testTypeId);
            pushViewController(new McqViewController(getTabRootManager(), bundle));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override public boolean onBackPressed()
    {
        // Returning true after showHome() reports the back press as handled.
        dictionaryActivity.showHome();
        return true;
    }
}
