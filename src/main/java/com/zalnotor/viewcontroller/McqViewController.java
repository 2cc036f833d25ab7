/*
 * Runs a multiple-choice vocabulary quiz inside a tab, then offers to save the result as a
 * percentage score under a user name. The main view animator has three children: 0 is the loading
 * view, 1 is the quiz and 2 is the score-saving form. Database reads run in the background step of
 * MyAsyncTask, and view changes run in its pre and post steps. Those steps share mcqIds,
 * currentIndex, mcqData, isEnabled and the two counters. The order is: loadMcqData fetches the id
 * list and the first question, showData renders it, a checked option calls optionPressed, which
 * scores the answer and prefetches the next question, and showNext renders that question or moves
 * to score saving.
 */
package com.zalnotor.viewcontroller;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotor.db.McqData;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.km.DictionaryActivity;
import com.eltefen.km.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the checked-change listener of the four option checkboxes; both listener
 * methods map the option ids to slots 0 to 3 in the order one, two, three, four.
 */
public class McqViewController extends AbstractViewController implements OnClickListener, OnCheckedChangeListener{
	/**
	 * Word-source codes read from KEY_WORDS_TYPE; they are passed to the database accessor and
	 * choose the message in showNoSufficientData.
	 */
	public static final int TYPE_ALL_WORDS=1;
	public static final int TYPE_STUDYPLAN_EN_WORDS=2;
	public static final int TYPE_HISTORY_EN_WORDS=3;
	public static final int TYPE_STUDYPLAN_OTHER_WORDS=4;
	public static final int TYPE_HISTORY_OTHER_WORDS=5;
	/**
	 * Bundle keys read by the constructor; a missing KEY_IS_EN_TO_OTHER means true, and a missing
	 * int key reads as 0.
	 */
	public static final String KEY_IS_EN_TO_OTHER="KEY_IS_EN_TO_OTHER";
	public static final String KEY_WORDS_TYPE="KEY_WORDS_TYPE";	
	public static final String KEY_TEST_TYPE_ID="KEY_TEST_TYPE_ID";
	/**
	 * Two zero-padded counts separated by three spaces, for example 3 right and 12 wrong gives "03
	 * 12"; showScore colours characters 0-2 and 5-7 of this layout.
	 */
	private static final String SCORE_FORMAT="%02d   %02d";	
	/**
	 * Container ids handed to setBackgroundResources in the constructor.
	 */
	private static final int[] VIEW_IDS=new int[] {R.id.cont_1,R.id.cont_2,R.id.cont_3,R.id.cont_4};
	
	private DictionaryActivity dictionaryActivity;
	/**
	 * Gates option input; it is false until showData finishes and is set false again as soon as an
	 * answer is scored.
	 */
	private boolean isEnabled=true;
	private ViewAnimator mainViewAnimator;
	/**
	 * One String[] per question, each passed to getMcqData to build that question.
	 */
	private List<String[]> mcqIds;
	/**
	 * Index into mcqIds; optionPressed advances it before Next is pressed, so while an answer is
	 * shown it already points at the following question.
	 */
	private int currentIndex;
	private boolean isEnToOther;
	private AppCompatEditText usernameField;
	private int wordType,testTypeID;
	/**
	 * The question being shown, or after an answer the prefetched next one.
	 */
	private McqData mcqData;	
	private TextView scoreSavingOptionView;
	private TextView scoreView;
	private TextView topTextView;
	/**
	 * Serial and word of the shown question, used by the study-plan button.
	 */
	private String currentSerial; 
	private String currentWord; 
	private Button showNextButton,addToStudyPlanButton,buttonPronunce;
	private CheckBox mcq1,mcq2,mcq3,mcq4;	
	private int successCount=0,errorCount=0;
	/**
	 * Slot 0 to 3 that holds the correct answer for the current question.
	 */
	private int correctIndex=0;	
	private List<String> answers=new ArrayList<String>();
	private Typeface toTypeface;
	private int gravity; 
	private float englishFontSize,otherFontSize;
	
