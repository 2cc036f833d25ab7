/*
 * Drives the dictionary's home tab. Text typed in the search field, by the system keyboard or the
 * built-in keyboard view, feeds showSuggestions. A picked suggestion, an editor action, the
 * built-in enter key, a link or a broadcast goes to search, which looks the word up through
 * MyAsyncTask and, in onPostExecute, stores the result in the current-entry fields. showEntry,
 * getMeanings, the share button and toggleStudyPlan then all read those fields. The isSettingText
 * flag keeps the field's own text changes from reopening suggestions, and syncKeyboard keeps the
 * keyboard button, the keyboard view and the system keyboard in line with the setting.
 */
package com.zalnotor.viewcontroller;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.km.DictionaryActivity;
import com.eltefen.km.R;
import com.zalnotor.adapters.AutoCompleteAdapter;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.custom.keyboard.ArabicKeyboard;
import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The home screen: a search field with suggestions, and the entry of the word looked up. An
 * English word shows its Khmer meanings by part of speech, a Khmer word its English meanings.
 */
public class WordDetailsViewController extends AbstractViewController {

    /**
     * Matches text that holds a Latin letter, that is English text.
     */
    public static final Pattern P_ENG = Pattern.compile("[A-Za-z]");

    private final DictionaryActivity dictionaryActivity;
    private final ClearableAutoCompleteTextView searchField;
    private final TextView wordView;
    private final TextView meaningsView;
    private final Button studyPlanButton;
    private final KeyboardView keyboardView;
    private final View keyboardButton;
    /**
     * True only while setSearchText writes the field, so that afterTextChanged skips
     * showSuggestions for that change.
     */
    private boolean isSettingText;

    // The entry shown: the word, whether it is English, its serial (English only) and its data.
    private String currentWord;
    /**
     * The trimmed text last searched, kept even when nothing was found, so that a font-size change
     * can redraw the same entry or the same not-found message.
     */
    private String searchedWord;
    private boolean isCurrentEnglish;
    private String currentSerial;
    /**
     * Row from getDataFromWord: index 0 is the serial, 7 the headword, 1 the main meaning, 3 the
     * JSON meaning groups, and 6, 4 and 5 the definition, the ';'-separated examples and the
     * ','-separated antonyms; it is null for a Khmer word or a miss.
     */
    private String[] englishData;
    /**
     * For a Khmer word, index 0 is not shown and indexes 1 onward are its English meanings; the
     * word counts as found only when the array has more than one element.
     */
    private JSONArray otherData;

