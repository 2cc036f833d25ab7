/*
 * Shows a small translation popup for text handed over by a share intent or a clipboard action,
 * and looks each word up through DatabaseAccessor as the user edits it. onCreate opens the
 * database on a background task. When that task finishes it reads the intent's text (retrying
 * briefly), then asks for a TTS data check, whose result creates the speech engine, whose
 * successful init reveals the speak button. The same onCreate picks banner or native ads and walks
 * both ad-unit lists by index on each failure, hiding the container only when nothing loaded. The
 * lookup mode chosen in showMeanings (isEnglishMode) also decides the speech language.
 */
package com.eltefen.km;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.items.UnifiedNativeAdViewHolder;
import com.zalnotor.ui.ClearableEditText;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WordDetailsViewController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

public class PopupActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Request code that ties the ACTION_CHECK_TTS_DATA result to the engine creation in
     * onActivityResult.
     */
    private static final int CHECK_TTS = 3125;
    public static final int POPUP_WINDOW_ALERT_MAX_DELAY = 1500;
    public static final String KEY_POPUP_ACTIVITY_REQUEST_TIME = "KEY_POPUP_ACTIVITY_REQUEST_TIME";
    public static final String KEY_IS_POPUP_ACTIVITY_PENDING = "KEY_IS_POPUP_ACTIVITY_PENDING";
    public static final String KEY_POPUP_WINDOW_ALERT_COUNT = "KEY_POPUP_WINDOW_ALERT_COUNT";
    public static final int MAX_POPUP_WINDOW_ALERT = 2;
    /**
     * Boolean intent extra; a missing value counts as true, so the disable-scanner button shows
     * unless a caller passes false.
     */
    public static final String KEY_FROM_COPY_SCANNER_SERVICE = "KEY_FROM_COPY_SCANNER_SERVICE";
    private String ADMOB_APP_ID;
    private String[] BANNER_AD_UNIT_IDS, NATIVE_EXPANDABLE_AD_UNIT_IDS;
    private ClearableEditText etWord;
    private String word;
    private TextView tvMeaning;
    private View buttonSpeak, buttonCopy, buttonDisableCopyScanner;
    /**
     * languageCode is the last dot-separated part of the package name; meaning holds the joined
     * translations or null when the lookup found none.
     */
    private String languageCode, meaning;
    /**
     * isTTSSuccess is set only by onInit and gates speaking together with a non-null sTts.
     */
    private boolean isTTSSuccess, isCharsetSimilarToEnglish;
    private TextToSpeech sTts = null;
    /**
     * toLocale and ttsLangCode cache the last resolved speech locale so setToLocale can skip the
     * search when the code is unchanged.
     */
    private Locale toLocale;
    private SharedPreferences sharedPreferences;
    private DatabaseAccessor databaseAccessor;
    private LinearLayout adContainer;
    private String packageName;
    private boolean isBannerAdLoaded, isNativeAdLoaded;
    /**
     * True when the current lookup treated the word as English; it drives both showMeanings and
     * the speech language.
     */
    private boolean isEnglishMode;
    /**
     * Either Constants.AD_TYPE_BANNER or, for any other stored value, Constants.AD_TYPE_NATIVE;
     * the ad failure handlers branch on it.
     */
    private int adType;
    private String ttsLangCode;
    private int backgroundIndex;
    private UnifiedNativeAd unifiedNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.popup_activity);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            isTTSSuccess = false;
            isBannerAdLoaded = false;
            meaning = null;
            packageName = getPackageName();
            // With package com.eltefen.km this yields "km".
            languageCode = packageName.substring(packageName.lastIndexOf(".") + 1);
            isCharsetSimilarToEnglish = false;
            // The charset flag depends only on whether the package name ends with one of the
            // entries in Constants.ENGLISH_LIKE_CHAR_SET.
            for (int i = 0; i < Constants.ENGLISH_LIKE_CHAR_SET.length; i++) {
                if (packageName.endsWith(Constants.ENGLISH_LIKE_CHAR_SET[i])) {
                    isCharsetSimilarToEnglish = true;
                    break;
                }
            }

            adContainer = findViewById(R.id.linearLayout);
            etWord = findViewById(R.id.et_word);
            tvMeaning = findViewById(R.id.tv_meaning);
            buttonSpeak = findViewById(R.id.button_text_to_speech);
            buttonCopy = findViewById(R.id.button_copy);
            buttonDisableCopyScanner = findViewById(R.id.button_disable_copy_scanning);
            // Clears the pending flag synchronously as soon as the popup is created.
            sharedPreferences.edit().putBoolean(KEY_IS_POPUP_ACTIVITY_PENDING, false).commit();

            backgroundIndex = sharedPreferences.getInt("KEY_BACKGROUND_INDEX_20", Constants.DEFAULT_BACKGROUND_INDEX);

            // Any touch that reaches the root layout closes the popup; returning false leaves the
            // event unconsumed.
            findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    finish();
                    return false;
                }
            });

            findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Hands the current edited word to DictionaryActivity as an ACTION_SEND text and
            // closes the popup.
            findViewById(R.id.button_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent dictionaryActivityIntent = new Intent(PopupActivity.this, DictionaryActivity.class);
                    dictionaryActivityIntent.setAction(Intent.ACTION_SEND);
                    dictionaryActivityIntent.putExtra(android.content.Intent.EXTRA_TEXT, etWord.getText().toString());
                    startActivity(dictionaryActivityIntent);
                    finish();
                }
            });

            buttonDisableCopyScanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.showAlertMessage(PopupActivity.this, getString(R.string.confirmation_disable_copy_scanning), getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Turns scanning off in preferences before Utils reconciles the
                                // clipboard and notification state with that new value.
                                sharedPreferences.edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
                                Utils.manageClipboardAndNotificationbar(PopupActivity.this);
                            } catch (Exception e) {
                            }
                        }
                    },
                            getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Keep doing nothing.
                                }
                            });
                }
            });


            buttonSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Speaking needs both a created engine and a successful onInit; otherwise
                        // the user is told to configure the engine.
                        if (sTts == null || !isTTSSuccess) {
                            Toast.makeText(PopupActivity.this, R.string.message_configure_text_to_speech_engine_properly, Toast.LENGTH_LONG).show();
                            return;

                        }
                        // Resolves the locale from the mode of the last lookup, so an English
                        // match speaks English and anything else speaks the package language.
                        setToLocale();
                        if (toLocale == null) {
                            Toast.makeText(PopupActivity.this, String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), (isEnglishMode ? "en" : languageCode)), Toast.LENGTH_LONG).show();
                        } else {
                            sTts.setLanguage(toLocale);
                            AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
                            int maxLevel = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // Raises music volume to half the maximum only when it is lower; with
                            // a maximum of 15 the floor is 7 by integer division.
                            if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) < maxLevel / 2) {
                                audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxLevel / 2, 0);
                            }
                            // API 21 and later take the stream through a Bundle; older versions
                            // use the deprecated map-based overload with default parameters.
                            if (Build.VERSION.SDK_INT >= 21) {
                                Bundle bundle = new Bundle();
                                bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                                sTts.speak(etWord.getText().toString(), TextToSpeech.QUEUE_FLUSH, bundle, null);
                            } else {
                                sTts.speak(etWord.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                            }

                        }

                    } catch (Exception e) {
                    }
                }
            });
            buttonCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Copying only happens after a lookup produced a meaning, and the clip has
                        // the form "word : meaning".
                        if (meaning != null) {
                            copyText(etWord.getText().toString() + " : " + meaning);
                            Toast.makeText(PopupActivity.this, R.string.copied, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Builds a hint such as "'EN'/'KM'" from the package suffix in upper case.
            etWord.setHint(String.format(getString(R.string.enter_word_here), String.format("'EN'/'%s'", packageName.substring(packageName.lastIndexOf(".") + 1).toUpperCase(Locale.ENGLISH))));
            new MyAsyncTask() {
                @Override
                public void doInBackground() {
                    try {
                        // The database is opened off the main thread; if it fails here,
                        // showMeanings tries again on first use.
                        databaseAccessor = new DatabaseAccessor(PopupActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPostExecute() {
                    try {
                        Intent intent = getIntent();
                        // The intent is read only after the database task finishes, so the first
                        // lookup can find an open accessor.
                        showSharedText(intent);
                        boolean fromCopyScannerService = intent.getBooleanExtra(KEY_FROM_COPY_SCANNER_SERVICE,true);
                        buttonDisableCopyScanner.setVisibility(fromCopyScannerService ? View.VISIBLE : View.GONE);
                        Intent checkIntent = new Intent();
                        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        // The speech engine is not created here; its creation waits for the
                        // data-check result in onActivityResult.
                        startActivityForResult(checkIntent, CHECK_TTS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPreExecute() {
                }
            }.start();

            boolean isOnline = Utils.isDeviceOnline(this);
            boolean isAdRequired = Constants.isShowAdsInPopup(sharedPreferences);
            // Despite its name, this flag is true when Utils.isPurchased returns false, so ads
            // load only for unpurchased installs that are online and have popup ads enabled.
            boolean isAdRemoved = !Utils.isPurchased(sharedPreferences);
            if (isOnline && isAdRequired && isAdRemoved) {
                ADMOB_APP_ID = Constants.getAdmobAppId(sharedPreferences);
                BANNER_AD_UNIT_IDS = Constants.getBannerAdUnitIds(sharedPreferences);
                NATIVE_EXPANDABLE_AD_UNIT_IDS = Constants.getNativeExpandableAdUnitIds(sharedPreferences);
                MobileAds.initialize(this, ADMOB_APP_ID);
                adType = Utils.getAdType(sharedPreferences);
                if (adType == Constants.AD_TYPE_BANNER) {
                    loadBannerAd(0);
                } else {
                    // Any stored ad type other than banner is treated as native from here on.
                    adType = Constants.AD_TYPE_NATIVE;
                    loadNativeAds(0);
                }

            } else {
                // Runs when ads are not wanted or the device is offline.
                Utils.hideAd(adContainer);
            }
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }

    /**
     * Starts the floating-icon service again when the popup leaves the foreground, but only if the
     * preference is on, overlay permission needs no request and the service is not already
     * running.
     */
    @Override
    public void onPause() {
        try {
            boolean showIconOverOhterApps = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
            if (showIconOverOhterApps && !Utils.shouldStartOverlayPermissionActivity(this) && !Utils.isServiceRunning(this,FloatingViewAndClipboardService.class)) {
                Intent floatingViewStartIntent = new Intent(this, FloatingViewAndClipboardService.class);
                startService(floatingViewStartIntent);
            }
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of onPause: stops the floating-icon service while the popup is showing, under the
     * same preference and permission checks.
     */
    @Override
    public void onResume() {
        try {
            boolean showIconOverOhterApps = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
            if (showIconOverOhterApps && !Utils.shouldStartOverlayPermissionActivity(this) && Utils.isServiceRunning(this,FloatingViewAndClipboardService.class)) {
                Intent floatingViewStopIntent = new Intent(this, FloatingViewAndClipboardService.class);
                stopService(floatingViewStopIntent);
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A reused popup instance receives new shared text here and runs a fresh lookup without the
     * database task.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showSharedText(intent);
    }

    @Override
    protected void onDestroy() {
        // Database and speech cleanup run in separate try blocks so a failure closing the database
        // still lets the engine and native ad be released.
        try {
            if (databaseAccessor != null) {
                databaseAccessor.closeDB();
                this.databaseAccessor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sTts != null) {
                sTts.shutdown();
                sTts = null;
            }
            if (unifiedNativeAd != null) {
                unifiedNativeAd.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Looks up the word and fills tvMeaning; element 0 of the returned array is skipped and the
     * rest count as translations.
     */
    private void showMeanings(final String word) {
        try {
            final int MAX_NUMBER_OF_HISTORY_ENTRY = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", Constants.DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY);
            try {
                if (databaseAccessor == null) {
                    databaseAccessor = new DatabaseAccessor(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONArray translationJsonArray = null;
            // English-like charsets cannot be told apart by pattern, so an English lookup is tried
            // first and counts as a hit only when it returns more than one element; otherwise the
            // other-language lookup is used.
            if (isCharsetSimilarToEnglish) {
                translationJsonArray = databaseAccessor.getDataFromWordForPopup(word, MAX_NUMBER_OF_HISTORY_ENTRY);
                if (translationJsonArray.length() > 1) {
                    isEnglishMode = true;
                } else {
                    isEnglishMode = false;
                    translationJsonArray = databaseAccessor.getDataFromOtherWordForPopup(word, MAX_NUMBER_OF_HISTORY_ENTRY);
                }
            } else {
                // Other charsets decide the mode up front with the WordDetailsViewController.P_ENG
                // pattern.
                isEnglishMode = WordDetailsViewController.P_ENG.matcher(word).find();
                if (isEnglishMode) {
                    translationJsonArray = databaseAccessor.getDataFromWordForPopup(word, MAX_NUMBER_OF_HISTORY_ENTRY);
                } else {
                    translationJsonArray = databaseAccessor.getDataFromOtherWordForPopup(word, MAX_NUMBER_OF_HISTORY_ENTRY);
                }
            }
            meaning = null;
            if (translationJsonArray != null && translationJsonArray.length() > 1) {
                // Joins elements 1 to 19 at most; for an array of length 4 the meaning becomes "a,
                // b, c" from elements 1, 2 and 3, and a length of 1 leaves meaning null and the
                // view empty.
                int min = Math.min(translationJsonArray.length(), 20);
                for (int i = 1; i < min; i++) {
                    if (meaning == null) {
                        meaning = translationJsonArray.getString(i);
                    } else {
                        meaning += (", ") + translationJsonArray.getString(i);
                    }
                }
            }

            tvMeaning.setText(meaning == null ? "" : meaning);

        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }

    }

    /**
     * Starts the read with a budget of 20 retries.
     */
    private void showSharedText(final Intent intent) {
        showSharedText(intent, 20);
    }

    /**
     * Retries every 50 ms while the intent yields no text, about one second in all, then falls
     * back to an empty word so the view is still set up.
     */
    private void showSharedText(final Intent intent, final int count) {
        try {
            String text = getText(intent);
            if (text != null) {
                setText(text);
            } else if (count > 0) {
                etWord.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSharedText(intent, count - 1);
                    }
                }, 50);
            } else {
                setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the raw text for the lookup while the field shows Utils.initCap of it, puts the
     * cursor at the end, then attaches the watcher so later edits trigger lookups.
     */
    private void setText(final String text) {
        try {
            word = text;
            etWord.setText(Utils.initCap(text));
            etWord.setSelection(etWord.length());
            showMeanings(word);
            etWord.addTextChangedListener(textWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns EXTRA_TEXT for ACTION_SEND, the clipboard text for the clipboard popup action, and
     * null otherwise or when reading throws, which makes showSharedText retry.
     */
    private String getText(Intent intent) {
        String text = null;
        try {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                if (bundle.containsKey(android.content.Intent.EXTRA_TEXT)) {
                    text = bundle.getString(android.content.Intent.EXTRA_TEXT);
                }

            } else if ("com.eltefen.ur.action.clipboard_popup".equals(action)) {
                text = Utils.getClipboardText(this, sharedPreferences);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Runs a lookup on every text change in the field; the other two callbacks are left empty.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                                  final int count) {
            try {
                // The lookup uses the edited text as typed, as the copy button does.
                showMeanings(etWord.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                                      final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    };

    private void copyText(String text) throws Exception {
        // The copy time is committed to preferences before the clip is set, so it is stored by the
        // time the clipboard changes.
        sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
    }


    /**
     * Resolves database files through the application context rather than this activity.
     */
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    /**
     * Maps the lookup mode to a language code, with "ne" spoken as "hi", and searches the JVM's
     * available locales for one the engine supports.
     */
    private void setToLocale() {
        try {
            String tempCode;
            if (isEnglishMode) {
                tempCode = "en";
            } else if(("ne").equals(languageCode)){
                tempCode = "hi";
            }else{
                tempCode = languageCode;
            }
            // Skips the search when the code matches the last resolved one and a locale is cached;
            // a failed search leaves toLocale null so the next click searches again.
            if (tempCode.equals(ttsLangCode) && toLocale != null) {
                return;
            }
            Locale deflt = Locale.getDefault();
            Locale[] availLocales = Locale.getAvailableLocales();
            toLocale = null;
            for (int i = 0; i < availLocales.length; i++) {
                if (tempCode.equalsIgnoreCase(availLocales[i].getLanguage())) {
                    int response = sTts.isLanguageAvailable(availLocales[i]);
                    // A full country-and-variant match replaces any earlier partial match and ends
                    // the search when it equals the device default; otherwise the last such match
                    // wins.
                    if (response == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                        toLocale = availLocales[i];
                        ttsLangCode = tempCode;
                        if (deflt.equals(availLocales[i])) {
                            break;
                        }
                    } else if ((response == TextToSpeech.LANG_AVAILABLE || response == TextToSpeech.LANG_COUNTRY_AVAILABLE) && toLocale == null) {
                        toLocale = availLocales[i];
                        ttsLangCode = tempCode;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit(int status) {
        // The speak button becomes visible only after a successful init; on failure it keeps its
        // layout visibility and clicks show the configure message.
        if (status == TextToSpeech.SUCCESS) {
            isTTSSuccess = true;
            buttonSpeak.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == CHECK_TTS) {
                // When the voice-data check does not pass, sTts stays null and speaking is
                // refused.
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    sTts = new TextToSpeech(this, this);
                }
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }


    /**
     * Loads one banner unit by index; an index past the list end does nothing, which ends a
     * fallback chain.
     */
    public final void loadBannerAd(final int index) {
        try {
            if (index < BANNER_AD_UNIT_IDS.length) {
                AdView adView = new AdView(this);
                adView.setAdUnitId(BANNER_AD_UNIT_IDS[index]);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        isBannerAdLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        try {
                            if (!isFinishing()) {
                                // In native mode a banner failure moves on to the next native
                                // index, then the next banner index. With two banner ids and one
                                // native id, banner 0 failing checks native 1, none, then loads
                                // banner 1.
                                if (adType == Constants.AD_TYPE_NATIVE) {
                                    if (index + 1 < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                        loadNativeAds(index + 1);
                                    } else if (index + 1 < BANNER_AD_UNIT_IDS.length) {
                                        loadBannerAd(index + 1);
                                    } else if (!isBannerAdLoaded && !isNativeAdLoaded) {
                                        Utils.hideAd(adContainer);
                                    }
                                } else {
                                    // In banner mode a banner failure tries the native unit at the
                                    // same index before the next banner. With two banner ids and
                                    // one native id: banner 0 fails, native 0 loads, and if that
                                    // fails too, banner 1 follows.
                                    if (index < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                        loadNativeAds(index);
                                    } else if (index + 1 < BANNER_AD_UNIT_IDS.length) {
                                        loadBannerAd(index + 1);
                                    } else if (!isBannerAdLoaded && !isNativeAdLoaded) {
                                        Utils.hideAd(adContainer);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Each attempt replaces whatever the container shows before the request starts.
                adContainer.removeAllViews();
                adContainer.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdSize(Utils.getAdSize(this));
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one native unit by index and swaps its inflated view into the container; an index past
     * the list end does nothing.
     */
    private void loadNativeAds(final int index) {
        try {
            if (index < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                AdLoader adLoader = new AdLoader.Builder(this, NATIVE_EXPANDABLE_AD_UNIT_IDS[index])
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                                try {
                                    isNativeAdLoaded = true;
                                    // The loaded ad is kept so onDestroy can destroy it.
                                    unifiedNativeAd = ad;
                                    // Background indices 18 and 20 select the dark ad layout;
                                    // every other index uses the light one.
                                    View view = getLayoutInflater().inflate((backgroundIndex == 18 || backgroundIndex == 20) ? R.layout.ad_unified_dark : R.layout.ad_unified_light, null);
                                    adContainer.removeAllViews();
                                    adContainer.addView(view);
                                    UnifiedNativeAdView adView = new UnifiedNativeAdViewHolder(view).getAdView();
                                    Utils.populateNativeAdView(unifiedNativeAd, adView);
                                } catch (Exception e) {
                                    Log.i("DREG", Utils.getException(e));
                                }
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                try {
                                    if (!isFinishing()) {
                                        if (adType == Constants.AD_TYPE_NATIVE) {
                                            // In native mode a native failure tries the banner at
                                            // the same index, then the next native index; with one
                                            // native id and two banner ids, native 0 failing leads
                                            // to banner 0.
                                            if (index < BANNER_AD_UNIT_IDS.length) {
                                                loadBannerAd(index);
                                            } else if (index + 1 < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                                loadNativeAds(index + 1);
                                            } else if (!isBannerAdLoaded && !isNativeAdLoaded) {
                                                Utils.hideAd(adContainer);
                                            }
                                        } else {
                                            // In banner mode a native failure is reached from
                                            // banner index, so it advances to the next banner,
                                            // then the next native, hiding the container only when
                                            // neither kind has loaded.
                                            if (index + 1 < BANNER_AD_UNIT_IDS.length) {
                                                loadBannerAd(index + 1);
                                            } else if (index + 1 < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                                loadNativeAds(index + 1);
                                            } else if (!isBannerAdLoaded && !isNativeAdLoaded) {
                                                Utils.hideAd(adContainer);
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    Log.i("DREG", Utils.getException(e));
                                }
                            }
                        })
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }

}
