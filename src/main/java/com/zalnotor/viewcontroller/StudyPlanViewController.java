/*
 * Shows the study-plan words with their translation and saved time, and lets the user tick rows,
 * share the ticked words as text, or delete them. The constructor wires the buttons and the
 * select-all box, then loadStudyPlanAndDisplay fills studyPlanData in a background task. The inner
 * adapter reads that list for every row. Slot 5 of each row is the selection flag that the
 * checkboxes, share and delete read or write. A broadcast only marks the plan as changed, and the
 * reload waits for the next onResume. Tapping a row broadcasts its word for search and switches to
 * tab 0.
 */
package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.km.DictionaryActivity;
import com.eltefen.km.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StudyPlanViewController extends AbstractViewController {

    /**
     * Formats the millisecond timestamp read in loadStudyPlanFromDatabase into each row's date
     * text, to the minute. Locale.ENGLISH keeps the digits and layout the same on every device
     * locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    /**
     * Starts left-aligned. The constructor replaces it with the activity's gravity, which is
     * applied to the translation text of each newly inflated row.
     */
    private int gravity = Gravity.LEFT;

    // Each row: [0] id, [1] word, [2] formatted translation, [3] raw translation, [4] date, [5] selected ("1"/"0")
    private final List<String[]> studyPlanData = new ArrayList<String[]>();
    /**
     * Passed unchanged to getStudyPlanWidthWord on every load.
     */
    private String ordering;

    private DictionaryActivity dictionaryActivity;
    /**
     * -1 means no tint. Any other value is applied to the select-all box and to each row checkbox.
     */
    private int tintColor;

    private StudyPlanListAdapter studyPlanListAdapter;
    /**
     * Set by broadcastMessageReceived and consumed by onResume, so a change made elsewhere reloads
     * the list once, when this screen comes back.
     */
    private boolean isStudyPlanChanged;

    private ListView listView;
    private ViewAnimator mainViewAnimator;
    private CheckBox checkBoxAll;

    private Typeface toTypeface;

    public StudyPlanViewController(AbstractTabRootManager tabRootManager, String ordering) {
        super(tabRootManager, R.layout.study_plan_or_history);

        // A failure anywhere in setup is only printed. The remaining steps of the block are then
        // skipped.
        try {
            this.ordering = ordering;

            // The host is cast to DictionaryActivity, which supplies the tint, typeface, gravity,
            // fonts and the database accessor used throughout.
            this.dictionaryActivity = (DictionaryActivity) getActivity();
            tintColor = dictionaryActivity.getTintColor();

            studyPlanListAdapter = new StudyPlanListAdapter(getActivity());
            isStudyPlanChanged = false;

            listView = (ListView) findViewById(R.id.list_view);
            mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
            checkBoxAll = (CheckBox) findViewById(R.id.check_box_all);

            if (tintColor != -1) {
                Utils.setTintColor(checkBoxAll, tintColor);
            }

            findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareWordsFromStudyPlan();
                }
            });

            findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteSelectedWordsFromStudyPlan();
                }
            });

            // Writes the flag into every loaded row instead of toggling row checkboxes, then
            // redraws; getView rebuilds each checkbox from that flag. Unticking a single row does
            // not untick this box.
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            for (int i = 0, size = studyPlanData.size(); i < size; i++) {
                                studyPlanData.get(i)[5] = "1";
                            }
                        } else {
                            for (int i = 0, size = studyPlanData.size(); i < size; i++) {
                                studyPlanData.get(i)[5] = "0";
                            }
                        }
                        studyPlanListAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
            gravity = ((DictionaryActivity) getActivity()).getGravity();

            // The adapter is attached before the first load so that notifyDataSetChanged in
            // onPostExecute redraws a list that is already bound.
            listView.setAdapter(studyPlanListAdapter);

            loadStudyPlanAndDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Utils.hideKeyboard(getActivity());

            // The flag is cleared before the reload starts, so a broadcast arriving during the
            // load sets it again and causes one more reload on the next resume.
            if (isStudyPlanChanged) {
                isStudyPlanChanged = false;
                loadStudyPlanAndDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Child 0 of the animator is shown while loading and child 1 once the list is ready. An empty
     * result shows an alert whose OK button closes this controller.
     */
    private void loadStudyPlanAndDisplay() {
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
                // Fills studyPlanData here; the adapter is told about the new rows only
                // afterwards, in onPostExecute.
                loadStudyPlanFromDatabase();
            }

            @Override
            public void onPostExecute() {
                try {
                    studyPlanListAdapter.notifyDataSetChanged();
                    mainViewAnimator.setDisplayedChild(1);

                    if (studyPlanData.size() <= 0) {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan), getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    @Override
    public void broadcastMessageReceived(String key, String message) {
        // Only this key marks the plan as changed; the message text is ignored.
        if ("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME".equals(key)) {
            isStudyPlanChanged = true;
        }
    }

    private void loadStudyPlanFromDatabase() {
        try {
            // Each source row is [id, word, translation, time in milliseconds]. It is remapped
            // into the six-slot layout described above studyPlanData.
            List<String[]> list = dictionaryActivity.getDatabaseAccessor().getStudyPlanWidthWord(ordering);
            // The list is cleared only after the query returns, so a failing query keeps the old
            // rows. A failure inside the loop leaves the rows added up to that point.
            studyPlanData.clear();
            String[] temp;
            String[] tempItem;
            for (int i = 0; i < list.size(); i++) {
                tempItem = list.get(i);
                temp = new String[6];
                temp[0] = tempItem[0];
                temp[1] = tempItem[1];

                temp[3] = tempItem[2];
                // Long.parseLong throws on a non-numeric time. The outer catch then stops the
                // loop, and the list ends before that row.
                temp[4] = DATE_FORMAT.format(new Date(Long.parseLong(tempItem[3])));

                // Every reload starts with no row selected.
                temp[5] = "0";

                // The display text is derived from the raw translation. The raw form stays in slot
                // 3 and is what gets shared.
                temp[2] = ((DictionaryActivity) getActivity()).getFormattedString(temp[3]);
                studyPlanData.add(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareWordsFromStudyPlan() {
        try {
            List<String> list = new ArrayList<String>();
            String message = "";

            // Walks backwards, so the shared text lists the ticked words in reverse display order.
            // For example, ticked rows A and C give the line for C before the line for A, each as
            // word, colon, raw translation.
            for (int i = studyPlanData.size() - 1; i >= 0; i--) {
                if ("1".equals(studyPlanData.get(i)[5])) {
                    list.add(studyPlanData.get(i)[0]);
                    message += studyPlanData.get(i)[1] + ":" + studyPlanData.get(i)[3] + "\n";
                }
            }

            // list only counts the ticked rows. With none ticked, an alert is shown instead of the
            // share chooser.
            if (list.size() > 0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                getActivity().startActivity(Intent.createChooser(sendIntent, "Share"));
            } else {
                Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteSelectedWordsFromStudyPlan() {
        try {
            // The yes button runs the actual deletion; the no button only closes the dialog.
            Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_selected_words_confirm_studyplan), getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedWordsFromStudyPlanConfirmed();
                        }
                    }, getString(R.string.no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteSelectedWordsFromStudyPlanConfirmed() {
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
                    List<String> list = new ArrayList<String>();

                    // Iterating from the end lets remove(i) run without shifting indexes that are
                    // still to be visited. Rows leave the in-memory list before the database
                    // delete; a failed delete reloads them.
                    for (int i = studyPlanData.size() - 1; i >= 0; i--) {
                        if ("1".equals(studyPlanData.get(i)[5])) {
                            list.add(studyPlanData.get(i)[0]);
                            studyPlanData.remove(i);
                        }
                    }
                    // When nothing is ticked, the database call is skipped and the list is only
                    // redrawn.
                    if (list.size() > 0) {
                        dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reloads the rows from the database so the list again matches what is stored.
                    loadStudyPlanFromDatabase();
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    // Redraws first, so the rows that were removed in doInBackground disappear
                    // before the empty check.
                    studyPlanListAdapter.notifyDataSetChanged();

                    if (studyPlanData.size() <= 0) {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan), getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    }

                    mainViewAnimator.setDisplayedChild(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only the font factor keys matter. getView applies sizes only when it inflates a new
            // row, so the adapter is set again to inflate every row.
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded because the constructor's catch can leave the adapter unset.
     */
    private void handleFontSizeChanged() {
        try {
            if (studyPlanListAdapter != null) {
                listView.setAdapter(studyPlanListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads studyPlanData directly, so every change to that list needs a following
     * notifyDataSetChanged before the list shows it.
     */
    public class StudyPlanListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private int backgroundResourceID;

        public StudyPlanListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // Fetched once per adapter and applied to every row it inflates.
            backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
        }

        public int getCount() {
            return studyPlanData.size();
        }

        public Object getItem(int position) {
            // Returns the row's String array, or null for an index past the end.
            if (studyPlanData != null && studyPlanData.size() > position) {
                return studyPlanData.get(position);
            }
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;

            try {
                // Fonts, colours, typeface, background and tint are set only when a row is
                // inflated. Recycled rows keep the values they already had.
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);

                    holder = new ViewHolder();
                    holder.englishTextView = (TextView) view.findViewById(R.id.english_word);
                    holder.transTextView = (TextView) view.findViewById(R.id.trans_word);
                    holder.checkbox = (CheckBox) view.findViewById(R.id.check_box);

                    holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
                    holder.transTextView.setTypeface(toTypeface);
                    holder.transTextView.setGravity(gravity);
                    holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());

                    holder.timeTextView = (TextView) view.findViewById(R.id.time_view);
                    // Time text is 70% of the English size; for example, 40 px English text gives
                    // 28 px time text.
                    holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * .7f);

                    holder.englishTextView.setTextColor(dictionaryActivity.getMainTextColor());
                    holder.transTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                    holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());

                    view.setBackgroundResource(backgroundResourceID);

                    if (tintColor != -1) {
                        Utils.setTintColor(holder.checkbox, tintColor);
                    }

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }

                final String[] studyPlan = studyPlanData.get(position);

                holder.englishTextView.setText(studyPlan[1]);
                holder.transTextView.setText(studyPlan[2]);
                holder.timeTextView.setText(studyPlan[4]);
                // The old listener is removed first so that setChecked on a recycled row does not
                // write into the array of the row it showed before.
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked("1".equals(studyPlan[5]));
                // The listener holds this row's array, so a tick changes its slot 5 in place
                // without a redraw.
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            studyPlan[5] = "1";
                        } else {
                            studyPlan[5] = "0";
                        }
                    }
                });
                // Sends the word on BROADCAST_SEARCH_KEY before switching to tab 0, so the search
                // key is delivered before that tab is shown.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", studyPlan[1]);
                        ((DictionaryActivity) getActivity()).setCurrentTab(0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Stored in the row's tag so that recycled rows skip the findViewById lookups.
         */
        class ViewHolder {

            TextView englishTextView;
            TextView transTextView;
            TextView timeTextView;

            CheckBox checkbox;
        }

    }

}
