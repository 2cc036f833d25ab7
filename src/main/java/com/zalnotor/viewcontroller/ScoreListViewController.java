/*
 * Shows the stored scores read from the activity's database accessor, lets the user tick rows one
 * by one or all at once, and deletes either every score or the ticked ones after a yes/no dialog.
 * Each row is a String array in the shared scoreData list, and index 5 holds "1" or "0" as its
 * tick flag, which the select-all box, the row checkboxes and the delete paths all read or write.
 * Loading and deleting run through MyAsyncTask: onPreExecute shows the animator's first child,
 * doInBackground changes the list or database, and onPostExecute refreshes the adapter, shows the
 * second child and, when nothing is left, shows a message whose OK button calls finish().
 */
package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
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

public class ScoreListViewController extends AbstractViewController {

	/**
	 * Rows shared by the adapter and every task. Index 0 is the id passed to the database on
	 * delete, 1 the display time, 2 the name, 3 the score, 4 the type description and 5 the tick
	 * flag.
	 */
	private List<String[]> scoreData = new ArrayList<String[]>();
	private DictionaryActivity dictionaryActivity;
	private ScoreListAdapter scoreListAdapter;
	private ListView listView;
	private CheckBox checkBoxAll;
	private ViewAnimator mainViewAnimator;
	/**
	 * A value of -1 means no tint is applied to the checkboxes.
	 */
	private int tintColor;
	
