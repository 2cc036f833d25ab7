/*
 * A tab screen where the user types an English word and moves on to a details screen for it. The
 * constructor inflates the add_words layout, binds the hosting DictionaryActivity and the input
 * field, may show a one-time alert, and wires the Clear and OK buttons. OK runs next(), which
 * pushes AddWordsDetailsViewController with the typed word, or shows an alert if the field is
 * empty. Back shows the home view. Every step catches its own exceptions and prints them, so a
 * failure leaves the screen partly set up instead of crashing.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.km.DictionaryActivity;
import com.eltefen.km.R;

public class AddWordsViewController extends AbstractViewController
{
    private AppCompatEditText englishEditText;

    private ViewAnimator mainViewAnimator;

    private DictionaryActivity dictionaryActivity;

    public AddWordsViewController(final AbstractTabRootManager tabRootManager)
    {
        super(tabRootManager, R.layout.add_words);
        try
        {
            // The cast assumes the host is a DictionaryActivity; if it is not, the outer catch
            // swallows the ClassCastException and every field stays null.
            dictionaryActivity = (DictionaryActivity) getActivity();

            mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);

            englishEditText = (AppCompatEditText) findViewById(R.id.english_word_field);

            dictionaryActivity.setEditTextProperties(englishEditText);

            if (!dictionaryActivity.isCharsetSimilarToEnglish())
            {
                // The flag is read and then set before the alert is shown, so the message appears
                // once per shared-preferences store; commit() writes synchronously.
                if (!getSharedPreferences().getBoolean("KEY_IS_SHOWN_ADD_WORD_MSG", false)) /** One time only */
                {
                    getSharedPreferences().edit().putBoolean("KEY_IS_SHOWN_ADD_WORD_MSG", true).commit();
                    // The writing_supported string takes the language name as its single format
                    // argument.
                    Utils.showAlertMessage(dictionaryActivity, String.format(getString(R.string.writing_supported), getString(R.string.language_name)));
                }
            }

            findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        englishEditText.setText("");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        next();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // Hides the soft keyboard each time this screen comes back to the front.
            Utils.hideKeyboard(dictionaryActivity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void next()
    {
        try
        {
            String word = englishEditText.getText().toString();
            // Only emptiness is checked, so a word of spaces is still passed on.
            if (word.length() > 0)
            {
                pushViewController(new AddWordsDetailsViewController(getTabRootManager(), word));
            }
            else
            {
                Utils.showAlertMessage(dictionaryActivity, getString(R.string.messge_empty_string));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Back goes straight to the home view, and returning true reports the press as handled.
        dictionaryActivity.showHome();
        return true;
    }
}
