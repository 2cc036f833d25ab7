/*
 * A menu screen with four buttons that open the study-plan word list. The lists can be English or
 * the other language, each ordered by newest first or alphabetically. Each label is built by
 * formatting a shared string with the language's name. Each click pushes a StudyPlanViewController
 * (English) or StudyPlanOtherViewController (other language) and passes it an ordering string.
 * Back returns to the home view instead of leaving the tab.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.Button;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.km.DictionaryActivity;
import com.eltefen.km.R;

import java.util.Locale;

public class FavoritesMenuViewController extends AbstractViewController
{
    private DictionaryActivity dictionaryActivity;

    public FavoritesMenuViewController(AbstractTabRootManager tabRootManager)
    {
        super(tabRootManager, R.layout.favorites);
        try
        {
            dictionaryActivity = (DictionaryActivity) getActivity();

            Button buttonOrderByTime = (Button) findViewById(R.id.button_study_plan_order_by_time);
            // Locale.ENGLISH fixes the formatting rules whatever the device locale is; the
            // placeholder gets the literal "English".
            buttonOrderByTime.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_newest), "English"));
            buttonOrderByTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // The ordering text reads as an SQL ORDER BY term: newest add_time first.
                    pushViewController(new StudyPlanViewController(getTabRootManager(), "add_time DESC"));
                }
            });

            Button buttonOrderByAlphabetical = (Button) findViewById(R.id.button_study_plan_order_by_alphabetical);
            buttonOrderByAlphabetical.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_alphabeticallly), "English"));
            buttonOrderByAlphabetical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The same list, sorted by the word column in ascending order.
                    pushViewController(new StudyPlanViewController(getTabRootManager(), "word ASC"));
                }
            });

            Button buttonOtherOrderByTime = (Button) findViewById(R.id.button_study_plan_other_order_by_time);
            // For the other-language buttons, the placeholder gets the language_name resource
            // instead of "English".
            buttonOtherOrderByTime.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_newest), getString(R.string.language_name)));
            buttonOtherOrderByTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    pushViewController(new StudyPlanOtherViewController(getTabRootManager(), "add_time DESC"));
                }
            });

            Button buttonOtherOrderByAlphabetical = (Button) findViewById(R.id.button_study_plan_other_order_by_alphabetical);
            buttonOtherOrderByAlphabetical.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_alphabeticallly), getString(R.string.language_name)));
            buttonOtherOrderByAlphabetical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    pushViewController(new StudyPlanOtherViewController(getTabRootManager(), "word ASC"));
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
            // Hides the soft keyboard whenever the menu resumes.
            Utils.hideKeyboard(getActivity());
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
