/*
 * Shows the saved study-plan entries that the activity's database accessor returns for the given
 * ordering, and lets the user tick entries to share as plain text or delete. Tapping a row
 * switches to the first tab with a search. Each entry is a six-slot String array in studyPlanData,
 * which the adapter reads directly; slot 5 holds the tick state shared by the row checkboxes, the
 * select-all box and both actions. Loading and deleting run through MyAsyncTask: the first
 * animator child shows while working, then the list is refreshed and shown. An empty list brings
 * up an alert whose OK closes the screen.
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

public class StudyPlanOtherViewController extends AbstractViewController{

    private DictionaryActivity dictionaryActivity;

    /**
     * Typeface and gravity for the translation text view; LEFT is only the default until the
     * constructor reads both values from the activity.
     */
    private Typeface toTypeface;
    private int gravity = Gravity.LEFT;

    /**
     * A value of -1 means no tint is applied, both to the select-all box and to each inflated row
     * checkbox.
     */
    private int tintColor;

    /**
     * Slot layout per row: 0 is the key passed to the database delete, 1 the displayed word, 2 the
     * formatted form of slot 3, 3 the text shared and broadcast as a search key, 4 the formatted
     * time, and 5 the tick flag "1" or "0".
     */
    private final List<String[]> studyPlanData = new ArrayList<>();

    /**
     * Set by broadcastMessageReceived and consumed by onResume, so the reload waits until this
     * screen is shown again.
     */
    private boolean isStudyPlanChanged;
    /**
     * Child 0 is shown while a load or delete runs; child 1 shows the list.
     */
    private ViewAnimator mainViewAnimator;
    private ListView listView;

    private StudyPlanListAdapter studyPlanListAdapter;
    private CheckBox checkBoxAll;
    /**
     * Passed unchanged to getStudyPlanOtherWidthWord on every load.
     */
    private String ordering;

    /**
     * Formats stored epoch milliseconds to minute precision, with English locale digits.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);


    public StudyPlanOtherViewController(AbstractTabRootManager tabRootManager, String ordering) {
        super(tabRootManager, R.layout.study_plan_or_history);

        // All setup shares one try block, so an exception partway leaves the later listeners unset
        // and skips the first load.
        try {
            this.ordering = ordering;

            dictionaryActivity = (DictionaryActivity)getActivity();
            tintColor = dictionaryActivity.getTintColor();

            // The adapter constructor reads the background resource from dictionaryActivity, so
            // that field must be assigned first, as it is on the line above.
            studyPlanListAdapter = new StudyPlanListAdapter(getActivity());

            isStudyPlanChanged = false;

            listView = (ListView) findViewById(R.id.list_view);
            mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);

            checkBoxAll = (CheckBox) findViewById(R.id.check_box_all);
            if(tintColor!=-1)
                Utils.setTintColor(checkBoxAll, tintColor);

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

            // Writes the same flag into slot 5 of every row, then notifies the adapter so visible
            // checkboxes rebind. Ticking a single row does not update this box, so it can stay
            // checked while some rows are unticked.
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if(isChecked) {
                            for (int i = 0, count=studyPlanData.size(); i< count; i++) {
                                studyPlanData.get(i)[5]="1";
                            }
                        }else{
                            for (int i = 0, count=studyPlanData.size(); i< count; i++) {
                                studyPlanData.get(i)[5]="0";
                            }
                        }

                        studyPlanListAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


            // Read before the adapter is attached, so the first inflated rows already use this
            // typeface and gravity.
            toTypeface = ((DictionaryActivity)getActivity()).getToTypeface();
            gravity = ((DictionaryActivity)getActivity()).getGravity();

            listView.setAdapter(studyPlanListAdapter);

            loadStudyPlanAndDisplay();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Utils.hideKeyboard(getActivity());

            // The flag is cleared before the reload starts, so a broadcast that arrives during the
            // reload sets it again for the next resume.
            if(isStudyPlanChanged){
                isStudyPlanChanged = false;
                loadStudyPlanAndDisplay();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadStudyPlanAndDisplay(){

        new MyAsyncTask() {
            @Override
            public void onPreExecute() {

                try {
                    mainViewAnimator.setDisplayedChild(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void doInBackground() {
                loadStudyPlanFromDatabase();
            }

            @Override
            public void onPostExecute() {

                try {
                    studyPlanListAdapter.notifyDataSetChanged();

                    mainViewAnimator.setDisplayedChild(1);

                    // After the list is shown, an empty result brings up an alert whose OK button
                    // finishes this controller.
                    if(studyPlanData.size()<=0){
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan), getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }


    @Override
    public void broadcastMessageReceived(String key, String value) {

        // Only this key is acted on and its value is ignored; the reload is deferred to onResume.
        if("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME".equals(key)){
            isStudyPlanChanged = true;
        }
    }

    /**
     * Maps each database row into the six-slot layout. Slot 2 is derived from slot 3 through
     * getFormattedString, slot 4 from the millisecond string, and every tick is reset to "0". The
     * list is cleared first, so a parse failure partway, for example a non-numeric time throwing
     * NumberFormatException, keeps only the rows added before it.
     */
    private void loadStudyPlanFromDatabase(){
        try {
            List<String[]> list =dictionaryActivity.getDatabaseAccessor().getStudyPlanOtherWidthWord(ordering);

            studyPlanData.clear();
            for(int i=0; i<list.size(); i++){
                String wordInfo[] = list.get(i);

                String[] studyPlan = new String[6];
                studyPlan[0] = wordInfo[0];
                studyPlan[1] = wordInfo[1];
                studyPlan[3] = wordInfo[2];
                studyPlan[4] = DATE_FORMAT.format(new Date(Long.parseLong(wordInfo[3])));
                studyPlan[5] = "0";

                studyPlan[2] = ((DictionaryActivity) getActivity()).getFormattedString(studyPlan[3]);

                studyPlanData.add(studyPlan);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Walks from the last row to the first, so ticked rows appear in reverse list order. With rows
     * 0 and 2 ticked, row 2's "slot1:slot3" line comes first, then row 0's. The words list only
     * serves to count the selection.
     */
    private void shareWordsFromStudyPlan(){
        try {
            List<String> words = new ArrayList<>();
            String message = "";
            for(int i=studyPlanData.size()-1; i>=0; i--){
                if("1".equals(studyPlanData.get(i)[5])){
                    words.add(studyPlanData.get(i)[0]);
                    message += (studyPlanData.get(i)[1] + ":" + studyPlanData.get(i)[3] + "\n");
                }
            }

            if(words.size()>0){
                // Hands the text to a system chooser titled "Share"; with no ticked rows an alert
                // is shown instead.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));

            }else {
                Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void deleteSelectedWordsFromStudyPlan(){
        try{

            // Deletion happens only through the yes button; the no button's handler does nothing,
            // so the dialog just closes.
            Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_selected_words_confirm_studyplan), getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelectedWordsFromStudyPlanConfirmed();
                }
            }, getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void deleteSelectedWordsFromStudyPlanConfirmed(){

        new MyAsyncTask() {
            @Override
            public void onPreExecute() {

                try {
                    mainViewAnimator.setDisplayedChild(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void doInBackground() {
                try{

                    List<String> words = new ArrayList<>();
                    // Iterating backward keeps indices of unchecked rows valid after remove(i).
                    // With rows 1 and 2 ticked, index 2 goes first and index 1 still names the
                    // original row 1; a forward loop would skip the row that shifts into a removed
                    // slot.
                    for(int i=studyPlanData.size()-1; i>=0; i--){
                        if("1".equals(studyPlanData.get(i)[5])){
                            words.add(studyPlanData.get(i)[0]); /* add key/word */
                            // Rows are removed from studyPlanData before the database call; a
                            // failed database delete reads the list again.
                            studyPlanData.remove(i);
                        }
                    }

                    // When nothing is ticked the database is not called and the list is left
                    // unchanged.
                    if(words.size()>0){
                        /* remove from database */
                        dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther(words);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    loadStudyPlanFromDatabase();
                }
            }

            @Override
            public void onPostExecute() {

                try {
                    studyPlanListAdapter.notifyDataSetChanged();

                    mainViewAnimator.setDisplayedChild(1);

                    // Same empty-list handling as a load: an alert whose OK closes the screen.
                    if(studyPlanData.size()<=0){
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan), getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();

    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        try{

            // Both font keys lead to the same rebuild; every other preference key is ignored.
            if("KEY_FONT_FACTOR_ENGLISH".equals(key)){
                handleFontSizeChanged();
            }else if("KEY_FONT_FACTOR_BENGALI".equals(key)){
                handleFontSizeChanged();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void handleFontSizeChanged(){

        try{


            if(studyPlanListAdapter!=null){
                // Sizes are set when a row is inflated, so setting the adapter again inflates
                // every row at the new size.
                listView.setAdapter(studyPlanListAdapter);
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Renders studyPlanData directly, so callers must change that list and then call
     * notifyDataSetChanged.
     */
    public class StudyPlanListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int backgroundResourceID;

        public StudyPlanListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // Read once and applied to every row view when it is first inflated.
            backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
        }

        @Override
        public int getCount() {
            return studyPlanData.size();
        }

        @Override
        public Object getItem(int index) {
            // Returns null for an index at or beyond the list size rather than throwing.
            return studyPlanData!=null && studyPlanData.size()>index?studyPlanData.get(index):null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell entries apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            try {
                ViewHolder holder;

                if (view == null) {
                    view = mInflater.inflate(R.layout.study_plan_or_history_other_list_content, null);

                    holder = new ViewHolder();

                    holder.englishTextView = (TextView) view.findViewById(R.id.english_word);
                    holder.transTextView = (TextView) view.findViewById(R.id.trans_word);
                    holder.checkbox = (CheckBox) view.findViewById(R.id.check_box);

                    // font size set
                    holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());

                    holder.transTextView.setTypeface(toTypeface);
                    holder.transTextView.setGravity(gravity);
                    holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());

                    holder.timeTextView = (TextView) view.findViewById(R.id.time_view);
                    // The time label is 70 percent of the English font size, for example 20 px
                    // becomes 14 px.
                    holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);

                    // bg set
                    view.setBackgroundResource(backgroundResourceID);

                    if (tintColor != -1) {
                        Utils.setTintColor(holder.checkbox, tintColor);
                    }


                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                final String[] studyPlan = studyPlanData.get(position);

                holder.englishTextView.setText(studyPlan[1]);
                holder.transTextView.setText(studyPlan[2]);
                holder.timeTextView.setText(studyPlan[4]);




                // The old listener is removed before setChecked, so restoring a recycled
                // checkbox's state cannot write into slot 5 of the row it showed before.
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked("1".equals(studyPlan[5]));
                // Captures this row's array, so ticks go straight into the shared list that share,
                // delete and select-all read.
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked)
                            studyPlan[5] = "1";
                        else
                            studyPlan[5] = "0";

                    }
                });


                // Sends slot 3 as the search key to the other tabs, then switches the activity to
                // tab 0.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", studyPlan[3]);
                        ((DictionaryActivity) getActivity()).setCurrentTab(0);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            return view;

        }

        /**
         * Caches the row's child views, stored as the view tag, so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            TextView englishTextView;
            TextView timeTextView;
            TextView transTextView;

            CheckBox checkbox;

        }
    }
}
