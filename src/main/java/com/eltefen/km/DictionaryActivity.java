/*
 * Main dictionary screen. It reads stored preferences and the language suffix of the package name
 * to choose theme colors, fonts, text direction and a string handler. It then builds the drawer,
 * toolbar and tab views, and builds the word database in a task once the storage permissions are
 * settled; the tabs are added only after that. Each tab is a ViewAnimator child of one container,
 * run by a TabRootManager that is created the first time the tab is shown and that also receives
 * the preference changes and broadcast messages passed on from here. The same activity runs
 * text-to-speech setup, billing for ad removal, ad loading with fallbacks, backup and restore to a
 * document or to Google Drive, and a remote configuration check. The overridden finish does
 * nothing until isExitingOk is set after database work, while forceFinish releases resources and
 * then really finishes.
 */
package com.eltefen.km;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalnotor.adapters.ShareCopyAdapter;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.db.DatabaseHelper;
import com.zalnotor.items.UnifiedNativeAdViewHolder;
import com.zalnotor.languagehandlers.ArabicFarsiUrduGlyphUtils;
import com.zalnotor.languagehandlers.ArabicHandler;
import com.zalnotor.languagehandlers.BanglaHandler;
import com.zalnotor.languagehandlers.GujratiHandler;
import com.zalnotor.languagehandlers.HebrewHandler;
import com.zalnotor.languagehandlers.HindiHandler;
import com.zalnotor.languagehandlers.MarathiHandler;
import com.zalnotor.languagehandlers.StringHandler;
import com.zalnotor.languagehandlers.TamilHandler;
import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.FontsOverride;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.TabRootManager;
import com.custom.tab.AbstractTabActivity;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The activity is also its own preference listener (registered in onCreate), speech-engine init
 * callback (passed when the engine is created in onActivityResult) and drawer item listener (set
 * on the navigation view in onCreate).
 */
public class DictionaryActivity extends AbstractTabActivity implements SharedPreferences.OnSharedPreferenceChangeListener, TextToSpeech.OnInitListener, NavigationView.OnNavigationItemSelectedListener {
    public static final String KEY_RATING_ENABLED = "KEY_RATING_ENABLED";
    public static final String KEY_FINISH_MAIN_APP = "KEY_FINISH_MAIN_APP";
    /**
     * Request code for the ACTION_CHECK_TTS_DATA check. Both the startup check and checkTTSEngine
     * use it, and onActivityResult creates the speech engine only when the result is
     * CHECK_VOICE_DATA_PASS.
     */
    private static final int CHECK_TTS = 2125;
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult. The general code gates database setup; the camera code gates
     * opening OCRDepActivity.
     */
    public static final int REQUEST_ID_GENERAL_PERMISSIONS = 10002;
    public static final int REQUEST_ID_CAMERA_PERMISSIONS = 10003;
    /**
     * Null until a voice-data check passes, so getTextToSpeech can return null and speak then
     * shows the engine alert instead. closeAll shuts the engine down and clears the field.
     */
    private TextToSpeech sTts = null;
    /**
     * Top-level switcher. Child 0 is shown while database setup, database reset or a file backup
     * or restore runs, and child 1 holds the tab header and tab content.
     */
    private ViewAnimator mainViewAnimator;
    /**
     * Made visible during setup only when the stored database version differs from the current
     * one. resetDatabase sets it to INVISIBLE.
     */
    private TextView progressMessageView;

    /**
     * Loaded once from assets in onCreate, before the font override and the first inflate, and
     * then shared through the getters below.
     */
    private Typeface robotoCondensedLightTypeface;
    private Typeface robotoRegularTypeface;
    private Typeface robotoLightTypeface;

    /**
     * Two-way mapping between integer ids and type names, plus parallel lists of values and ids.
     * databaseAccessor.initTypeMapping fills all four during the setup task in initilizeDatabase.
     * If IDSToPS is still empty after setup, resetDatabase runs.
     */
    private final SparseArray<String> IDSToPS = new SparseArray<>();
    private final Map<String, Integer> PSToIDS = new HashMap<>();
    private final List<String> PS_VALUES = new ArrayList<>();
    private final List<Integer> PS_IDS = new ArrayList<>();

    /**
     * One ViewAnimator per tab, in tab order, created by addTabs and emptied by closeAll.
     */
    private List<ViewAnimator> tabContents = new ArrayList<>();
    /**
     * Keyed by tab position. A manager is created the first time its tab is shown, and from then
     * on it receives back presses, preference changes, broadcasts and onDestroy.
     */
    private SparseArray<AbstractTabRootManager> tabRootManagers = new SparseArray<>();
    /**
     * Stays -1 until addTabs shows tab 0. finish uses it to find the manager that should handle
     * the back press.
     */
    private int currentSelectedTab = -1;
    private Typeface toTypeface;
    /**
     * Set true by resetDatabase after the tables are rebuilt; other code reads and clears it
     * through the accessors.
     */
    private boolean isHistoryChanged;
    private String packageName;
    private boolean enableLinks;
    /**
     * Opened in the setup task, closed and nulled in onStop and closeAll, and reopened by onStart,
     * showSharedText or getDatabaseAccessor when they find it null.
     */
    private DatabaseAccessor databaseAccessor;
    /**
     * Set only for some language suffixes, and only when the bundled font is used. While it is
     * null, getFormattedString, formatInput and reversreInput return their input unchanged.
     */
    private StringHandler stringHandler;
    /**
     * Both are chosen in onInit: fromLocale is an available English voice and toLocale an
     * available voice for languageCode. speak reads fromLocale for the upper pane and toLocale for
     * the lower pane.
     */
    private Locale fromLocale, toLocale;
    /**
     * Includes the current launch, so the first start is 1. It drives the ad format choice, the
     * rating prompt at starts 20 and 40, and the one-time ad notice, which needs a count above
     * one.
     */
    private int appStartCount;
    /**
     * Set by onInit. Missing voice data also counts as available, so speak can reach the
     * LANG_MISSING_DATA branch and offer the engine alert.
     */
    private boolean isFromLanguageTTSAvailable;
    private boolean isToLanguageTTSAvailable;
    /**
     * Text colors written by setColors from backgroundIndex and read by tab views through the
     * getters.
     */
    private int secondaryTextColor;
    private int linkTextColor;
    private int mainTextColor;
    private int expandableListTextColor;
    private int wrongTextColor;
    private int correnctTextColor;

    /**
     * Display toggles read from preferences in onCreate. Their setters change only the in-memory
     * value.
     */
    private boolean showAntonyms;
    private boolean showExample;
    private boolean showDef;
    private boolean isWordAdded;
    private boolean showAddedWordInWordSuggestion;
    private boolean showBuiltinKeyboardPopup;
    /**
     * Persisted by setSelectedKeyboardIndex; used by keyboard code through the getter.
     */
    private int selectedKeyboardIndex;
    private boolean isCharsetSimilarToEnglish;
    /**
     * True only when the SDK level is at most Constants.MAX_KEYBOARD_SUPPORTED_VERSION and the
     * package suffix appears in Constants.BUILT_IN_KEYBOARD.
     */
    private boolean isBuiltInKeyboardAvailble;
    /**
     * The style values are not contiguous. DARK1, LIGHT1, DARK2 and LIGHT2 equal 18, 19, 20 and
     * 21, the same numbers as their background indexes, so code elsewhere compares them directly
     * with backgroundIndex.
     */
    public static final int THEME_STYLE_CERULEAN = 0;
    public static final int THEME_STYLE_SUPER_HERO = 1;
    public static final int THEME_STYLE_FLATLY_1 = 4;
    public static final int THEME_STYLE_FLATLY_2 = 7;
    public static final int THEME_STYLE_DARK1 = 18;
    public static final int THEME_STYLE_DARK2 = 20;
    public static final int THEME_STYLE_PAPER = 8;
    public static final int THEME_STYLE_LIGHT1 = 19;
    public static final int THEME_STYLE_LIGHT2 = 21;
    /**
     * Recomputed from backgroundIndex in getThemeResource. Every theme-dependent getter (tint,
     * backgrounds, edit text styling, button selectors) reads this field through getThemeStyle().
     */
    private int themeStyle = THEME_STYLE_CERULEAN;
    private DrawerLayout drawer = null;
    private NavigationView navigationView = null;
    /**
     * Loaded from KEY_MAX_NUM_WORDS_IN_SUGGESTION. The setter changes only the in-memory value.
     */
    private int numberOfWordsInSuggestion;
    /**
     * Pixel sizes computed as a dimension resource times a stored factor; they are recomputed when
     * a factor preference changes.
     */
    private float otherFontSize;
    private float engFontSize;
    /**
     * Right gravity for right-to-left scripts and left gravity otherwise, always combined with
     * vertical centering.
     */
    private int gravity;
    private LayoutInflater layoutInflater;
    private View tabHeaderContainer;
    private ViewAnimator tabContentConatiner;
    /**
     * Set by the ad listeners. onActionPerformed needs the interstitial flag, and the fallback
     * chains hide the ad container only when neither the banner nor the native flag is set.
     */
    private boolean isInterestialAdLoaded;
    private boolean isBannerAdLoaded;
    private boolean isNativeAdLoaded;
    private boolean isHeavyVersion;
    /**
     * Display size in pixels, refreshed in onConfigurationChanged. getMaxDrowdownHeight reads
     * screenHeight.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Plain flag exposed for tab code through its getter and setter; nothing in this class reads
     * it.
     */
    private boolean isOtherTabInitialized;
    private LinearLayout adsLayout;
    /**
     * Ad format for this start, chosen in onCreate. A failed interstitial chain changes it to
     * native, and the banner and native failure handlers branch on it.
     */
    private int adType;
    private boolean isShowingSettings = false;
    /**
     * Height reserved for four rows of keys, computed from R.dimen.key_height.
     */
    private int keyboardHeight;
    /**
     * Loaded from preferences in onCreate. Its setter also commits the new value.
     */
    private int maximimNumberOfHistoryEntries;
    /**
     * Index into BACKGROUND_RESOURCES and BACKGROUND_NAMES. It also selects the text colors, the
     * theme style and the drawer and status bar colors.
     */
    private int backgroundIndex;
    private SharedPreferences sharedPreferences;
    /**
     * Controls whether onPause starts, and onResume stops, the floating icon service. Kept in sync
     * with KEY_SHOW_ICON_ON_OTHER_APPS in onSharedPreferenceChanged.
     */
    private boolean isFloatingIconEnabled;
    /**
     * False until database setup or reset finishes. While false, the overridden finish ignores
     * every call, so a back press cannot close the activity mid-setup through that path.
     */
    private boolean isExitingOk;
    /**
     * Set in onStop and cleared in onStart, so onStart reopens the database only after a real
     * stop.
     */
    private boolean isStoppedCalled;
    /**
     * Set by showHome before it switches to tab 0, read by tab code, and cleared through
     * celarDontPopupKeyboardRequest.
     */
    private boolean isDontPopupKeyboardRequestPending;
    /**
     * The last dot-separated segment of the package name; for example, a name ending in ".ta"
     * gives "ta". It selects the speech language, the FAQ asset and the device-support check.
     */
    private String languageCode;
    private boolean isOtherLanguageSupportedByDevice;
    private boolean showPhoneticsSymbol;
    private boolean useDefaultFontForOtherLanguage;
    private View mainView;
    /**
     * False for the automatic startup check and true after a user-triggered check. installTTSData
     * launches the installer only when it is true.
     */
    private boolean isTTSRequested;

    /**
     * A single background thread for every file and Drive transfer, so backups and restores run
     * one at a time in submission order.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Rebuilt on each successful sign-in in handleSignInResult. The Drive file list and the
     * file-read calls that follow use it.
     */
    private Drive mDriveService;
    /**
     * Request codes for Drive sign-in (followed by restore or backup) and for the system document
     * pickers, all routed in onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_IN_AND_RESTORE = 2111;
    private static final int REQUEST_CODE_SIGN_IN_AND_BACKUP = 2112;
    private static final int REQUEST_CODE_CREATE_DOCUMENT = 2120;
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 2121;
    private boolean keepScreenOn;
    /**
     * Either Constants.BACKGROUND_TYPE_RES, which uses the drawable at backgroundIndex, or
     * Constants.BACKGROUND_TYPE_IMG, which uses the PNG saved by setBackgroundImage.
     */
    private int backgroundType;
    private final static String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    /**
     * Request code for the overlay permission settings screen. Its result is checked again after a
     * delay in onActivityResult.
     */
    private final static int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2254;
    /**
     * Loaded from KEY_ENABLE_OCR in onCreate and refreshed when that key changes or setOCREnabled
     * is called.
     */
    private boolean isOCREnabled;
    private View ocrButton;
    /**
     * Storage permissions checked in this order; getListGeneralPermissionsNeeded can stop partway
     * through the list.
     */
    private static final String[] GENERAL_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * App start counts at which manageAutoPopups offers rating, as long as rating is still
     * enabled.
     */
    public static final int[] RATING_PROMPT_INDEXES = new int[]{20, 40};
    /**
     * Indexed by backgroundIndex. It has 22 entries to match BACKGROUND_NAMES, and several indexes
     * share the same drawable.
     */
    public static final int[] BACKGROUND_RESOURCES = new int[]{
            R.drawable.background_6,//0
            R.drawable.background_5,//1
            R.drawable.background_15,//2
            R.drawable.background_5,//3
            R.drawable.background_5,//4
            R.drawable.background_5,//5
            R.drawable.background_9,//6
            R.drawable.background_10,//7
            R.drawable.background_12,//8
            R.drawable.background_13,//9
            R.drawable.background_14,//10
            R.drawable.background_16,//11
            R.drawable.background_15,//12
            R.drawable.background_2,//13
            R.drawable.background_3,//14
            R.drawable.background_4,//15
            R.drawable.background_7,//16
            R.drawable.background_8,//17
            R.drawable.background_18,//18
            R.drawable.background_19,//19
            R.drawable.background_20,//20
            R.drawable.background_21//21
    };
    /**
     * Display names in the same index order as BACKGROUND_RESOURCES, so position i names
     * background i.
     */
    public static final String[] BACKGROUND_NAMES = new String[]{
            "SUPER HERO",
            "FLATLY 1",
            "SOFT 1",
            "FLATLY 2",
            "PAPER",
            "CERULEAN",
            "FLATLY 3",
            "FLATLY 4",
            "BG12",
            "BG13",
            "BG14",
            "SOFT 2",
            "SOFT 3",
            "BG2",
            "BG3",
            "BG4",
            "BG7",
            "BG8",
            "DARK1",
            "LIGHT1",
            "DARK2",
            "LIGHT2"
    };
    /**
     * A user-chosen background is stored under this name through getDatabasePath, so it sits
     * beside the database files.
     */
    public static final String BACKGROUND_FILE_NAME = "bg.png";
    /**
     * Timestamp pattern used in backup file names for both the file picker and Drive.
     */
    public static final String DATE_FORMAT = "yyyy.MM.dd.HH:mm:ss";

    /**
     * Tab titles in tab order. The array length is the number of tabs addTabs creates and the
     * bound that setCurrentTab and onTabTapped check. Position 5 has no options-menu item and is
     * reached only from the drawer.
     */
    private static final int[] TITLE_IDS = new int[]{
            R.string.home,
            R.string.favorites,
            R.string.history,
            R.string.games,
            R.string.settings,
            R.string.add_or_edit_words
    };

