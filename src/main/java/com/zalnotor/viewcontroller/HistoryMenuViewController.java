/*
 * A menu screen with four buttons that open the lookup-history list. The lists can be English or
 * the other language, each ordered by newest first or alphabetically. Labels come from the
 * history_newest and history_alphabeticallly strings, filled with "English" or the language_name
 * resource. Each click pushes a HistoryViewController (English) or HistoryOtherViewController
 * (other language) and passes it an ordering string. Back returns to the home view.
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

public class HistoryMenuViewController extends AbstractViewController
{
    private DictionaryActivity dictionaryActivity;

    public HistoryMenuViewController(AbstractTabRootManager tabRootManager)
    {
        super(tabRootManager, R.layout.histories);
        try
        {
            dictionaryActivity = (DictionaryActivity) getActivity();

            Button buttonOrderByTime = (Button) findViewById(R.id.button_history_order_by_time);
            // Locale.ENGLISH keeps the formatting independent of the device locale.
            buttonOrderByTime.setText(String.format(Locale.ENGLISH, getString(R.string.history_newest), "English"));
            buttonOrderByTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // The ordering text reads as an SQL ORDER BY term: most recent add_time first.
                    pushViewController(new HistoryViewController(getTabRootManager(), "add_time DESC"));
                }
            });

            Button buttonOrderByAlphabetical = (Button) findViewById(R.id.button_history_order_by_alphabetical);
            buttonOrderByAlphabetical.setText(String.format(Locale.ENGLISH, getString(R.string.history_alphabeticallly), "English"));
            buttonOrderByAlphabetical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Alphabetical order on the word column, ascending.
                    pushViewController(new HistoryViewController(getTabRootManager(), "word ASC"));
                }
            });

            Button buttonOtherOrderByTime = (Button) findViewById(R.id.button_history_other_order_by_time);
            // The other-language buttons fill the placeholder with language_name rather than the
            // literal "English".
            buttonOtherOrderByTime.setText(String.format(Locale.ENGLISH, getString(R.string.history_newest), getString(R.string.language_name)));
            buttonOtherOrderByTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    pushViewController(new HistoryOtherViewController(getTabRootManager(), "add_time DESC"));
                }
            });

            Button buttonOtherOrderByAlphabetical = (Button) findViewById(R.id.button_history_other_order_by_alphabetical);
            buttonOtherOrderByAlphabetical.setText(String.format(Locale.ENGLISH, getString(R.string.history_alphabeticallly), getString(R.string.language_name)));
            buttonOtherOrderByAlphabetical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    pushViewController(new HistoryOtherViewController(getTabRootManager(), "word ASC"));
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
            // Hides the soft keyboard whenever this menu resumes.
            Utils.hideKeyboard(getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override public boolean onBackPressed()
    {
        // Back leads to the home view, and returning true reports the press as handled.
        dictionaryActivity.showHome();
        return true;
    }
}