    public WordDetailsViewController(AbstractTabRootManager tabRootManager) {
        super(tabRootManager, R.layout.word_details);
        dictionaryActivity = (DictionaryActivity) getActivity();
        searchField = (ClearableAutoCompleteTextView) findViewById(R.id.search_field);
        wordView = (TextView) findViewById(R.id.tv_word);
        meaningsView = (TextView) findViewById(R.id.tv_meanings);
        studyPlanButton = (Button) findViewById(R.id.button_study_plan);
        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        keyboardButton = findViewById(R.id.button_keyboard);
        // Without LinkMovementMethod, the ClickableSpans added by appendLinks would not react to
        // taps.
        meaningsView.setMovementMethod(LinkMovementMethod.getInstance());
        meaningsView.setTypeface(dictionaryActivity.getToTypeface());
        dictionaryActivity.setEditTextProperties(searchField);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text written by setSearchText is skipped here, so a search does not reopen the
                // suggestion list.
                if (!isSettingText) {
                    showSuggestions(s.toString());
                }
            }
        });
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search((String) parent.getItemAtPosition(position));
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action searches the field's whole text and is consumed by returning
                // true.
                search(searchField.getText().toString());
                return true;
            }
        });

        View ocrButton = findViewById(R.id.button_ocr);
        dictionaryActivity.setOcrButton(ocrButton);
        ocrButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dictionaryActivity.checkAndRequestCameraPermission();
            }
        });
        findViewById(R.id.button_speak).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentWord != null) {
                    dictionaryActivity.speak(currentWord, isCurrentEnglish);
                }
            }
        });
        findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentWord != null) {
                    // The English side is always passed first: for Kite with meanings A and B the
                    // call gets ("Kite", "A, B"), and for a Khmer word the joined English meanings
                    // come first, then the word.
                    String meanings = TextUtils.join(", ", getMeanings());
                    dictionaryActivity.showShareOrCopyOption(isCurrentEnglish ? currentWord : meanings, isCurrentEnglish ? meanings : currentWord);
                }
            }
        });
        studyPlanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleStudyPlan();
            }
        });

        keyboardView.setKeyboard(new ArabicKeyboard(getActivity(), R.xml.keyboard_km));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                typeKey(primaryCode);
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles from the current visibility and stores the choice in the activity, so
                // that syncKeyboard can restore it later.
                boolean show = keyboardView.getVisibility() != View.VISIBLE;
                dictionaryActivity.setShowBuiltinKeyboardPopup(show);
                showBuiltInKeyboard(show);
            }
        });
        // The speak, share and study-plan buttons stay hidden until a search finds a word.
        setEntryVisible(false);
        syncKeyboard();
    }

    private boolean isBuiltInKeyboardOn() {
        // Off whenever the activity reports no built-in keyboard, whatever the setting says; the
        // setting defaults to on.
        return dictionaryActivity.isBuiltInKeyboardAvailble() && getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
    }

    /**
     * Shows the built-in keyboard button as the setting says, and the keyboard as it was left.
     */
    private void syncKeyboard() {
        keyboardButton.setVisibility(isBuiltInKeyboardOn() ? View.VISIBLE : View.GONE);
        // With the built-in keyboard on, focusing the field must not open the system keyboard as
        // well.
        searchField.setShowSoftInputOnFocus(!isBuiltInKeyboardOn());
        showBuiltInKeyboard(isBuiltInKeyboardOn() && dictionaryActivity.isShowBuiltinKeyboardPopup());
    }

    private void showBuiltInKeyboard(boolean show) {
        keyboardView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Showing the built-in keyboard hides the system one; hiding the built-in keyboard
            // does not bring the system one back.
            Utils.hideKeyboard(getActivity());
        }
    }

    private void typeKey(int primaryCode) {
        Editable text = searchField.getText();
        // Selection offsets are clamped at 0, and min/max below handle a backward selection: start
        // 5 and end 2 act on characters 2 to 5.
        int start = Math.max(searchField.getSelectionStart(), 0);
        int end = Math.max(searchField.getSelectionEnd(), 0);
        // Code -5 deletes: a selection is removed whole, otherwise the character before the cursor
        // is removed, and nothing happens at offset 0.
        if (primaryCode == -5) {
            if (start != end) {
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (primaryCode == 10) {
            // Code 10 searches the field's whole text instead of inserting anything.
            search(text.toString());
        } else {
            // Any other code is taken as one char, run through formatInput, and written over the
            // selection or inserted at the cursor.
            text.replace(Math.min(start, end), Math.max(start, end), dictionaryActivity.formatInput(String.valueOf((char) primaryCode)));
        }
    }

    /**
     * Tells the language of the text: by its letters when auto-detect is on, otherwise English
     * when English words start with it, as the popup falls back from English to the other
     * language.
     */
    private boolean isEnglish(String text) {
        if (getSharedPreferences().getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true)) {
            return P_ENG.matcher(text).find();
        }
        // Asks for a single English suggestion with added words included; any result at all counts
        // as English.
        return !dictionaryActivity.getDatabaseAccessor().getSuggestions(text, 1, true, true).isEmpty();
    }

    private void showSuggestions(String text) {
        try {
            // Suggestions use the text after reversreInput and trimming. Blank text, or
            // auto-search turned off, only closes the list.
            String prefix = dictionaryActivity.reversreInput(text).trim();
            if (prefix.length() == 0 || !getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true)) {
                searchField.dismissDropDown();
                return;
            }
            // The language chosen here picks both the suggestion source and how the adapter shows
            // its items.
            boolean isEnglish = isEnglish(prefix);
            List<String> suggestions = dictionaryActivity.getDatabaseAccessor().getSuggestions(prefix,
                    dictionaryActivity.getNumberOfWordsInSuggestion(), isEnglish, dictionaryActivity.isShowAddedWordInWordSuggestion());
            searchField.setAdapter(new AutoCompleteAdapter(dictionaryActivity, searchField, android.R.layout.simple_dropdown_item_1line,
                    suggestions, isEnglish));
            if (suggestions.isEmpty()) {
                searchField.dismissDropDown();
            } else if (searchField.getWindowToken() != null) {
                searchField.showDropDown();
            }
        } catch (Exception e) {
            // Errors are logged, and the list is left as it was.
            LogUtils.log(getActivity(), e);
        }
    }

    private void setSearchText(String text) {
        isSettingText = true;
        searchField.setText(dictionaryActivity.formatInput(text));
        searchField.setSelection(searchField.length());
        isSettingText = false;
    }

    /**
     * Looks the word up, shows its entry and records it in the history.
     */
    public void search(String text) {
        // Null becomes empty, so null or blank text ends the search without touching the shown
        // entry. For example, "  dog " becomes "dog".
        final String word = dictionaryActivity.reversreInput(text == null ? "" : text).trim();
        if (word.length() == 0) {
            return;
        }
        // The field shows the normalised word, with its drop-down closed, before the lookup
        // starts.
        setSearchText(word);
        searchField.dismissDropDown();
        new MyAsyncTask() {
            // Results stay in the task until onPostExecute, so the shown-entry fields all change
            // together and never hold part of one search.
            private boolean english;
            private String[] data;
            private JSONArray other;
            private boolean inStudyPlan;

            @Override
            public void doInBackground() {
                try {
                    english = isEnglish(word);
                    int max = dictionaryActivity.getMaximimNumberOfHistoryEntries();
                    // An English row is written to history with its serial and capitalised
                    // headword (DOG is stored as Dog), and its study-plan state is read by serial.
                    // A Khmer word instead gets the popup lookup, which takes max, and a
                    // study-plan check by its text.
                    if (english) {
                        data = dictionaryActivity.getDatabaseAccessor().getDataFromWord(word, dictionaryActivity.isShowPhoneticsSymbol(),
                                dictionaryActivity.isShowAntonyms(), dictionaryActivity.isShowExample(), dictionaryActivity.isShowDef());
                        if (data != null) {
                            dictionaryActivity.getDatabaseAccessor().addToHistory(data[0], Utils.initCap(data[7].toLowerCase()), System.currentTimeMillis(), max);
                            inStudyPlan = dictionaryActivity.getDatabaseAccessor().isInStudyPlan(data[0]);
                        }
                    } else {
                        other = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWordForPopup(word, max);
                        inStudyPlan = dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(word);
                    }
                } catch (Exception e) {
                    // A failing lookup leaves the results unset, so onPostExecute shows the
                    // not-found message.
                    LogUtils.log(getActivity(), e);
                }
            }

            @Override
            public void onPostExecute() {
                isCurrentEnglish = english;
                englishData = data;
                otherData = other;
                currentSerial = data == null ? null : data[0];
                // Found means an English row, or a Khmer result with at least one meaning after
                // index 0; the English headword is shown capitalised from data[7].
                currentWord = data != null ? Utils.initCap(data[7].toLowerCase()) : (other != null && other.length() > 1 ? word : null);
                if (currentWord != null) {
                    // History and the study-plan label change only for a found word. After a miss
                    // the label keeps its last text, but setEntryVisible hides the button.
                    dictionaryActivity.setHistoryChanged(true);
                    studyPlanButton.setText(inStudyPlan ? R.string.remove_from_study_plan : R.string.add_to_study_plan);
                }
                searchedWord = word;
                // Set even on a miss, so showEntry can print the word in the not-found text.
                showEntry(word);
                Utils.hideKeyboard(getActivity());
                dictionaryActivity.onActionPerformed(true);
            }
        }.start();
    }

    private void setEntryVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.button_speak).setVisibility(visibility);
        findViewById(R.id.button_share).setVisibility(visibility);
        studyPlanButton.setVisibility(visibility);
    }

    /**
     * The meanings of the entry shown: Khmer ones for an English word, English ones for a Khmer
     * word.
     */
    private List<String> getMeanings() {
        List<String> meanings = new ArrayList<>();
        try {
            if (englishData != null) {
                // English meanings come from the static DatabaseAccessor.getMeanings applied to
                // the stored row.
                return DatabaseAccessor.getMeanings(englishData);
            } else if (otherData != null) {
                // Index 0 is skipped. On a JSON error, the meanings read so far are still
                // returned.
                for (int i = 1; i < otherData.length(); i++) {
                    meanings.add(otherData.getString(i));
                }
            }
        } catch (Exception e) {
            LogUtils.log(getActivity(), e);
        }
        return meanings;
    }

    private void showEntry(String searched) {
        try {
            setEntryVisible(currentWord != null);
            wordView.setTextColor(dictionaryActivity.getMainTextColor());
            meaningsView.setTextColor(dictionaryActivity.getMainTextColor());
            SpannableStringBuilder text = new SpannableStringBuilder();
            if (currentWord == null) {
                wordView.setText(searched);
                // not_found is a format string that takes the searched word.
                text.append(String.format(Locale.ENGLISH, getString(R.string.not_found), searched));
            } else if (englishData != null) {
                wordView.setTypeface(dictionaryActivity.getRobotoRegularTypeface());
                // data[2], when present, follows the headword after two spaces.
                wordView.setText(englishData[2] == null ? currentWord : currentWord + "  " + englishData[2]);
                // The main meaning comes first, in bold, on its own line.
                appendOther(text, englishData[1], true);
                if (englishData[3] != null) {
                    // data[3] is a JSON array of groups. Element 0 of each group is an int that
                    // getForwordMappingValue turns into a heading, and each later element is one
                    // meaning: a string in the other language followed by English words.
                    JSONArray groups = new JSONArray(englishData[3]);
                    for (int i = 0; i < groups.length(); i++) {
                        JSONArray group = groups.getJSONArray(i);
                        appendLabel(text, dictionaryActivity.getForwordMappingValue(group.getInt(0)));
                        for (int j = 1; j < group.length(); j++) {
                            JSONArray meaning = group.getJSONArray(j);
                            text.append(j + ". ");
                            appendOther(text, meaning.getString(0), false);
                            List<String> english = new ArrayList<>();
                            for (int k = 1; k < meaning.length(); k++) {
                                // An empty English entry stands for the headword itself. It is
                                // dropped along with any case-insensitive match of the headword,
                                // so under Kite the meaning [X, "", "Toy"] prints as "1. X  (Toy)"
                                // and [X, "kite"] prints as just "1. X".
                                String eng = "".equals(meaning.getString(k)) ? currentWord : Utils.initCap(meaning.getString(k).toLowerCase());
                                if (!eng.equalsIgnoreCase(currentWord)) {
                                    english.add(eng);
                                }
                            }
                            if (!english.isEmpty()) {
                                text.append("  (");
                                appendLinks(text, english);
                                text.append(")");
                            }
                            text.append("\n");
                        }
                    }
                }
                if (!TextUtils.isEmpty(englishData[6])) {
                    appendLabel(text, getString(R.string.show_def));
                    appendEnglish(text, englishData[6]);
                }
                if (!TextUtils.isEmpty(englishData[4])) {
                    appendLabel(text, getString(R.string.show_example));
                    // Each ';'-separated example goes on its own bulleted line.
                    for (String example : englishData[4].split(";")) {
                        appendEnglish(text, "• " + example.trim());
                    }
                }
                if (!TextUtils.isEmpty(englishData[5])) {
                    appendLabel(text, getString(R.string.show_antonyms));
                    List<String> antonyms = new ArrayList<>();
                    // Antonyms are split on commas, trimmed and capitalised, so " hot,COLD" gives
                    // the links Hot and Cold.
                    for (String antonym : englishData[5].split(",")) {
                        antonyms.add(Utils.initCap(antonym.trim().toLowerCase()));
                    }
                    appendLinks(text, antonyms);
                }
            } else {
                wordView.setTypeface(dictionaryActivity.getToTypeface());
                // A Khmer headword goes through getFormattedString and is shown in the
                // other-language typeface, with its English meanings as links.
                wordView.setText(dictionaryActivity.getFormattedString(currentWord));
                appendLinks(text, getMeanings());
            }
            // The headword is drawn at 1.5 times the font size for its language, in pixels, so a
            // size of 20 becomes 30.
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f * (isCurrentEnglish ? dictionaryActivity.getEnglishFontSize() : dictionaryActivity.getOtherFontSize()));
            // Text is set only here, at the end, so a failure while building leaves the earlier
            // meanings in place even though wordView may already be updated.
            meaningsView.setText(text);
        } catch (Exception e) {
            LogUtils.log(getActivity(), e);
        }
    }

    private void appendOther(SpannableStringBuilder text, String meaning, boolean isMain) {
        int start = text.length();
        text.append(dictionaryActivity.getFormattedString(meaning));
        // The size span is cast to int pixels. For the main meaning a bold span covers the same
        // range and a newline follows; other meanings stay inline so that their English list can
        // follow on the same line.
        text.setSpan(new AbsoluteSizeSpan((int) dictionaryActivity.getOtherFontSize()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isMain) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append("\n");
        }
    }

    private void appendEnglish(SpannableStringBuilder text, String line) {
        int start = text.length();
        text.append(line);
        text.setSpan(new AbsoluteSizeSpan((int) dictionaryActivity.getEnglishFontSize()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append("\n");
    }

    private void appendLabel(SpannableStringBuilder text, String label) {
        // The leading newline leaves a blank line above the label when the text so far already
        // ends in one.
        text.append("\n");
        int start = text.length();
        text.append(label);
        text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(dictionaryActivity.getExpandableListTextColor()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append("\n");
    }

    /**
     * Appends the English words, each one a link to its own entry when links are on.
     */
    private void appendLinks(SpannableStringBuilder text, List<String> words) {
        for (int i = 0; i < words.size(); i++) {
            if (i > 0) {
                // The ", " separators fall outside every span, so [Hot, Cold] gives "Hot, Cold"
                // with two separate spans.
                text.append(", ");
            }
            final String word = words.get(i);
            int start = text.length();
            text.append(word);
            text.setSpan(new AbsoluteSizeSpan((int) dictionaryActivity.getEnglishFontSize()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With links off, the words keep only their size span.
            if (dictionaryActivity.isEnableLinks()) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Tapping a word runs a fresh search for it, which replaces the shown
                        // entry.
                        search(word);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(dictionaryActivity.getLinkTextColor());
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void toggleStudyPlan() {
        if (currentWord == null) {
            return;
        }
        // The button's label is the only record of the state: the add text means add, and any
        // other text means remove.
        boolean add = getString(R.string.add_to_study_plan).contentEquals(studyPlanButton.getText());
        // English entries are added or removed by serial, Khmer ones by their word text.
        if (isCurrentEnglish) {
            if (add) {
                dictionaryActivity.getDatabaseAccessor().addToStudyPlan(currentSerial, currentWord, System.currentTimeMillis());
            } else {
                dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(currentSerial);
            }
        } else if (add) {
            dictionaryActivity.getDatabaseAccessor().addToStudyPlanOther(currentWord, System.currentTimeMillis());
        } else {
            dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther(Collections.singletonList(currentWord));
        }
        studyPlanButton.setText(add ? R.string.remove_from_study_plan : R.string.add_to_study_plan);
        // Tells the other tabs that the study plan changed; the message carries no data.
        getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is one-shot: it is cleared before the keyboard is hidden, so later resumes
        // leave the keyboard alone.
        if (dictionaryActivity.isDontPopupKeyboardRequestPending()) {
            dictionaryActivity.celarDontPopupKeyboardRequest();
            Utils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void broadcastMessageReceived(String key, String message) {
        // Lets other tabs start a search here, or redo the keyboard state after a change made
        // elsewhere.
        if ("BROADCAST_SEARCH_KEY".equals(key)) {
            search(message);
        } else if ("SYNC_KEYBOARD".equals(key)) {
            syncKeyboard();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("KEY_BUILT_IN_KEYBOARD_ON_OFF".equals(key)) {
            syncKeyboard();
        } else if (("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) && searchedWord != null) {
            showEntry(searchedWord);
        }
    }
}