    /**
     * Fills the six color fields for a background index. The correct and wrong colors always come
     * from resources, while the others are literal ARGB values or resource colors. Indexes without
     * a case, such as 12, get black text.
     */
    public void setColors(int backgroundIndex) {
        switch (backgroundIndex) {
            case 0:
                linkTextColor = 0xffffffff;
                mainTextColor = 0xffffffff;
                secondaryTextColor = 0xffdddddd;
                expandableListTextColor = 0xffdddddd;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;

            // Indexes 1 and 7 share the same blue text and toolbar secondary color.
            case 1:
            case 7:
                linkTextColor = 0xff005d7e;
                mainTextColor = 0xff005d7e;
                secondaryTextColor = Utils.getCColor(this, R.color.toolbar_default);
                expandableListTextColor = secondaryTextColor;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 2:
                linkTextColor = 0xffd2691e;
                mainTextColor = 0xff000000;
                secondaryTextColor = 0xff00008b;
                expandableListTextColor = 0xff00008b;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;

            // Index 3 falls through to 6, so both get the same values as 1, 7 and 4.
            case 3:

            case 6:
                linkTextColor = 0xff005d7e;
                mainTextColor = 0xff005d7e;
                secondaryTextColor = Utils.getCColor(this, R.color.toolbar_default);
                expandableListTextColor = secondaryTextColor;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 4:
                linkTextColor = 0xff005d7e;
                mainTextColor = 0xff005d7e;
                secondaryTextColor = Utils.getCColor(this, R.color.toolbar_default);
                expandableListTextColor = secondaryTextColor;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 5:
                linkTextColor = 0xff009be9;
                mainTextColor = 0xff06a8e1;
                secondaryTextColor = 0xff06a8e1;
                expandableListTextColor = 0xff06a8e1;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            // Index 0 and the two dark indexes (18 and 20) all use white main text with light grey
            // secondary text.
            case 18://dark1
                linkTextColor = 0xffffffff;
                mainTextColor = 0xffffffff;
                secondaryTextColor = 0xffdddddd;
                expandableListTextColor = 0xffdddddd;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 19:// light1

                linkTextColor = 0xff000000;
                mainTextColor = 0xff000000;
                secondaryTextColor = 0xff000000;
                expandableListTextColor = 0xff000000;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 20://dark 2
                linkTextColor = 0xffffffff;
                mainTextColor = 0xffffffff;
                secondaryTextColor = 0xffdddddd;
                expandableListTextColor = 0xffdddddd;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            // Only the light 2 background reads all of its colors from resources instead of
            // literals.
            case 21://light 2
                linkTextColor = Utils.getCColor(this, R.color.light2_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light2_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light2_secondaryTextColor);
                expandableListTextColor = Utils.getCColor(this, R.color.light2_exp_list_spearator_text_color);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            default:
                linkTextColor = 0xff000000;
                mainTextColor = 0xff000000;
                secondaryTextColor = 0xff000000;
                expandableListTextColor = 0xff000000;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;

        }
    }

