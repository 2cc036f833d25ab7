/*
 * Builds the dictionary's settings screen as a tab view controller. The constructor inflates the
 * settings layout through its superclass and reads each stored preference into a check box, radio
 * group, seek bar, spinner, button label or number picker. Only then does it attach listeners that
 * write changes back with commit() and push them to the hosting DictionaryActivity. Several
 * options depend on each other, such as the copy scanner and the two floating-icon switches, and
 * their listeners can show alert dialogs that reset a box, which runs the same listener again.
 * Background images come from the camera or the gallery through startActivityForResult, and
 * onActivityResult decodes them to the main container's size.
 */
package com.zalnotor.viewcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalnotor.ui.NumberPicker;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.km.DictionaryActivity;
import com.eltefen.km.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds a reference to every settings widget it wires up; most fields are assigned once in the
 * constructor and then read by the listeners created there.
 */
public class SettingsViewController extends AbstractViewController {

	/**
	 * Shown only when the activity reports a built-in keyboard, and its check box is looked up
	 * only in that case.
	 */
	private View containerKeyboardOptions;
	
	/**
	 * Hidden when the activity says the language's charset is similar to English; the
	 * detect-language check box field then stays null.
	 */
	private View containerDetectLanguageOptions;
	
	/**
	 * The hosting activity, cast from getActivity() in the constructor; listeners and dialogs call
	 * it to apply settings. A host of another type throws ClassCastException, which the
	 * constructor's catch prints, and setup stops there.
	 */
	private DictionaryActivity dictionaryActivity;
	
	private CheckBox checkBoxAutoSearchOnOff;
	
	/**
	 * Remains null unless the built-in keyboard is available, which is why its text color is set
	 * under a null check.
	 */
	private CheckBox checkBoxBuiltinKeyboardOnOff;
	
	/**
	 * Remains null when the charset is similar to English, so it also gets its text color under a
	 * null check.
	 */
	private CheckBox checkBoxAutoDetectLanguageOnOff;
	
	private CheckBox checkBoxIconOnNotificationBarOnOff;
	
	/**
	 * Read by the notification-bar listener and the copy-scanner listener to decide whether at
	 * least one icon option is still on.
	 */
	private CheckBox checkBoxIconOnOtherApps;
	
	/**
	 * Checked when the current background index is 0, 18 or 20; confirming a toggle writes a new
	 * background index and restarts the app.
	 */
	private CheckBox checkBoxNightMode;

	/**
	 * Forms a dependency with the two icon check boxes: the icon listeners (API 26 and up) and the
	 * copy-scanner listener (API 26 to 28) refuse a state where the scanner is on while both icon
	 * options are off.
	 */
	private CheckBox checkBoxCopyScannerOnOff;
	private CheckBox checkBoxShowCopiedTextMeaningInPopup;
	/**
	 * Hidden above API 28 or while the scanner is off; its choice is stored as
	 * COPY_SCAN_ONLY_ON_WORD, true only for the only-word button.
	 */
	private RadioGroup radioGroupCopyScanner;
	private RadioButton radioButtonrOnlyWord;
	private RadioButton radioButtonrAnyText;
	
	/**
	 * Master switch; when it is off the container of the five time buttons is hidden, but the
	 * per-slot check boxes keep their stored values.
	 */
	private CheckBox checkBoxWordOfTheDayNotificationOnOff;
	
	/**
	 * Five slots, each with its own enabled flag; slot 1 defaults to enabled and slots 2 to 5
	 * default to disabled.
	 */
	private CheckBox checkBoxWordOfTheDayNotification1;
	private CheckBox checkBoxWordOfTheDayNotification2;
	private CheckBox checkBoxWordOfTheDayNotification3;
	private CheckBox checkBoxWordOfTheDayNotification4;
	private CheckBox checkBoxWordOfTheDayNotification5;
	
	private View containerWordOfTheDayButton;
	
	/**
	 * Each button shows its slot's time and opens a TimePickerDialog; slot 1 uses the unsuffixed
	 * keys KEY_WORD_OF_THE_DAY_HOUR and KEY_WORD_OF_THE_DAY_MIN, and slots 2 to 5 add the suffixes
	 * _2 to _5.
	 */
	private Button buttonWordOfTheDayNotificatioTime1;
	private Button buttonWordOfTheDayNotificatioTime2;
	private Button buttonWordOfTheDayNotificatioTime3;
	private Button buttonWordOfTheDayNotificatioTime4;
	private Button buttonWordOfTheDayNotificatioTime5;
	
	/**
	 * Preview of the floating icon; Utils.setIconProperties applies the stored opacity and size to
	 * it again after every seek bar change.
	 */
	private ImageView ivCollapse;
	/**
	 * Progress is an offset: the stored opacity minus 10, over a range of 0 to 90.
	 */
	private SeekBar sbFloatingIconOpacity;
	/**
	 * Progress is the stored size minus 50, over a range of 0 to 150.
	 */
	private SeekBar sbFloatingIconSize;
	
	private CheckBox checkBoxAutoFocusOcr;
	
	private CheckBox checkBoxEnableOCR;
	
	private CheckBox checkBoxKeepScreenOn;
	
	private View containerDefinationOptions;
	
	private CheckBox checkBoxShowDef;
	
	private View containerExampleOptions;
	
	private CheckBox checkBoxShowExample;
	
	private View containerPhoneticSymbolOptions;
	
	private CheckBox checkBoxShowPhoneticsSymbols;
	
	private CheckBox checkBoxShowAntonyms;
	
	private CheckBox checkBoxShowAddedWordsInSuggestion;
	
	private CheckBox checkBoxEnableLinks;
	
	/**
	 * Assigned only for the listed language codes and null otherwise, hence its null-checked text
	 * color.
	 */
	private CheckBox checkBoxUseDefaultFontForOtherLanguage;
	
	private Button		resetDatabase;
	private Button		buttonBackgroundImage;
	
	private Spinner		spinnerMaxNumHistory;
	private Spinner		spinnerTestOption;
	private Spinner		spinnerMaxNumberOfWordsInSuggestion;
	private Spinner		spinnerFont;
	/**
	 * The background spinner has no item-selected listener; a pick is taken from the click on a
	 * drop-down row built by SpinAdapter.
	 */
	private Spinner		spinnerBackground;
	
	private TextView	english_font_label;
	private TextView	other_font_label;
	
	/**
	 * Both pickers work in tenths of a font factor: a value of 10 means factor 1.0.
	 */
	private NumberPicker engishFontSizePicker;
	private NumberPicker bengaliFontSizePicker;
	