	/**
	 * Turns the millisecond string in index 1 into text such as "2020-01-31 14:05".
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public ScoreListViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.score_list);
		// Any failure here is printed and skips the remaining setup, including the listeners and
		// loadScores.
		try {
			this.dictionaryActivity = (DictionaryActivity) getActivity();
			tintColor = dictionaryActivity.getTintColor();
			scoreListAdapter = new ScoreListAdapter(getActivity());
			listView = (ListView) findViewById(R.id.list_view);
			mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			checkBoxAll = (CheckBox) findViewById(R.id.check_box_all);
			if (tintColor != -1)
				Utils.setTintColor(checkBoxAll, tintColor);
			findViewById(R.id.button_delete_all).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteAllScores();
				}
			});
			findViewById(R.id.button_delete_selected).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteSelectedScores();
				}
			});
			checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes the flag into every row rather than touching views, then notifies so
					// getView re-binds each visible checkbox from index 5.
					try {
						if (isChecked) {
							for (int i = 0, size = scoreData.size(); i < size; i++) {
								scoreData.get(i)[5] = "1";
							}
						} else {
							for (int i = 0, size = scoreData.size(); i < size; i++) {
								scoreData.get(i)[5] = "0";
							}
						}
						scoreListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The adapter is attached before loading so that the load task's notifyDataSetChanged
			// reaches the list.
			listView.setAdapter(scoreListAdapter);
			loadScores();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadScores() {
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
					// Clearing first keeps a reload from adding rows twice.
					scoreData.clear();
					List<String[]> allScores = dictionaryActivity
							.getDatabaseAccessor().getScores();
					for (int i = 0; i < allScores.size(); i++) {
						// The type id is overwritten in place, so from here on index 4 holds
						// display text and not a number.
						allScores.get(i)[4] = Utils
								.convertScoreTypeIdToDesc(
										getActivity(),
										Integer.parseInt(allScores.get(i)[4]));

						// A value that is not a number throws, which is caught below and leaves
						// only the rows added before it.
						allScores.get(i)[1] = DATE_FORMAT.format(new Date(Long
								.parseLong((allScores.get(i)[1]))));

						scoreData.add(allScores.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPostExecute() {
				try {
					scoreListAdapter.notifyDataSetChanged();
					mainViewAnimator.setDisplayedChild(1);
					// An empty result shows a message, and pressing OK calls finish().
					if (scoreData.size() <= 0) {
						Utils.showAlertMessage(dictionaryActivity,
								getString(R.string.message_no_data_in_score),
								getString(R.string.ok),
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

	private void deleteAllScores() {
		try {
			// Deletion starts only from the Yes button; the No listener does nothing.
			Utils.showAlertMessage(getActivity(),
					getString(R.string.message_delete_all_scores_confirm),
					getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAllScoresConfirmed();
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

	private void deleteAllScoresConfirmed() {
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
					// The in-memory list is cleared along with the database rows, so the
					// empty-list message always follows.
					scoreData.clear();
					dictionaryActivity.getDatabaseAccessor().deleteScores();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPostExecute() {
				try {
					scoreListAdapter.notifyDataSetChanged();
					mainViewAnimator.setDisplayedChild(1);
					if (scoreData.size() <= 0) {
						Utils.showAlertMessage(dictionaryActivity,
								getString(R.string.message_no_data_in_score),
								getString(R.string.ok),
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

	private void deleteSelectedScores() {
		try {
			// These ids are only counted to decide between the confirm dialog and the prompt to
			// select; the confirmed task gathers them again.
			List<String> scoreIdList = new ArrayList<String>();
			for (int i = scoreData.size() - 1; i >= 0; i--) {
				if ("1".equals(scoreData.get(i)[5])) {
					scoreIdList.add(scoreData.get(i)[0]);
				}
			}
			if (scoreIdList.size() > 0) {
				Utils.showAlertMessage(dictionaryActivity,
						getString(R.string.message_delete_selected_scores_confirm),
						getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteSelectedScoresConfirmed();
							}
						}, getString(R.string.no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			} else {
				// With no ticked row, the user is asked to select a checkbox and nothing is
				// deleted.
				Utils.showAlertMessage(dictionaryActivity,
						getString(R.string.please_select_checkbox));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteSelectedScoresConfirmed() {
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
					List<String> scoreIdList = new ArrayList<String>();
					// Walking backward lets remove(i) run without shifting rows not yet visited.
					// For example, with four rows where 1 and 3 are ticked, i=3 is removed first,
					// so row 2 is still at index 2 when reached, and then i=1 is removed.
					for (int i = scoreData.size() - 1; i >= 0; i--) {
						if ("1".equals(scoreData.get(i)[5])) {
							scoreIdList.add(scoreData.get(i)[0]);
							scoreData.remove(i);
						}
					}
					// The database is called only when at least one row was ticked.
					if (scoreIdList.size() > 0) {
						dictionaryActivity.getDatabaseAccessor().deleteScores(
								scoreIdList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPostExecute() {
				try {
					scoreListAdapter.notifyDataSetChanged();
					mainViewAnimator.setDisplayedChild(1);
					if (scoreData.size() <= 0) {
						Utils.showAlertMessage(dictionaryActivity,
								getString(R.string.message_no_data_in_score),
								getString(R.string.ok),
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

	public class ScoreListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int backgroundResourceID;

		public ScoreListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			backgroundResourceID = dictionaryActivity
					.getListItemBackgroudResID();
		}

		@Override
		public int getCount() {
			return scoreData.size();
		}

		@Override
		public Object getItem(int position) {
			// A position past the end gives null instead of throwing.
			if (scoreData == null || scoreData.size() <= position) {
				return null;
			} else {
				return scoreData.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so positions alone identify rows.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				final ViewHolder holder;
				// A row view is inflated and styled only once; recycled views keep their sizes,
				// colours, background and tint and get their holder back from the tag.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.score_list_content, null);
					holder = new ViewHolder();
					holder.scoreTextView = (TextView) convertView.findViewById(R.id.score_view);
					holder.nameTextView = (TextView) convertView.findViewById(R.id.score_type);
					holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);

					// Sizes scale from the English font size: with 40px, the score is drawn at
					// 32px, the name at 40px and the time at 28px.
					holder.scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.8f));
					holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((DictionaryActivity) getActivity()).getEnglishFontSize()));

					holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
					holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(((DictionaryActivity) getActivity()).getEnglishFontSize()*0.7f));

					holder.nameTextView.setTextColor(dictionaryActivity.getMainTextColor());
					holder.scoreTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());

					convertView.setBackgroundResource(backgroundResourceID);
					if (tintColor != -1) {
						Utils.setTintColor(holder.checkbox, tintColor);
					}
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final String[] studyPlan = scoreData.get(position);
				// Joins the score and the type description, for example "85 % " followed by the
				// description.
				holder.scoreTextView.setText(studyPlan[3] + " % " + studyPlan[4]);
				holder.nameTextView.setText(studyPlan[2]);
				holder.timeTextView.setText(studyPlan[1]);
				// The old listener is removed before setChecked, or a recycled view's listener
				// from an earlier row would write this row's state into that earlier row's array.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(studyPlan[5]));
				// Writes straight into the row array without notifying, since the checkbox already
				// shows the new state and the delete paths read index 5.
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Holds the row's views so getView avoids repeated findViewById calls on recycled rows.
		 */
		class ViewHolder {
			TextView timeTextView;
			TextView scoreTextView;
			TextView nameTextView;
			CheckBox checkbox;
		}
	}

}
