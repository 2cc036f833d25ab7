/*
 * Shows the history entries from the activity's database accessor in the ordering given to the
 * constructor, and lets the user share or delete the checked ones. Each load or delete runs in a
 * MyAsyncTask. The task switches mainViewAnimator to child 0 before the work, then to child 1
 * after it, and refreshes the adapter. All state lives in historyData, a list of six-slot string
 * rows. The last slot is a "1"/"0" selection flag that the select-all box, the row checkboxes,
 * share and delete all read or write. If a load or delete leaves the list empty, a message appears
 * and its OK button finishes the controller.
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

public class HistoryOtherViewController extends AbstractViewController {

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Row slots: 0 is the key later passed to removeFromHistoryOther, 1 is the first shown column,
	 * 2 is the activity-formatted form of slot 3, 3 is the text broadcast for search on click, 4
	 * is the formatted time, and 5 is the selection flag.
	 */
	private final List<String[]> historyData = new ArrayList<String[]>();

	private ListView listView;
	private HistoryListAdapter historyListAdapter;
	private ViewAnimator mainViewAnimator;
	private CheckBox checkBoxAll;
	private String ordering;
	private Typeface toTypeface;
	private int gravity = Gravity.LEFT;
	private DictionaryActivity dictionaryActivity;

	/**
	 * A value of -1 means no tint is applied, both here and to each row checkbox in getView.
	 */
	private int tintColor;

	public HistoryOtherViewController(AbstractTabRootManager tabRootManager, String ordering) {
		super(tabRootManager, R.layout.study_plan_or_history);

		try {
			this.ordering = ordering;
			dictionaryActivity = (DictionaryActivity) getActivity();
			tintColor = dictionaryActivity.getTintColor();

			historyListAdapter = new HistoryListAdapter(getActivity());

			listView			= (ListView) findViewById(R.id.list_view);
			mainViewAnimator	= (ViewAnimator) findViewById(R.id.main_view_flipper);
			checkBoxAll			= (CheckBox) findViewById(R.id.check_box_all);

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

			// Rewrites the flag in every row and lets the adapter redraw. The row checkboxes never
			// update this box, so it can stay checked after single rows are unticked.
			checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if(isChecked) {
							final int size = historyData.size();
							for(int i = 0; i < size; i++) {
								historyData.get(i)[5] = "1";
							}

						} else {
							final int size = historyData.size();
							for(int i = 0; i < size; i++) {
								historyData.get(i)[5] = "0";
							}
						}

						historyListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			toTypeface = ((DictionaryActivity)getActivity()).getToTypeface();
			gravity = ((DictionaryActivity)getActivity()).getGravity();

			listView.setAdapter(historyListAdapter);

			// This is the first load. Later reloads happen only from onResume, when the activity
			// reports a change.
			loadHistoryAndDisplay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			Utils.hideKeyboard(getActivity());

			// The flag is cleared before reloading, so later resumes skip the reload until the
			// activity sets the flag again.
			if(((DictionaryActivity) getActivity()).isHistoryChanged()) {
				((DictionaryActivity) getActivity()).setHistoryChanged(false);
				loadHistoryAndDisplay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadHistoryAndDisplay() {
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
				loadHistoryFromDatabase();
			}			
			@Override
			public void onPostExecute() {
				try {
					historyListAdapter.notifyDataSetChanged();

					mainViewAnimator.setDisplayedChild(1);

					// An empty history gets no list of its own. The alert's OK button closes this
					// controller.
					if(historyData.size() <= 0) {
						Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_history), getString(R.string.ok), new DialogInterface.OnClickListener() {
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

	private void loadHistoryFromDatabase() {
		try {
			// Source rows hold the key at 0, the shown text at 1, the word at 2 and, at 3, a
			// decimal count of milliseconds that becomes a Date.
			final List<String[]> temp = dictionaryActivity.getDatabaseAccessor().getHistoryOtherWidthWord(ordering);
			
			// Clearing only after the query returns means a failing query leaves the previous rows
			// in place. A bad time value stops the copy part way, keeping only the rows already
			// added.
			historyData.clear();
			
			for(int i = 0; i < temp.size(); i++) {
				final String[] item = temp.get(i);
				final String[] newItem = new String[6];

				newItem[0] = item[0];
				newItem[1] = item[1];
				newItem[3] = item[2];	// word
				newItem[4] = DATE_FORMAT.format(new Date(Long.parseLong(item[3])));		// time
				newItem[5] = "0";				// selected
				// Slot 2 is filled last because it is derived from slot 3.
				newItem[2] = ((DictionaryActivity)getActivity()).getFormattedString(newItem[3]);

				historyData.add(newItem);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareWordsFromStudyPlan() {
		try {
			final List<String> ids = new ArrayList<String>();
			String words = "";

			// The loop runs from the end. If rows 0 and 2 are checked, the shared text lists row
			// 2's "text:word" line before row 0's.
			for (int i = historyData.size() - 1; i >= 0; i--) {
				if ("1".equals(historyData.get(i)[5])) {
					ids.add(historyData.get(i)[0]);
					words = words + historyData.get(i)[1] + ":" + historyData.get(i)[3] + "\n";
				}
			}
			// With nothing checked, no share chooser opens and a message says so instead.
			if(ids.size() > 0) {

				final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, words);
				getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));

			} else {
				Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteSelectedWordsFromStudyPlan() {
		try {
			Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_selected_words_confirm_history), getString(R.string.yes), new DialogInterface.OnClickListener() {						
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
					final List<String> ids = new ArrayList<String>();

					// Removing by index while walking backwards keeps the unvisited indexes valid.
					// With checked rows 0 and 2 out of 3, removing 2 first leaves 0 where it was.
					// A forward walk would shift rows and skip one.
					for (int i = historyData.size() - 1; i >= 0; i--) {
						if ("1".equals(historyData.get(i)[5])) {
							ids.add(historyData.get(i)[0]);
							historyData.remove(i);
						}
					}
					// The database is touched only when something was selected. The rows are
					// already gone from the in-memory list at this point, and come back if the
					// delete fails.
					if(ids.size() > 0) {
						dictionaryActivity.getDatabaseAccessor().removeFromHistoryOther(ids);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadHistoryFromDatabase();
				}
			}

			@Override
			public void onPostExecute() {
				try {
					historyListAdapter.notifyDataSetChanged();

					mainViewAnimator.setDisplayedChild(1);
					
					if(historyData.size() <= 0) {
						Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_history), getString(R.string.ok), new DialogInterface.OnClickListener() {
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
	
	public class HistoryListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int backgroundResourceID;
		/**
		 * The background resource is read once per adapter and applied to every newly inflated
		 * row.
		 */
		public HistoryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
		}
		@Override
		public int getCount() {
			return historyData.size();
		}
		@Override
		public Object getItem(int position) {
			// A position at or past the end returns null rather than throwing.
			return (historyData != null && historyData.size() > position ? historyData.get(position) : null);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		class ViewHolder {
			TextView englishTextView;
			TextView transTextView;			
			TextView timeTextView;
			CheckBox checkbox;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder = null;			
				
				// Fonts, gravity, background and tint are set only when a row view is first
				// inflated. Recycled views keep the styling they were built with.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.study_plan_or_history_other_list_content, null);					
							
					holder = new ViewHolder();
					holder.englishTextView = (TextView) convertView.findViewById(R.id.english_word);
					holder.transTextView = (TextView) convertView.findViewById(R.id.trans_word);
					holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
					
					holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
					holder.transTextView.setTypeface(toTypeface);
					holder.transTextView.setGravity(gravity);
					holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
					holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
					// The time text is 0.7 times the English size, so a 20 px English font gives
					// 14 px.
					holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);
					
					convertView.setBackgroundResource(backgroundResourceID);
					
					if (tintColor != -1) {
						Utils.setTintColor(holder.checkbox, tintColor);
					}

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final String[] studyPlan = historyData.get(position);

				holder.englishTextView.setText(studyPlan[1]);
				holder.transTextView.setText(studyPlan[2]);
				holder.timeTextView.setText(studyPlan[4]);
				
				// The old listener is detached first. Otherwise setChecked on a recycled view
				// would write this row's state into the flag of the row the view showed before.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(studyPlan[5]));
				// The listener holds this row's array and writes its flag directly. This is the
				// same slot that share, delete and select-all read.
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked) {
							studyPlan[5] = "1";
						} else {
							studyPlan[5] = "0";
						}					
					}
				});

				convertView.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						// Tapping a row sends slot 3 under the search key and switches to tab 0.
						getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", studyPlan[3]);
						((DictionaryActivity)getActivity()).setCurrentTab(0);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		try {
			// Only the two font-factor keys trigger a rebuild. Other preference changes are
			// ignored here.
			if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
				handleFontSizeChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleFontSizeChanged() {
		try {
			if(historyListAdapter != null) {
				// Setting the adapter again makes the ListView drop its recycled views. Every row
				// is then re-inflated and picks up the current font sizes, which getView applies
				// only at inflation.
				listView.setAdapter(historyListAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