	/**
	 * Formats the time on the button labels: hour 21 with minute 5 becomes 09:05 PM. Locale.US
	 * fixes the AM/PM markers whatever the device language.
	 */
	private static final SimpleDateFormat SDF				= new SimpleDateFormat("hh:mm aa", Locale.US);
	/**
	 * Ten choices from 10 to 100 in steps of 10, so spinner position p stands for (p + 1) * 10
	 * questions and a stored count n maps back to position n / 10 - 1.
	 */
	private static final String[]	NUMBER_OF_TEST_OPTIONS	= new String[] { "10", "20", "30", "40", "50", "60", "70", "80", "90", "100" };
	
	/**
	 * Allowed history limits; the current limit is matched against these by parsing each string,
	 * and a spinner position indexes this array directly.
	 */
	private static final String[]	MAX_NUMBER_OF_HISTORY_ENTRIES	= new String[] { "50", "100", "200", "500", "1000", "2000", "10000" };
	
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int		GET_IMAGE_FROM_CAMERA	= 2123;
	private static final int		GET_IMAGE_FROM_GALLERY	= 2122;
	
	/**
	 * Container ids passed together with the root view to the activity's setBackgroundResources at
	 * the start of the constructor.
	 */
	private static final int[]		VIEW_IDS				= new int[] { R.id.cont_1, R.id.cont_2, R.id.cont_3, R.id.cont_4, R.id.cont_5, R.id.cont_6, R.id.cont_7, R.id.container_ocr_options, R.id.container_use_default_font_for_other, R.id.cont_8, R.id.cont_9, R.id.container_keyboard_options, R.id.container_detect_language_options,
													R.id.container_defination_elements, R.id.container_example_elements, R.id.container_phonetics_symbol_elements, R.id.cont_15, R.id.cont_16, R.id.cont_17, R.id.cont_21, R.id.cont_22, R.id.cont_23, R.id.cont_24, R.id.cont_25, R.id.cont_26 };
	
	/**
	 * Set by takePicture before the camera starts. It is read again in onActivityResult when the
	 * camera returns no data URI, and its MediaStore row is deleted if the capture is cancelled.
	 */
	private Uri		imageUri;														// Will contain the path of temporary saved captured image
	