    /**
     * Called from onCreate before setContentView. Besides returning a style id, it refreshes the
     * color fields and the themeStyle field that every later theme getter reads. A style value
     * with no branch here keeps the Cerulean theme.
     */
    public int getThemeResource() {
        int themeID = R.style.AppCeruleanTheme;
        try {
            setColors(backgroundIndex);
            themeStyle = getThemeStyle(backgroundIndex);
            if (themeStyle == THEME_STYLE_CERULEAN) {
                themeID = R.style.AppCeruleanTheme;
            } else if (themeStyle == THEME_STYLE_FLATLY_1) {
                themeID = R.style.AppFlatly1Theme;
            } else if (themeStyle == THEME_STYLE_FLATLY_2) {
                themeID = R.style.AppFlatly2Theme;
            } else if (themeStyle == THEME_STYLE_SUPER_HERO) {
                themeID = R.style.AppSuperHeroTheme;
            } else if (themeStyle == THEME_STYLE_PAPER) {
                themeID = R.style.AppPaperTheme;
            } else if (themeStyle == THEME_STYLE_DARK1) {
                themeID = R.style.AppDark1Theme;
            } else if (themeStyle == THEME_STYLE_LIGHT1) {
                themeID = R.style.AppLight1Theme;
            } else if (themeStyle == THEME_STYLE_DARK2) {
                themeID = R.style.AppDark2Theme;
            } else if (themeStyle == THEME_STYLE_LIGHT2) {
                themeID = R.style.AppLight2Theme;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeID;

    }

    /**
     * Maps a background index to a style value. Indexes without a case keep FLATLY_1, and so do 2
     * and 7, which break without assigning anything. For example, index 12 gives
     * THEME_STYLE_FLATLY_1 and so AppFlatly1Theme.
     */
    public static int getThemeStyle(int index) {
        int style = THEME_STYLE_FLATLY_1;
        switch (index) {

            case 0://super hero
                style = THEME_STYLE_SUPER_HERO;
                break;
            case 1://flatly1
                style = THEME_STYLE_FLATLY_1;
                break;
            case 2:
                break;
            case 3://flatly2
                style = THEME_STYLE_FLATLY_2;
                break;
            case 4:
                style = THEME_STYLE_PAPER;
                break;
            case 5:
                style = THEME_STYLE_CERULEAN;
                break;
            case 6:
                style = THEME_STYLE_FLATLY_2;
                break;
            case 7:
                break;
            case 18:
                style = THEME_STYLE_DARK1;
                break;
            case 19:
                style = THEME_STYLE_LIGHT1;
                break;
            case 20:
                style = THEME_STYLE_DARK2;
                break;
            case 21:
                style = THEME_STYLE_LIGHT2;
                break;
        }
        return style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // Flags are reset explicitly because each of them gates later behavior: exit handling,
            // stop and start reopening, and the ad fallback chains.
            isExitingOk = false;
            isHistoryChanged = false;
            isOtherTabInitialized = false;
            isDontPopupKeyboardRequestPending = false;
            isStoppedCalled = false;
            isBannerAdLoaded = false;
            isNativeAdLoaded = false;
            isInterestialAdLoaded = false;
            packageName = getPackageName();
            // Package names that contain ".hdictionary." mark the heavy variant, which
            // isHeavyVersion reports.
            isHeavyVersion = packageName.contains(".hdictionary.");
            languageCode = packageName.substring(packageName.lastIndexOf(".") + 1);
            isOtherLanguageSupportedByDevice = Utils.isLanguageSupportedByDevice(languageCode);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Registered here and unregistered in closeAll. Changes are handled in
            // onSharedPreferenceChanged on the UI thread.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            numberOfWordsInSuggestion = sharedPreferences.getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", Constants.MAX_NUM_WORDS_IN_SUGGESTION_DEFAULT);
            keepScreenOn = sharedPreferences.getBoolean("KEY_KEEP_SCREEN_ON", true);
            isFloatingIconEnabled = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
            // The counter is incremented and committed synchronously on every onCreate, so the
            // first launch stores 1 and a rotation that recreates the activity also counts.
            appStartCount = sharedPreferences.getInt("KEY_APP_START_COUNTER", 0) + 1;
            sharedPreferences.edit().putInt("KEY_APP_START_COUNTER", appStartCount).commit();
            showPhoneticsSymbol = sharedPreferences.getBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", true);
            showAntonyms = sharedPreferences.getBoolean("KEY_ANTONYM_ON_OFF", true);
            showExample = sharedPreferences.getBoolean("KEY_EXAMPLE_ON_OFF", true);
            showBuiltinKeyboardPopup = sharedPreferences.getBoolean("KEY_SHOW_BUILTIN_KEYBOARD", true);
            selectedKeyboardIndex = sharedPreferences.getInt("KEY_SELECTED_KEYBOARD_INDEX", Constants.DEFAULT_SELECTED_KEYBOARD_INDEX);
            showDef = sharedPreferences.getBoolean("KEY_DEF_ON_OFF", true);
            isWordAdded = sharedPreferences.getBoolean("KEY_IS_WORD_ADDED", false);
            // Defaults to whether the user has added words. Once any word exists, suggestions
            // include added words unless the user has stored another choice.
            showAddedWordInWordSuggestion = sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", isWordAdded);
            enableLinks = sharedPreferences.getBoolean("KEY_ENABLE_LINKS", true);
            // Defaults to whether the device supports the language. When true, the system font is
            // used and no bundled font or string handler is set below.
            useDefaultFontForOtherLanguage = sharedPreferences.getBoolean("KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE", isOtherLanguageSupportedByDevice);
            backgroundType = sharedPreferences.getInt("KEY_BACKGROUND_TYPE", Constants.DEFAULT_BACKGROUND_TYPE);
            // setBackgroundIndex writes this same key, so the two must stay in step.
            backgroundIndex = sharedPreferences.getInt("KEY_BACKGROUND_INDEX_20", Constants.DEFAULT_BACKGROUND_INDEX);
            isOCREnabled = sharedPreferences.getBoolean("KEY_ENABLE_OCR", true);

            robotoCondensedLightTypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
            robotoRegularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            robotoLightTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
            // Any stored value that matches none of the four named fonts falls back to condensed
            // light.
            int appFont = sharedPreferences.getInt("KEY_APP_FONT", Constants.DEFAULT_FONT);
            if (appFont == Constants.FONT_DEFAULT) {
                FontsOverride.setDefaultFont(this, "MONOSPACE", Typeface.DEFAULT);
            } else if (appFont == Constants.FONT_CENTURY_GOTHIC) {
                FontsOverride.setDefaultFont(this, "MONOSPACE", Typeface.createFromAsset(getAssets(), "century_gothic.ttf"));
            } else if (appFont == Constants.FONT_ROBOTO_LIGHT) {
                FontsOverride.setDefaultFont(this, "MONOSPACE", robotoLightTypeface);
            } else if (appFont == Constants.FONT_ROBOTO_REGULAR) {
                FontsOverride.setDefaultFont(this, "MONOSPACE", robotoRegularTypeface);
            } else {
                FontsOverride.setDefaultFont(this, "MONOSPACE", robotoCondensedLightTypeface);
            }

            // Called only after the font override, so views created by the framework during the
            // super call already see it.
            super.onCreate(savedInstanceState);
            // Inflated by hand instead of through setContentView(int) so the drawer, toolbar and
            // navigation view can be set up before the theme is applied and the view is attached.
            mainView = getLayoutInflater().inflate(R.layout.activity_main, null);
            try {
                Toolbar toolbar = mainView.findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                drawer = mainView.findViewById(R.id.drawer_layout);
                // The toggle hides the soft keyboard as soon as the drawer starts settling, so the
                // keyboard does not stay over the opening drawer.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                    @Override
                    public void onDrawerStateChanged(int newState) {
                        if (newState == DrawerLayout.STATE_SETTLING) {
                            Utils.hideKeyboard(DictionaryActivity.this);
                        }
                    }
                };
                drawer.addDrawerListener(toggle);
                toggle.syncState();
                navigationView = mainView.findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);
                try {
                    // Drawer header, toolbar and drawer colors by background index. The
                    // THEME_STYLE_* constants below are compared with the background index, which
                    // works because their values 18 to 21 equal the dark and light background
                    // indexes.
                    if (backgroundIndex == 0) {
                        navigationView.getHeaderView(0).setBackgroundColor(Utils.getCColor(this, R.color.toolbar_black));
                        toolbar.setBackgroundColor(Utils.getCColor(this, R.color.toolbar_black));
                        navigationView.setBackgroundColor(Utils.getCColor(this, R.color.dark1_navigation_view_color));
                        ColorStateList colorStateList = Utils.getColorStateList(this, R.drawable.navigation_view_text_selector_dark1);
                        navigationView.setItemTextColor(colorStateList);
                        navigationView.setItemIconTintList(colorStateList);
                    } else if (backgroundIndex == 3) {
                        navigationView.getHeaderView(0).setBackgroundColor(Utils.getCColor(this, R.color.toggle_button_flatly2));
                        navigationView.setBackgroundResource(R.drawable.background_5);
                        toolbar.setBackgroundColor(Utils.getCColor(this, R.color.toggle_button_flatly2));
                    } else if (backgroundIndex == 4) {
                        navigationView.getHeaderView(0).setBackgroundColor(Utils.getCColor(this, R.color.toggle_button_flatly2));
                        navigationView.setBackgroundResource(R.drawable.background_5);
                        toolbar.setBackgroundColor(Utils.getCColor(this, R.color.toggle_button_flatly2));
                    } else if (backgroundIndex == 5) {
                        navigationView.getHeaderView(0).setBackgroundColor(Utils.getCColor(this, R.color.toggle_button_default));
                        navigationView.setBackgroundResource(R.drawable.background_5);
                        toolbar.setBackgroundColor(Utils.getCColor(this, R.color.toggle_button_default));
                    } else if (backgroundIndex == THEME_STYLE_DARK1) {
                        navigationView.getHeaderView(0).setBackgroundResource(R.drawable.bg_title_18);
                        toolbar.setBackgroundResource(R.drawable.bg_title_18);
                        navigationView.setBackgroundColor(Utils.getCColor(this, R.color.dark1_navigation_view_color));
                        ColorStateList colorStateList = Utils.getColorStateList(this, R.drawable.navigation_view_text_selector_dark1);
                        navigationView.setItemTextColor(colorStateList);
                        navigationView.setItemIconTintList(colorStateList);

                    } else if (backgroundIndex == THEME_STYLE_LIGHT1) {
                        navigationView.getHeaderView(0).setBackgroundResource(R.drawable.bg_title_19);
                        navigationView.setBackgroundResource(R.drawable.background_5);
                        toolbar.setBackgroundResource(R.drawable.bg_title_19);
                    } else if (backgroundIndex == THEME_STYLE_DARK2) {
                        navigationView.getHeaderView(0).setBackgroundResource(R.drawable.bg_title_19);

                        ColorStateList colorStateList = Utils.getColorStateList(this, R.drawable.navigation_view_text_selector_dark1);
                        navigationView.setBackgroundColor(Utils.getCColor(this, R.color.dark1_navigation_view_color));
                        navigationView.setItemTextColor(colorStateList);
                        navigationView.setItemIconTintList(colorStateList);

                        toolbar.setBackgroundResource(R.drawable.bg_title_19);
                    } else if (backgroundIndex == THEME_STYLE_LIGHT2) {
                        navigationView.getHeaderView(0).setBackgroundResource(R.drawable.bg_navi_header_21);
                        navigationView.setBackgroundResource(R.drawable.background_5);
                        toolbar.setBackgroundResource(R.drawable.bg_title_21);
                    } else {
                        navigationView.getHeaderView(0).setBackgroundResource(R.drawable.side_nav_bar);
                        toolbar.setBackgroundColor(Utils.getCColor(this, R.color.toolbar_default));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    //workaround for enabling marquee in android toolbar
                    final Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
                    titleField.setAccessible(true);
                    TextView mTitleTextView = (TextView) titleField.get(toolbar);
                    mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    mTitleTextView.setFocusable(true);
                    mTitleTextView.setFocusableInTouchMode(true);
                    mTitleTextView.requestFocus();
                    mTitleTextView.setSingleLine(true);
                    mTitleTextView.setSelected(true);
                    mTitleTextView.setMarqueeRepeatLimit(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Status bar coloring needs API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
                // and the translucent flag cleared for setStatusBarColor to take effect.
                if (Build.VERSION.SDK_INT >= 21) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    if (backgroundIndex == 0) {
                        window.setStatusBarColor(Utils.getCColor(this, R.color.toolbar_black));
                    } else if (backgroundIndex == 3) {
                        window.setStatusBarColor(Utils.getCColor(this, R.color.toggle_button_flatly2));
                    } else if (backgroundIndex == 4) {
                        window.setStatusBarColor(Utils.getCColor(this, R.color.toggle_button_flatly2));
                    } else if (backgroundIndex == 5) {
                        window.setStatusBarColor(Utils.getCColor(this, R.color.toggle_button_default));
                    } else if (backgroundIndex == THEME_STYLE_DARK1) {
                        window.setStatusBarColor(Utils.getCColor(this, R.color.dark1_statusbar_color));
                    } else if (backgroundIndex == THEME_STYLE_LIGHT1) {
                        window.setStatusBarColor(Utils.getCColor(this, R.color.light1_statusbar_color));
                    } else if (backgroundIndex == THEME_STYLE_DARK2) {
                        window.setStatusBarColor(Utils.getCColor(this, R.color.light1_statusbar_color));
                    } else if (backgroundIndex == THEME_STYLE_LIGHT2) {
                        window.setStatusBarColor(Utils.getCColor(this, R.color.light2_statusbar_color));
                    } else {
                        window.setStatusBarColor(Utils.getCColor(this, R.color.toolbar_default));
                    }
                }
                // Both Drive menu entries are hidden for packages that Constants reports as
                // lacking Drive support; the local file backup entries stay.
                if (!Constants.isGDriveSupported(packageName)) {
                    navigationView.getMenu().findItem(R.id.nav_backup_in_google_drive).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_restore_from_google_drive).setVisible(false);
                }
                // If the purchase arrives while the activity is running, onSharedPreferenceChanged
                // hides the same item later.
                if (Utils.isPurchased(getSharedPreferences())) {
                    navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Applied after super.onCreate and after the drawer setup, but before
                // setContentView attaches mainView.
                setTheme(getThemeResource());
            } catch (Exception e) {
                e.printStackTrace();
            }
            setContentView(mainView);
            try {
                // The Super Hero style gets a dark divider; every other style gets light grey.
                findViewById(R.id.tab_header_divider).setBackgroundColor(themeStyle == THEME_STYLE_SUPER_HERO ? 0xff455667 : 0xffd3d3d3);
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getSize(point);
                screenWidth = point.x;
                screenHeight = point.y;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For example, a key_height of 120 px reserves 480 px, which getMaxDrowdownHeight
            // subtracts.
            keyboardHeight = getResources().getDimensionPixelSize(R.dimen.key_height) * 4;
            // Loaded once here. setMaximimNumberOfHistoryEntries updates the field and the stored
            // value together.
            maximimNumberOfHistoryEntries = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", Constants.DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY);


            // The field is null on each new activity instance, so this block always runs in
            // onCreate. The listed suffixes use the bundled typeface.ttf unless the device font is
            // preferred.
            if (toTypeface == null) {
                if (useDefaultFontForOtherLanguage) {
                    toTypeface = Typeface.DEFAULT;
                } else {
                    if (packageName.endsWith(".ar") || packageName.endsWith(".ps") || packageName.endsWith(".fa") || packageName.endsWith(".he")
                            || packageName.endsWith(".bn") || packageName.endsWith(".gu") || packageName.endsWith(".ta")
                            || packageName.endsWith(".te") || packageName.endsWith(".kn") || packageName.endsWith(".ur")
                            || packageName.endsWith(".ka") || packageName.endsWith(".th") || packageName.endsWith(".ne")
                            || packageName.endsWith(".pa") || packageName.endsWith(".km") || packageName.endsWith(".lo")
                            || packageName.endsWith(".my") || packageName.endsWith(".ml") || packageName.endsWith(".hy")
                            || packageName.endsWith(".mr") || packageName.endsWith(".hi")) {
                        toTypeface = Typeface.createFromAsset(getAssets(), "typeface.ttf");
                    } else {
                        toTypeface = Typeface.DEFAULT;
                    }
                    // A string handler is assigned only for these suffixes. Arabic and Pashto
                    // share one handler class and Urdu and Farsi share another; any other suffix
                    // leaves stringHandler null.
                    if (packageName.endsWith(".ar")) {
                        stringHandler = new ArabicHandler();
                    } else if (packageName.endsWith(".ps")) {
                        stringHandler = new ArabicHandler();
                    } else if (packageName.endsWith(".he")) {
                        stringHandler = new HebrewHandler();
                    } else if (packageName.endsWith(".bn")) {
                        stringHandler = new BanglaHandler();
                    } else if (packageName.endsWith(".hi")) {
                        stringHandler = new HindiHandler();
                    } else if (packageName.endsWith(".mr")) {
                        stringHandler = new MarathiHandler();
                    } else if (packageName.endsWith(".ur")) {
                        stringHandler = new ArabicFarsiUrduGlyphUtils();
                    } else if (packageName.endsWith(".gu")) {
                        stringHandler = new GujratiHandler();
                    } else if (packageName.endsWith(".ta")) {
                        stringHandler = new TamilHandler();
                    } else if (packageName.endsWith(".fa")) {
                        stringHandler = new ArabicFarsiUrduGlyphUtils();
                    }
                }
            }

            // The ar, ps, fa, he and ur suffixes get right gravity whether or not the bundled font
            // is used.
            if (packageName.endsWith(".ar") || packageName.endsWith(".ps") || packageName.endsWith(".fa")
                    || packageName.endsWith(".he") || packageName.endsWith(".ur")) {
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else {
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }

            // Stops at the first matching suffix. With no match the flag keeps its default of
            // false.
            for (int i = 0; i < Constants.ENGLISH_LIKE_CHAR_SET.length; i++) {
                if (packageName.endsWith(Constants.ENGLISH_LIKE_CHAR_SET[i])) {
                    isCharsetSimilarToEnglish = true;
                    break;
                }
            }

            if (Build.VERSION.SDK_INT <= Constants.MAX_KEYBOARD_SUPPORTED_VERSION) {
                for (int i = 0; i < Constants.BUILT_IN_KEYBOARD.length; i++) {
                    if (packageName.endsWith(Constants.BUILT_IN_KEYBOARD[i])) {
                        isBuiltInKeyboardAvailble = true;
                        break;
                    }
                }
            }
            // Both sizes need packageName and the preferences, which are set by this point.
            initOtherFontSize();
            initEngFontSize();

            mainViewAnimator = findViewById(R.id.main_view_flipper);
            progressMessageView = findViewById(R.id.progress_message_view);
            layoutInflater = LayoutInflater.from(this);
            tabHeaderContainer = findViewById(R.id.tab_header_container);
            tabContentConatiner = findViewById(R.id.tab_content);
            adsLayout = findViewById(R.id.linearLayout);
            // Resource backgrounds index BACKGROUND_RESOURCES. Image backgrounds decode the saved
            // PNG, and a missing file leaves the layout's own background.
            try {
                if (backgroundType == Constants.BACKGROUND_TYPE_RES) {
                    mainViewAnimator.setBackgroundResource(BACKGROUND_RESOURCES[backgroundIndex]);
                } else if (backgroundType == Constants.BACKGROUND_TYPE_IMG) {
                    File file = getDatabasePath(BACKGROUND_FILE_NAME);
                    if (file != null && file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        setMainViewAnimatorBg(bitmap);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(this, e);
            }
            // The flag is set only when the preference is on; closeAll clears it again if it was
            // set.
            if (keepScreenOn) {
                keepScreenOn(keepScreenOn);
            }
            // Posted so that the permission request, or its explanation dialog, runs after the
            // content view is attached. The database is built only when this check resolves.
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    checkAndRequestGeneralPermissions();
                }
            });

            boolean isDeviceOnline = Utils.isDeviceOnline(this);
            boolean showAdsInterstitial = Constants.isShowAdsInterstitial(sharedPreferences);
            boolean showAdsInHome = Constants.isShowAdsInHome(sharedPreferences);
            boolean isNotPurchased = !Utils.isPurchased(sharedPreferences);
            // Ads load only when the device is online, at least one of the interstitial and home
            // ad flags is on, and ad removal is not purchased. Otherwise the ad container is
            // hidden.
            if (isDeviceOnline && (showAdsInterstitial || showAdsInHome) && isNotPurchased) {
                // The app and unit ids come from preferences that checkVersion refreshes from the
                // remote configuration, so new ids take effect on a later launch.
                ADMOB_APP_ID = Constants.getAdmobAppId(getSharedPreferences());
                BANNER_AD_UNIT_IDS = Constants.getBannerAdUnitIds(getSharedPreferences());
                INTERSTITIAL_AD_UNIT_IDS = Constants.getInterstitialAdUnitIds(getSharedPreferences());
                NATIVE_EXPANDABLE_AD_UNIT_IDS = Constants.getNativeExpandableAdUnitIds(getSharedPreferences());
                MobileAds.initialize(this, ADMOB_APP_ID);
                // The format for this start depends on the start count. Interstitial mode hides
                // the inline container because nothing is shown there.
                adType = Utils.getAdType(sharedPreferences, appStartCount);
                if (adType == Constants.AD_TYPE_INTERSTITIAL) {
                    Utils.hideAd(adsLayout);
                    loadinterstitialAd(0);
                } else if (adType == Constants.AD_TYPE_NATIVE) {
                    loadNativeAds(0);
                } else {
                    loadBannerAd(0);
                }
            } else {
                Utils.hideAd(adsLayout);
            }
            try {
                // Captured in a final local so the billing listeners can read it; these reads do
                // not go through the field that closeAll sets to null.
                final SharedPreferences preferences = sharedPreferences;
                billingClient = BillingClient.newBuilder(this)
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                                try {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        if (purchases != null) {
                                            if (purchases.size() > 0) {
                                                for (Purchase purchase : purchases) {
                                                    handlePurchase(purchase, preferences);
                                                }
                                            } else {
                                                if (preferences.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false)) {
                                                    preferences.edit().putBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false).commit();
                                                }
                                            }
                                        }
                                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                        if (preferences.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false)) {
                                            preferences.edit().putBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false).commit();
                                        }
                                    } else {
                                        Toast.makeText(DictionaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Utils.showAlertMessage(DictionaryActivity.this, Utils.getException(e));
                                }
                            }
                        })
                        .enablePendingPurchases()
                        .build();
                // Once connected, the cached in-app purchases are queried a single time and
                // reconciled the same way. A purchase made elsewhere therefore sets the flag at
                // startup, and an empty result clears it.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            try {
                                Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                List<Purchase> purchases = purchaseResult.getPurchasesList();
                                if (purchases != null) {
                                    if (purchases.size() > 0) {
                                        for (Purchase purchase : purchases) {
                                            handlePurchase(purchase, preferences);
                                        }
                                    } else {
                                        if (preferences.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false)) {
                                            preferences.edit().putBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false).commit();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs last, with the online state already computed for the ad decision.
            checkVersion(isDeviceOnline);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }


    /**
     * There are three outcomes. If nothing is needed, database setup starts. If something is
     * needed without an explanation, the system dialog opens and its result comes back through
     * onRequestPermissionsResult. If an explanation is due, a dialog shows it first, and
     * cancelling that dialog closes the app through forceFinish.
     */
    private void checkAndRequestGeneralPermissions() {
        try {
            List<String> listNeededPermissions = getListGeneralPermissionsNeeded();
            if (!listNeededPermissions.isEmpty()) {
                List<String> permissionExplnations = getPermissionExplanations(listNeededPermissions);
                if (permissionExplnations.isEmpty()) {
                    ActivityCompat.requestPermissions(this,
                            listNeededPermissions.toArray(new String[listNeededPermissions.size()]),
                            REQUEST_ID_GENERAL_PERMISSIONS);
                } else {
                    // Each explanation is followed by two line separators, and the data-use note
                    // comes last.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < permissionExplnations.size(); i++) {
                        sb.append(permissionExplnations.get(i));
                        sb.append(System.getProperty("line.separator"));
                        sb.append(System.getProperty("line.separator"));
                    }
                    sb.append(getString(R.string.we_never_collect_your_data));
                    Utils.showAlertMessage(this, "" + sb.toString(), getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    ActivityCompat.requestPermissions(DictionaryActivity.this,
                                            listNeededPermissions.toArray(new String[listNeededPermissions.size()]),
                                            REQUEST_ID_GENERAL_PERMISSIONS);
                                }
                            }, getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    forceFinish();
                                }
                            }
                    );
                }
            } else {
                initilizeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the general permissions, but cancelling only dismisses the dialog. When the
     * permission is already granted, OCRDepActivity starts with ACTION_SEND.
     */
    public void checkAndRequestCameraPermission() {
        try {
            List<String> listNeededPermissions = getListCameraPermissionsNeeded();
            if (!listNeededPermissions.isEmpty()) {
                List<String> permissionExplnations = getPermissionExplanations(listNeededPermissions);
                if (permissionExplnations.isEmpty()) {
                    ActivityCompat.requestPermissions(this,
                            listNeededPermissions.toArray(new String[listNeededPermissions.size()]),
                            REQUEST_ID_CAMERA_PERMISSIONS);
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < permissionExplnations.size(); i++) {
                        sb.append(permissionExplnations.get(i));
                        sb.append(System.getProperty("line.separator"));
                        sb.append(System.getProperty("line.separator"));
                    }
                    sb.append(getString(R.string.we_never_collect_your_data));
                    Utils.showAlertMessage(this, "" + sb.toString(), getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    ActivityCompat.requestPermissions(DictionaryActivity.this,
                                            listNeededPermissions.toArray(new String[listNeededPermissions.size()]),
                                            REQUEST_ID_CAMERA_PERMISSIONS);
                                }
                            }, getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }
                    );
                }
            } else {
                Intent intent = new Intent(this, OCRDepActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the check throws, the flag stays false and the permission is treated as granted.
     */
    private boolean isPermissionNotGranted(String permission) {
        boolean isPermissionNotGranted = false;
        try {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isPermissionNotGranted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPermissionNotGranted;
    }

    /**
     * True only when the permission is missing and the platform says a rationale should be shown.
     * The platform reports false on a first request and after the user has asked not to be asked
     * again.
     */
    private boolean isExplanationRequired(String permission) {
        boolean isExplanationRequired = false;
        try {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    isExplanationRequired = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExplanationRequired;
    }

    /**
     * Collects missing storage permissions in GENERAL_PERMISSIONS order but stops at the first one
     * that needs a rationale. For example, if write is missing with a rationale, read is never
     * checked and the list holds write only.
     */
    private List<String> getListGeneralPermissionsNeeded() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (int i = 0; i < GENERAL_PERMISSIONS.length; i++) {
            if (isPermissionNotGranted(GENERAL_PERMISSIONS[i])) {
                listPermissionsNeeded.add(GENERAL_PERMISSIONS[i]);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        GENERAL_PERMISSIONS[i])) {
                    break;
                }
            }
        }
        return listPermissionsNeeded;
    }

    /**
     * Holds the camera permission when it is missing and is empty otherwise.
     */
    private List<String> getListCameraPermissionsNeeded() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (isPermissionNotGranted(CAMERA_PERMISSION)) {
            listPermissionsNeeded.add(CAMERA_PERMISSION);
        }
        return listPermissionsNeeded;
    }

    /**
     * Returns at most one text, because the loop breaks after adding the first new explanation.
     * Both storage permissions map to the same string, so the second would be a duplicate anyway.
     */
    private List<String> getPermissionExplanations(List<String> listNeededPermissions) {
        List<String> permissionExplanations = new ArrayList<>();
        try {
            for (int i = 0; i < listNeededPermissions.size(); i++) {
                String permission = listNeededPermissions.get(i);
                if (isExplanationRequired(permission)) {
                    String permissionExplnation = null;
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                        permissionExplnation = getString(R.string.accessing_storage);
                    } else if (CAMERA_PERMISSION.equals(permission)) {
                        permissionExplnation = getString(R.string.accessing_camera);
                    }
                    if (permissionExplnation != null && !permissionExplanations.contains(permissionExplnation)) {
                        permissionExplanations.add(permissionExplnation);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissionExplanations;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case REQUEST_ID_GENERAL_PERMISSIONS:
                    // A permission denied for good shows no explanation and would be denied again
                    // at once, so the database is built without it.
                    if (getPermissionExplanations(getListGeneralPermissionsNeeded()).isEmpty()) {
                        initilizeDatabase();
                    } else {
                        checkAndRequestGeneralPermissions();
                    }
                    break;
                case REQUEST_ID_CAMERA_PERMISSIONS:
                    // Asked again only once granted or when an explanation comes first.
                    if (!isPermissionNotGranted(CAMERA_PERMISSION) || isExplanationRequired(CAMERA_PERMISSION)) {
                        checkAndRequestCameraPermission();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isOtherLanguageSupportedByDevice() {
        return isOtherLanguageSupportedByDevice;
    }

    public boolean isHeavyVersion() {
        return isHeavyVersion;
    }

    public int getNumberOfWordsInSuggestion() {
        return numberOfWordsInSuggestion;
    }

    /**
     * Changes only the in-memory value; onCreate reads the stored preference again on the next
     * launch.
     */
    public void setNumberOfWordsInSuggestion(int numberOfWordsInSuggestion) {
        this.numberOfWordsInSuggestion = numberOfWordsInSuggestion;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isStoppedCalled) {
            isStoppedCalled = false;
            try {
                if (databaseAccessor == null) {
                    databaseAccessor = new DatabaseAccessor(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            isStoppedCalled = true;
            if (databaseAccessor != null) {
                databaseAccessor.closeDB();
                databaseAccessor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The float product makes the whole sum a float, and the cast truncates it. For example, a
     * height of 1920, a header of 100, ads of 150 and a keyboard of 480 give 1920 - (175 + 150 +
     * 480) = 1115.
     */
    public int getMaxDrowdownHeight() {
        return screenHeight - (int) (1.75F * tabHeaderContainer.getHeight() + adsLayout.getHeight() + keyboardHeight);
    }

    public void hideOCR() {
        showHideOCR(false);
    }

    public void showOCR() {
        showHideOCR(true);
    }

    /**
     * Stores the flag in memory only, then refreshes the button: disabling hides it, and enabling
     * shows it if the recognizer is operational.
     */
    public void setOCREnabled(boolean enable) {
        isOCREnabled = enable;
        showHideOCR(true);
    }

    /**
     * The button is visible only when OCR is enabled, the text recognizer reports it is
     * operational and show is true. Any other combination hides it with GONE.
     */
    private void showHideOCR(boolean show) {
        try {
            if (isOCREnabled && Utils.isTextRecognizerOperational(this) && show) {
                ocrButton.setVisibility(View.VISIBLE);
            } else {
                ocrButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOCREnabled() {
        return isOCREnabled;
    }

    public void setOcrButton(View ocrButton) {
        this.ocrButton = ocrButton;
    }

    public int getMaximimNumberOfHistoryEntries() {
        return maximimNumberOfHistoryEntries;
    }

    /**
     * The field and the stored value are updated together, so the next onCreate reads the same
     * limit.
     */
    public void setMaximimNumberOfHistoryEntries(int maximimNumberOfHistoryEntries) {
        try {
            this.maximimNumberOfHistoryEntries = maximimNumberOfHistoryEntries;
            sharedPreferences.edit().putInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", this.maximimNumberOfHistoryEntries).commit();
        } catch (Exception e) {
            LogUtils.log(this, e);
        }

    }

    public int getThemeStyle() {
        return themeStyle;
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    /**
     * Saves the index and switches the stored background type back to resources, so a previously
     * chosen image is not loaded on the next start. With applyBackground false only the stored
     * values change; colors and theme follow the index on the next onCreate.
     */
    public void setBackgroundIndex(int backgroundIndex, boolean applyBackground) {
        try {
            this.backgroundIndex = backgroundIndex;
            sharedPreferences.edit().putInt("KEY_BACKGROUND_INDEX_20", this.backgroundIndex).commit();
            sharedPreferences.edit().putInt("KEY_BACKGROUND_TYPE", Constants.BACKGROUND_TYPE_RES).commit();
            if (applyBackground) {
                mainViewAnimator.setBackgroundResource(BACKGROUND_RESOURCES[backgroundIndex]);
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Writes the bitmap as a PNG, for which the quality argument of 100 is ignored, creating the
     * parent directory if needed. It then records the image type so onCreate decodes this file on
     * the next start. If writing throws, the stored type stays unchanged.
     */
    public void setBackgroundImage(Bitmap bitmap) {
        try {
            File file = getDatabasePath(BACKGROUND_FILE_NAME);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            sharedPreferences.edit().putInt("KEY_BACKGROUND_TYPE", Constants.BACKGROUND_TYPE_IMG).commit();
            setMainViewAnimatorBg(bitmap);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * API levels below 16 lack setBackground, so the older call is used there. The newer path
     * passes the resources so the bitmap gets the display density.
     */
    private void setMainViewAnimatorBg(Bitmap bitmap) {
        try {
            if (Build.VERSION.SDK_INT < 16) {
                mainViewAnimator.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } else {
                mainViewAnimator.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFromLanguageTTSAvailable() {
        return isFromLanguageTTSAvailable;
    }

    public boolean isToLanguageTTSAvailable() {
        return isToLanguageTTSAvailable;
    }

    public boolean isCharsetSimilarToEnglish() {
        return isCharsetSimilarToEnglish;
    }

    public boolean isUseDefaultFontForOtherLanguage() {
        return useDefaultFontForOtherLanguage;
    }


    /**
     * Looks up the remove_ads price. If found, it offers the purchase: yes starts it and no closes
     * the app. If the SKU is not found, it shows the plain notice and closes on OK. A non-OK
     * response or a null list shows nothing.
     */
    private void showAdConfession() {
        try {
            List<String> skuList = new ArrayList<>();
            skuList.add("remove_ads");
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            final Map<String, SkuDetails> skuPriceMap = new HashMap<>();
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            try {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            skuPriceMap.put(sku, skuDetails);
                                        }
                                        final SkuDetails skuDetails = skuPriceMap.get("remove_ads");
                                        if (skuDetails != null) {
                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.ad_confession_in_app_purchase, skuDetails.getPrice()),
                                                    getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            requestPurchase(skuDetails);
                                                        }
                                                    }, getString(R.string.no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            forceFinish();
                                                        }
                                                    });

                                        } else {
                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.ad_confession),
                                                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            forceFinish();
                                                        }

                                                    });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Utils.showAlertMessage(DictionaryActivity.this, Utils.getException(e));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        try {
            if (isExitingOk) {
                // The notice needs a start count above one and no purchase. The flag is committed
                // before the dialog opens, so the notice appears at most once even if the dialog
                // is dismissed.
                if (!sharedPreferences.getBoolean("KEY_AD_CONFESSION_SHOWN", false) && appStartCount > 1 && !Utils.isPurchased(sharedPreferences)) {
                    sharedPreferences.edit().putBoolean("KEY_AD_CONFESSION_SHOWN", true).commit();
                    showAdConfession();
                } else {
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        AbstractTabRootManager atrm = tabRootManagers.get(getCurrentTab());
                        if (atrm != null) {
                            if (!atrm.onBackPressed()) {
                                forceFinish();
                            }
                        } else {
                            forceFinish();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Always reaches super.finish, even when closeAll throws, so this is the path that really
     * closes the activity.
     */
    public void forceFinish() {
        try {
            closeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    public int getCurrentTab() {
        return currentSelectedTab;
    }

    /**
     * Indexes outside 0 to TITLE_IDS.length - 1 are ignored.
     */
    public void setCurrentTab(int currentTab) {
        if ((currentTab >= 0) && (currentTab < TITLE_IDS.length)) {
            onTabTapped(currentTab);
        }
    }

    public void hideTabWidget() {
        try {
            tabHeaderContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    public void showTabWidget() {
        try {
            tabHeaderContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    public int getMainContainerWidth() {
        return mainViewAnimator.getWidth();
    }

    public int getMainContainerHeight() {
        return mainViewAnimator.getHeight();
    }

    /**
     * The tab manager is created or resumed before the child is displayed and the title set.
     * content is null when addTabs has not yet created that child, and then no manager is made.
     */
    private void onTabTapped(int pos) {
        try {
            if (pos < TITLE_IDS.length) {
                currentSelectedTab = pos;
                View content = tabContentConatiner.getChildAt(pos);
                if (content != null && content instanceof ViewAnimator) {
                    showTabContent(pos, (ViewAnimator) content);
                }
                tabContentConatiner.setDisplayedChild(pos);
                setTitle(TITLE_IDS[pos]);
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * The first visit creates a TabRootManager bound to the tab's ViewAnimator and position. Every
     * visit, including the first, calls onResume.
     */
    private void showTabContent(int pos, ViewAnimator content) {
        try {
            AbstractTabRootManager atrm = tabRootManagers.get(pos);
            if (atrm == null) {
                atrm = new TabRootManager(this, layoutInflater, content, pos);
                tabRootManagers.put(pos, atrm);
            }
            atrm.onResume();
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }


    /**
     * Only the array length is used. One full-size ViewAnimator per entry is added to the
     * container, then tab 0 is shown, which creates its manager.
     */
    private void addTabs(int[] tabIds) {
        try {
            for (int i = 0; i < tabIds.length; i++) {
                ViewAnimator viewAnimator = new ViewAnimator(this);
                ViewGroup.LayoutParams laoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabContents.add(viewAnimator);
                tabContentConatiner.addView(viewAnimator, laoutParams);
            }
            if (TITLE_IDS.length > 0) {
                onTabTapped(0);
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }


    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }


    @Override
    public void onPause() {
        try {
            if (isFloatingIconEnabled && !Utils.shouldStartOverlayPermissionActivity(this) && !Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                startService(new Intent(this, FloatingViewAndClipboardService.class));
            }
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            if (isFloatingIconEnabled && !Utils.shouldStartOverlayPermissionActivity(this) && Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                stopService(new Intent(this, FloatingViewAndClipboardService.class));
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    /**
     * Synchronized because both forceFinish and onDestroy call it. The database, preferences and
     * speech engine are set to null after release, so a later call skips them.
     */
    private synchronized void closeAll() {
        try {
            if (databaseAccessor != null) {
                databaseAccessor.closeDB();
                databaseAccessor = null;
            }
            if (sharedPreferences != null) {
                // Unregistering before setting the field to null stops further
                // onSharedPreferenceChanged callbacks into the closing activity.
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                sharedPreferences = null;
            }
            if (sTts != null) {
                sTts.shutdown();
                sTts = null;
            }
            tabContents.clear();
            // Each manager gets onDestroy before the map is cleared, so later broadcasts and
            // preference loops find no managers.
            for (int i = 0; i < tabRootManagers.size(); i++) {
                tabRootManagers.valueAt(i).onDestroy();
            }
            tabRootManagers.clear();
            if (keepScreenOn) {
                keepScreenOn(false);
            }
            if (unifiedNativeAd != null) {
                unifiedNativeAd.destroy();
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Chooses how to open the database based on the version of the existing file. When it equals
     * Constants.DB_VERSION, the database opens directly. From version 17 up, the user is asked
     * whether to import user data. Below 17 the old file is deleted; for example, version 12 is
     * removed and a fresh database is built.
     */
    private void initilizeDatabase() {
        try {
            DictionaryApp app = (DictionaryApp) getApplication();
            // The application step runs before the version check, so the version reflects whatever
            // file it left in place.
            app.managePreviousDatabaseFile();
            final int existingDatabaseFileVersion = DatabaseHelper.getExistingDatabaseFileVersion(this);
            if (existingDatabaseFileVersion == Constants.DB_VERSION) {
                initilizeDatabase(existingDatabaseFileVersion, false);
            } else if (existingDatabaseFileVersion >= 17) {
                Utils.showAlertMessage(this, getString(R.string.do_you_want_to_import_user_data_new), getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Yes passes backupData true, so the setup task saves the old data
                                // to a file before rebuilding and restores it afterward.
                                initilizeDatabase(existingDatabaseFileVersion, true);
                            }
                        }, getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // No deletes the old file first, then builds a fresh database
                                // without importing.
                                DatabaseHelper.deleteDatabaseFile(DictionaryActivity.this, existingDatabaseFileVersion);
                                initilizeDatabase(existingDatabaseFileVersion, false);
                            }
                        });
            } else {
                DatabaseHelper.deleteDatabaseFile(this, existingDatabaseFileVersion);
                initilizeDatabase(existingDatabaseFileVersion, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in three steps. onPreExecute sets the progress text, doInBackground opens the database
     * and fills the type maps, and onPostExecute adds the tabs, so tabs are never built before
     * databaseAccessor and the maps exist.
     */
    private void initilizeDatabase(final int existingDatabaseFileVersion, final boolean backupData) {
        new MyAsyncTask() {

            @Override
            public void onPreExecute() {
                try {
                    // The message is hidden when the version already matches, because no
                    // conversion takes place.
                    if (existingDatabaseFileVersion == Constants.DB_VERSION) {
                        progressMessageView.setVisibility(View.GONE);
                    } else {
                        progressMessageView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }
            }

            @Override
            public void doInBackground() {
                try {
                    try {
                        // The backup must be taken from the old file before manageDatabase
                        // replaces it.
                        if (backupData) {
                            DatabaseHelper.backupInFile(DictionaryActivity.this, existingDatabaseFileVersion);
                        }
                        DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                        databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    } catch (Exception e) {
                        ((DictionaryApp) getApplication()).setOnSdCard(false);
                        // Second attempt after the database has been marked as not on the SD card.
                        // If this also throws, the outer catch only logs it.
                        DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                        databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    }
                    try {
                        // Creates the tables and fills the four type structures. With backupData,
                        // the saved words and backup.txt are loaded back into the new tables.
                        databaseAccessor.createTablesAndPorcess();
                        databaseAccessor.initTypeMapping(IDSToPS, PSToIDS, PS_VALUES, PS_IDS);
                        if (backupData) {
                            databaseAccessor.loadWordFromFile(DictionaryActivity.this);
                            databaseAccessor.restoreFile(DictionaryActivity.this, getDatabasePath("backup.txt"));
                        }
                    } catch (Exception e) {
                        LogUtils.log(DictionaryActivity.this, e);
                    }

                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }
            }

            @Override
            public void onPostExecute() {

                try {
                    // Switches from the progress child to the tab child before the tabs are added.
                    mainViewAnimator.setDisplayedChild(1);
                    addTabs(TITLE_IDS);
                    boolean isInitailMessageShown = false;
                    // If the popup request is newer than POPUP_WINDOW_ALERT_MAX_DELAY, the pending
                    // flag is only cleared. An older pending request shows the copy-to-search
                    // settings popup, and each showing is counted up to MAX_POPUP_WINDOW_ALERT.
                    // The startup message or the rating check runs only when that popup is not
                    // shown.
                    long requestTime = sharedPreferences.getLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", 0L);
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - requestTime < PopupActivity.POPUP_WINDOW_ALERT_MAX_DELAY) {
                        if (sharedPreferences.getBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", false)) {
                            sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", false).commit();
                        }
                        isInitailMessageShown = true;
                    } else {
                        int count = sharedPreferences.getInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0);
                        if (sharedPreferences.getBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", false) && count < PopupActivity.MAX_POPUP_WINDOW_ALERT) {
                            sharedPreferences.edit().putInt("KEY_POPUP_WINDOW_ALERT_COUNT", (count + 1)).
                                    putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", false).commit();
                            showPopupCopyToSearchAndFloatingIcon();
                        } else {
                            isInitailMessageShown = true;
                        }
                    }

                    if (isInitailMessageShown) {
                        // The startup message appears until its current id has been stored. After
                        // that, the rating check runs instead.
                        if (sharedPreferences.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", Constants.DEFAULT_LAST_SHOWN_POPUP_MESSAGE_ID) != Constants.CURRENT_POPUP_MESSAGE_ID) {
                            showInitialMessage(false);
                        } else {
                            manageAutoPopups();
                        }
                    }
                    // The launching intent is handled only now, because searching needs the tabs
                    // and the database.
                    showSharedText(getIntent());
                    Utils.createShortCut(DictionaryActivity.this, DictionaryActivity.class);
                    Utils.manageClipboardAndNotificationbar(DictionaryActivity.this);
                    try {
                        // The flag is false so that a failing automatic check never opens the
                        // voice-data installer at startup.
                        isTTSRequested = false;
                        Intent intent = new Intent();
                        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        startActivityForResult(intent, CHECK_TTS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showHideOCR(true);
                    showOverlayPermissionPopupIfRequired();
                } catch (Exception e) {
                    if (!(e instanceof ActivityNotFoundException)) {
                        LogUtils.log(DictionaryActivity.this, e);
                    }
                }
                // Set even if setup failed, so back navigation can still close the activity.
                isExitingOk = true;
                // An empty id map means setup did not fill the type data, so the database is
                // deleted and rebuilt.
                if (IDSToPS.size() == 0) {
                    resetDatabase();
                }
            }
        }.start();
    }

    /**
     * ACTION_SEND intents cancel the word-of-the-day notification when they came from it, and
     * search EXTRA_TEXT on the home tab. Any other action is posted to run after layout. On API
     * levels above 28, the clipboard popup action with the copy scanner enabled searches the
     * clipboard text; otherwise SYNC_KEYBOARD is sent.
     */
    private void showSharedText(final Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            final String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                if (extras.containsKey("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID") && extras.getInt("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID") == Constants.NOTIFICATION_ID.WOTD_FOREGROUND_SERVICE) {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(Constants.NOTIFICATION_ID.WOTD_FOREGROUND_SERVICE);
                }
                if (extras.containsKey(Intent.EXTRA_TEXT)) {
                    // The text is normalized by Utils.getModifiedText before it becomes the search
                    // key.
                    String sharedText = Utils.getModifiedText(extras.getString(Intent.EXTRA_TEXT));
                    if (getCurrentTab() != 0) {
                        setCurrentTab(0);
                    }
                    // The database may be closed after an onStop, so it is reopened before the
                    // search is broadcast.
                    if (databaseAccessor == null) {
                        databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    }
                    sendBroadcastMessage("BROADCAST_SEARCH_KEY", sharedText);
                }
            } else {
                mainView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String clipboardText = null;
                            if (Build.VERSION.SDK_INT > 28 && "com.eltefen.ur.action.clipboard_popup".equals(action)
                                    && sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true)) {
                                clipboardText = Utils.getClipboardText(DictionaryActivity.this, sharedPreferences);
                            }
                            if (clipboardText != null) {
                                if (getCurrentTab() != 0) {
                                    setCurrentTab(0);
                                }
                                sendBroadcastMessage("BROADCAST_SEARCH_KEY", clipboardText);
                            } else {
                                sendBroadcastMessage("SYNC_KEYBOARD", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Same price lookup as the ad notice, but it goes straight to requestPurchase. A missing SKU
     * or a failed response shows a toast instead of a dialog.
     */
    private void purchase() {
        try {
            List<String> skuList = new ArrayList<>();
            skuList.add("remove_ads");
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            final Map<String, SkuDetails> skuPriceMap = new HashMap<>();
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            try {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        skuPriceMap.put(sku, skuDetails);
                                    }
                                    final SkuDetails skuDetails = skuPriceMap.get("remove_ads");
                                    if (skuDetails != null) {
                                        requestPurchase(skuDetails);
                                    } else {
                                        Toast.makeText(DictionaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(DictionaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Utils.showAlertMessage(DictionaryActivity.this, Utils.getException(e));
                            }
                        }
                    });

        } catch (Exception e) {
            Utils.showAlertMessage(this, Utils.getException(e));
        }
    }


    private int getPurchaseState(Purchase boughtItem) {
        return boughtItem.getPurchaseState();
    }


    /**
     * The purchased flag is stored under the Base64 text of the SKU. PURCHASED sets the flag and
     * acknowledges the purchase if needed, because Play Billing refunds purchases left
     * unacknowledged. PENDING, unspecified and any other state clear it.
     */
    private void handlePurchase(Purchase item, SharedPreferences preferences) {
        try {
            // Base64.DEFAULT ends the encoding with a line break, which becomes part of the
            // preference key.
            String encodedProductId = Base64.encodeToString(item.getSku().getBytes(), Base64.DEFAULT);
            int purchaseStateType = getPurchaseState(item);
            switch (purchaseStateType) {
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    if (sharedPreferences.getBoolean(encodedProductId, false)) {
                        sharedPreferences.edit().putBoolean(encodedProductId, false).commit();
                    }
                    break;
                case Purchase.PurchaseState.PURCHASED:
                    if (!sharedPreferences.getBoolean(encodedProductId, false)) {
                        sharedPreferences.edit().putBoolean(encodedProductId, true).commit();
                    }
                    if (!item.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(item.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                // The acknowledgement result is read but not acted on; the stored
                                // flag is already set.
                                billingResult.getResponseCode();
                            }
                        });
                    }
                    break;
                case Purchase.PurchaseState.PENDING:
                    Toast.makeText(this, getString(R.string.purchase_pending), Toast.LENGTH_LONG).show();
                    if (sharedPreferences.getBoolean(encodedProductId, false)) {
                        sharedPreferences.edit().putBoolean(encodedProductId, false).commit();
                    }
                    break;
                default:
                    if (sharedPreferences.getBoolean(encodedProductId, false)) {
                        sharedPreferences.edit().putBoolean(encodedProductId, false).commit();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a notice first. Only its OK button launches the billing flow, whose result arrives in
     * the PurchasesUpdatedListener set up in onCreate.
     */
    public void requestPurchase(final SkuDetails skuDetails) {
        try {
            Utils.showAlertMessage(this, getString(R.string.ad_showing_after_payment), getString(R.string.ok)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            BillingResult responseCode = billingClient.launchBillingFlow(DictionaryActivity.this, billingFlowParams);
                            responseCode.getResponseCode();
                        }


                    });

        } catch (Exception e) {
            Utils.showAlertMessage(this, Utils.getException(e));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (KEY_FINISH_MAIN_APP.equals(key)) {
                        forceFinish();
                    } else {
                        if (Constants.INAPP_PRODUCT_ID_ENCODED.equals(key)) {
                            // Only a positive purchase state hides ads and the menu entries;
                            // losing the flag does not bring them back here.
                            if (Utils.isPurchased(DictionaryActivity.this.sharedPreferences)) {
                                Utils.hideAd(adsLayout);
                                invalidateOptionsMenu();
                                navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
                            }
                        } else if ("KEY_FONT_FACTOR_ENGLISH".equals(key)) {
                            initEngFontSize();
                        } else if ("KEY_FONT_FACTOR_BENGALI".equals(key)) {
                            initOtherFontSize();
                        } else if ("KEY_ENABLE_OCR".equals(key)) {
                            isOCREnabled = DictionaryActivity.this.sharedPreferences.getBoolean("KEY_ENABLE_OCR", true);
                        } else if ("LAST_COPY_SCANNER_START_TIME".equals(key)) {
                            // After forceFinish has cleared the managers, the forwarding loop
                            // below runs zero times.
                            forceFinish();
                        } else if ("KEY_SHOW_ICON_ON_OTHER_APPS".equals(key)) {
                            isFloatingIconEnabled = DictionaryActivity.this.sharedPreferences
                                    .getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
                        }
                        // The managers receive the activity's cached preferences rather than the
                        // callback parameter; the two are the same default preferences object.
                        for (int i = 0; i < tabRootManagers.size(); i++) {
                            tabRootManagers.valueAt(i).onSharedPreferenceChanged(DictionaryActivity.this.sharedPreferences, key);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }
            }
        });
    }

    @Override
    public void sendBroadcastMessage(String message, String data) {
        try {
            for (int i = 0; i < tabRootManagers.size(); i++) {
                tabRootManagers.valueAt(i).broadcastMessageReceived(message, data);
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }

    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        showSharedText(intent);
    }

    public void openTTSSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    public void showCheckTTSEngineAlert() {
        Utils.showAlertMessage(this, getString(R.string.message_install_tts_engine), getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkTTSEngine();
                    }
                });
    }

    /**
     * Triggered by the user, so the flag is set and a failed check may open the installer. If no
     * activity handles the check, a "pronounce not supported" message is shown instead of a log
     * entry.
     */
    private void checkTTSEngine() {
        try {
            isTTSRequested = true;
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(intent, CHECK_TTS);
        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                Utils.showAlertMessage(this, getString(R.string.pronounce_not_supported));
            } else {
                LogUtils.log(this, e);
            }

        }
    }

    /**
     * The upper pane speaks with the English locale and the lower pane with the other language. A
     * missing engine or locale shows the engine alert; LANG_MISSING_DATA does the same; any other
     * unavailable result says nothing.
     */
    public void speak(final String text, final boolean upperPane) {
        try {
            TextToSpeech tts = getTextToSpeech();
            Locale locale = null;
            if (upperPane) {
                locale = fromLocale;
            } else {
                locale = toLocale;
            }

            if ((tts != null) && (locale != null)) {
                int result = tts.isLanguageAvailable(locale);
                if ((result == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                        || (result == TextToSpeech.LANG_AVAILABLE)
                        || (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)) {
                    tts.setLanguage(locale);
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Integer percentage of the music stream. For example, 4 of 15 gives 400 / 15
                    // = 26.
                    int volumePercent = (streamVolume * 100) / maxVolume;
                    int lastVolume = sharedPreferences.getInt("VOLUME_PERCENT", 0);
                    // Speech plays directly unless the volume is below 33 or above 85 and differs
                    // from the last stored percentage. At 26 with 26 already stored it speaks; at
                    // 26 with 50 stored the volume popup opens instead.
                    if (!((volumePercent < 33 || volumePercent > 85) && lastVolume != volumePercent)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Bundle bundle = new Bundle();
                            // The stream parameter goes in a Bundle on API 21 and up, where the
                            // four-argument speak exists.
                            bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, null);
                        } else {
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    } else {
                        Utils.showTTSVolumePopup(this, sharedPreferences, audioManager, tts, "VOLUME_PERCENT", text, volumePercent, maxVolume);
                    }
                } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                    showCheckTTSEngineAlert();
                }
            } else {
                showCheckTTSEngineAlert();
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    private void openWirelessSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    public TextToSpeech getTextToSpeech() {
        return sTts;
    }

    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                Locale defaultLocale = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Voice v = sTts.getDefaultVoice();
                    if (v != null) {
                        defaultLocale = v.getLocale();
                    }
                }
                if (defaultLocale == null) {
                    defaultLocale = Locale.getDefault();
                }
                Locale[] availables = Locale.getAvailableLocales();

                String toLang = languageCode;
                // Nepali speech uses a Hindi voice.
                if ("ne".equals(toLang)) {
                    toLang = "hi";
                }

                boolean searchToLocale = true;
                // If the default locale already matches a language and has a voice, it is used and
                // scanning for that side stops.
                if (toLang.equalsIgnoreCase(defaultLocale.getLanguage())) {
                    int result = sTts.isLanguageAvailable(defaultLocale);
                    if ((result == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                            || (result == TextToSpeech.LANG_AVAILABLE)
                            || (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)) {
                        toLocale = defaultLocale;
                        searchToLocale = false;
                    }
                }
                boolean searchFromLocale = true;
                if ("en".equalsIgnoreCase(defaultLocale.getLanguage())) {
                    int result = sTts.isLanguageAvailable(defaultLocale);
                    if ((result == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                            || (result == TextToSpeech.LANG_AVAILABLE)
                            || (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)) {
                        fromLocale = defaultLocale;
                        searchFromLocale = false;
                    }
                }

                boolean fromLanguageDataMissing = false;
                boolean toLanguageDataMissing = false;
                for (int i = 0; i < availables.length; i++) {
                    Locale loc = availables[i];
                    if (toLang.equalsIgnoreCase(loc.getLanguage()) && searchToLocale) {
                        int result = sTts.isLanguageAvailable(loc);
                        if ((result == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                                || (result == TextToSpeech.LANG_AVAILABLE)
                                || (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)) {

                            // A match overwrites the previous one until the default locale itself
                            // matches. Without the default locale, the last available match in
                            // getAvailableLocales order wins.
                            toLocale = loc;
                            if (defaultLocale.equals(loc)) {
                                searchToLocale = false;
                            }
                        } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                            toLanguageDataMissing = true;
                        }


                    }
                    if ("en".equalsIgnoreCase(loc.getLanguage()) && searchFromLocale) {
                        try {
                            int result = sTts.isLanguageAvailable(loc);
                            if ((result == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                                    || (result == TextToSpeech.LANG_AVAILABLE)
                                    || (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)) {

                                fromLocale = loc;
                                if (defaultLocale.equals(loc)) {
                                    searchFromLocale = false;
                                }

                            } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                                fromLanguageDataMissing = true;
                            }
                        } catch (Exception e) {
                            // ignore failures for this locale
                        }

                    }

                }

                // Missing data for either side asks for an install; installTTSData ignores the
                // request unless the user started the check.
                if (fromLanguageDataMissing || toLanguageDataMissing) {
                    installTTSData();
                }
                // Missing data counts as available, so the UI still offers speech and speak then
                // reports the missing data.
                isToLanguageTTSAvailable = (toLanguageDataMissing || (toLocale != null));
                isFromLanguageTTSAvailable = (fromLanguageDataMissing || (fromLocale != null));
            } else {
                installTTSData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system installer only for a user-triggered check. When the device is offline it
     * asks the user to go online instead.
     */
    public void installTTSData() {
        try {
            if (isTTSRequested) {
                if (Utils.isDeviceOnline(this)) {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                } else {
                    showOfflineAlert();
                }
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }


    /**
     * Offers rating only when the start count equals 20 or 40 and rating has not been disabled.
     * For example, start 20 shows it and start 21 does nothing.
     */
    private void manageAutoPopups() {
        try {
            for (int i = 0; i < RATING_PROMPT_INDEXES.length; i++) {
                if (RATING_PROMPT_INDEXES[i] == appStartCount) {
                    if (getSharedPreferences().getBoolean(KEY_RATING_ENABLED, true)) {
                        showRatingOptions();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Yes disables further prompts and opens the store page. "Already rated" disables prompts
     * without opening anything. No keeps the prompt for the next matching start.
     */
    public void showRatingOptions() {
        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.rating_request), getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getSharedPreferences().edit().putBoolean(KEY_RATING_ENABLED, false).commit();
                openMarket();
            }
        }, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }, getString(R.string.already_rated), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getSharedPreferences().edit().putBoolean(KEY_RATING_ENABLED, false).commit();
            }
        }
        );
    }

    private void openMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }


    /**
     * Maps request codes to the view controllers that started them, so results can be routed back.
     * An entry stays after use and is overwritten when the same code is used again.
     */
    private SparseArray<AbstractViewController> avcs = new SparseArray<>();

    @Override
    public void startActivityForResult(Intent intent, int requestCode, AbstractViewController avc) {
        avcs.put(requestCode, avc);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            if (requestCode == CHECK_TTS) {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // The old engine is shut down before a new one replaces it; the new engine
                    // reports back through onInit.
                    if (sTts != null) {
                        sTts.shutdown();
                    }
                    sTts = new TextToSpeech(this, this);
                } else {
                    installTTSData();
                }
            }


            if (requestCode == REQUEST_CODE_CREATE_DOCUMENT) {
                if (resultCode == RESULT_OK) {
                    backupFile(data.getData());
                }
            } else if (requestCode == REQUEST_CODE_OPEN_DOCUMENT) {
                if (resultCode == RESULT_OK) {
                    restore(data.getData());
                }
            } else if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
                // Permission state is checked again after 500 ms. If it is still missing, the user
                // can try again or reopen the startup settings dialog with fromActivityResult
                // true, which skips its warning branches and the rating popup.
                mainView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Utils.shouldStartOverlayPermissionActivity(DictionaryActivity.this)) {
                                Utils.showAlertMessage(DictionaryActivity.this,
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                                ? getString(R.string.request_draw_on_other_app_oreo)
                                                : getString(R.string.request_draw_on_other_app), getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                showOverlayPermissionPopupIfRequired();
                                            }

                                        }, getString(R.string.settings), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                showInitialMessage(true);
                                            }
                                        }
                                );
                            } else if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                                showPopupCopyToSearchAndFloatingIcon();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 500L);
            } else if (requestCode == REQUEST_CODE_SIGN_IN_AND_RESTORE || requestCode == REQUEST_CODE_SIGN_IN_AND_BACKUP) {
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data, requestCode);
                } else {
                    // Covers a cancelled sign-in and a missing result intent.
                    Log.i("DREG", String.format("Unable to sign in, result code %d", resultCode));
                    Utils.showAlertMessage(this, getString(R.string.something_went_wrong));
                }
            } else {
                AbstractViewController avc = avcs.get(requestCode);
                if (avc != null) {
                    avc.onActivityResult(requestCode, resultCode, data);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    public Typeface getToTypeface() {
        return toTypeface;
    }

    public Typeface getRobotoCondensedLightTypeface() {
        return robotoCondensedLightTypeface;
    }

    public Typeface getRobotoRegularTypeface() {
        return robotoRegularTypeface;
    }

    public Typeface getRobotoLightTypeface() {
        return robotoLightTypeface;
    }

    public float getEnglishFontSize() {
        return engFontSize;
    }

    public float getOtherFontSize() {
        return otherFontSize;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Applies the language handler's display shaping when one exists; otherwise the text is
     * returned as is.
     */
    public String getFormattedString(String text) {
        if (stringHandler != null) {
            text = stringHandler.formatToDisplay(text);
        }
        return text;
    }

    public String formatInput(String text) {
        if (stringHandler != null) {
            text = stringHandler.formatInput(text);

        }
        return text;
    }

    public String reversreInput(String text) {
        if (stringHandler != null) {
            text = stringHandler.reversreInput(text);

        }
        return text;
    }

    /**
     * Bangla and Urdu start from text_size_4, Hindi, Arabic and Pashto from text_size_3, and every
     * other language from text_size_2, each times the stored factor. For example, a 36 px size
     * with factor 1.5 gives 54 px.
     */
    private void initOtherFontSize() {
        try {
            otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
            if (packageName.endsWith(".bn")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_4);
            } else if (packageName.endsWith(".ur")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_4);
            } else if (packageName.endsWith(".hi")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ar")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ps")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            }
            otherFontSize *= getSharedPreferences().getFloat("KEY_FONT_FACTOR_BENGALI", 1.0f);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }


    /**
     * The English size always starts from text_size_2 and is scaled by its own factor key.
     */
    private void initEngFontSize() {
        try {
            engFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
            engFontSize *= getSharedPreferences().getFloat("KEY_FONT_FACTOR_ENGLISH", 1.0f);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Opens a new accessor when the database was closed by onStop, so callers can use it between
     * stop and start.
     */
    public DatabaseAccessor getDatabaseAccessor() {
        try {
            if (databaseAccessor == null) {
                databaseAccessor = new DatabaseAccessor(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return databaseAccessor;
    }

    /**
     * Shows the startup settings dialog with three checkboxes. Closing it stores the current
     * message id so it does not show again. When either checkbox combination would turn
     * copy-to-search off, it asks for confirmation first.
     */
    private void showInitialMessage(final boolean fromActivityResult) {
        try {
            View view = Utils.getView(this, R.layout.layout_info_message);
            final Dialog dialog = Utils.getTransparentDialog(this, view);
            Button closeButton = view.findViewById(R.id.button_positive);
            final CheckBox checkboxShowIcoonOnNotificationBar = view.findViewById(R.id.check_box_show_icon_on_notification_bar);
            final CheckBox checkboxShowIcoonOnOtherApps = view.findViewById(R.id.check_box_show_icon_on_other_apps);
            TextView textViewShowIconOnOthers = view.findViewById(R.id.text_view_show_icon_on_other_apps);
            final CheckBox checkboxNotifyWordOfTheDay = view.findViewById(R.id.check_box_notify_word_of_the_day);
            final int tintColor = getTintColor();
            Utils.setTintColor(checkboxShowIcoonOnNotificationBar, tintColor);
            Utils.setTintColor(checkboxShowIcoonOnOtherApps, tintColor);
            Utils.setTintColor(checkboxNotifyWordOfTheDay, tintColor);

            // The floating icon checkbox and its label appear only when Constants enables the
            // floating icon by default.
            checkboxShowIcoonOnOtherApps.setVisibility(Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS ? View.VISIBLE : View.GONE);
            textViewShowIconOnOthers.setVisibility(Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS ? View.VISIBLE : View.GONE);
            checkboxShowIcoonOnNotificationBar.setVisibility(View.VISIBLE);
            checkboxShowIcoonOnNotificationBar.setChecked(getSharedPreferences().getBoolean("SHOW_ICON_ON_NOTIF_BAR", true));
            checkboxShowIcoonOnOtherApps.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS));
            checkboxNotifyWordOfTheDay.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        // The id is stored first, so the message is marked as shown even if saving
                        // the choices fails.
                        sharedPreferences.edit().putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", Constants.CURRENT_POPUP_MESSAGE_ID).commit();
                        final boolean showNotification = checkboxShowIcoonOnNotificationBar.isChecked();
                        final boolean notifyWordOfDay = checkboxNotifyWordOfTheDay.isChecked();
                        final boolean showFloatingIcon = checkboxShowIcoonOnOtherApps.isChecked();
                        // On API levels above 28, turning off the floating icon warns that
                        // copy-to-search stops working. Yes also disables the copy scanner, and no
                        // keeps the floating icon on.
                        if (!showFloatingIcon && Build.VERSION.SDK_INT > 28 && !fromActivityResult) {
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.copy_to_search_will_not_work_10),
                                    getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();
                                                getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
                                                saveInitaiSettings(showNotification, notifyWordOfDay, showFloatingIcon, fromActivityResult);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }, getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();
                                                saveInitaiSettings(showNotification, notifyWordOfDay, true, fromActivityResult);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                            );
                        } else if (!showNotification && !showFloatingIcon && Build.VERSION.SDK_INT > 25 && !fromActivityResult) {
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.copy_to_search_will_not_work),
                                    getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();
                                                getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
                                                saveInitaiSettings(showNotification, notifyWordOfDay, showFloatingIcon, fromActivityResult);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }, getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();
                                                saveInitaiSettings(true, notifyWordOfDay, showFloatingIcon, fromActivityResult);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                            );
                        } else {
                            saveInitaiSettings(showNotification, notifyWordOfDay, showFloatingIcon, fromActivityResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
            // The keyboard is hidden after one second so it does not cover the dialog once the
            // home tab has set up its input.
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.hideKeyboard(DictionaryActivity.this);
                }

            }, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits the three choices in one edit, then applies them to the clipboard and notification
     * setup. The rating check and the overlay request follow. On API 28 and below, for one
     * manufacturer with the copy scanner on, the settings popup is shown when no overlay request
     * was made.
     */
    private void saveInitaiSettings(final boolean showNotification, final boolean notifyWordOfDay, final boolean showFloatingIcon, final boolean fromActivityResult) {
        try {
            getSharedPreferences().edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", showNotification)
                    .putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", showFloatingIcon)
                    .putBoolean("KEY_SHOW_WORD_OF_THE_DAY", notifyWordOfDay).commit();
            Utils.manageClipboardAndNotificationbar(DictionaryActivity.this);
            if (notifyWordOfDay) {
                Utils.scheduleWordOfTheDay(DictionaryActivity.this, getSharedPreferences());
            }
            // Skipped on the settings path reached from an activity result, so the rating prompt
            // appears only after the first-run message.
            if (!fromActivityResult) {
                //show ask for rating
                manageAutoPopups();
            }
            if (!showOverlayPermissionPopupIfRequired() && Build.VERSION.SDK_INT <= 28
                    && getSharedPreferences().getBoolean("ENABLE_COPY_SCANNER", true)
                    && "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                showPopupCopyToSearchAndFloatingIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only after the current startup message has been acknowledged. It opens the overlay
     * settings screen when the floating icon is enabled and permission is missing, and returns
     * whether that screen was launched.
     */
    public boolean showOverlayPermissionPopupIfRequired() {
        boolean isPermssionShown = false;
        try {
            if (sharedPreferences.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", Constants.DEFAULT_LAST_SHOWN_POPUP_MESSAGE_ID) == Constants.CURRENT_POPUP_MESSAGE_ID) {
                if (Utils.isFloatingIconEnabled(getSharedPreferences()) && Utils.shouldStartOverlayPermissionActivity(this)) {
                    isPermssionShown = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPermssionShown;
    }

    private void showAbout() {
        try {
            View view = Utils.getView(this, R.layout.about);
            final Dialog dialog = Utils.getTransparentDialog(this, view);
            Button closeButton = view.findViewById(R.id.button_positive);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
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

    private void showMessage(String message) {
        Utils.showAlertMessage(this, message);
    }

    public List<Integer> getAllPS_IDS() {
        return PS_IDS;
    }

    public List<String> getAllPS_VALUES() {
        return PS_VALUES;
    }

    public String getForwordMappingValue(int position) {
        return IDSToPS.get(position);
    }

    /**
     * The name must be one of the mapped names; the Integer value is unboxed on return.
     */
    public int getReverseMappingValue(String typeName) {
        return PSToIDS.get(typeName);
    }

    public boolean isHistoryChanged() {
        return isHistoryChanged;
    }

    public void setHistoryChanged(boolean isHistoryChanged) {
        this.isHistoryChanged = isHistoryChanged;
    }

    public boolean isEnableLinks() {
        return enableLinks;
    }

    public void setEnableLinks(boolean enableLinks) {
        this.enableLinks = enableLinks;
    }

    /**
     * The launch intent is started after forceFinish, using the base context's package manager,
     * and CLEAR_TOP brings up a fresh main screen.
     */
    public void restartApp() {
        try {
            forceFinish();
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Shows the progress child, deletes the database file, and rebuilds the database and its
     * tables. Study plan listeners are then notified and exiting is allowed again.
     */
    public void resetDatabase() {
        new MyAsyncTask() {
            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                    progressMessageView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }
            }

            @Override
            public void doInBackground() {
                try {
                    if (databaseAccessor != null) {

                        databaseAccessor.closeDB();
                        databaseAccessor = null;
                    }
                    DatabaseHelper.deleteDatabaseFile(DictionaryActivity.this);
                    DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    databaseAccessor.createTablesAndPorcess();
                    // Marks history as changed so tab code reloads lists that read the rebuilt
                    // tables.
                    setHistoryChanged(true);
                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(1);
                    sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                    isExitingOk = true;
                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }
            }
        }.start();
    }

    public LinearLayout getAdContainer() {
        return adsLayout;
    }

    public boolean isBuiltInKeyboardAvailble() {
        return isBuiltInKeyboardAvailble;
    }

    /**
     * The FAQ item stays only when the assets contain faq/<languageCode>.htm; the remove-ads item
     * is removed once purchased. Both checks run each time the menu is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.menu_main, menu);
            if (!Arrays.asList(getAssets().list("faq")).contains((languageCode + ".htm"))) {
                menu.removeItem(R.id.mi_faq);
            }
            if (Utils.isPurchased(getSharedPreferences())) {
                menu.removeItem(R.id.mi_remove_ads);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void showHome() {
        try {
            // Set before the tab switch, so the home tab's onResume sees the request and can skip
            // opening the keyboard.
            isDontPopupKeyboardRequestPending = true;
            onTabTapped(0);
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDontPopupKeyboardRequestPending() {
        return isDontPopupKeyboardRequestPending;
    }

    public void celarDontPopupKeyboardRequest() {
        this.isDontPopupKeyboardRequestPending = false;
    }

    /**
     * Each tab item also checks the matching drawer entry to keep the drawer and the menu in sync.
     * Unhandled items return false without calling super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        try {
            switch (item.getItemId()) {
                case R.id.mi_home:
                    onTabTapped(0);
                    navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                    return handled;
                case R.id.mi_favorites:
                    onTabTapped(1);
                    navigationView.getMenu().findItem(R.id.nav_favorite).setChecked(true);
                    return handled;

                case R.id.mi_history:
                    onTabTapped(2);
                    navigationView.getMenu().findItem(R.id.nav_history).setChecked(true);
                    return handled;

                case R.id.mi_mcq:
                    onTabTapped(3);
                    navigationView.getMenu().findItem(R.id.nav_mcq).setChecked(true);
                    return handled;
                case R.id.mi_settings:
                    onTabTapped(4);
                    navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);
                    return handled;
                case R.id.mi_faq:
                    showFaq();
                    return handled;
                case R.id.mi_rate:
                    showRatingOptions();
                    return handled;
                case R.id.mi_share:
                    showSharingOption();
                    return handled;
                case R.id.mi_remove_ads:
                    purchase();
                    return handled;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isShowingSettings() {
        return isShowingSettings;
    }

    public void setShowingSettings(boolean showingSettings) {
        isShowingSettings = showingSettings;
    }

    public void showSharingOption() {
        try {
            // The share message takes the package name in its format placeholder.
            String shareBody = String.format(getString(R.string.sharing_message), packageName);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareText(String text) throws Exception {
        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyText(String text) throws Exception {
        // The copy time is stored before the clipboard changes, so it is already committed when
        // any clipboard observer sees the new clip.
        sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Offers copy or share of the English text, the other text, or both joined by a colon.
     */
    public void showShareOrCopyOption(final String englishText, final String otherText) {
        final ShareCopyAdapter adapter = new ShareCopyAdapter(this, englishText, otherText);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                try {
                    // Rows 0 to 2 share and rows 3 to 5 copy. Within each group the order is both,
                    // other, English, so row 3 copies "english:other" and row 1 shares the other
                    // text.
                    switch (index) {
                        case 5:
                            copyText(englishText);
                            break;
                        case 4:
                            copyText(otherText);
                            break;
                        case 3:
                            copyText(englishText + ":" + otherText);
                            break;
                        case 2:
                            shareText(englishText);
                            break;
                        case 1:
                            shareText(otherText);
                            break;
                        case 0:
                            shareText(englishText + ":" + otherText);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).create();
        // No choice mode, so a tapped row is not kept highlighted.
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        dialog.show();
    }

    public int getLinkTextColor() {
        return linkTextColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public int getExpandableListTextColor() {
        return expandableListTextColor;
    }

    public boolean isOtherTabInitialized() {
        return this.isOtherTabInitialized;
    }

    public void setOtherTabInitialized(boolean otherTabInitialized) {
        this.isOtherTabInitialized = otherTabInitialized;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public boolean isFAQAvailable() {
        boolean isAvailable = false;
        try {
            // Same asset lookup as in onCreateOptionsMenu; a failed listing reports false.
            isAvailable = Arrays.asList(getAssets().list("faq")).contains((languageCode + ".htm"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    public void showFaq() {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("URL", "file:///android_asset/faq/" + languageCode + ".htm");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOfflineAlert() {
        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.go_online_request), getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }
        );
    }

    public int getAppStartCount() {
        return appStartCount;
    }

    public boolean isShowAntonyms() {
        return showAntonyms;
    }

    public void setShowAntonyms(boolean showAntonyms) {
        this.showAntonyms = showAntonyms;
    }

    public boolean isShowExample() {
        return showExample;
    }

    public void setShowExample(boolean showExample) {
        this.showExample = showExample;
    }

    public boolean isShowDef() {
        return showDef;
    }

    public void setShowDef(boolean showDef) {
        this.showDef = showDef;
    }

    public boolean isWordAdded() {
        return isWordAdded;
    }

    /**
     * Persists the flag, then re-reads the suggestion setting, which defaults to the new flag when
     * the user has not stored a choice.
     */
    public void setWordAdded(boolean wordAdded) {
        try {
            isWordAdded = wordAdded;
            sharedPreferences.edit().putBoolean("KEY_IS_WORD_ADDED", isWordAdded).commit();
            showAddedWordInWordSuggestion = sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", isWordAdded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowAddedWordInWordSuggestion() {
        return showAddedWordInWordSuggestion;
    }

    public void setShowAddedWordInWordSuggestion(boolean setAddedWordInWordSuggestion) {
        this.showAddedWordInWordSuggestion = setAddedWordInWordSuggestion;
    }

    public boolean isShowPhoneticsSymbol() {
        return showPhoneticsSymbol;
    }

    public void setShowPhoneticsSymbol(boolean showPhoneticsSymbol) {
        this.showPhoneticsSymbol = showPhoneticsSymbol;
    }

    public int getMainTextColor() {
        return mainTextColor;
    }


    public int getWrongTextColor() {
        return wrongTextColor;
    }

    public int getCorrenctTextColor() {
        return correnctTextColor;
    }

    public boolean isShowBuiltinKeyboardPopup() {
        return showBuiltinKeyboardPopup;
    }

    public void setShowBuiltinKeyboardPopup(boolean showBuiltinKeyboardPopup) {
        try {
            this.showBuiltinKeyboardPopup = showBuiltinKeyboardPopup;
            sharedPreferences.edit().putBoolean("KEY_SHOW_BUILTIN_KEYBOARD", showBuiltinKeyboardPopup).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getSelectedKeyboardIndex() {
        return selectedKeyboardIndex;
    }

    public void setSelectedKeyboardIndex(int selectedKeyboardIndex) {
        try {
            this.selectedKeyboardIndex = selectedKeyboardIndex;
            sharedPreferences.edit().putInt("KEY_SELECTED_KEYBOARD_INDEX", selectedKeyboardIndex).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The file name combines the language name, with spaces replaced by underscores, and a
     * timestamp in DATE_FORMAT. The result returns under REQUEST_CODE_CREATE_DOCUMENT.
     */
    private void browseFolderToBackup() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
            startActivityForResult(BackupRestoreServiceHelper.chooseANewFile(String.format(Locale.ENGLISH,
                    "dictionary_backup_%s.%s.txt",
                    getString(R.string.language_name).replace(" ", "_"),
                    dateFormat.format(new Date()))), REQUEST_CODE_CREATE_DOCUMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void browseFileToRestore() {
        try {
            startActivityForResult(BackupRestoreServiceHelper.cchooseAnExistingFile(), REQUEST_CODE_OPEN_DOCUMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress child and collects the backup bytes on the calling thread, then writes
     * them on the single-thread executor. Success and failure both return to the tab child with a
     * message.
     */
    private void backupFile(Uri uri) {
        try {
            mainViewAnimator.setDisplayedChild(0);
            byte[] bytes = getDatabaseAccessor().getBackupBytes();
            if (uri == null || bytes == null) {
                mainViewAnimator.setDisplayedChild(1);
                Utils.showAlertMessage(this, getString(R.string.not_a_valid_file));
                return;
            }
            BackupRestoreServiceHelper.saveInFile(mExecutor, getContentResolver(), uri, bytes)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            mainViewAnimator.setDisplayedChild(1);
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.backed_up));
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.i("DREG", Utils.getException(e));
                            mainViewAnimator.setDisplayedChild(1);
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the chosen file on the executor and hands the bytes to the accessor. A read failure
     * and a restore failure both show "not a valid file".
     */
    private void restore(Uri uri) {
        mainViewAnimator.setDisplayedChild(0);
        if (uri == null) {
            mainViewAnimator.setDisplayedChild(1);
            Utils.showAlertMessage(this, getString(R.string.not_a_valid_file));
            return;
        }

        BackupRestoreServiceHelper.readFile(mExecutor, getContentResolver(), uri)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        try {
                            getDatabaseAccessor().restore(DictionaryActivity.this, bytes);
                            mainViewAnimator.setDisplayedChild(1);
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.restored));
                        } catch (Exception e) {
                            Log.i("DREG", Utils.getException(e));
                            mainViewAnimator.setDisplayedChild(1);
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i("DREG", Utils.getException(e));
                        mainViewAnimator.setDisplayedChild(1);
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
                    }
                });

    }

    /**
     * Offers email, FAQ or close; the close button only dismisses.
     */
    private void showEmailMeDialog() {
        try {
            Utils.showAlertMessage(this, getString(R.string.email_message),
                    getString(R.string.email), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sendEmail();
                        }
                    }, getString(R.string.faq), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showFaq();
                        }
                    }, getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The subject is the app name, and the body holds device information from Utils.getDeviceInfo.
     */
    private void sendEmail() {
        try {
            String emailAddress = this.getString(R.string.email_address_1);
            Intent mail = new Intent(android.content.Intent.ACTION_SEND);
            mail.setType("text/html");
            mail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
            mail.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
            String info = Utils.getDeviceInfo(this);
            mail.putExtra(android.content.Intent.EXTRA_TEXT, info);
            startActivity(Intent.createChooser(mail, "Send mail..."));
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.nav_home) {
                onTabTapped(0);
            } else if (id == R.id.nav_favorite) {
                onTabTapped(1);
            } else if (id == R.id.nav_history) {
                onTabTapped(2);
            } else if (id == R.id.nav_mcq) {
                onTabTapped(3);
            } else if (id == R.id.nav_settings) {
                onTabTapped(4);
            } else if (id == R.id.nav_add_or_edit_words) {
                onTabTapped(5);
            } else if (id == R.id.nav_remove_ads) {
                purchase();
            } else if (id == R.id.nav_backup_in_file_system) {
                browseFolderToBackup();
            } else if (id == R.id.nav_backup_in_google_drive) {
                if (Utils.isDeviceOnline(this)) {
                    driveBackupOrRestore(true);
                } else {
                    showOfflineAlert();
                }
            } else if (id == R.id.nav_restore_from_file_system) {
                browseFileToRestore();
            } else if (id == R.id.nav_restore_from_google_drive) {
                if (Utils.isDeviceOnline(this)) {
                    driveBackupOrRestore(false);
                } else {
                    showOfflineAlert();
                }
            } else if (id == R.id.nav_email_me) {
                showEmailMeDialog();
            } else if (id == R.id.nav_copyright) {
                showMessage(String.format(Locale.ENGLISH, getString(R.string.copyright_text), "SAMPLE-STUDIO", "SAMPLE-STUDIO"));
            } else if (id == R.id.nav_about) {
                showAbout();
            } else if (id == R.id.nav_disclaimer) {
                showMessage(getString(R.string.disclaimer_text));
            }
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Requests sign-in with the drive.file scope, which limits access to files this app creates or
     * opens. The request code carries the backup-or-restore choice through onActivityResult.
     */
    private void driveBackupOrRestore(boolean isBackup) {
        try {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                            .build();
            startActivityForResult(GoogleSignIn.getClient(this, signInOptions).getSignInIntent(),
                    isBackup ? REQUEST_CODE_SIGN_IN_AND_BACKUP : REQUEST_CODE_SIGN_IN_AND_RESTORE);
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }

    /**
     * On sign-in success, builds a Drive client with the same scope. A backup uploads the bytes as
     * a new file; a restore lists the files and lets the user pick one.
     */
    private void handleSignInResult(Intent result, final int requestCode) {

        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleAccount) {
                        Log.i("DREG", "Signed in as " + googleAccount.getEmail());
                        // Use the authenticated account to sign in to the Drive service.
                        GoogleAccountCredential credential =
                                GoogleAccountCredential.usingOAuth2(
                                        DictionaryActivity.this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                        credential.setSelectedAccount(googleAccount.getAccount());
                        mDriveService = new com.google.api.services.drive.Drive.Builder(
                                AndroidHttp.newCompatibleTransport(),
                                new GsonFactory(),
                                credential)
                                .setApplicationName("Drive API Migration")
                                .build();
                        if (requestCode == REQUEST_CODE_SIGN_IN_AND_BACKUP) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
                            // Drive backups get a .zip name while file-system backups use .txt;
                            // showDriveFileList looks only for zip and gzip types.
                            String name = String.format(Locale.ENGLISH, "dictionary_backup_%s.%s.zip",
                                    getString(R.string.language_name).replace(" ", "_"),
                                    dateFormat.format(new Date()));
                            byte[] bytes = getDatabaseAccessor().getBackupBytes();
                            BackupRestoreServiceHelper.createFile(mDriveService, mExecutor, name, bytes)
                                    .addOnSuccessListener(new OnSuccessListener<String>() {
                                        @Override
                                        public void onSuccess(String s) {
                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.backed_up));
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Log.i("DREG", Utils.getException(e));
                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                        }
                                    });
                        } else if (requestCode == REQUEST_CODE_SIGN_IN_AND_RESTORE) {
                            BackupRestoreServiceHelper.queryFiles(mDriveService, mExecutor)
                                    .addOnSuccessListener(new OnSuccessListener<FileList>() {
                                        @Override
                                        public void onSuccess(FileList result) {
                                            showDriveFileList(result);
                                        }

                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Log.i("DREG", Utils.getException(e));
                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                        }
                                    });
                        }


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i("DREG", Utils.getException(e));
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                    }
                });
    }


    /**
     * Lists only zip and gzip files. Names and ids are kept in parallel lists so the tapped row
     * index selects the id. An empty result shows a "no backup file found" message.
     */
    private void showDriveFileList(FileList result) {
        try {
            List<String> items = new ArrayList<>();
            final List<String> fileIDs = new ArrayList<>();
            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                if ("application/zip".equalsIgnoreCase(file.getMimeType()) || "application/x-gzip".equalsIgnoreCase(file.getMimeType())) {
                    items.add((file.getName()));
                    fileIDs.add(file.getId());
                }
            }
            String[] strings = items.toArray(new String[items.size()]);
            if (strings.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.choose_backup_file));
                builder.setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        try {
                            String id = fileIDs.get(index);
                            BackupRestoreServiceHelper.readFile(mDriveService, mExecutor, id)
                                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                        @Override
                                        public void onSuccess(byte[] bytes) {
                                            try {
                                                getDatabaseAccessor().restore(DictionaryActivity.this, bytes);
                                                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.restored));
                                            } catch (Exception e) {
                                                Log.i("DREG", Utils.getException(e));
                                                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Log.i("DREG", Utils.getException(e));
                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Utils.showAlertMessage(this, getString(R.string.no_backup_file_found));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * Changes only the field; keepScreenOn applies the window flag.
     */
    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public void keepScreenOn(boolean on) {
        try {
            if (on) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * OK opens the app details settings; cancel only closes the dialog.
     */
    public void showPopupCopyToSearchAndFloatingIcon() {
        try {
            View view = Utils.getView(this, R.layout.layout_popup_settings);
            final Dialog dialog = Utils.getTransparentDialog(this, view);
            Button okButton = view.findViewById(R.id.button_positive);
            Button cancelButton = view.findViewById(R.id.button_negative);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        openAppDetailsSettings();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }

    public void openAppDetailsSettings() {
        try {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }

    /**
     * Applies the theme's rounded background to each listed view that exists in contentView and
     * skips ids that are not found.
     */
    public void setBackgroundResources(View contentView, int[] ids) {
        try {
            int resID = getBackgroudResID();
            for (int i = 0; i < ids.length; i++) {
                View view = contentView.findViewById(ids[i]);
                if (view != null) {
                    view.setBackgroundResource(resID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dark styles and Super Hero get the dark rounded drawable, and every other named style the
     * light one. The clear drawable remains only for unknown style values.
     */
    public int getBackgroudResID() {
        int resID = R.drawable.bg_rounded_corners_clear;
        try {
            int themeStyle = getThemeStyle();
            if (themeStyle == DictionaryActivity.THEME_STYLE_CERULEAN) {
                resID = R.drawable.bg_rounded_corners_light1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_DARK1) {
                resID = R.drawable.bg_rounded_corners_dark1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_DARK2) {
                resID = R.drawable.bg_rounded_corners_dark1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_LIGHT1) {
                resID = R.drawable.bg_rounded_corners_light1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_LIGHT2) {
                resID = R.drawable.bg_rounded_corners_light1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_FLATLY_1) {
                resID = R.drawable.bg_rounded_corners_light1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_FLATLY_2) {
                resID = R.drawable.bg_rounded_corners_light1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_SUPER_HERO) {
                resID = R.drawable.bg_rounded_corners_dark1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_PAPER) {
                resID = R.drawable.bg_rounded_corners_light1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resID;
    }

    /**
     * Unlike getBackgroudResID, Cerulean has no branch here, so it keeps the clear list
     * background.
     */
    public int getListItemBackgroudResID() {
        int resID = R.drawable.bg_list_item_clear;
        try {
            int themeStyle = getThemeStyle();
            if (themeStyle == DictionaryActivity.THEME_STYLE_DARK1) {
                resID = R.drawable.bg_list_item_dark1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_DARK2) {
                resID = R.drawable.bg_list_item_dark1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_LIGHT1) {
                resID = R.drawable.bg_list_item_light1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_LIGHT2) {
                resID = R.drawable.bg_list_item_light1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_FLATLY_1) {
                resID = R.drawable.bg_list_item_light1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_FLATLY_2) {
                resID = R.drawable.bg_list_item_light1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_SUPER_HERO) {
                resID = R.drawable.bg_list_item_dark1;
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_PAPER) {
                resID = R.drawable.bg_list_item_light1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resID;
    }


    /**
     * Tints every compound button and, on API 21 and up, every seek bar under the view, found
     * breadth-first. It is skipped when the tint is white, which is getTintColor's fallback.
     */
    public void setCompoundButtonsAndSeekBarTintColor(View view) {
        try {
            int color = getTintColor();
            if (color != 0xffffffff) {
                List<View> views = Utils.getAllChildrenBFS(view);
                for (int i = 0; i < views.size(); i++) {
                    View view1 = views.get(i);
                    if (view1 != null) {
                        if (view1 instanceof CompoundButton) {
                            Utils.setTintColor((CompoundButton) view1, color);
                        } else if (view1 instanceof SeekBar) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                SeekBar seekBar = (SeekBar) view1;
                                ColorStateList colorStateList = ColorStateList.valueOf(color);
                                seekBar.setProgressTintList(colorStateList);
                                seekBar.setThumbTintList(colorStateList);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every named style sets a resource color; white remains only for an unknown style or a failed
     * lookup.
     */
    public int getTintColor() {
        int tintColor = 0xffffffff;
        try {
            int themeStyle = getThemeStyle();
            if (themeStyle == DictionaryActivity.THEME_STYLE_CERULEAN) {
                tintColor = Utils.getCColor(this, R.color.toggle_button_default);
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_DARK1) {
                tintColor = Utils.getCColor(this, R.color.dark1_tint_color);
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_DARK2) {
                tintColor = Utils.getCColor(this, R.color.dark1_tint_color);
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_LIGHT1) {
                tintColor = Utils.getCColor(this, R.color.button_light1_normal_color);
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_LIGHT2) {
                tintColor = Utils.getCColor(this, R.color.button_light2_normal_color);
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_FLATLY_1) {
                tintColor = Utils.getCColor(this, R.color.button_light1_normal_color);
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_FLATLY_2) {
                tintColor = Utils.getCColor(this, R.color.toggle_button_flatly2);
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_SUPER_HERO) {
                tintColor = Utils.getCColor(this, R.color.dark1_tint_color);
            } else if (themeStyle == DictionaryActivity.THEME_STYLE_PAPER) {
                tintColor = Utils.getCColor(this, R.color.toggle_button_flatly2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tintColor;
    }

    /**
     * Super Hero leaves the edit text untouched. Cerulean, Flatly and Paper share the light 2
     * styling, and Dark 2 uses the light rounded styling with dark-theme clear icons.
     */
    public void setEditTextProperties(EditText editText) {
        try {
            if (getThemeStyle() == THEME_STYLE_DARK1) {
                editText.setBackgroundResource(R.drawable.edittext_rounded_corners_dark1);
                editText.setTextColor(Utils.getCColor(this, R.color.dark1_rounded_edit_text_color));
                editText.setHintTextColor(Utils.getCColor(this, R.color.dark1_rounded_edit_hints_color));
                if (editText instanceof ClearableAutoCompleteTextView) {
                    ((ClearableAutoCompleteTextView) editText).setImgClearButton(Utils.getDDrawable(this, R.drawable.clear_search_black));
                }
            } else if (getThemeStyle() == THEME_STYLE_LIGHT1) {
                editText.setBackgroundResource(R.drawable.edittext_rounded_corners);
                editText.setTextColor(Utils.getCColor(this, R.color.rounded_edit_text_color));
                editText.setHintTextColor(Utils.getCColor(this, R.color.rounded_edit_hints_color));
                if (editText instanceof ClearableAutoCompleteTextView) {
                    ((ClearableAutoCompleteTextView) editText).setImgClearButton(Utils.getDDrawable(this, R.drawable.clear_search_black));
                }
            } else if (getThemeStyle() == THEME_STYLE_DARK2) {
                editText.setBackgroundResource(R.drawable.edittext_rounded_corners); //dark2
                editText.setTextColor(Utils.getCColor(this, R.color.rounded_edit_text_color));
                editText.setHintTextColor(Utils.getCColor(this, R.color.rounded_edit_hints_color));
                if (editText instanceof ClearableAutoCompleteTextView) {
                    ((ClearableAutoCompleteTextView) editText).setImgClearButton(Utils.getDDrawable(this, R.drawable.clear_search_black));
                }
            } else if (getThemeStyle() == THEME_STYLE_LIGHT2) {
                editText.setBackgroundResource(R.drawable.edittext_light2);
                editText.setTextColor(Utils.getCColor(this, R.color.light2_edit_text_text_color));
                editText.setHintTextColor(Utils.getCColor(this, R.color.light2_edit_text_hints_color));
                if (editText instanceof ClearableAutoCompleteTextView) {
                    ((ClearableAutoCompleteTextView) editText).setImgClearButton(Utils.getDDrawable(this, R.drawable.clear_search_black));
                }
            } else if (getThemeStyle() == THEME_STYLE_SUPER_HERO) {

            } else {
                editText.setBackgroundResource(R.drawable.edittext_light2);
                editText.setTextColor(Utils.getCColor(this, R.color.light2_edit_text_text_color));
                editText.setHintTextColor(Utils.getCColor(this, R.color.light2_edit_text_hints_color));
                if (editText instanceof ClearableAutoCompleteTextView) {
                    ((ClearableAutoCompleteTextView) editText).setImgClearButton(Utils.getDDrawable(this, R.drawable.clear_search_black));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A failed lookup returns the dark1 drawable, which differs from the Cerulean default used
     * when no style matches.
     */
    public int getBackgroudHomeButtons() {
        int resId = R.drawable.button_background_cerulean;
        try {
            int themStyle = getThemeStyle();
            if (themStyle == THEME_STYLE_DARK1) {
                resId = R.drawable.button_background_compact_dark1;
            } else if (themStyle == THEME_STYLE_LIGHT1) {
                resId = R.drawable.button_background_compact_light1;
            } else if (themStyle == THEME_STYLE_DARK2) {
                resId = R.drawable.button_background_compact_dark2;
            } else if (themStyle == THEME_STYLE_LIGHT2) {
                resId = R.drawable.button_background_compact_light2;
            } else if (themStyle == THEME_STYLE_FLATLY_1) {
                resId = R.drawable.button_background_flatly1;
            } else if (themStyle == THEME_STYLE_FLATLY_2) {
                resId = R.drawable.button_background_flatly2;
            } else if (themStyle == THEME_STYLE_SUPER_HERO) {
                resId = R.drawable.button_background_super_hero;
            } else if (themStyle == THEME_STYLE_CERULEAN) {
                resId = R.drawable.button_background_cerulean;
            } else if (themStyle == THEME_STYLE_PAPER) {
                resId = R.drawable.button_background_paper;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resId = R.drawable.button_background_dark1;
        }
        return resId;
    }

    /**
     * Dark 1 and Dark 2 share a selector, Flatly and Super Hero fall to Cerulean's, and a failure
     * returns null.
     */
    public ColorStateList getButtonTextSelecter() {
        ColorStateList colorStateList = null;
        try {
            int themStyle = getThemeStyle();
            int resId = R.drawable.button_text_selector_home_dark1;
            if (themStyle == THEME_STYLE_DARK1 || themStyle == THEME_STYLE_DARK2) {
                resId = R.drawable.button_text_selector_home_dark1;
            } else if (themStyle == THEME_STYLE_LIGHT1) {
                resId = R.drawable.button_text_selector_home_light1;
            } else if (themStyle == THEME_STYLE_LIGHT2) {
                resId = R.drawable.button_text_selector_home_light2;
            } else if (themStyle == THEME_STYLE_PAPER) {
                resId = R.drawable.button_text_selector_paper;
            } else {
                resId = R.drawable.button_text_selector_cerulean;
            }
            colorStateList = Utils.getColorStateList(this, resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colorStateList;
    }

    //############## Ads ###############//


    private String ADMOB_APP_ID;

    /**
     * Unit id arrays loaded from preferences in onCreate. The fallback chains step through them by
     * index and stop at each array's length.
     */
    private String[] BANNER_AD_UNIT_IDS;


    // An interstitial ad is an ad format that is shown at natural transition points in
    // the flow of an app, such as between activities or during the pause between levels in a game.
    private InterstitialAd interstitialAd;


    private String[] INTERSTITIAL_AD_UNIT_IDS;


    private String[] NATIVE_EXPANDABLE_AD_UNIT_IDS;

    // The currently shown native ad.
    private UnifiedNativeAd unifiedNativeAd;


    /**
     * Shows the interstitial only for an interstitial start, with a loaded ad and no purchase. The
     * loaded flag is cleared so the same ad shows once.
     */
    public final void onActionPerformed(boolean isInterstitial) {
        try {
            if (isInterstitial && adType == Constants.AD_TYPE_INTERSTITIAL && isInterestialAdLoaded) {
                if (interstitialAd.isLoaded() && !Utils.isPurchased(sharedPreferences)) {
                    isInterestialAdLoaded = false;
                    interstitialAd.show();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Load the interstitial ad with an ad request.
     */
    public final void loadinterstitialAd(final int index) {
        // An index past the array does nothing. Each failure tries the next interstitial id, and
        // after the last one the start switches to native ads from index 0; for example, with two
        // ids, failures at 0 and 1 lead to loadNativeAds(0).
        try {
            if (index < INTERSTITIAL_AD_UNIT_IDS.length) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_IDS[index]);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        isInterestialAdLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        try {
                            if (!isFinishing()) {
                                if ((index + 1) < INTERSTITIAL_AD_UNIT_IDS.length) {
                                    loadinterstitialAd(index + 1);
                                } else {
                                    adType = Constants.AD_TYPE_NATIVE;
                                    loadNativeAds(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadBannerAd(final int index) {
        // On failure, banners and natives alternate. In banner mode, banner i is followed by
        // native i and then banner i + 1. In native mode, native i is followed by banner i and
        // then native i + 1. When both lists run out and nothing has loaded, the container is
        // hidden.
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
                    public void onAdFailedToLoad(LoadAdError error) {
                        try {
                            if (!isFinishing()) {
                                if (adType == Constants.AD_TYPE_NATIVE) {
                                    if ((index + 1) < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                        loadNativeAds(index + 1);
                                    } else {
                                        if ((index + 1) < BANNER_AD_UNIT_IDS.length) {
                                            loadBannerAd(index + 1);
                                        } else {
                                            if (!isBannerAdLoaded && !isNativeAdLoaded) {
                                                Utils.hideAd(adsLayout);
                                            }
                                        }
                                    }
                                } else {
                                    if (index < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                        loadNativeAds(index);
                                    } else {
                                        if ((index + 1) < BANNER_AD_UNIT_IDS.length) {
                                            loadBannerAd(index + 1);
                                        } else {
                                            if (!isBannerAdLoaded && !isNativeAdLoaded) {
                                                Utils.hideAd(adsLayout);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Any earlier banner or native view is removed, so only one ad occupies the
                // container.
                adsLayout.removeAllViews();
                adsLayout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                // The size is set before loadAd because an AdView cannot load without one.
                adView.setAdSize(Utils.getAdSize(this));
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the loaded ad in a field so closeAll can destroy it, and fills a dark or light layout.
     * Failures follow the alternation described for loadBannerAd.
     */
    private void loadNativeAds(final int index) {
        try {
            if (index < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                AdLoader adLoader = new AdLoader.Builder(this, NATIVE_EXPANDABLE_AD_UNIT_IDS[index])
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                try {
                                    isNativeAdLoaded = true;
                                    DictionaryActivity.this.unifiedNativeAd = unifiedNativeAd;
                                    int backgroundIndex = getBackgroundIndex();
                                    // Background indexes 18 and 20 are the dark ones; they are
                                    // compared through the style constants that share those
                                    // values.
                                    View view = getLayoutInflater().inflate((backgroundIndex == THEME_STYLE_DARK1 || backgroundIndex == THEME_STYLE_DARK2) ? R.layout.ad_unified_dark : R.layout.ad_unified_light, null);
                                    adsLayout.removeAllViews();
                                    adsLayout.addView(view);
                                    UnifiedNativeAdViewHolder unifiedNativeAdViewHolder = new UnifiedNativeAdViewHolder(view);
                                    Utils.populateNativeAdView(DictionaryActivity.this.unifiedNativeAd, unifiedNativeAdViewHolder.getAdView());
                                } catch (Exception e) {
                                    Log.i("DREG", Utils.getException(e));
                                }

                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                try {
                                    if (!isFinishing()) {
                                        if (adType == Constants.AD_TYPE_NATIVE) {
                                            if (index < BANNER_AD_UNIT_IDS.length) {
                                                loadBannerAd(index);
                                            } else {
                                                if ((index + 1) < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                                    loadNativeAds(index + 1);
                                                } else {
                                                    if (!isBannerAdLoaded && !isNativeAdLoaded) {
                                                        Utils.hideAd(adsLayout);
                                                    }
                                                }
                                            }
                                        } else {
                                            if ((index + 1) < BANNER_AD_UNIT_IDS.length) {
                                                loadBannerAd(index + 1);
                                            } else {
                                                if ((index + 1) < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                                    loadNativeAds(index + 1);
                                                } else {
                                                    if (!isBannerAdLoaded && !isNativeAdLoaded) {
                                                        Utils.hideAd(adsLayout);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.i("DREG", Utils.getException(e));
                                }
                            }

                        }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }


    private BillingClient billingClient;

    /**
     * Blocks this version when a stored minimum version exceeds the build code. Otherwise, when
     * online and the interval since the last check has passed, it fetches the remote configuration
     * and stores the minimum version and the ad settings. Then it prompts if the fetched minimum
     * exceeds the build.
     */
    public void checkVersion(final boolean isDeviceOnline) {
        try {
            final SharedPreferences sp = getSharedPreferences();
            int minVersion = sp.getInt("KEY_MIN_CODE_VERSION", 1);
            // The stored minimum comes from an earlier check. OK opens the store page and closes
            // the app.
            if (minVersion > BuildConfig.VERSION_CODE) {
                Utils.showAlertMessage(this, getString(R.string.please_use_latest_version), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                            forceFinish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            } else {
                long currentTime = System.currentTimeMillis();
                long lastTimeChecked = sp.getLong("KEY_VERSION_CHECKING_LAST_TIME", 0L);
                // The interval is measured from the last successful fetch, because the time is
                // written only together with the parsed values.
                if (isDeviceOnline && (currentTime - lastTimeChecked) > Constants.VERSION_CHECKING_CHECKING_INTERVAL) {
                    new MyAsyncTask() {
                        private int minVersion = 0;

                        @Override
                        public void doInBackground() {
                            try {
                                // The URL template is read from KEY_CONFIG_URL, with a built-in
                                // default, and its placeholder receives the package name with dots
                                // replaced by underscores.
                                String url = String.format(Locale.ENGLISH, sp.getString("KEY_CONFIG_URL", "https://config-host.example/sf3/%s.zip"), getPackageName().replace('.', '_'));
                                URL obj = new URL(url);
                                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                                try {
                                    byte[] bs = ByteStreams.toByteArray(conn.getInputStream());
                                    // The response is decompressed before being parsed as UTF-8
                                    // JSON.
                                    JSONObject jso = new JSONObject(new String(Utils.decompress(bs), "UTF-8"));
                                    minVersion = jso.optInt("minversion", 0);
                                    String ad_app_id = null;
                                    String ad_ba_ids = null;
                                    String ad_na_ids = null;
                                    String ad_in_ids = null;
                                    String n_ads = null;
                                    String i_ads = null;
                                    int ad_cyc = 1;
                                    boolean saip = true;
                                    boolean saih = true;
                                    boolean saio = true;
                                    boolean sais = true;
                                    // If any of the eleven keys is missing or null, the ad
                                    // settings are written as nulls and defaults (a cycle of 1 and
                                    // all show flags true), while minversion is still stored.
                                    if (jso.isNull("ad_app_id") || jso.isNull("ad_ba_ids") ||
                                            jso.isNull("ad_na_ids") || jso.isNull("ad_in_ids") ||
                                            jso.isNull("n_ads") || jso.isNull("i_ads") || jso.isNull("ad_cyc") ||
                                            jso.isNull("saip") || jso.isNull("saih") ||
                                            jso.isNull("saio") || jso.isNull("sais")) {


                                    } else {
                                        ad_app_id = jso.optString("ad_app_id");
                                        ad_ba_ids = jso.optJSONArray("ad_ba_ids").toString();
                                        ad_na_ids = jso.optJSONArray("ad_na_ids").toString();
                                        ad_in_ids = jso.optJSONArray("ad_in_ids").toString();
                                        n_ads = jso.optJSONArray("n_ads").toString();
                                        i_ads = jso.optJSONArray("i_ads").toString();
                                        ad_cyc = jso.optInt("ad_cyc");
                                        saip = jso.optBoolean("saip", true);
                                        saih = jso.optBoolean("saih", true);
                                        saio = jso.optBoolean("saio", true);
                                        sais = jso.optBoolean("sais", true);
                                    }
                                    // One commit writes everything along with the check time. A
                                    // failed fetch or parse throws before this point, so nothing
                                    // is stored and the next start tries again.
                                    DictionaryActivity.this.getSharedPreferences().edit().putInt("KEY_MIN_CODE_VERSION", minVersion)
                                            .putString("KEY_AD_APP_ID", ad_app_id)
                                            .putString("KEY_AD_NATIVE_IDS", ad_na_ids)
                                            .putString("KEY_AD_INTERSTITIAL_IDS", ad_in_ids)
                                            .putString("KEY_AD_BANNER_IDS", ad_ba_ids)
                                            .putString("KEY_AD_INDEXS_NATIVE", n_ads)
                                            .putString("KEY_AD_INDEXS_INTERSTITIAL", i_ads)
                                            .putInt("KEY_AD_CYCLE", ad_cyc)
                                            .putBoolean("KEY_SHOW_ADS_IN_POPUP", saip)
                                            .putBoolean("KEY_SHOW_ADS_IN_HOME", saih)
                                            .putBoolean("KEY_SHOW_ADS_IN_OCR", saio)
                                            .putBoolean("KEY_SHOW_ADS_INTERSTITIAL", sais)
                                            .putLong("KEY_VERSION_CHECKING_LAST_TIME", currentTime)
                                            .commit();
                                } finally {
                                    // The connection is released whether parsing succeeds or
                                    // throws.
                                    conn.disconnect();
                                }

                            } catch (Exception e) {
                                Log.i("DREG", Utils.getException(e));
                            }
                        }

                        @Override
                        public void onPostExecute() {
                            try {
                                // Compares the freshly fetched value. The OK handler opens the
                                // store and calls the overridden finish.
                                if (minVersion > BuildConfig.VERSION_CODE) {
                                    Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.please_use_latest_version), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                                                startActivity(intent);
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onPreExecute() {
                        }
                    }.start();
                }


            }
        } catch (Exception e) {

        }
    }
}
