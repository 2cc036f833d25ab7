/*
 * Shows the stored lookup history as a checkable list, loading rows through the activity's
 * database accessor and reshaping each into a six-slot string array. The shared historyData list
 * is the one model: the loader fills it, the adapter draws it, the check boxes write slot 5, and
 * share and delete read that flag. Loading and deleting both switch the view animator to child 0
 * before the work and to child 1 after it, and close this controller through a dialog when no rows
 * remain. onResume reloads only when the activity's history-changed flag is set, and font
 * preference changes rebind the adapter.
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
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class HistoryViewController extends AbstractViewController {


    /**
     * Kept as LEFT only if the constructor fails before it reads the activity's gravity.
     */
    private int gravity = Gravity.LEFT;
	private HistoryListAdapter historyListAdapter;
	private ListView listView;
	/**
	 * Slots per row: 0 id, 1 word, 2 formatted translation, 3 raw translation, 4 formatted time, 5
	 * check flag "1" or "0". The list object is never replaced, only cleared and refilled, because
	 * the adapter and the listeners read this same reference.
	 */
	private final List<String[]> historyData = new ArrayList<String[]>();
	private CheckBox checkBoxAll;
	private ViewAnimator mainViewAnimator;
	/**
	 * Minute precision in the device's default time zone; applied to each row's millisecond
	 * timestamp.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private DictionaryActivity dictionaryActivity;
	
	/**
	 * -1 means no tint; it is checked both for the select-all box here and for each row's box in
	 * getView.
	 */
	private int tintColor;

	/**
	 * Passed unchanged to getHistoryWidthWord on every load.
	 */
	private String ordering;


	private Typeface toTypeface;

	public HistoryViewController(AbstractTabRootManager tabRootManager,
			String ordering) {
		// dictionaryActivity must be set before the adapter is built, because the
		// HistoryListAdapter constructor reads its list background from it.
		super(tabRootManager, R.layout.study_plan_or_history);
		// Any exception is only printed, so later fields can stay null and later calls on them are
		// caught by their own handlers.
		try {

			this.ordering = ordering;
			
			dictionaryActivity = (DictionaryActivity) getActivity();
			
			tintColor = dictionaryActivity.getTintColor();
			
			historyListAdapter = new HistoryListAdapter(getActivity());
			listView = (ListView) findViewById(R.id.list_view);
			
			mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			
			checkBoxAll = (CheckBox) findViewById(R.id.check_box_all);
			
			if (tintColor != -1) {
				Utils.setTintColor(checkBoxAll, tintColor);
			}

			findViewById(R.id.button_share).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							shareWordsFromStudyPlan();
						}
					});

			findViewById(R.id.button_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteSelectedWordsFromStudyPlan();
						}
					});

			checkBoxAll
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								// Writes the flag into every row, then notifies the adapter so
								// visible boxes redraw; getView detaches each row listener before
								// calling setChecked, so this redraw does not write back.
								if (isChecked) {
									for (int i = 0, size = historyData.size(); i < size; i++) {
										historyData.get(i)[5] = "1";
									}
								} else {
									for (int i = 0, size = historyData.size(); i < size; i++) {
										historyData.get(i)[5] = "0";
									}
								}
								historyListAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			// Typeface and gravity are read before setAdapter so the first rows inflated already
			// use them.
			toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();

			gravity = ((DictionaryActivity) getActivity()).getGravity();

			listView.setAdapter(historyListAdapter);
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

			// The flag is cleared before reloading, so a later resume without new history changes
			// does not load again.
			if (((DictionaryActivity)getActivity()).isHistoryChanged()) {

				((DictionaryActivity)getActivity()).setHistoryChanged(false);

				loadHistoryAndDisplay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadHistoryAndDisplay() {
		// Runs through MyAsyncTask's three hooks: show child 0, fill historyData, then refresh the
		// adapter and show child 1.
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
					// With zero rows the user gets an alert whose OK button calls finish() to
					// close this controller.
					if (historyData.size() <= 0) {
						Utils.showAlertMessage(
								dictionaryActivity,
								getString(R.string.message_no_data_in_history),
								getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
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

	/**
	 * Database records give id, word, translation and a timestamp in milliseconds as text; a
	 * timestamp that fails Long.parseLong ends the loop, keeping only the rows added before it.
	 */
	private void loadHistoryFromDatabase() {
		try {
			List<String[]> historyRecords = dictionaryActivity.getDatabaseAccessor()
					.getHistoryWidthWord(ordering);
			// Cleared first so a reload replaces rows rather than appending, which also resets
			// every check flag to "0".
			historyData.clear();
			for (int i = 0; i < historyRecords.size(); i++) {
				String[] tempData = historyRecords.get(i);
				String[] historyRecord = new String[6];

				historyRecord[0] = tempData[0]; // id
				historyRecord[1] = tempData[1]; // english
				historyRecord[3] = tempData[2]; // trans

				historyRecord[4] = DATE_FORMAT.format(new Date(Long
						.parseLong(tempData[3])));
				// checkbox
				historyRecord[5] = "0";
				// Slot 2 is the display form derived from slot 3; the list shows slot 2 while
				// sharing sends slot 3.
				historyRecord[2] = ((DictionaryActivity) getActivity())
						.getFormattedString(historyRecord[3]);
				historyData.add(historyRecord);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareWordsFromStudyPlan() {
		try {
			final List<String> tempUserSideIDsSelected = new ArrayList<String>();

			StringBuilder stringBuilder = new StringBuilder();
			// Walks from the end, so the shared text lists rows in reverse order: with rows A, B,
			// C and A and C checked it builds "C:…\nA:…\n".
			for (int i = historyData.size() - 1; i >= 0; i--) {
				if ("1".equals(historyData.get(i)[5])) {
					tempUserSideIDsSelected.add(historyData.get(i)[0]);
					// string for send
					stringBuilder.append(historyData.get(i)[1]).append(":")
							.append(historyData.get(i)[3]).append("\n");
				}
			}
			// The id list only counts selected rows here; with none selected an alert is shown
			// instead of the chooser.
			if (tempUserSideIDsSelected.size() > 0) {
				final Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
				getActivity().startActivity(
						Intent.createChooser(share,
								"Share"));
			} else {
				Utils.showAlertMessage(getActivity(),
						getString(R.string.no_words_selected));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteSelectedWordsFromStudyPlan() {
		try {
			// Asks for confirmation first; the No button's empty listener just lets the dialog
			// close.
			Utils.showAlertMessage(
					getActivity(),
					getString(R.string.message_delete_selected_words_confirm_history),
					getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteSelectedWordsFromStudyPlanConfirmed();
						}
					},
					getString(R.string.no),
					new DialogInterface.OnClickListener() {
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
					final List<String> tempUserSideIDsSelected = new ArrayList<String>();

					// Iterating backwards keeps remove(i) from shifting rows not yet visited: with
					// three rows and indexes 0 and 2 checked, index 2 goes first and index 0 is
					// still in place.
					for (int i = historyData.size() - 1; i >= 0; i--) {
						if ("1".equals(historyData.get(i)[5])) {
							tempUserSideIDsSelected.add(historyData.get(i)[0]);
							// Rows are removed from the list before the database call; if
							// removeFromHistory throws, the list is read again.
							historyData.remove(i);
						}
					}

					// No database call when nothing was checked; the list is then unchanged.
					if (tempUserSideIDsSelected.size() > 0) {
						dictionaryActivity.getDatabaseAccessor()
								.removeFromHistory(tempUserSideIDsSelected);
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
					// Same ending as a load: an emptied history closes the controller after the OK
					// alert.
					if (historyData.size() <= 0) {
						Utils.showAlertMessage(
								dictionaryActivity,
								getString(R.string.message_no_data_in_history),
								getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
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

	/**
	 * Reads the enclosing controller's historyData directly, so getCount follows the list's
	 * current size after every reload or delete.
	 */
	public class HistoryListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int backgroundResourceID;

		public HistoryListAdapter(Context context) {

			mInflater = LayoutInflater.from(context);

			backgroundResourceID = dictionaryActivity
					.getListItemBackgroudResID();
		}

		@Override
		public int getCount() {
			return historyData.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null for positions at or past the end instead of throwing.
			return (historyData != null && historyData.size() > i) ? historyData
					.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0.
			return 0;
		}

		class ViewHolder {
			TextView englishTextView;
			TextView transTextView;
			CheckBox checkbox;
			TextView timeTextView;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			try {

				// Sizes, typeface, colours and background are applied only when a row view is
				// first inflated, so recycled views keep the old font sizes; handleFontSizeChanged
				// rebinds the adapter for that reason.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.study_plan_or_history_list_content, null);

					holder = new ViewHolder();

					holder.englishTextView = (TextView) convertView
							.findViewById(R.id.english_word);
					holder.transTextView = (TextView) convertView
							.findViewById(R.id.trans_word);
					holder.checkbox = (CheckBox) convertView
							.findViewById(R.id.check_box);

					holder.englishTextView
							.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    ((DictionaryActivity) getActivity())
                                            .getEnglishFontSize());

					holder.transTextView.setTypeface(toTypeface);
					holder.transTextView.setGravity(gravity);

					holder.transTextView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
                            ((DictionaryActivity) getActivity())
                                    .getOtherFontSize());

					holder.timeTextView = (TextView) convertView
							.findViewById(R.id.time_view);
					// Time text is 70% of the word size: a 20 px word size gives 14 px.
					holder.timeTextView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
                            ((DictionaryActivity) getActivity())
                                    .getEnglishFontSize() * 0.7f);

					holder.englishTextView.setTextColor(dictionaryActivity
							.getMainTextColor());
					holder.transTextView.setTextColor(dictionaryActivity
							.getSecondaryTextColor());
					holder.timeTextView.setTextColor(dictionaryActivity
							.getSecondaryTextColor());

					convertView.setBackgroundResource(backgroundResourceID);
					
					if (tintColor != -1) {
						Utils.setTintColor(holder.checkbox, tintColor);
					}

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final String[] studyPlan = historyData.get(i);

				holder.englishTextView.setText(studyPlan[1]);

				holder.transTextView.setText(studyPlan[2]);

				holder.timeTextView.setText(studyPlan[4]);

				// Without detaching first, setChecked would fire the listener left from this
				// view's previous row and overwrite that row's flag.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(studyPlan[5]));
				holder.checkbox
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									studyPlan[5] = "1";
								} else {
									studyPlan[5] = "0";
								}
							}
						});

				// Tapping a row sends its word under "BROADCAST_SEARCH_KEY" through the tab root
				// manager, then switches the activity to tab 0.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getTabRootManager().sendBroadcastMessage(
								"BROADCAST_SEARCH_KEY",
								studyPlan[1]);
						((DictionaryActivity) getActivity()).setCurrentTab(0);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only these two font keys cause a rebind; every other preference key is ignored.
			if ("KEY_FONT_FACTOR_ENGLISH".equals(key)
					|| "KEY_FONT_FACTOR_BENGALI".equals(key)) {
				handleFontSizeChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleFontSizeChanged() {
		try {
			if (historyListAdapter != null) {
				// Setting the same adapter again makes the list build its rows anew, so getView
				// inflates them with the new font sizes.
				listView.setAdapter(historyListAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