	/**
	 * The whole setup runs inside one try block, so an exception partway through skips all later
	 * wiring and is only printed.
	 */
	public SettingsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.settings);
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			View view = getView();
			dictionaryActivity.setBackgroundResources(view, VIEW_IDS);
			dictionaryActivity.setCompoundButtonsAndSeekBarTintColor(view);
			
			// Paired with onDestroy, which sets the flag back to false.
			dictionaryActivity.setShowingSettings(true);
			
			containerKeyboardOptions	= findViewById(R.id.container_keyboard_options);
			containerDetectLanguageOptions = findViewById(R.id.container_detect_language_options);
			
			// These two visibilities are fixed here from the activity's state and are not updated
			// again on this screen.
			containerKeyboardOptions.setVisibility(dictionaryActivity.isBuiltInKeyboardAvailble() ? View.VISIBLE : View.GONE);
			containerDetectLanguageOptions.setVisibility(dictionaryActivity.isCharsetSimilarToEnglish() ? View.GONE : View.VISIBLE);
			
			checkBoxAutoSearchOnOff = (CheckBox) findViewById(R.id.check_box_auto_suggestion);
			// Every option follows the same order: read the stored value, call setChecked, and
			// only then attach the listener, so loading the saved state never triggers a
			// write-back.
			checkBoxAutoSearchOnOff.setChecked(getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true));
			checkBoxAutoSearchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// commit() writes synchronously and its boolean result is ignored; any
						// exception is printed and the box keeps its new visual state.
						getSharedPreferences().edit().putBoolean("KEY_AUTO_SEARCH_ON_OFF", isChecked).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// The check box is bound only when the keyboard is offered, matching the container
			// visibility set above.
			if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
				checkBoxBuiltinKeyboardOnOff = (CheckBox) findViewById(R.id.check_box_builtin_keyboard);
				checkBoxBuiltinKeyboardOnOff.setChecked(getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true));
				checkBoxBuiltinKeyboardOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							getSharedPreferences().edit().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", isChecked).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			// Bound only for charsets not similar to English, matching the detect-language
			// container visibility.
			if (!dictionaryActivity.isCharsetSimilarToEnglish()) {
				checkBoxAutoDetectLanguageOnOff = (CheckBox) findViewById(R.id.check_box_detect_language);
				checkBoxAutoDetectLanguageOnOff.setChecked(getSharedPreferences().getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true));
				checkBoxAutoDetectLanguageOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							getSharedPreferences().edit().putBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", isChecked).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			checkBoxIconOnNotificationBarOnOff = (CheckBox) findViewById(R.id.check_box_show_on_notification_bar);
			// The notification-bar icon defaults to on when nothing is stored; the other-apps icon
			// default comes from Constants.
			checkBoxIconOnNotificationBarOnOff.setChecked(getSharedPreferences().getBoolean("SHOW_ICON_ON_NOTIF_BAR", true));
			
			checkBoxIconOnOtherApps = (CheckBox) findViewById(R.id.check_box_show_icon_on_other_apps);
			checkBoxIconOnOtherApps.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS));

			// This listener reads checkBoxCopyScannerOnOff, which is assigned later in this
			// constructor; by the time a user toggles this box, that assignment has already run.
			checkBoxIconOnNotificationBarOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// On API 26 and up, turning this off is refused while the other-apps icon
						// is off and the copy scanner is on. Nothing is stored, and the dialog's
						// OK ticks the box again, which runs this listener with isChecked true and
						// commits true. Example: scanner on, other-apps icon off, the user unticks
						// this box, the dialog appears, the box is re-ticked and
						// SHOW_ICON_ON_NOTIF_BAR stays true.
						if(!isChecked && !checkBoxIconOnOtherApps.isChecked() && checkBoxCopyScannerOnOff.isChecked() && android.os.Build.VERSION.SDK_INT > 25){
							Utils.showAlertMessage(getActivity(), getString(R.string.notification_bar_dependency), getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									checkBoxIconOnNotificationBarOnOff.setChecked(true);
								}
							});
						} else {
							getSharedPreferences().edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", isChecked).commit();
							// Runs after the commit, so the new value is already stored when it is
							// called.
							Utils.manageClipboardAndNotificationbar(getActivity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxIconOnOtherApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// Mirror of the notification-bar rule: on API 26 and up, the other-apps
						// icon cannot be switched off while the notification-bar icon is off and
						// the scanner is on; OK ticks it again.
						if(!isChecked && !checkBoxIconOnNotificationBarOnOff.isChecked() && checkBoxCopyScannerOnOff.isChecked() && android.os.Build.VERSION.SDK_INT > 25){
							Utils.showAlertMessage(getActivity(), getString(R.string.notification_bar_dependency), getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									checkBoxIconOnOtherApps.setChecked(true);
								}
							});
						} else {
							getSharedPreferences().edit().putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", isChecked).commit();
							// Called after every stored change, whether the box was ticked or
							// unticked.
							dictionaryActivity.showOverlayPermissionPopupIfRequired();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxNightMode = (CheckBox) findViewById(R.id.check_box_night_mode);
			// Night mode is derived from the background index rather than stored on its own:
			// indexes 0, 18 and 20 count as night mode, the same three that get white text in
			// SpinAdapter's drop-down rows.
			int backgroundIndex = dictionaryActivity.getBackgroundIndex();
			final boolean isNightModeEnable = backgroundIndex == 0 || backgroundIndex == 18 || backgroundIndex == 20;
			checkBoxNightMode.setChecked(isNightModeEnable);
			checkBoxNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton cButton, final boolean isChecked) {
					try {
						// isNightModeEnable is captured once here, so only a change away from that
						// starting state asks for confirmation. Yes writes index 18 when turning
						// night mode on or 19 when turning it off, then restarts. No restores the
						// box, which runs this listener again with the original value, so no
						// second dialog appears.
						if (isNightModeEnable != isChecked) {
							Utils.showAlertMessage(dictionaryActivity, getString(R.string.night_mode_change_will_change_theme), getString(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dictionaryActivity.setBackgroundIndex(isChecked ? 18 : 19, false);
									dictionaryActivity.restartApp();
								}
							}, getString(R.string.no), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									cButton.setChecked(!isChecked);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		
			checkBoxCopyScannerOnOff = (CheckBox) findViewById(R.id.check_box_copy_scanner);
			checkBoxShowCopiedTextMeaningInPopup = (CheckBox) findViewById(R.id.check_box_show_copied_as_popup);
			radioGroupCopyScanner = (RadioGroup) findViewById(R.id.radio_group_copy_scanner);
			radioButtonrOnlyWord = (RadioButton) findViewById(R.id.rb_only_word);
			radioButtonrAnyText = (RadioButton) findViewById(R.id.rb_any_text);

			// Both copy-scanner options default to on.
			checkBoxCopyScannerOnOff.setChecked(getSharedPreferences().getBoolean("ENABLE_COPY_SCANNER", true));
			checkBoxShowCopiedTextMeaningInPopup.setChecked(getSharedPreferences().getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true));

			// Above API 28 the word/any-text choice is never shown; below that it follows the
			// scanner box.
			radioGroupCopyScanner.setVisibility(Build.VERSION.SDK_INT > 28 || !checkBoxCopyScannerOnOff.isChecked() ? View.GONE : View.VISIBLE);
			checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);

			// The radio state is loaded before its listener is attached below, so this check
			// writes no preference.
			radioGroupCopyScanner.check(getSharedPreferences().getBoolean("COPY_SCAN_ONLY_ON_WORD", true) ? R.id.rb_only_word : R.id.rb_any_text);

			// Behaviour splits by API level. Above 28, when
			// Utils.shouldStartOverlayPermissionActivity is true a tick is not stored yet. OK
			// turns on the other-apps icon, whose own listener stores it and calls
			// showOverlayPermissionPopupIfRequired, or calls that method directly if the icon is
			// already on. Cancel unticks the scanner, which runs this listener again with false
			// and stores false. At 28 and below, a tick with both icon options off on API 26 to 28
			// is refused.
			checkBoxCopyScannerOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (Build.VERSION.SDK_INT > 28) {
							if (Utils.shouldStartOverlayPermissionActivity(dictionaryActivity) && isChecked) {
								Utils.showAlertMessage(dictionaryActivity, getString(R.string.request_draw_on_other_app_copy_to_search), getString(R.string.ok), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (checkBoxIconOnOtherApps.isChecked()) {
											dictionaryActivity.showOverlayPermissionPopupIfRequired();
										} else {
											checkBoxIconOnOtherApps.setChecked(true);
										}
									}
								}, getString(R.string.cancel), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										checkBoxCopyScannerOnOff.setChecked(false);
									}
								});
							} else {
								// Reached for every untick, and for a tick when no permission step
								// is needed; the radio group stays hidden on this API range, so
								// only the popup option's visibility changes.
								getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", isChecked).commit();
								Utils.manageClipboardAndNotificationbar(getActivity());
								checkBoxShowCopiedTextMeaningInPopup.setVisibility(!checkBoxCopyScannerOnOff.isChecked() ? View.GONE : View.VISIBLE);
							}
						} else {
							// The SDK_INT > 25 test inside the 28-and-below branch limits this
							// refusal to API 26, 27 and 28; the dialog's OK unticks the box, and
							// that untick then takes the else path and stores false.
							if(isChecked && !checkBoxIconOnNotificationBarOnOff.isChecked() && !checkBoxIconOnOtherApps.isChecked() && android.os.Build.VERSION.SDK_INT > 25){
								Utils.showAlertMessage(getActivity(), getString(R.string.copy_scanner_dependency), getString(R.string.ok), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										checkBoxCopyScannerOnOff.setChecked(false);
									}
								});
							} else {
								getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", isChecked).commit();
								Utils.manageClipboardAndNotificationbar(getActivity());

								// The word/any-text choice is shown and hidden together with the
								// scanner on these API levels.
								radioGroupCopyScanner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
								checkBoxShowCopiedTextMeaningInPopup.setVisibility(!checkBoxCopyScannerOnOff.isChecked() ? View.GONE : View.VISIBLE);
								// For one device manufacturer, matched case-insensitively against
								// Build.MANUFACTURER, ticking the scanner also shows the
								// activity's copy-to-search and floating-icon popup.
								if(isChecked && "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)){
									dictionaryActivity.showPopupCopyToSearchAndFloatingIcon();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			checkBoxShowCopiedTextMeaningInPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", isChecked).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			radioGroupCopyScanner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try {
						// Stores true only for the only-word button; any other checked id,
						// including -1 when the group is cleared, stores false. Exceptions here
						// are swallowed without printing.
						getSharedPreferences().edit().putBoolean("COPY_SCAN_ONLY_ON_WORD", checkedId == R.id.rb_only_word).commit();
					} catch (Exception e) {

					}
				}
			});

			checkBoxWordOfTheDayNotificationOnOff = (CheckBox) findViewById(R.id.check_box_notify_word_of_the_day);
			
			checkBoxWordOfTheDayNotification1 = (CheckBox) findViewById(R.id.check_box_notification_time_1);
			checkBoxWordOfTheDayNotification2 = (CheckBox) findViewById(R.id.check_box_notification_time_2);
			checkBoxWordOfTheDayNotification3 = (CheckBox) findViewById(R.id.check_box_notification_time_3);
			checkBoxWordOfTheDayNotification4 = (CheckBox) findViewById(R.id.check_box_notification_time_4);
			checkBoxWordOfTheDayNotification5 = (CheckBox) findViewById(R.id.check_box_notification_time_5);
			
			// The master switch and slot 1 default to on; slots 2 to 5 default to off.
			checkBoxWordOfTheDayNotificationOnOff.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));
			checkBoxWordOfTheDayNotification1.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", true));
			checkBoxWordOfTheDayNotification2.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", false));
			checkBoxWordOfTheDayNotification3.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_3_ENABLED", false));
			checkBoxWordOfTheDayNotification4.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_4_ENABLED", false));
			checkBoxWordOfTheDayNotification5.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_5_ENABLED", false));
			
			containerWordOfTheDayButton = findViewById(R.id.container_word_of_the_day_button);
			buttonWordOfTheDayNotificatioTime1 = (Button) findViewById(R.id.button_set_notification_time_1);
			buttonWordOfTheDayNotificatioTime2 = (Button) findViewById(R.id.button_set_notification_time_2);
			buttonWordOfTheDayNotificatioTime3 = (Button) findViewById(R.id.button_set_notification_time_3);
			buttonWordOfTheDayNotificatioTime4 = (Button) findViewById(R.id.button_set_notification_time_4);
			buttonWordOfTheDayNotificatioTime5 = (Button) findViewById(R.id.button_set_notification_time_5);
			
			// One Calendar is reused for all five labels. Only hour and minute are overwritten,
			// and the format prints just those plus AM/PM, so the date carried over from
			// getInstance() never shows.
			Calendar calender = Calendar.getInstance();
			calender.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_1));
			calender.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_1));
			buttonWordOfTheDayNotificatioTime1.setText(SDF.format(calender.getTime()));
			calender.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_2", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_2));
			calender.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_2", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_2));
			buttonWordOfTheDayNotificatioTime2.setText(SDF.format(calender.getTime()));
			calender.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_3", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_3));
			calender.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_3", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_3));
			buttonWordOfTheDayNotificatioTime3.setText(SDF.format(calender.getTime()));
			calender.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_4", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_4));
			calender.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_4", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_4));
			buttonWordOfTheDayNotificatioTime4.setText(SDF.format(calender.getTime()));
			calender.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_5", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_5));
			calender.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_5", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_5));
			buttonWordOfTheDayNotificatioTime5.setText(SDF.format(calender.getTime()));
			
			// The initial container visibility mirrors the master switch; the switch's listener
			// keeps it in step afterwards.
			if (checkBoxWordOfTheDayNotificationOnOff.isChecked()) {
				containerWordOfTheDayButton.setVisibility(View.VISIBLE);
			} else {
				containerWordOfTheDayButton.setVisibility(View.GONE);
			}
			
			buttonWordOfTheDayNotificatioTime1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens at the stored time, or at the Constants defaults, with is24HourView
					// false, so the picker uses a 12-hour clock. On confirm the label is
					// refreshed, hour and minute are committed in two separate edits, and
					// Utils.scheduleWordOfTheDay receives the activity's preferences to
					// reschedule.
					final TimePickerDialog timePickerDialog = new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);
							buttonWordOfTheDayNotificatioTime1.setText(SDF.format(c.getTime()));
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR", hourOfDay).commit();
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN", minute).commit();
							// Runs after both commits, so the new hour and minute are already
							// stored when scheduling happens.
							Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						}
					}, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_1), getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_1), false);
					timePickerDialog.show();
				}
			});
			
			buttonWordOfTheDayNotificatioTime2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same flow as slot 1, using the _2 keys and the slot 2 defaults.
					final TimePickerDialog timePickerDialog = new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);
							buttonWordOfTheDayNotificatioTime2.setText(SDF.format(c.getTime()));
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_2", hourOfDay).commit();
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_2", minute).commit();
							Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						}
					}, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_2", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_2), getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_2", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_2), false);
					timePickerDialog.show();
				}
			});
			
			buttonWordOfTheDayNotificatioTime3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same flow as slot 1, using the _3 keys and the slot 3 defaults.
					final TimePickerDialog timePickerDialog = new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);
							buttonWordOfTheDayNotificatioTime3.setText(SDF.format(c.getTime()));
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_3", hourOfDay).commit();
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_3", minute).commit();
							Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						}
					}, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_3", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_3), getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_3", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_3), false);
					timePickerDialog.show();
				}
			});
			
			buttonWordOfTheDayNotificatioTime4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same flow as slot 1, using the _4 keys and the slot 4 defaults.
					final TimePickerDialog timePickerDialog = new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);
							buttonWordOfTheDayNotificatioTime4.setText(SDF.format(c.getTime()));
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_4", hourOfDay).commit();
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_4", minute).commit();
							Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						}
					}, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_4", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_4), getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_4", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_4), false);
					timePickerDialog.show();
				}
			});
			
			buttonWordOfTheDayNotificatioTime5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same flow as slot 1, using the _5 keys and the slot 5 defaults.
					final TimePickerDialog timePickerDialog = new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);
							buttonWordOfTheDayNotificatioTime5.setText(SDF.format(c.getTime()));
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_5", hourOfDay).commit();
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_5", minute).commit();
							Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						}
					}, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_5", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_5), getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_5", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_5), false);
					timePickerDialog.show();
				}
			});
			
			// Writes the master flag and reschedules; the five slot boxes are not touched, so
			// their enabled flags survive turning the feature off and on again.
			checkBoxWordOfTheDayNotificationOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (isChecked) {
							containerWordOfTheDayButton.setVisibility(View.VISIBLE);
						} else {
							containerWordOfTheDayButton.setVisibility(View.GONE);
						}
						getSharedPreferences().edit().putBoolean("KEY_SHOW_WORD_OF_THE_DAY", isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Each slot box commits its own _ENABLED flag and then reschedules through the same
			// Utils call used by the time pickers.
			checkBoxWordOfTheDayNotification1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxWordOfTheDayNotification2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxWordOfTheDayNotification3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_3_ENABLED", isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxWordOfTheDayNotification4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_4_ENABLED", isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxWordOfTheDayNotification5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_5_ENABLED", isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Schedules a test through a sixth slot: it enables KEY_WORD_OF_THE_DAY_6 and stores
			// the hour and minute of the moment 10 seconds from now. At 14:59:55 the target is
			// 15:00:05, so hour 15 and minute 0 are stored; at 14:58:30 the target is 14:58:40,
			// still the current minute.
			findViewById(R.id.button_show_test_notification).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_6_ENABLED", true).commit();
						
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis() + 10000);
						
						// Hour and minute go into one chained edit with a single commit.
						getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_6", calendar.get(Calendar.HOUR_OF_DAY)).putInt("KEY_WORD_OF_THE_DAY_MIN_6", calendar.get(Calendar.MINUTE)).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					} catch (Exception e) {
						// Failures here are logged under the DREG tag through Utils.getException
						// instead of being printed.
						Log.i("DREG", Utils.getException(e));
					}
				}
			});
			
			ivCollapse = (ImageView) findViewById(R.id.iv_collapse);
			Utils.setIconProperties(ivCollapse, getSharedPreferences(), dictionaryActivity.getResources().getDisplayMetrics().density);
			
			sbFloatingIconOpacity = (SeekBar) findViewById(R.id.seekbar_floating_icon_opacity);
			// The bar runs from 0 to 90 with an offset of 10, covering stored opacities 10 to 100.
			// The stored value is clamped first: 75 shows as progress 65, 5 clamps to 10 and shows
			// 0, and 150 clamps to 100 and shows 90.
			sbFloatingIconOpacity.setMax(90);
			sbFloatingIconOpacity.setProgress(Math.min(100, Math.max(10, getSharedPreferences().getInt("KEY_FLOATING_ICON_OPACITY", Constants.FLOATING_ICON_OPACITY_DEFAULT))) - 10);
			sbFloatingIconOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags are saved; progress changes made from code report fromUser
					// as false and write nothing.
					if (fromUser) {
						try {
							// Stores 10 + progress, so progress 40 saves opacity 50, and then
							// redraws the preview from the stored values.
							getSharedPreferences().edit().putInt("KEY_FLOATING_ICON_OPACITY", 10 + progress).commit();
							Utils.setIconProperties(ivCollapse, getSharedPreferences(), dictionaryActivity.getResources().getDisplayMetrics().density);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			sbFloatingIconSize = (SeekBar) findViewById(R.id.seekbar_floating_icon_size);
			// Same scheme for size: a bar of 0 to 150 offset by 50 covers sizes 50 to 200. A
			// stored 120 shows progress 70, and 30 clamps to 50 and shows 0.
			sbFloatingIconSize.setMax(150);
			sbFloatingIconSize.setProgress(Math.min(200, Math.max(50, getSharedPreferences().getInt("KEY_FLOATING_ICON_SIZE", Constants.FLOATING_ICON_SIZE_DEFAULT))) - 50);
			sbFloatingIconSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						try {
							// Stores 50 + progress, so progress 100 saves size 150.
							getSharedPreferences().edit().putInt("KEY_FLOATING_ICON_SIZE", 50 + progress).commit();
							Utils.setIconProperties(ivCollapse, getSharedPreferences(), dictionaryActivity.getResources().getDisplayMetrics().density);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			checkBoxAutoFocusOcr = (CheckBox) findViewById(R.id.check_box_auto_focus_ocr);
			
			checkBoxEnableOCR = (CheckBox) findViewById(R.id.check_box_enable_ocr);
			
			// The OCR options are shown only when Utils.isTextRecognizerOperational is true;
			// otherwise the two boxes get no stored state and no listeners, though the enable box
			// still gets its text color below.
			if (Utils.isTextRecognizerOperational(dictionaryActivity)) {
				findViewById(R.id.container_ocr_options).setVisibility(View.VISIBLE);
				
				checkBoxAutoFocusOcr.setChecked(getSharedPreferences().getBoolean("KEY_AUTO_FOCUS_OCR", true));
				checkBoxAutoFocusOcr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							getSharedPreferences().edit().putBoolean("KEY_AUTO_FOCUS_OCR", isChecked).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				checkBoxEnableOCR.setChecked(dictionaryActivity.isOCREnabled());
				// Auto-focus is offered only while OCR is enabled; the enable listener updates
				// this visibility after each change.
				checkBoxAutoFocusOcr.setVisibility(checkBoxEnableOCR.isChecked() ? View.VISIBLE : View.GONE);
				checkBoxEnableOCR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							// The flag is both committed and passed to the activity's own setter,
							// so the activity does not have to read it back from preferences.
							getSharedPreferences().edit().putBoolean("KEY_ENABLE_OCR", isChecked).commit();
							dictionaryActivity.setOCREnabled(isChecked);
							checkBoxAutoFocusOcr.setVisibility(checkBoxEnableOCR.isChecked() ? View.VISIBLE : View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				findViewById(R.id.container_ocr_options).setVisibility(View.GONE);
			}
			
			checkBoxKeepScreenOn = (CheckBox) findViewById(R.id.check_box_keep_screen_on);
			checkBoxKeepScreenOn.setChecked(dictionaryActivity.isKeepScreenOn());
			checkBoxKeepScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// Three steps: commit the preference, update the activity's flag, and call
						// keepScreenOn with the new value.
						getSharedPreferences().edit().putBoolean("KEY_KEEP_SCREEN_ON", isChecked).commit();
						dictionaryActivity.setKeepScreenOn(isChecked);
						dictionaryActivity.keepScreenOn(isChecked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// The definition, example and phonetic containers are each made visible here. Each is
			// followed by a box whose listener commits its own key and passes the value to a
			// matching activity setter.
			containerDefinationOptions = findViewById(R.id.container_defination_elements);
			containerDefinationOptions.setVisibility(View.VISIBLE);
			
			checkBoxShowDef = (CheckBox) findViewById(R.id.check_box_show_def);
			checkBoxShowDef.setChecked(getSharedPreferences().getBoolean("KEY_DEF_ON_OFF", true));
			checkBoxShowDef.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_DEF_ON_OFF", isChecked).commit();
						dictionaryActivity.setShowDef(isChecked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			containerExampleOptions = findViewById(R.id.container_example_elements);
			containerExampleOptions.setVisibility(View.VISIBLE);
			
			checkBoxShowExample = (CheckBox) findViewById(R.id.check_box_show_example);
			checkBoxShowExample.setChecked(getSharedPreferences().getBoolean("KEY_EXAMPLE_ON_OFF", true));
			checkBoxShowExample.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_EXAMPLE_ON_OFF", isChecked).commit();
						dictionaryActivity.setShowExample(isChecked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			containerPhoneticSymbolOptions = findViewById(R.id.container_phonetics_symbol_elements);
			containerPhoneticSymbolOptions.setVisibility(View.VISIBLE);
			
			checkBoxShowPhoneticsSymbols = (CheckBox) findViewById(R.id.check_box_show_phonetics_symbol);
			checkBoxShowPhoneticsSymbols.setChecked(getSharedPreferences().getBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", true));
			checkBoxShowPhoneticsSymbols.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", isChecked).commit();
						dictionaryActivity.setShowPhoneticsSymbol(isChecked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxShowAntonyms = (CheckBox) findViewById(R.id.check_box_show_antonyms);
			checkBoxShowAntonyms.setChecked(getSharedPreferences().getBoolean("KEY_ANTONYM_ON_OFF", true));
			checkBoxShowAntonyms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_ANTONYM_ON_OFF", isChecked).commit();
						dictionaryActivity.setShowAntonyms(isChecked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxShowAddedWordsInSuggestion = (CheckBox) findViewById(R.id.check_box_show_added_word_in_word_suggestion);
			// When nothing is stored, the default comes from dictionaryActivity.isWordAdded(), so
			// the initial state depends on the activity.
			checkBoxShowAddedWordsInSuggestion.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", dictionaryActivity.isWordAdded()));
			checkBoxShowAddedWordsInSuggestion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", isChecked).commit();
						dictionaryActivity.setShowAddedWordInWordSuggestion(isChecked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxEnableLinks = (CheckBox) findViewById(R.id.check_box_enable_link);
			checkBoxEnableLinks.setChecked(getSharedPreferences().getBoolean("KEY_ENABLE_LINKS", true));
			checkBoxEnableLinks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("KEY_ENABLE_LINKS", isChecked).commit();
						dictionaryActivity.setEnableLinks(isChecked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// The use-default-font option is offered only for the 21 language codes below; for any
			// other code its container is hidden and the field stays null. A null code would throw
			// at the first equals call and end setup through the outer catch.
			String langCode = dictionaryActivity.getLanguageCode();
			if (langCode.equals("ar") || langCode.equals("ps") || langCode.equals("fa") || langCode.equals("he") || langCode.equals("hy") || langCode.equals("bn") || langCode.equals("ta") || langCode.equals("te") || langCode.equals("kn") || langCode.equals("ur") || langCode.equals("ka") || langCode.equals("th") || langCode.equals("ne") || langCode.equals("pa") || langCode.equals("km") || langCode.equals("lo") || langCode.equals("mr") || langCode.equals("hi") || langCode.equals("gu") || langCode.equals("my") || langCode.equals("ml")) {
				findViewById(R.id.container_use_default_font_for_other).setVisibility(View.VISIBLE);
				checkBoxUseDefaultFontForOtherLanguage = (CheckBox) findViewById(R.id.check_box_use_default_font_for_other);
				// The initial state comes from the activity, while changes are committed to
				// KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE and then ask whether to restart.
				checkBoxUseDefaultFontForOtherLanguage.setChecked(dictionaryActivity.isUseDefaultFontForOtherLanguage());
				checkBoxUseDefaultFontForOtherLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							getSharedPreferences().edit().putBoolean("KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE", isChecked).commit();
							showFontChangeRestartMessage();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				findViewById(R.id.container_use_default_font_for_other).setVisibility(View.GONE);
			}
			
			resetDatabase = (Button) findViewById(R.id.button_reset_database);
			resetDatabase.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only asks for confirmation; the reset itself runs from the dialog's Yes
					// button.
					showResetDatabaseMessage();
				}
			});
			findViewById(R.id.button_restore_default).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears every stored preference, including all options on this screen, and
					// restarts at once without a confirmation dialog.
					getSharedPreferences().edit().clear().commit();
					dictionaryActivity.restartApp();
				}
			});
			buttonBackgroundImage = (Button) findViewById(R.id.button_background_image);
			buttonBackgroundImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setBackgroundImage();
				}
			});
			
			spinnerMaxNumHistory	= (Spinner) findViewById(R.id.spinner_max_number_of_entry_in_history);
			spinnerTestOption		= (Spinner) findViewById(R.id.number_of_question_in_test);
			spinnerMaxNumberOfWordsInSuggestion = (Spinner) findViewById(R.id.spinner_max_number_of_words_in_suggestion);
			spinnerFont = (Spinner) findViewById(R.id.spinner_font);
			spinnerBackground = (Spinner) findViewById(R.id.spinner_background);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, NUMBER_OF_TEST_OPTIONS);
			
			int defaultNumberOfQuestion = getSharedPreferences().getInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", Constants.DEFAULT_NUMBER_OF_QUESTIONS_IN_TEST);
			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerTestOption.setAdapter(adapter);
			// Maps the stored count to a position: 30 gives 30 / 10 - 1 = 2, which is the "30"
			// entry.
			spinnerTestOption.setSelection(defaultNumberOfQuestion / 10 - 1);
			spinnerTestOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Android also calls onItemSelected for the initial selection, which here
						// just rewrites the same count; position 2 stores 30.
						getSharedPreferences().edit().putInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", (position + 1) * 10).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					 
				}
			});
			
			// Finds the spinner position of the current limit by parsing each choice; a limit that
			// is not in the list leaves position 0, the "50" entry. A limit of 500 matches at
			// index 3.
			int maximimNumberOfHistoryEntries = dictionaryActivity.getMaximimNumberOfHistoryEntries();
			int defaultItemIndexForMaximimNumberOfHistoryEntries = 0;
			
			try {
				for (int i = 0; i < MAX_NUMBER_OF_HISTORY_ENTRIES.length; i++) {
					if (Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[i]) == maximimNumberOfHistoryEntries) {
						defaultItemIndexForMaximimNumberOfHistoryEntries = i;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, MAX_NUMBER_OF_HISTORY_ENTRIES);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerMaxNumHistory.setAdapter(adapter2);
			spinnerMaxNumHistory.setSelection(defaultItemIndexForMaximimNumberOfHistoryEntries);
			spinnerMaxNumHistory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The position indexes the same array the adapter shows, so position 3
						// sets a limit of 500. This also runs for the initial selection and passes
						// back the selected entry's value.
						dictionaryActivity.setMaximimNumberOfHistoryEntries(Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[position]));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			// Utils converts between the stored word count and the spinner position in both
			// directions: value to index here, index to value in the listener.
			spinnerMaxNumberOfWordsInSuggestion.setSelection(Utils.maximumNumberOfSuggestioValueToIndexConverter(getSharedPreferences().getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", Constants.MAX_NUM_WORDS_IN_SUGGESTION_DEFAULT)));
			
			spinnerMaxNumberOfWordsInSuggestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						int numberOfWords = Utils.maximumNumberOfSuggestioIndexToValueConverter(position);
						getSharedPreferences().edit().putInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", numberOfWords).commit();
						// Also runs for the initial selection and commits the converted value
						// again.
						dictionaryActivity.setNumberOfWordsInSuggestion(numberOfWords);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					 
				}
			});
			
			// Font names in the order the stored KEY_APP_FONT value refers to; that value is a
			// position in this array, not a name.
			final String[] FONTS = new String[] { getString(R.string.century_gothic), getString(R.string.default_font), getString(R.string.roboto_con_light), getString(R.string.roboto_light), getString(R.string.roboto_regular) };
			
			ArrayAdapter<String> adapter3 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, FONTS);
			adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerFont.setAdapter(adapter3);
			
			spinnerFont.setSelection(getSharedPreferences().getInt("KEY_APP_FONT", Constants.DEFAULT_FONT));
			
			spinnerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Compares with the stored index first, so the initial onItemSelected
						// call, which repeats the saved position, does not restart the app; a real
						// change is committed before restartApp runs.
						if (getSharedPreferences().getInt("KEY_APP_FONT", Constants.DEFAULT_FONT) != position) {
							getSharedPreferences().edit().putInt("KEY_APP_FONT", position).commit();
							dictionaryActivity.restartApp();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			// Names come from DictionaryActivity.BACKGROUND_NAMES and row backgrounds from
			// BACKGROUND_RESOURCES at the same position, so the two arrays are indexed in step.
			SpinAdapter<String> spinAdapter4 = new SpinAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, DictionaryActivity.BACKGROUND_NAMES);
			spinAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerBackground.setAdapter(spinAdapter4);
			// Selects the current background index; changes are not read from this spinner,
			// because each drop-down row handles the pick through its own click listener.
			spinnerBackground.setSelection(dictionaryActivity.getBackgroundIndex());
			
			english_font_label = (TextView) findViewById(R.id.english_font_label);
			// The English label puts the literal "English" into the message_font_size format; the
			// other label puts in the language_name string.
			english_font_label.setText(String.format(getString(R.string.message_font_size), "English"));
			other_font_label = (TextView) findViewById(R.id.other_font_label);
			other_font_label.setText(String.format(getString(R.string.message_font_size), getString(R.string.language_name)));
			
			// Sixteen labels, one for each of the values 5 to 20 set on both pickers below.
			final String[] fontSizes = new String[] { "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180", "190", "200" };
			
			engishFontSizePicker = (NumberPicker) findViewById(R.id.english_font_size);
			bengaliFontSizePicker = (NumberPicker) findViewById(R.id.other_font_size);
			
			// Both pickers share the range 5 to 20 and the same label array.
			engishFontSizePicker.setRange(5, 20, fontSizes);
			bengaliFontSizePicker.setRange(5, 20, fontSizes);
			
			// Stored factors are floats; multiplying by 10 and casting to int truncates, so 1.0
			// becomes 10 and 1.5 becomes 15.
			engishFontSizePicker.setCurrent((int) (10 * getSharedPreferences().getFloat("KEY_FONT_FACTOR_ENGLISH", 1)));			
			bengaliFontSizePicker.setCurrent((int) (10 * getSharedPreferences().getFloat("KEY_FONT_FACTOR_BENGALI", 1)));
			
			engishFontSizePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
				
				@Override
				public void onChanged(NumberPicker picker, int oldVal, int newVal) {
					try {
						// Stores newVal / 10f, so 13 saves 1.3. Unlike the font spinner, no
						// restart and no activity call follows.
						getSharedPreferences().edit().putFloat("KEY_FONT_FACTOR_ENGLISH", (float) (newVal / 10f)).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			});
			
			bengaliFontSizePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
				
				@Override
				public void onChanged(NumberPicker picker, int oldVal, int newVal) {
					try {
						getSharedPreferences().edit().putFloat("KEY_FONT_FACTOR_BENGALI", (float) (newVal / 10f)).commit();						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Colors are applied only after every widget has been looked up, all using the
			// activity's secondary text color.
			checkBoxAutoSearchOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxIconOnNotificationBarOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotificationOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotification1.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotification2.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotification3.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotification4.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotification5.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxEnableOCR.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxCopyScannerOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			radioButtonrOnlyWord.setTextColor(dictionaryActivity.getSecondaryTextColor());
			radioButtonrAnyText.setTextColor(dictionaryActivity.getSecondaryTextColor());

			// These check boxes are only set up for some languages and keyboards
			if (checkBoxBuiltinKeyboardOnOff != null) {
				checkBoxBuiltinKeyboardOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			}
			if (checkBoxAutoDetectLanguageOnOff != null) {
				checkBoxAutoDetectLanguageOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			}
			checkBoxShowAntonyms.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxShowAddedWordsInSuggestion.setTextColor(dictionaryActivity.getSecondaryTextColor());
			if (checkBoxUseDefaultFontForOtherLanguage != null) {
				checkBoxUseDefaultFontForOtherLanguage.setTextColor(dictionaryActivity.getSecondaryTextColor());
			}
			checkBoxEnableLinks.setTextColor(dictionaryActivity.getSecondaryTextColor());
			other_font_label.setTextColor(dictionaryActivity.getSecondaryTextColor());
			english_font_label.setTextColor(dictionaryActivity.getSecondaryTextColor());
			
			((TextView) findViewById(R.id.tv_max_number_of_words_in_suggestion)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			((TextView) findViewById(R.id.tv_font)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			((TextView) findViewById(R.id.number_of_question_in_test_label)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			((TextView) findViewById(R.id.max_number_of_entry_in_history)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			((TextView) findViewById(R.id.background_label)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			
			if (checkBoxShowExample != null) {
				checkBoxShowExample.setTextColor(dictionaryActivity.getSecondaryTextColor());
			}
			
			if (checkBoxShowDef != null) {
				checkBoxShowDef.setTextColor(dictionaryActivity.getSecondaryTextColor());
			}
			if (checkBoxShowPhoneticsSymbols != null) {
				checkBoxShowPhoneticsSymbols.setTextColor(dictionaryActivity.getSecondaryTextColor());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Clears the showing-settings flag before the superclass teardown runs, undoing the
	 * constructor's setShowingSettings(true).
	 */
	@Override
	public void onDestroy() {
		dictionaryActivity.setShowingSettings(false);
		super.onDestroy();
	}

	/**
	 * Used by background picks in SpinAdapter: Yes calls restartApp, and No does nothing, so the
	 * index the caller already stored stays stored.
	 */
	private void showRestartMessage() {
		Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_theme_effect), getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dictionaryActivity.restartApp();
			}
		}, getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
	}
	
	/**
	 * Same confirm-then-restart dialog with the font message; it is called after the
	 * use-default-font preference is already committed, so No keeps the new value stored.
	 */
	private void showFontChangeRestartMessage() {
		Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_font_effect), getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dictionaryActivity.restartApp();
			}
		}, getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
	}
	
	/**
	 * Shows a chooser dialog with camera, gallery and cancel buttons; each button dismisses the
	 * dialog first and then starts its action.
	 */
	private void setBackgroundImage() {
		try {
			final Dialog dialog = new Dialog(dictionaryActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Below API 30 the dialog window is forced to full screen through window flags; on API
			// 30 and above these flags are not touched.
			if (Build.VERSION.SDK_INT < 30) {
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
			View layout = LayoutInflater.from(dictionaryActivity).inflate(R.layout.image_input_options, null);
			dialog.setContentView(layout);
			// The window is sized to fill its parent and given a transparent background, so only
			// the inflated layout's own drawing shows.
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			// The buttons are looked up on the dialog after setContentView; if an id is absent
			// from image_input_options, the lookup returns null and the following call throws into
			// the catch below.
			Button b_take_picture = (Button) dialog.findViewById(R.id.start_camera);
			b_take_picture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					takePicture();
				}
			});
			
			Button b_start_gallery = (Button) dialog.findViewById(R.id.open_gallery);
			b_start_gallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					pickFromGallery();
				}
			});
			
			Button b_cancel = (Button) dialog.findViewById(R.id.cancel_button);
			b_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		} catch(Exception e) {
			// Errors are logged under the DREG tag through Utils.getException.
			Log.i("DREG", Utils.getException(e));
		}
	}

	/**
	 * Yes calls dictionaryActivity.resetDatabase(); No closes the dialog without any change.
	 */
	private void showResetDatabaseMessage() {
		Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_reset_database), getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dictionaryActivity.resetDatabase();
			}
		}, getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
	}

	/**
	 * Adapter for the background spinner: the closed view and every drop-down row are tinted with
	 * the background resource at their position, and drop-down rows handle the pick themselves.
	 * Its type parameter is named String, so inside this class String means that parameter, not
	 * java.lang.String.
	 */
	public class SpinAdapter<String> extends ArrayAdapter<String> {

		/**
		 * Caches the two views of a drop-down row in the row's tag, so recycled rows skip the
		 * findViewById calls.
		 */
		class ViewHolder {
			View		containerTvName;
			TextView	tvName;
		}
		
		/**
		 * Created in the constructor; getDropDownView creates it again from getContext() if it is
		 * ever null.
		 */
		private LayoutInflater mInflater;
		
		public SpinAdapter(Context context, int resourceId, String[] objects) {
			super(context, resourceId, objects);
			mInflater = LayoutInflater.from(context);
			
		}
		
		/**
		 * Uses ArrayAdapter's standard view for the closed spinner and sets its background to the
		 * resource at the same position; if that fails, the exception is printed and the plain
		 * view is returned.
		 */
		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			
			View v = super.getView(position, convertView, parent);
			try {
				v.setBackgroundResource(DictionaryActivity.BACKGROUND_RESOURCES[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return v;
		}
		
		/**
		 * Inflates color_spinner_content the first time and reuses recycled rows through
		 * ViewHolder. Positions 0, 18 and 20 get white text and all others black. A new click
		 * listener is set on every bind, so a recycled row always applies its current position;
		 * the click stores that index and asks whether to restart.
		 */
		@Override
		public View getDropDownView(final int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				
				if (convertView == null) {
					if (mInflater == null) {
						mInflater = LayoutInflater.from(getContext());
					}
					// Inflated without a parent, so the root layout parameters from the XML are
					// not resolved against the list.
					convertView = mInflater.inflate(R.layout.color_spinner_content, null);
					holder = new ViewHolder();
					holder.containerTvName = convertView.findViewById(R.id.container_theme_name);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_theme_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.containerTvName.setBackgroundResource(DictionaryActivity.BACKGROUND_RESOURCES[position]);
				holder.tvName.setText(DictionaryActivity.BACKGROUND_NAMES[position]);
				
				holder.tvName.setTextColor(position == 0 || position == 18 || position == 20 ? Color.WHITE : Color.BLACK);
				
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							dictionaryActivity.setBackgroundIndex(position, false);
							showRestartMessage();
						} catch (Exception e) {
							
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
	
	/**
	 * Hides the soft keyboard each time this screen resumes, after the superclass has run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts an empty MediaStore image row titled "captured" to obtain a URI, keeps it in
	 * imageUri, and passes it as EXTRA_OUTPUT so the camera app writes the image there. The result
	 * returns to onActivityResult under GET_IMAGE_FROM_CAMERA.
	 */
	private void takePicture() {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "captured");
			values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.capture_image));
			imageUri = dictionaryActivity.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, GET_IMAGE_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void pickFromGallery() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), GET_IMAGE_FROM_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles both image requests. A camera result is turned into a File through ImageUtils, from
	 * the returned data URI or else from the saved imageUri; a gallery result is first copied into
	 * a temporary file. In both cases the image is decoded to the main container's width and
	 * height and passed to setBackgroundImage. Results other than OK are only logged, and a
	 * cancelled capture deletes its MediaStore row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == GET_IMAGE_FROM_CAMERA) {
				try {
					File file;
					// Some camera apps return no intent, or one without data, when EXTRA_OUTPUT was
					// given, so the URI saved earlier is used instead.
					if (intent == null || intent.getData() == null) {
						file = ImageUtils.convertImageUriToFile(imageUri, dictionaryActivity.getApplicationContext());
					} else {
						file = ImageUtils.convertImageUriToFile(intent.getData(), dictionaryActivity.getApplicationContext());
					}
					Bitmap image = ImageUtils.decodeFile(file, dictionaryActivity.getMainContainerWidth(), dictionaryActivity.getMainContainerHeight());
					dictionaryActivity.setBackgroundImage(image);
				} catch (Exception e) {
					try {
						// getMessage() can be null; the inner try keeps any failure while logging
						// from leaving this method.
						Log.i("DREG", e.getMessage());
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			} else {
				// Gallery results need the intent, since the picked URI is only in its data; a
				// null intent is ignored.
				if (intent != null) {
					try {
						if (requestCode == GET_IMAGE_FROM_GALLERY) {
							// The temporary file sits next to the app's databases under
							// getDatabasePath, and its parent directory is created first if it
							// does not exist yet.
							final String fileName = "temp.png";
							final File tempFile = dictionaryActivity.getDatabasePath(fileName);
							File PARENT_DIR = tempFile.getParentFile();
							if (!PARENT_DIR.exists()) {
								PARENT_DIR.mkdirs();
							}
							
							// try-with-resources closes both streams even if reading fails. The
							// content is copied in chunks of up to 2048 bytes until read returns
							// -1; a 5000-byte image could arrive as reads of 2048, 2048 and 904.
							try (InputStream inputStream = dictionaryActivity.getContentResolver().openInputStream(intent.getData());
								 FileOutputStream fos = new FileOutputStream(tempFile)) {
								int bytesRead;
								byte[] buf = new byte[2048];
								while ((bytesRead = inputStream.read(buf)) != -1) {
									fos.write(buf, 0, bytesRead);
								}
							}
							
							Bitmap image = ImageUtils.decodeFile(tempFile, dictionaryActivity.getMainContainerWidth(), dictionaryActivity.getMainContainerHeight());
							dictionaryActivity.setBackgroundImage(image);
							// Deleted only after decoding succeeds; if decoding throws, the catch
							// below runs, and the next gallery pick overwrites the same file
							// because FileOutputStream truncates by default.
							tempFile.delete();
						}
					} catch (Exception e) {
						try {
							Log.i("DREG", "DREG:" + Utils.getException(e));
							// Errors are also shown to the user as a long toast with the
							// exception's text.
							Toast.makeText(dictionaryActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		} else {
			try {
				// Only RESULT_CANCELED gets special handling; any other non-OK code is just logged
				// as unknown.
				if (resultCode == Activity.RESULT_CANCELED) {
					Log.i("DREG", "Popup canceled by user.");
					// A cancelled capture removes the empty entry made for it.
					if (requestCode == GET_IMAGE_FROM_CAMERA && imageUri != null) {
						dictionaryActivity.getContentResolver().delete(imageUri, null, null);
					}
				} else {
					Log.i("DREG", "WARNING: Unknown resultCode");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Switches the activity to its home view and returns true for every back press.
	 */
	@Override
	public boolean onBackPressed() {
		dictionaryActivity.showHome();
		return true;
	}
}
