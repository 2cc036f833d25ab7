/*
 * Adds or edits the translation of one English word: the stored record is looked up in the
 * background, shown as an expandable list grouped by key, edited through dialogs, and written back
 * to the database. The constructor calls init to bind views, then process to fill listItems, the
 * one model that MyExpandableListAdapter reads, the dialogs change in place and save serialises.
 * Each child entry is a string list: the other-language meaning at index 0, its formatted form at
 * 1, English words from 2 on. The loaded serial decides between update and insert, and isSaving
 * blocks back while saving.
 */
package com.zalnotor.viewcontroller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotor.items.ListItem;
import com.zalnotor.utils.EncryptionUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.km.DictionaryActivity;
import com.eltefen.km.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built on AbstractViewController with the add_word_details layout; it overrides onResume,
 * onBackPressed and onSharedPreferenceChanged from that base to react to screen and preference
 * events.
 */
public class AddWordsDetailsViewController extends AbstractViewController {
    private DictionaryActivity dictionaryActivity;
    private MyExpandableListAdapter mAdapter;
    private Typeface toTypeface;
    /**
     * Both edit fields stay null until init binds them, so anything that touches them must run
     * after init.
     */
    private AppCompatEditText inputField = null;
    private AppCompatEditText outputField = null;
    /**
     * Gravity given to the other-language text in each child row; LEFT only until the constructor
     * reads the activity's setting.
     */
    private int otherLanguageGravity = Gravity.LEFT;
    /**
     * engWord is kept as passed and used as the text of the delete confirmation; engWordUpperCase
     * is the form that save writes through addWord and addUserWord.
     */
    private String engWord;
    private String engWordUpperCase;
    /**
     * First element of the loaded record, or null when the lookup found nothing; save updates the
     * record when it is set and inserts a new word when it is null.
     */
    private String serial;
    /**
     * The adapter, the dialogs and save all share this one final list; it is cleared and refilled
     * rather than replaced, so the adapter's reads stay on the same object.
     */
    private final List<ListItem> listItems = new ArrayList<ListItem>();
    /**
     * Child 1 holds the editing content and is shown from init on; child 0 is shown only while
     * save runs.
     */
    private ViewAnimator mainViewAnimator;
    /**
     * Font sizes in pixels, since every setTextSize call here uses COMPLEX_UNIT_PX; 0 until the
     * constructor reads them from the activity.
     */
    private float englishTextSize = 0;
    private float otherTextSize = 0;
    private ExpandableListView elv = null;
    /**
     * True from the moment save starts until its onPostExecute, and read by onBackPressed.
     */
    private boolean isSaving;

    /**
     * Reads typeface, gravity and font sizes from the activity before init, because init applies
     * the sizes to the edit fields; everything after super sits in one try block, so a failure is
     * printed rather than thrown to the caller.
     */
    public AddWordsDetailsViewController(AbstractTabRootManager tabRootManager, String englishWord) {
        super(tabRootManager, R.layout.add_word_details);

        try {
            dictionaryActivity = (DictionaryActivity) getActivity();
            this.engWord = englishWord;
            this.engWordUpperCase = this.engWord.toUpperCase();
            this.isSaving = false;
            mAdapter = new MyExpandableListAdapter(getActivity());
            toTypeface = dictionaryActivity.getToTypeface();
            otherLanguageGravity = dictionaryActivity.getGravity();
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();

            // init must come before setEditTextProperties and setText, since it is what assigns
            // inputField and outputField.
            init();
            dictionaryActivity.setEditTextProperties(inputField);
            dictionaryActivity.setEditTextProperties(outputField);
            inputField.setText(englishWord);
            // Starts the background lookup; listItems stays empty until its progress step runs, so
            // the list shows no groups at first.
            process(englishWord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Hides the soft keyboard each time the screen comes back into view.
            Utils.hideKeyboard(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so the screen cannot be left while the save task
        // is still writing; otherwise the base class decides.
        if (isSaving) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Binds views and buttons and applies text sizes, so englishTextSize and otherTextSize must
     * already hold their values when this runs.
     */
    private void init() throws Exception {
        mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
        elv = (ExpandableListView) findViewById(R.id.expandable_list_view);
        // Cancel finishes the screen without writing anything; edits exist only in listItems until
        // save runs.
        findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // The main meaning is taken from outputField, upper-cased and handed to save; an empty
        // field shows a message and saves nothing.
        findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                final String mainMeaning = outputField.getText().toString();
                Utils.hideKeyboard(dictionaryActivity);

                if (mainMeaning.length() > 0) {
                    save(mainMeaning.toUpperCase());
                } else {
                    Utils.showAlertMessage(dictionaryActivity,
                            getString(R.string.message_empty_main_meaning));
                }
            }
        });

        inputField = (AppCompatEditText) findViewById(R.id.input_text_view);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
        // The English word is kept to one line.
        inputField.setMaxLines(1);

        outputField = (AppCompatEditText) findViewById(R.id.output_view);
        outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);

        // Only when the package name ends with ".bn" extra line spacing is added: 0.4 of the
        // paint's text size, which was just set to otherTextSize, so a 40 px size adds 16 px per
        // line with a multiplier of 1.
        if (getActivity().getPackageName().endsWith(".bn")) {
            outputField.setLineSpacing(outputField.getPaint().getTextSize() * .4f, 1);
        }

        // Shows the editing content; save switches to child 0 and back.
        mainViewAnimator.setDisplayedChild(1);
        // The default indicator is removed because getGroupView draws its own expand or shrink
        // image.
        elv.setGroupIndicator(null);
        elv.setAdapter(mAdapter);
    }