	/**
	 * Locks portrait and hides the tab widget; onDestroy undoes both.
	 */
	public McqViewController(AbstractTabRootManager tabRootManager, Bundle data){
		super(tabRootManager, R.layout.mcq_mode);
		try{
			dictionaryActivity=(DictionaryActivity) getActivity();
			final View view=getView();
			dictionaryActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			dictionaryActivity.hideTabWidget();
			dictionaryActivity.setBackgroundResources(view, VIEW_IDS);
			dictionaryActivity.setCompoundButtonsAndSeekBarTintColor(view);
			mainViewAnimator=(ViewAnimator)findViewById(R.id.main_view_flipper);
			isEnToOther=data.getBoolean(KEY_IS_EN_TO_OTHER,true);
			wordType=data.getInt(KEY_WORDS_TYPE);	
			testTypeID=data.getInt(KEY_TEST_TYPE_ID);	
			currentIndex=0;			
			usernameField=(AppCompatEditText)findViewById(R.id.username_field);
			scoreSavingOptionView=(TextView)findViewById(R.id.score_showing_view);
			scoreView=(TextView)findViewById(R.id.score_view);
			topTextView=(TextView)findViewById(R.id.top_text_view);
			buttonPronunce=(Button)findViewById(R.id.button_pronunce);
			showNextButton=(Button)findViewById(R.id.button_next);			
			addToStudyPlanButton=(Button)findViewById(R.id.button_add_to_studyplan);
			addToStudyPlanButton.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					try{
						// The button label is the only record of whether the current word is in
						// the study plan, so the toggle compares the label with the add string;
						// showData resets the label from mcqData.isInStudyPlan for every question.
						if(addToStudyPlanButton.getText().toString().equals(getString(R.string.add_to_study_plan))){
							addToStudyPlanButton.setText(getString(R.string.remove_from_study_plan));
							dictionaryActivity.getDatabaseAccessor().addToStudyPlan(currentSerial, currentWord, System.currentTimeMillis());
						}
						else{
							addToStudyPlanButton.setText(getString(R.string.add_to_study_plan));
							dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(currentSerial);
						}
						// Notifies other tab controllers that the study plan changed.
						getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);						
					}catch(Exception e){
						e.printStackTrace();
					}					
				}
			});			
			// Next stays disabled until optionPressed has scored an answer and prefetched the next
			// question.
			showNextButton.setEnabled(false);
			showNextButton.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					showNext();					
				}
			});
			// The pronounce button speaks the question text; it checks from-language speech
			// support when the question is English-side, otherwise to-language support.
			if(isEnToOther){			
				if(dictionaryActivity.isFromLanguageTTSAvailable()){
					buttonPronunce.setVisibility(View.VISIBLE);
					buttonPronunce.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {						
							dictionaryActivity.speak(topTextView.getText().toString(),isEnToOther);
						}
					});			
				}
				else{
					buttonPronunce.setVisibility(View.GONE);
				}
			}
			else{
				if(dictionaryActivity.isToLanguageTTSAvailable()){
					buttonPronunce.setVisibility(View.VISIBLE);
					buttonPronunce.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							// Availability is checked again at click time before speaking.
							if(dictionaryActivity.isToLanguageTTSAvailable()){
								dictionaryActivity.speak(topTextView.getText().toString(),isEnToOther);								
							}
						}
					});			
				}
				else{
					buttonPronunce.setVisibility(View.GONE);
				}
			}
			mcq1=(CheckBox) findViewById(R.id.option_one);
			mcq2=(CheckBox) findViewById(R.id.option_two);
			mcq3=(CheckBox) findViewById(R.id.option_three);
			mcq4=(CheckBox) findViewById(R.id.option_four);
			mcq1.setOnCheckedChangeListener(this);
			mcq2.setOnCheckedChangeListener(this);
			mcq3.setOnCheckedChangeListener(this);
			mcq4.setOnCheckedChangeListener(this);
			toTypeface=dictionaryActivity.getToTypeface();
			gravity=dictionaryActivity.getGravity();
			englishFontSize=dictionaryActivity.getEnglishFontSize();
			otherFontSize=dictionaryActivity.getOtherFontSize();
			// The to-typeface, gravity and other font size go to whichever side shows the
			// non-English text: the options when en-to-other, otherwise the top question.
			if(isEnToOther){
				mcq1.setTypeface(toTypeface);
				mcq2.setTypeface(toTypeface);
				mcq3.setTypeface(toTypeface);
				mcq4.setTypeface(toTypeface);
				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);								
				mcq1.setGravity(gravity|Gravity.CENTER_VERTICAL);
				mcq2.setGravity(gravity|Gravity.CENTER_VERTICAL);
				mcq3.setGravity(gravity|Gravity.CENTER_VERTICAL);
				mcq4.setGravity(gravity|Gravity.CENTER_VERTICAL);
			}
			else{
				topTextView.setTypeface(toTypeface);
				topTextView.setGravity(gravity|Gravity.CENTER_VERTICAL);
				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);				
			}
			// Ignores checkbox changes until the first question has been rendered.
			isEnabled=false;
			findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// A score is saved only with a non-empty name; otherwise an alert is shown and
					// the form stays open.
					if(usernameField.getText().toString().length()>0){
						Utils.hideKeyboard(getActivity());
						saveScore();
					}
					else{
						Utils.showAlertMessage(getActivity(),getString(R.string.message_please_enter_your_name));
					}
				}
			});
			findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.hideKeyboard(getActivity());
					McqViewController.this.finish();				
				}
			});	
			// Starts the asynchronous load; the quiz view appears only once its post step runs.
			loadMcqData();
			topTextView.setTextColor(dictionaryActivity.getMainTextColor());
			
			findViewById(R.id.container_outer_top).setBackgroundResource(R.drawable.bg_rounded_corners_clear_5dp);
			findViewById(R.id.container_inner_top).setBackgroundResource(R.drawable.shadow_inner_clear_background);
			
			findViewById(R.id.mcq_outer_layout).setBackgroundResource(R.drawable.bg_rounded_corners_clear_5dp);
			findViewById(R.id.mcq_inner_layout).setBackgroundResource(R.drawable.shadow_inner_clear_background);
			
		}catch(Exception e){e.printStackTrace();}	
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// Hides any soft keyboard left open when this controller returns to the foreground.
			Utils.hideKeyboard(getActivity());
		}catch(Exception e){e.printStackTrace();}		
	}
	
	private void loadMcqData() {
		new MyAsyncTask() {
			private boolean hasSufficientData;
			
			public void onPreExecute() {
				try{
					// Shows the loading child while the ids are fetched.
					mainViewAnimator.setDisplayedChild(0);
				}catch(Exception e){e.printStackTrace();}
			};			

			public void doInBackground() {
				try{
					currentIndex=0;
					hasSufficientData=false;
					// Question count comes from preferences, falling back to the default constant.
					int numberOfQuestions=getSharedPreferences().getInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", Constants.DEFAULT_NUMBER_OF_QUESTIONS_IN_TEST);
					mcqIds=dictionaryActivity.getDatabaseAccessor().getMcqData(wordType,numberOfQuestions);
					// Fewer ids than requested counts as insufficient, for example 7 rows for a
					// 10-question test, and leads to showNoSufficientData.
					hasSufficientData=mcqIds.size()>=numberOfQuestions;
					if(hasSufficientData){
						// Prefetches the first question so onPostExecute can render it
						// immediately.
						mcqData=dictionaryActivity.getDatabaseAccessor().getMcqData(mcqIds.get(currentIndex), isEnToOther,wordType);
					}	
				}catch(Exception e){e.printStackTrace();}
			};
			
			public void onPostExecute() {
				try{
					if(hasSufficientData){
						// Switches to the quiz child and shows the 00/00 score before the first
						// question.
						mainViewAnimator.setDisplayedChild(1);
						showScore();
						showData();					
					}
					else{				
						showNoSufficientData();
					}
				}catch(Exception e){e.printStackTrace();}
			};			
		}.start();
	}
	
	private void showData(){
		try{
			// Math.random() is in [0,1), so the cast yields 0, 1, 2 or 3.
			correctIndex=(int) (Math.random()*4);
			answers.clear();
			// Unchecking fires onCheckedChanged with isChecked false, which does nothing, and
			// isEnabled is also false at this point.
			mcq1.setChecked(false);
			mcq2.setChecked(false);
			mcq3.setChecked(false);
			mcq4.setChecked(false);
			mcq1.setEnabled(true);
			mcq2.setEnabled(true);
			mcq3.setEnabled(true);
			mcq4.setEnabled(true);
			mcq1.setTextColor(dictionaryActivity.getMainTextColor());
			mcq2.setTextColor(dictionaryActivity.getMainTextColor());
			mcq3.setTextColor(dictionaryActivity.getMainTextColor());
			mcq4.setTextColor(dictionaryActivity.getMainTextColor());
			answers.add(mcqData.getWrongAnswer1());
			answers.add(mcqData.getWrongAnswer2());
			answers.add(mcqData.getWrongAnswer3());
			// Inserting at correctIndex shifts later wrong answers; with correctIndex 1 the list
			// becomes wrong1, answer, wrong2, wrong3.
			answers.add(correctIndex,mcqData.getAnswer());	
			currentSerial=mcqData.getSerial();
			// The formatted side follows direction: the options when en-to-other, otherwise the
			// question; currentWord is the question in the first case and the correct answer in
			// the second.
			if(isEnToOther){
				currentWord=mcqData.getQuestion();
				topTextView.setText(mcqData.getQuestion());		
				mcq1.setText(dictionaryActivity.getFormattedString(answers.get(0)));
				mcq2.setText(dictionaryActivity.getFormattedString(answers.get(1)));
				mcq3.setText(dictionaryActivity.getFormattedString(answers.get(2)));
				mcq4.setText(dictionaryActivity.getFormattedString(answers.get(3)));
			}
			else{
				currentWord=mcqData.getAnswer();
				topTextView.setText(dictionaryActivity.getFormattedString(mcqData.getQuestion()));		
				mcq1.setText(answers.get(0));
				mcq2.setText(answers.get(1));
				mcq3.setText(answers.get(2));
				mcq4.setText(answers.get(3));
			}
			addToStudyPlanButton.setText(mcqData.isInStudyPlan()?getString(R.string.remove_from_study_plan):getString(R.string.add_to_study_plan));
			// Input is enabled only after every option has new text, colour and state.
			isEnabled=true;
		}catch(Exception e){e.printStackTrace();}
	}
			
	private void optionPressed(final int index){		
		try{
			new MyAsyncTask() {			
				public void onPreExecute() {					
					try{
						// Blocks further input so one answer is scored per question.
						isEnabled=false;
						// The correct option is always coloured; if the chosen slot differs, it is
						// also coloured as wrong and counted as an error.
						switch(correctIndex){
						case 0:
							mcq1.setTextColor(dictionaryActivity.getCorrenctTextColor());
							break;
						case 1:
							mcq2.setTextColor(dictionaryActivity.getCorrenctTextColor());
							break;
						case 2:
							mcq3.setTextColor(dictionaryActivity.getCorrenctTextColor());
							break;
						case 3:
							mcq4.setTextColor(dictionaryActivity.getCorrenctTextColor());
							break;
						}
						if(correctIndex==index){
							successCount++;						 
						}
						else{
							errorCount++;	
							switch(index){
							case 0:
								mcq1.setTextColor(dictionaryActivity.getWrongTextColor());
								break;
							case 1:
								mcq2.setTextColor(dictionaryActivity.getWrongTextColor());
								break;
							case 2:
								mcq3.setTextColor(dictionaryActivity.getWrongTextColor());
								break;
							case 3:
								mcq4.setTextColor(dictionaryActivity.getWrongTextColor());
								break;
							}
						}						
						showScore();
					}catch(Exception e){e.printStackTrace();}

				};
				public void doInBackground() {					
					try{
						// Advances and prefetches the next question while the user looks at the
						// result; past the last id nothing is fetched and mcqData keeps the last
						// question.
						currentIndex++;	
						if(currentIndex<mcqIds.size()){
							mcqData=dictionaryActivity.getDatabaseAccessor().getMcqData(mcqIds.get(currentIndex), isEnToOther,wordType);							
						}	
					}catch(Exception e){e.printStackTrace();}
						
				};
				public void onPostExecute() {					
					try{
						// The button reads OK after the last question, which showNext turns into
						// the score form.
						if(currentIndex<mcqIds.size()){
							showNextButton.setText(getString(R.string.next));
						}
						else{
							showNextButton.setText(getString(R.string.ok));
						}
						showNextButton.setEnabled(true);							
					}catch(Exception e){e.printStackTrace();}
				};			
			}.start();		
		}catch(Exception e){e.printStackTrace();}
	}
	
	private void showNext(){
		try{
			// Disabled again until the next answer is scored.
			showNextButton.setEnabled(false);
			if(currentIndex<mcqIds.size()){
				showData();
			}
			else{
				showScoreSavingOption();
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	

	private void showScore(){
		try{
			// For 3 right and 12 wrong the text is "03   12"; the green span covers "03" (0-2) and
			// the red span covers "12" (5-7).
			String formattedScoreString=String.format(SCORE_FORMAT, successCount,errorCount);
			SpannableString spannableString = new SpannableString(formattedScoreString);		
			spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_view_span_green), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_view_span_red), 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreView.setText(spannableString);			
		}catch(Exception e){e.printStackTrace();}
	}
	
	private void showScoreSavingOption(){
		try{
			// Prefills the name saved by the last successful save.
			String userName=getSharedPreferences().getString("KEY_USERNAME", "");
			usernameField.setText(userName);
			// Integer percentage of answered questions, truncated: 2 right of 3 gives 200/3 = 66.
			String message=String.format(getString(R.string.message_your_score),Integer.toString(successCount*100/(successCount+errorCount)));
			scoreSavingOptionView.setText(message);
			// Shows the score-saving child.
			mainViewAnimator.setDisplayedChild(2);
		}catch(Exception e){e.printStackTrace();}
	}
	
	public void showNoSufficientData(){	
		String message="";
		// TYPE_ALL_WORDS and any other value match no case, so the message keeps its initial
		// value.
		switch(wordType){
		case TYPE_STUDYPLAN_EN_WORDS:
		case TYPE_STUDYPLAN_OTHER_WORDS:
			message=getString(R.string.message_please_add_more_words_in_studyplan);
			break;
		case TYPE_HISTORY_EN_WORDS:
		case TYPE_HISTORY_OTHER_WORDS:	
			message=getString(R.string.message_no_sufficient_words_in_history);
			break;
		}		
		// Dismissing the alert with OK closes the quiz.
		Utils.showAlertMessage(dictionaryActivity,message,getString(R.string.ok),new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}
	
	private void saveScore(){
		new MyAsyncTask() {	
			private String userName;
			@Override
			public void onPreExecute() {
				try{
					mainViewAnimator.setDisplayedChild(0);
					// The name is read in the pre step because the field is a view.
					userName=usernameField.getText().toString();
				}catch(Exception e){e.printStackTrace();}
			}
			
			@Override
			public void doInBackground() {
				try{
					// Stores the same truncated percentage as the form shows, together with the
					// test type id and the current time.
					dictionaryActivity.getDatabaseAccessor().saveScore(userName,successCount*100/(successCount+errorCount),testTypeID,System.currentTimeMillis());
				}catch(Exception e){e.printStackTrace();}
			}		
			
			@Override
			public void onPostExecute() {
				try{
					// commit writes the name synchronously so the next form can prefill it.
					getSharedPreferences().edit().putString("KEY_USERNAME", userName).commit();	
					finish();
					Utils.showAlertMessage(getActivity(), getString(R.string.saved));
				}catch(Exception e){e.printStackTrace();}
			}
			
		}.start();		
	}
	
	@Override
	public void onDestroy() {
		try{
			// The activity may already be gone during teardown, so orientation and the tab widget
			// are restored only when it is present.
			DictionaryActivity dictionaryActivity=(DictionaryActivity) getActivity();
			if(dictionaryActivity!=null){
				dictionaryActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				dictionaryActivity.showTabWidget();
			}			
		}catch(Exception e){e.printStackTrace();}
		super.onDestroy();		
	}	

	@Override
	public void onClick(View v) {
		// Same slot mapping as onCheckedChanged, ignored while input is disabled.
		if(!isEnabled){return;}
		switch(v.getId()){
		case R.id.option_one:
			optionPressed(0);
			break;
		case R.id.option_two:
			optionPressed(1);
			break;
		case R.id.option_three:
			optionPressed(2);
			break;
		case R.id.option_four:
			optionPressed(3);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try{
			if(isEnabled==false){return;}
			// Only a check acts; unchecks from showData pass through. Disabling all four options
			// prevents a second answer before Next is pressed.
			if(isChecked){			
				mcq1.setEnabled(false);
				mcq2.setEnabled(false);
				mcq3.setEnabled(false);
				mcq4.setEnabled(false);	
				switch(buttonView.getId()){
				case R.id.option_one:
					optionPressed(0);				
					break;
				case R.id.option_two:
					optionPressed(1);
					break;
				case R.id.option_three:
					optionPressed(2);
					break;
				case R.id.option_four:
					optionPressed(3);
					break;
				}
				
			}		
		}catch(Exception e){e.printStackTrace();}		
	}
	
	
}