    @SuppressWarnings("deprecation")
    private void process(final String newText) throws Exception {

        new MyAsyncTask() {
            private String[] detailsInfo;

            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                try {
                    // Null or empty text skips the lookup, leaving detailsInfo null, so
                    // onProgressUpdate builds only empty groups.
                    if (newText != null && newText.length() > 0) {
                        detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(
                                newText,
                                dictionaryActivity.isShowPhoneticsSymbol(),
                                dictionaryActivity.isShowAntonyms(),
                                dictionaryActivity.isShowExample(),
                                dictionaryActivity.isShowDef());
                    }

                    // Called before addToHistory, so the list is rebuilt without waiting for the
                    // history write.
                    publishProgress();

                    // Only a word that was found goes into history, keyed by its serial
                    // detailsInfo[0] with the current time and the activity's history limit;
                    // setHistoryChanged then flags the activity.
                    if (detailsInfo != null) {
                        dictionaryActivity
                                .getDatabaseAccessor()
                                .addToHistory(
                                        detailsInfo[0],
                                        newText,
                                        System.currentTimeMillis(),
                                        dictionaryActivity
                                                .getMaximimNumberOfHistoryEntries());
                        dictionaryActivity.setHistoryChanged(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Rebuilds listItems from detailsInfo: parsed groups come first, then one empty group
            // for each value of getAllPS_VALUES whose key was not parsed. keys collects the parsed
            // keys for that check; in the null branch it stays empty, so every value of
            // getAllPS_VALUES gets a group.
            public void onProgressUpdate(final String... values) {
                try {
                    final List<String> keys = new ArrayList<String>();

                    // No record found: the list offers every group empty so the user can start
                    // adding meanings.
                    if (detailsInfo == null) {
                        listItems.clear();

                        for (int i = 0, len = dictionaryActivity.getAllPS_VALUES().size(); i < len; i++) {
                            final String key = dictionaryActivity.getAllPS_VALUES().get(i);
                            if (!keys.contains(key)) {
                                final List<List<String>> items = new ArrayList<List<String>>();
                                final ListItem item = new ListItem();
                                item.setKey(key);
                                item.setFirstTime(true);
                                item.setVals(items);
                                listItems.add(item);
                            }
                        }

                        outputField.setText("");
                        // The list view redraws from listItems only after this notification.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Old entries and text are cleared first, so a second run does not append
                        // to the groups of the first.
                        listItems.clear();
                        outputField.setText("");
                        serial = detailsInfo[0];

                        // detailsInfo[3] holds the groups as JSON; when it is null only the empty
                        // groups from the loop below are added.
                        if (detailsInfo[3] != null) {
                            // Each group is an array whose element 0 is an int tag and whose later
                            // elements are meanings, each an array of the other-language word
                            // followed by English words. For [[2, ["X", "", "RUN"]]] looking up
                            // "go", the group key is getForwordMappingValue(2) and its one entry
                            // becomes ["X", formatted X, "GO", "RUN"].
                            final JSONArray groups = new JSONArray(detailsInfo[3]);

                            for (int i = 0, len1 = groups.length(); i < len1; i++) {
                                final JSONArray group = groups.getJSONArray(i);
                                final List<List<String>> items = new ArrayList<List<String>>();

                                // Starts at 1 because element 0 is the tag, read after this loop.
                                for (int j = 1, len2 = group.length(); j < len2; j++) {
                                    final JSONArray words = group.getJSONArray(j);
                                    final List<String> item = new ArrayList<String>();

                                    // An empty meaning array produces an empty entry, which is
                                    // still added to the group.
                                    if (words.length() > 0) {
                                        // Index 0 keeps the raw word for saving and duplicate
                                        // checks; index 1 holds getFormattedString's display form,
                                        // which save leaves out.
                                        item.add(words.getString(0));
                                        item.add(dictionaryActivity.getFormattedString(words.getString(0)));

                                        for (int k = 1, len3 = words.length(); k < len3; k++) {
                                            final String string = words.getString(k);

                                            // An empty English entry stands for the word being
                                            // looked up, so newText is put in its place, in the
                                            // upper case that the other words are stored in.
                                            if ("".equals(string)) {
                                                item.add(newText.toUpperCase());
                                            } else {
                                                item.add(string);
                                            }
                                        }
                                    }

                                    items.add(item);
                                }

                                // The int tag is turned into the string key shown as the group
                                // title; save maps it back with getReverseMappingValue.
                                final String key = dictionaryActivity.getForwordMappingValue(group.getInt(0));
                                keys.add(key);
                                final ListItem item = new ListItem();
                                item.setKey(key);
                                item.setFirstTime(true);
                                item.setVals(items);
                                listItems.add(item);
                            }
                        }

                        // Adds the remaining keys after the parsed groups, in the order
                        // getAllPS_VALUES returns them, each with an empty list so meanings can be
                        // added under it.
                        for (int i = 0, len = dictionaryActivity.getAllPS_VALUES().size(); i < len; i++) {
                            final String key = dictionaryActivity.getAllPS_VALUES().get(i);
                            if (!keys.contains(key)) {
                                final List<List<String>> items = new ArrayList<List<String>>();
                                final ListItem item = new ListItem();
                                item.setKey(key);
                                item.setFirstTime(true);
                                item.setVals(items);
                                listItems.add(item);
                            }
                        }

                        // detailsInfo[1] is the stored main meaning, which the user can edit
                        // before saving.
                        outputField.setText(detailsInfo[1]);
                        mAdapter.notifyDataSetChanged();
                    }

                    // Every group is expanded so all meanings are visible without tapping.
                    for (int i = 0, len4 = listItems.size(); i < len4; i++) {
                        elv.expandGroup(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
            }
        }.start();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        try {
            // Only the two font factor keys cause a refresh; any other preference change is
            // ignored here.
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key)
                    || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads both sizes and applies them to the edit fields; the adapter notification is needed
     * because child and group rows set their text sizes each time they are bound.
     */
    private void handleFontSizeChanged() {
        try {
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
            outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog that adds a new other-language meaning under listItem's group. A new entry
     * has just index 0 and 1, so its row hides the English line until a word is added to it.
     */
    private void addOtherMeaning(final ListItem listItem) {

        try {
            final View contentView = Utils.getView(dictionaryActivity, R.layout.dialog_add_other_word);
            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, contentView);
            final Button positiveButton = (Button) contentView.findViewById(R.id.button_positive);
            final Button negativeButton = (Button) contentView.findViewById(R.id.button_negative);
            final TextView tv = (TextView) contentView.findViewById(R.id.tv_ps);
            final AppCompatEditText etOtherMeaning = (AppCompatEditText) contentView.findViewById(R.id.et_other_words);
            tv.setText(listItem.getKey());
            etOtherMeaning.setHint("Other " + getString(R.string.language_name) + " meaning");

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog is dismissed before the input is checked, so an empty or
                        // duplicate entry shows a message and the user has to open the dialog
                        // again.
                        dialog.dismiss();
                        Utils.hideKeyboard(dictionaryActivity);
                        final String newMeaning = etOtherMeaning.getText().toString();

                        if (newMeaning.length() > 0) {
                            final List<List<String>> items = listItem.getVals();
                            boolean found = false;

                            // Duplicates are checked only inside this group and against index 0
                            // ignoring case, so "abc" is rejected when "ABC" is already there;
                            // entries with no elements are skipped.
                            for (int j = 0, len2 = items.size(); j < len2; j++) {
                                final List<String> item = items.get(j);

                                if (item.size() > 0 && newMeaning.equalsIgnoreCase(item.get(0))) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                final List<String> item = new ArrayList<String>();
                                item.add(newMeaning);
                                item.add(dictionaryActivity.getFormattedString(newMeaning));
                                // items is the group's own list, so the new entry appears once the
                                // adapter is notified.
                                items.add(item);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Utils.showAlertMessage(dictionaryActivity,
                                        getString(R.string.message_aleray_exists));
                            }
                        } else {
                            Utils.showAlertMessage(dictionaryActivity,
                                    getString(R.string.message_empty_word));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        Utils.hideKeyboard(dictionaryActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog that adds an English word to one entry. items is the entry list the adapter
     * reads, so appending to it changes the row directly; listItem supplies only the heading text.
     */
    private void addEnglishMeaning(final ListItem listItem, final List<String> items) {

        try {
            final View contentView = Utils.getView(dictionaryActivity, R.layout.dialog_add_eng_word);
            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, contentView);
            final Button positiveButton = (Button) contentView.findViewById(R.id.button_positive);
            final Button negativeButton = (Button) contentView.findViewById(R.id.button_negative);
            final TextView tvPS = (TextView) contentView.findViewById(R.id.tv_ps);
            final TextView tvOtherWord = (TextView) contentView.findViewById(R.id.tv_other_word);
            final AppCompatEditText etEngWord = (AppCompatEditText) contentView.findViewById(R.id.et_eng_words);
            tvPS.setText(listItem.getKey());
            tvOtherWord.setTypeface(toTypeface);
            // Index 1 is the formatted form of the meaning, shown with the other-language
            // typeface.
            tvOtherWord.setText(items.get(1));

            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        dialog.dismiss();
                        Utils.hideKeyboard(dictionaryActivity);
                        // Upper-cased so added English words match the upper-case form used by
                        // save and by the delete path.
                        final String newEngMeaning = etEngWord.getText().toString().toUpperCase();

                        if (newEngMeaning.length() > 0) {
                            boolean found = false;

                            // Starts at 2 to skip the meaning and its formatted form; with items
                            // ["X", fmt, "GO"], typing "go" gives "GO", which matches, so the
                            // duplicate message is shown and nothing is added.
                            for (int j = 2, len2 = items.size(); j < len2; j++) {
                                if (newEngMeaning.equalsIgnoreCase(items.get(j))) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                items.add(newEngMeaning);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Utils.showAlertMessage(dictionaryActivity,
                                        getString(R.string.message_aleray_exists));
                            }
                        } else {
                            Utils.showAlertMessage(dictionaryActivity,
                                    getString(R.string.message_empty_word));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        Utils.hideKeyboard(dictionaryActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before removing one meaning entry, showing its formatted form, from listItem's group.
     */
    private void otherWordDeleteConfirmation(final ListItem listItem, final List<String> items) {

        try {
            final View contentView = Utils.getView(dictionaryActivity, R.layout.dialog_delete_word);
            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, contentView);
            final Button positiveButton = (Button) contentView.findViewById(R.id.button_positive);
            final Button negativeButton = (Button) contentView.findViewById(R.id.button_negative);
            final TextView tv = (TextView) contentView.findViewById(R.id.tv_message_2);

            tv.setTypeface(toTypeface);
            tv.setText(items.get(1));

            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        dialog.dismiss();
                        // List.remove(Object) compares with equals, which for lists compares
                        // contents, so the first entry with the same strings is the one taken out.
                        listItem.getVals().remove(items);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before removing one English word from an entry; word is the text of the tapped link in
     * the child row.
     */
    private void englishWordDeleteConfirmation(final List<String> items, final String word) {

        try {
            final View contentView = LayoutInflater.from(dictionaryActivity).inflate(
                    R.layout.dialog_delete_word, null);
            ((TextView) contentView.findViewById(R.id.tv_message_2)).setText(word);

            // The confirmation is shown through Utils.showAlertMessage with engWord as its text;
            // Yes removes the word and No does nothing.
            Utils.showAlertMessage(dictionaryActivity, engWord, getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The tapped text is the Utils.initCap display form, so it is
                                // upper-cased again to match stored words; when no element equals
                                // it, remove changes nothing.
                                items.remove(word.toUpperCase());
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises listItems and writes the word in the background, switching the animator to child
     * 0 meanwhile and back to the content when done.
     */
    private void save(final String mainMeaning) {
        // Set before the task starts so the back button is blocked from this point on.
        isSaving = true;
        new MyAsyncTask() {

            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void doInBackground() {
                try {
                    final JSONArray groups = new JSONArray();

                    // First pass: each non-empty group becomes {"k": key, "v": [[meaning, eng1,
                    // eng2, ...]]}; index 1 of each entry is dropped, and groups with no entries
                    // are left out.
                    for (int i = 0, len1 = listItems.size(); i < len1; i++) {
                        final ListItem item = listItems.get(i);

                        if (item.getVals().size() > 0) {
                            final String key = item.getKey();
                            final JSONArray meanings = new JSONArray();
                            final List<List<String>> items = item.getVals();

                            for (int j = 0, len2 = items.size(); j < len2; j++) {
                                final List<String> words = items.get(j);
                                final JSONArray meaning = new JSONArray();
                                meaning.put(words.get(0));

                                // Starts at 2 so the formatted display form is not saved.
                                for (int k = 2, len3 = words.size(); k < len3; k++) {
                                    meaning.put(words.get(k));
                                }

                                meanings.put(meaning);
                            }

                            if (meanings.length() > 0) {
                                final JSONObject group = new JSONObject();
                                group.put("k", key);
                                group.put("v", meanings);
                                groups.put(group);
                            }
                        }
                    }

                    // Collects the main meaning followed by every meaning of every group, for
                    // addWordsInOtherWordsTable.
                    final List<String> otherWords = new ArrayList<String>();
                    otherWords.add(mainMeaning);
                    final JSONArray json = new JSONArray();

                    // Second pass: each group becomes [reverse-mapped key, id, id, ...]. With
                    // {"k": "K", "v": [["X", "GO", "RUN"]]} the group is
                    // [getReverseMappingValue("K"), getOtEnId("X", encrypted ["GO","RUN"])] and
                    // "X" is added to otherWords.
                    for (int i = 0, len1 = groups.length(); i < len1; i++) {
                        final JSONObject group = groups.getJSONObject(i);
                        final long key = dictionaryActivity.getReverseMappingValue(group.getString("k"));
                        final JSONArray tagGroup = new JSONArray();
                        tagGroup.put(key);
                        final JSONArray vals = group.getJSONArray("v");

                        for (int j = 0, len2 = vals.length(); j < len2; j++) {
                            final JSONArray meaning = vals.getJSONArray(j);
                            final JSONArray words = new JSONArray();

                            // Skips index 0, which is the meaning itself. Only the English words
                            // are encrypted into englishJson, upper-cased so they match the upper-case
                            // storage used elsewhere.
                            for (int k = 1, len3 = meaning.length(); k < len3; k++) {
                                words.put(meaning.getString(k).toUpperCase());
                            }

                            final String englishJson = words.toString();
                            otherWords.add(meaning.getString(0));
                            tagGroup.put(dictionaryActivity.getDatabaseAccessor().getOtEnId(meaning.getString(0), EncryptionUtils.encrypt(englishJson.getBytes())));
                        }

                        json.put(tagGroup);
                    }

                    // json is empty when every group was empty; the word is then written with null
                    // in place of the encrypted tag.
                    if (json.length() > 0) {
                        final String tag = json.toString();

                        // A loaded serial means the word already exists and is updated; otherwise
                        // addWord(engWordUpperCase) runs first and its result becomes the first
                        // argument of the three-argument addWord.
                        if (serial != null) {
                            dictionaryActivity.getDatabaseAccessor().updateWord(serial, mainMeaning, EncryptionUtils.encrypt(tag.getBytes()));
                        } else {
                            dictionaryActivity
                                    .getDatabaseAccessor()
                                    .addWord(
                                            dictionaryActivity.getDatabaseAccessor().addWord(engWordUpperCase),
                                            mainMeaning, EncryptionUtils.encrypt(tag.getBytes()));
                        }
                    } else {
                        if (serial != null) {
                            dictionaryActivity.getDatabaseAccessor().updateWord(serial, mainMeaning, null);
                        } else {
                            dictionaryActivity
                                    .getDatabaseAccessor()
                                    .addWord(
                                            dictionaryActivity.getDatabaseAccessor().addWord(engWordUpperCase),
                                            mainMeaning, null);
                        }
                    }

                    dictionaryActivity.getDatabaseAccessor().addWordsInOtherWordsTable(otherWords);
                    // The user-word record keeps the first pass as built, with string keys and
                    // words, next to the main meaning.
                    final JSONObject userWord = new JSONObject();
                    userWord.put("m", mainMeaning);
                    userWord.put("o", groups);
                    dictionaryActivity.getDatabaseAccessor().addUserWord(engWordUpperCase, userWord.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                // Runs after the background writes: flags the activity, returns to the content
                // child and clears isSaving before the done message, whose OK button closes the
                // screen.
                try {
                    dictionaryActivity.setWordAdded(true);
                    mainViewAnimator.setDisplayedChild(1);
                    isSaving = false;
                    Utils.showAlertMessage(dictionaryActivity,
                            getString(R.string.done),
                            getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Serves listItems to the ExpandableListView: groups are ListItem keys and children are the
     * entry lists of each group, with buttons and links that open this controller's dialogs.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * All four observer methods below are overridden to use this one observable, so the list
         * view's registrations and the notifications sent after edits meet on the same object.
         */
        private final DataSetObservable dataSetObservable = new DataSetObservable();

        private LayoutInflater mInflater;

        public MyExpandableListAdapter(final Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Returns null when a position is out of range, after printing the exception.
         */
        public Object getChild(final int groupPosition, final int childPosition) {
            List<String> items = null;

            try {
                items = listItems.get(groupPosition).getVals().get(childPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return items;
        }

        /**
         * Child and group ids are just their positions.
         */
        public long getChildId(final int groupPosition, final int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(final int groupPosition) {
            return listItems.get(groupPosition).getVals().size();
        }

        /**
         * Binds one entry: the formatted meaning on top and its English words below as tappable
         * links, with buttons to add an English word or delete the entry.
         */
        public View getChildView(final int groupPosition, final int childPosition,
                                 final boolean isLastChild, View convertView, final ViewGroup parent) {
            View contentView = convertView;

            try {
                ChildViewHolder holder;

                // Typeface and gravity are set only when a row is inflated, because they are read
                // once in the constructor; text sizes are reapplied on every bind so font changes
                // take effect.
                if (contentView == null) {
                    contentView = mInflater.inflate(R.layout.group_child_content_add, null);
                    holder = new ChildViewHolder();
                    holder.topTextView = (TextView) contentView.findViewById(R.id.top_view);
                    holder.bottomTextView = (TextView) contentView.findViewById(R.id.bottom_view);
                    holder.addButton = (Button) contentView.findViewById(R.id.button_add);
                    holder.removeButton = (Button) contentView.findViewById(R.id.button_remove);
                    holder.topTextView.setTypeface(toTypeface);
                    holder.topTextView.setGravity(otherLanguageGravity);
                    contentView.setTag(holder);
                } else {
                    holder = (ChildViewHolder) contentView.getTag();
                }

                // Listeners are set again on every bind because a recycled row may still carry the
                // handlers of an earlier position.
                final List<String> items = (List<String>) getChild(groupPosition, childPosition);
                holder.addButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            addEnglishMeaning(listItems.get(groupPosition), items);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.removeButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            otherWordDeleteConfirmation(listItems.get(groupPosition), items);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
                holder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
                holder.topTextView.setText(items.get(1));

                // Only entries with English words show the lower line; visibility is set in both
                // branches because a recycled row may still carry the other state.
                if (items.size() > 2) {
                    String others = null;

                    // Builds "<u>W1</u>, <u>W2</u>" from the initCap form of each English word,
                    // HTML-encoded so characters such as < or & stay text rather than markup.
                    for (int i = 2, len1 = items.size(); i < len1; i++) {
                        if (others == null) {
                            others = "<u>" + TextUtils.htmlEncode(Utils.initCap(items.get(i))) + "</u>";
                        } else {
                            others += ", <u>" + TextUtils.htmlEncode(Utils.initCap(items.get(i))) + "</u>";
                        }
                    }

                    Spanned spanned = Utils.fromHtml(others);
                    final SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);
                    // Each underline span from the parsed HTML is paired with a ClickableSpan over
                    // the same range, so tapping a word selects just that word and not the ", "
                    // between words.
                    final UnderlineSpan[] underlineSpan = strBuilder.getSpans(0,
                            spanned.length(), UnderlineSpan.class);

                    for (final UnderlineSpan span : underlineSpan) {
                        final int start = strBuilder.getSpanStart(span);
                        final int end = strBuilder.getSpanEnd(span);
                        final int flags = strBuilder.getSpanFlags(span);

                        strBuilder.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {

                                try {
                                    // start and end are captured per span, so the tapped range's
                                    // text is the display word passed to the delete confirmation.
                                    final String info = strBuilder.subSequence(start, end)
                                            .toString();
                                    englishWordDeleteConfirmation(items, info);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, start, end, flags);
                    }

                    holder.bottomTextView.setText(strBuilder);
                    // LinkMovementMethod is required for ClickableSpans in a TextView to receive
                    // taps.
                    holder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.bottomTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomTextView.setVisibility(View.GONE);
                }

                return contentView;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return contentView;
        }

        /**
         * Returns an empty string instead of failing when the position is past the end of
         * listItems.
         */
        public Object getGroup(final int groupPosition) {
            Object group = "";

            if (listItems != null && listItems.size() > groupPosition) {
                group = listItems.get(groupPosition).getKey();
            }

            return group;
        }

        public int getGroupCount() {
            return listItems.size();
        }

        public long getGroupId(final int groupPosition) {
            return groupPosition;
        }

        /**
         * Binds a group header with its key as title, an expand or shrink image and a button that
         * opens addOtherMeaning for that group.
         */
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                                 final ViewGroup parent) {
            try {
                GroupViewHolder holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.group_content_add, null);
                    holder = new GroupViewHolder();
                    holder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
                    holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator_view);
                    holder.addButton = (Button) convertView.findViewById(R.id.button_add);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }

                final String item = getGroup(groupPosition).toString();
                // This image replaces the indicator that init removed.
                holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink
                        : R.drawable.expand);
                holder.titleTextView.setText(item);
                holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
                holder.addButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addOtherMeaning(listItems.get(groupPosition));
                    }
                });

                // Because the row sets its own click listener, expanding and collapsing the group
                // is done here.
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (elv.isGroupExpanded(groupPosition)) {
                            elv.collapseGroup(groupPosition);
                        } else {
                            elv.expandGroup(groupPosition);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            return true;
        }

        protected DataSetObservable getDataSetObservable() {
            return dataSetObservable;
        }

        @Override
        public void notifyDataSetChanged() {
            getDataSetObservable().notifyChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            getDataSetObservable().notifyInvalidated();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            getDataSetObservable().registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            getDataSetObservable().unregisterObserver(observer);
        }
    }

    /**
     * Views of one child row, cached on the row through setTag so rebinding skips findViewById.
     */
    static class ChildViewHolder {
        TextView topTextView;
        TextView bottomTextView;
        Button addButton;
        Button removeButton;
    }

    /**
     * Views of one group header, cached on the header through setTag like the child holder.
     */
    static class GroupViewHolder {
        TextView titleTextView;
        ImageView indicatorView;
        Button addButton;
    }
}
