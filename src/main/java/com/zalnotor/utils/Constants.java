/*
 * Central constants for the dictionary app: preference key strings with their default values,
 * notification and alarm ids, backup file-name formats, language-code lists and fallback ad unit
 * ids. The static methods read settings from a SharedPreferences instance and fall back to the
 * compiled-in defaults here when the preferences object is null or the key is absent. The three
 * ad-unit getters replace their fallback list with a JSON array string stored in preferences, when
 * one is present and parses. isGDriveSupported checks a database name against a fixed list of
 * suffixes. The class holds no mutable fields, so its methods can be called in any order.
 */
package com.zalnotor.utils;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import org.json.JSONArray;

public class Constants {
    /**
     * Fallback returned by getAdmobAppId when no preferences are given or KEY_AD_APP_ID has not
     * been stored.
     */
    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    /** DB Stuff **/
    public static final int DB_VERSION = 230;
    /**
     * Plain file names with no placeholders, unlike the two format strings below.
     */
    public static final String BACKUP_FILE_NAME = "backup.txt";
    public static final String ADDED_WORD_FILE_NAME = "added.txt";


    /**
     * The string value, not the constant name, is what gets stored, so renaming the value would
     * orphan data saved under the old key.
     */
    public static final String LAST_COPIED_WORD = "LAST_COPIED_WORD";
    public static final String LAST_COPY_TIME = "LAST_COPY_TIME";
    /**
     * Takes two %s arguments; String.format(FILE_SYSTEM_FILE_NAME_FORMAT, "a", "b") gives
     * "dictionary_backup_a.b.txt".
     */
    public static final String FILE_SYSTEM_FILE_NAME_FORMAT = "dictionary_backup_%s.%s.txt";
    /**
     * Same two-argument pattern as the file-system format, but it ends in .zip instead of .txt.
     */
    public static final String GOOGLE_DRIVE_FILE_NAME_FORMAT = "dictionary_backup_%s.%s.zip";

    /**
     * Fields of an interface are implicitly public static final, so ACTION and NOTIFICATION_ID act
     * only as namespaces for grouped constants.
     */
    public interface ACTION {
        /**
         * Each action string must stay distinct from the others, because a received intent is told
         * apart only by its action value.
         */
        String CLIPBOARD_POPUP_ACTION = "com.eltefen.ur.action.clipboard_popup";
        String CLIPBOARD_MAIN_ACTION = "com.eltefen.ur.action.clipboard_main";
        String MAIN_ACTION = "com.eltefen.ur.action.main";
    }

    /**
     * The two ids differ, 131 and 132, so a notification posted under one id does not replace the
     * notification posted under the other.
     */
    public interface NOTIFICATION_ID {
        int DEFAULT_FOREGROUND_SERVICE = 131;
        int WOTD_FOREGROUND_SERVICE = 132;
    }

    /** Limitations **/
    public static final int MAX_KEYBOARD_SUPPORTED_VERSION = 50;

    /** Versioning Stuff **/

    //how often version info ll be download
    public static final int VERSION_CHECKING_CHECKING_INTERVAL = 1000 * 60 * 60 * 24 * 7;
    /**
     * The interval just above works out to 1000*60*60*24*7 = 604,800,000 ms, seven days, which
     * fits in an int (limit 2,147,483,647); four weeks, 2,419,200,000, would already overflow. The
     * URL below holds one %s for String.format.
     */
    public static final String VERSION_FILE_URL = "http://dictionary-updates.example/sf3/%s.zip";


    /*** FONT SETTINGS Start ***/
    public static final int FONT_ROBOTO_CONDENSED_LIGHT = 2;
    /**
     * Font ids are not declared in value order; the set covers 0 through 4 with each value used
     * once, and DEFAULT_FONT resolves to 3.
     */
    public static final int FONT_ROBOTO_LIGHT = 3;
    public static final int FONT_CENTURY_GOTHIC = 0;
    public static final int FONT_DEFAULT = 1;
    public static final int FONT_ROBOTO_REGULAR = 4;

    /**
     * An integer id, distinct from the preference key KEY_LAST_SHOWN_POPUP_MESSAGE_ID, whose
     * default is 0.
     */
    public static final int CURRENT_POPUP_MESSAGE_ID = 5;//commonMessageId

    /***KEY PREFERENCE***/
    public static final String KEY_USERNAME = "KEY_USERNAME";
    /**
     * Key names usually equal their stored string, but several below do not, and in those cases
     * the stored string is the one that counts.
     */
    public static final String KEY_VERSION_CHECKING_LAST_TIME = "KEY_VERSION_CHECKING_LAST_TIME";
    public static final String KEY_SHOW_WORD_OF_THE_DAY = "KEY_SHOW_WORD_OF_THE_DAY";

    public static final String KEY_APP_FONT = "KEY_APP_FONT";
    public static final String KEY_LAST_SHOWN_POPUP_MESSAGE_ID = "KEY_LAST_SHOWN_POPUP_MESSAGE_ID";
    public static final String KEY_MIN_CODE_VERSION = "KEY_MIN_CODE_VERSION";
    public static final String KEY_NUMBER_OF_QUESTIONS_IN_TEST = "KEY_NUMBER_OF_QUESTIONS_IN_TEST";
    public static final String KEY_SHOW_ADS_IN_HOME = "KEY_SHOW_ADS_IN_HOME";
    public static final String KEY_SHOW_ADS_IN_OCR = "KEY_SHOW_ADS_IN_OCR";
    public static final String KEY_SHOW_ADS_IN_POPUP = "KEY_SHOW_ADS_IN_POPUP";
    public static final String KEY_SHOW_ADS_INTERSTITIAL = "KEY_SHOW_ADS_INTERSTITIAL";
    public static final String KEY_APP_START_COUNTER = "KEY_APP_START_COUNTER";
    public static final String KEY_ORC_MESSAGE_SHOWN = "KEY_ORC_MESSAGE_SHOWN";
    public static final String KEY_IS_WORD_ADDED = "KEY_IS_WORD_ADDED";
    public static final String KEY_KEEP_SCREEN_ON = "KEY_KEEP_SCREEN_ON";
    public static final String KEY_AUTO_FOCUS_OCR = "KEY_AUTO_FOCUS_OCR";
    /**
     * The stored key string differs from the constant name, so values saved under
     * "KEY_FONT_FACTOR_BENGALI" are what this constant reads and writes.
     */
    public static final String KEY_FONT_FACTOR_OTHER = "KEY_FONT_FACTOR_BENGALI";
    public static final String KEY_FONT_FACTOR_ENGLISH = "KEY_FONT_FACTOR_ENGLISH";
    public static final String KEY_AUTO_DETECT_LANGUAGE_ON_OFF = "KEY_AUTO_DETECT_LANGUAGE_ON_OFF";
    public static final String KEY_AUTO_SEARCH_ON_OFF = "KEY_AUTO_SEARCH_ON_OFF";
    public static final String KEY_DEF_ON_OFF = "KEY_DEF_ON_OFF";
    public static final String KEY_EXAMPLE_ON_OFF = "KEY_EXAMPLE_ON_OFF";
    public static final String KEY_PHONETICS_SYMBOL_ON_OFF = "KEY_PHONETICS_SYMBOL_ON_OFF";
    public static final String KEY_ANTONYM_ON_OFF = "KEY_ANTONYM_ON_OFF";
    public static final String KEY_BUILT_IN_KEYBOARD_ON_OFF = "KEY_BUILT_IN_KEYBOARD_ON_OFF";
    /**
     * The stored string lacks the _POPUP suffix of the constant name; keep the string as it is to
     * keep existing saved settings.
     */
    public static final String KEY_SHOW_BUILTIN_KEYBOARD_POPUP = "KEY_SHOW_BUILTIN_KEYBOARD";
    public static final String KEY_SELECTED_KEYBOARD_INDEX = "KEY_SELECTED_KEYBOARD_INDEX";
    public static final String KEY_SHOW_ICON_ON_OTHER_APPS = "KEY_SHOW_ICON_ON_OTHER_APPS";
    public static final String KEY_ENABLE_OCR = "KEY_ENABLE_OCR";
    public static final String KEY_FLOATING_ICON_SIZE = "KEY_FLOATING_ICON_SIZE";
    public static final String KEY_FLOATING_ICON_OPACITY = "KEY_FLOATING_ICON_OPACITY";
    public static final String KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE = "KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE";
    public static final String KEY_MAX_NUM_WORDS_IN_SUGGESTION = "KEY_MAX_NUM_WORDS_IN_SUGGESTION";
    public static final String KEY_MAX_NUMBER_OF_HISTORY_ENTRY = "KEY_MAX_NUMBER_OF_HISTORY_ENTRY";
    public static final String KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME = "KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME";
    public static final String KEY_BACKGROUND_TYPE = "KEY_BACKGROUND_TYPE";
    /**
     * The stored string carries a _20 suffix, so any value saved under a key without that suffix
     * is not read through this constant.
     */
    public static final String KEY_BACKGROUND_INDEX = "KEY_BACKGROUND_INDEX_20";
    public static final String KEY_ENABLE_LINKS = "KEY_ENABLE_LINKS";
    public static final String KEY_SHOW_ADDED_WORDS_IN_SUGGESTION = "KEY_SHOW_ADDED_WORDS_IN_SUGGESTION";
    public static final String KEY_AD_CYCLE = "KEY_AD_CYCLE";
    public static final String KEY_AD_CONFESSION_SHOWN = "KEY_AD_CONFESSION_SHOWN";
    /**
     * These three keys hold JSON array strings that the ad-unit getters below parse into String
     * arrays.
     */
    public static final String KEY_AD_BANNER_IDS = "KEY_AD_BANNER_IDS";
    public static final String KEY_AD_NATIVE_IDS = "KEY_AD_NATIVE_IDS";
    public static final String KEY_AD_INTERSTITIAL_IDS = "KEY_AD_INTERSTITIAL_IDS";
    public static final String KEY_AD_INDEXS_NATIVE = "KEY_AD_INDEXS_NATIVE";
    public static final String KEY_AD_INDEXS_INTERSTITIAL = "KEY_AD_INDEXS_INTERSTITIAL";
    public static final String KEY_AD_APP_ID = "KEY_AD_APP_ID";
    /**
     * The stored string is the short "SHOW_ICON_ON_NOTIF_BAR", not the constant name.
     */
    public static final String KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF = "SHOW_ICON_ON_NOTIF_BAR";
    /**
     * Slots 1 to 6 each have an enabled flag, an hour key and a minute key, with matching defaults
     * and alarm ids further down.
     */
    public static final String KEY_WORD_OF_THE_DAY_1_ENABLED = "KEY_WORD_OF_THE_DAY_1_ENABLED";
    public static final String KEY_WORD_OF_THE_DAY_2_ENABLED = "KEY_WORD_OF_THE_DAY_2_ENABLED";
    public static final String KEY_WORD_OF_THE_DAY_3_ENABLED = "KEY_WORD_OF_THE_DAY_3_ENABLED";
    public static final String KEY_WORD_OF_THE_DAY_4_ENABLED = "KEY_WORD_OF_THE_DAY_4_ENABLED";
    public static final String KEY_WORD_OF_THE_DAY_5_ENABLED = "KEY_WORD_OF_THE_DAY_5_ENABLED";
    public static final String KEY_WORD_OF_THE_DAY_6_ENABLED = "KEY_WORD_OF_THE_DAY_6_ENABLED";
    /**
     * For slot 1 only, the hour and minute key strings have no _1 suffix, unlike slots 2 to 6.
     */
    public static final String KEY_WORD_OF_THE_DAY_HOUR_1 = "KEY_WORD_OF_THE_DAY_HOUR";
    public static final String KEY_WORD_OF_THE_DAY_HOUR_2 = "KEY_WORD_OF_THE_DAY_HOUR_2";
    public static final String KEY_WORD_OF_THE_DAY_HOUR_3 = "KEY_WORD_OF_THE_DAY_HOUR_3";
    public static final String KEY_WORD_OF_THE_DAY_HOUR_4 = "KEY_WORD_OF_THE_DAY_HOUR_4";
    public static final String KEY_WORD_OF_THE_DAY_HOUR_5 = "KEY_WORD_OF_THE_DAY_HOUR_5";
    public static final String KEY_WORD_OF_THE_DAY_HOUR_6 = "KEY_WORD_OF_THE_DAY_HOUR_6";
    public static final String KEY_WORD_OF_THE_DAY_MIN_1 = "KEY_WORD_OF_THE_DAY_MIN";
    public static final String KEY_WORD_OF_THE_DAY_MIN_2 = "KEY_WORD_OF_THE_DAY_MIN_2";
    public static final String KEY_WORD_OF_THE_DAY_MIN_3 = "KEY_WORD_OF_THE_DAY_MIN_3";
    public static final String KEY_WORD_OF_THE_DAY_MIN_4 = "KEY_WORD_OF_THE_DAY_MIN_4";
    public static final String KEY_WORD_OF_THE_DAY_MIN_5 = "KEY_WORD_OF_THE_DAY_MIN_5";
    public static final String KEY_WORD_OF_THE_DAY_MIN_6 = "KEY_WORD_OF_THE_DAY_MIN_6";
    public static final String KEY_WORD_OF_THE_DAY_NOTIFICATION_ID = "KEY_WORD_OF_THE_DAY_NOTIFICATION_ID";
    public static final String LAST_COPY_SCANNER_START_TIME = "LAST_COPY_SCANNER_START_TIME";
    public static final String COPY_SCAN_ONLY_ON_WORD = "COPY_SCAN_ONLY_ON_WORD";
    public static final String SHOW_MEANING_AS_POPUP_ON_COPY = "SHOW_MEANING_AS_POPUP_ON_COPY";

    /**
     * The stored string is "ENABLE_COPY_SCANNER"; its default is DEFAULT_COPY_SCANNER_ON_OFFF.
     */
    public static final String COPY_SCANNER_ON_OFF = "ENABLE_COPY_SCANNER";

    /**
     * One alarm id per word-of-the-day slot, 111 through 116, each value different.
     */
    public static final int WORD_OF_THE_DAY_ALARM_ID_1 = 111;
    public static final int WORD_OF_THE_DAY_ALARM_ID_2 = 112;
    public static final int WORD_OF_THE_DAY_ALARM_ID_3 = 113;
    public static final int WORD_OF_THE_DAY_ALARM_ID_4 = 114;
    public static final int WORD_OF_THE_DAY_ALARM_ID_5 = 115;
    public static final int WORD_OF_THE_DAY_ALARM_ID_6 = 116;

    /**
     * A factor of 1F leaves the text size unchanged.
     */
    public static final float DEFAULT_FONT_FACTOR_OTHER = 1F;
    public static final float BENGALI_SPACING_FACTOR = 0.4F;
    public static final float DEFAULT_FONT_FACTOR_ENGLISH = 1F;
    /**
     * Equal to FONT_ROBOTO_LIGHT, which is 3.
     */
    public static final int DEFAULT_FONT = FONT_ROBOTO_LIGHT;
    public static final boolean DEFAULT_IS_WORD_ADDED = false;
    public static final boolean DEFAULT_KEY_SHOW_WORD_OF_THE_DAY = true;
    public static final int DEFAULT_NUMBER_OF_QUESTIONS_IN_TEST = 20;
    public static final int DEFAULT_LAST_SHOWN_POPUP_MESSAGE_ID = 0;
    public static final boolean DEFAULT_KEY_AUTO_FOCUS_OCR = true;
    public static final boolean DEFAULT_KEEP_SCREEN_ON = true;
    public static final int I_ADS[] = new int[]{6};
    public static final int N_ADS[] = new int[]{1, 3, 5};
    public static final boolean DEFAULT_AUTO_DETECT_LANGUAGE_ON_OFF_VALUE = true;
    public static final boolean DEFAULT_AUTO_SEARCH_ON_OFF_VALUE = true;
    public static final boolean DEFINATION_ENABLED = true;
    public static final boolean DEFAULT_DEF_ON_OFF_VALUE = true;
    public static final boolean EXAMPLE_ENABLED = true;
    public static final boolean DEFAULT_EXAMPLE_ON_OFF_VALUE = true;
    public static final boolean DEFAULT_COPY_SCANNER_ON_OFFF = true;
    public static final boolean PHONETIC_SYMBOL_ENABLED = true;
    public static final boolean DEFAULT_PHONETICS_SYMBOL_ON_OFF_VALUE = true;
    public static final boolean DEFAULT_ANTONYM_ON_OFF_VALUE = true;
    public static final boolean DEFAULT_BUILT_IN_KEYBOARD_ON_OFF_VALUE = true;
    public static final boolean DEFAULT_SHOW_BUILTIN_KEYBOARD_POPUP = true;
    public static final int DEFAULT_SELECTED_KEYBOARD_INDEX = 2;
    public static final boolean DEFAULT_ENABLE_OCR = true;
    public static final int FLOATING_ICON_SIZE_DEFAULT = 100;
    public static final int FLOATING_ICON_OPACITY_DEFAULT = 40;
    /**
     * Read once from the running device when the class is initialised; Build.VERSION_CODES.P is
     * API 28, so the default is true on API 29 and above.
     */
    public static final boolean DEFAULT_SHOW_ICON_ON_OTHER_APPS = Build.VERSION.SDK_INT > Build.VERSION_CODES.P; //on by default only above P
    public static final int MAX_NUM_WORDS_IN_SUGGESTION_DEFAULT = 5;
    public static final int DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY = 1000;
    public static final boolean DEFAULT_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF = true;
    /**
     * Only slot 1 is enabled by default, at 11:00 (hour 11, minute 0); slots 2 to 6 start
     * disabled.
     */
    public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_1_ENABLED = true;
    public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_2_ENABLED = false;
    public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_3_ENABLED = false;
    public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_4_ENABLED = false;
    public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_5_ENABLED = false;
    public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_6_ENABLED = false;
    /**
     * Hours are in 24-hour form: 11, 15, 9, 21, 7 and 7, all with minute 0, so slots 5 and 6 share
     * the same default time of 07:00.
     */
    public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_1 = 11;
    public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_2 = 15;
    public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_3 = 9;
    public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_4 = 21;
    public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_5 = 7;
    public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_6 = 7;
    public static final int DEFAULT_WORD_OF_THE_DAY_MIN_1 = 0;
    public static final int DEFAULT_WORD_OF_THE_DAY_MIN_2 = 0;
    public static final int DEFAULT_WORD_OF_THE_DAY_MIN_3 = 0;
    public static final int DEFAULT_WORD_OF_THE_DAY_MIN_4 = 0;
    public static final int DEFAULT_WORD_OF_THE_DAY_MIN_5 = 0;
    public static final int DEFAULT_WORD_OF_THE_DAY_MIN_6 = 0;
    public static final boolean DEFAULT_ENABLE_LINKS = true;
    public static final boolean DEFAULT_SHOW_MEANING_AS_POPUP_ON_COPY = true;
    public static final boolean DEFAULT_COPY_SCAN_ONLY_ON_WORD = true;

    /***KEY PREFERENCE***/

    public static final int BACKGROUND_TYPE_RES = 0;
    /**
     * The background type picks between the two values 0 and 1, and the default is 0.
     */
    public static final int BACKGROUND_TYPE_IMG = 1;
    public static final int DEFAULT_BACKGROUND_TYPE = BACKGROUND_TYPE_RES;
    /**
     * Read together with DEFAULT_BACKGROUND_TYPE, so by default this is index 19 of the resource
     * backgrounds.
     */
    public static final int DEFAULT_BACKGROUND_INDEX = 19;


    /*** FONT SETTINGS End ***/

    public static final String[] ENGLISH_LIKE_CHAR_SET = new String[]{
            ".af", ".az", ".be", ".fr", ".ca", ".de", ".eo", ".el", ".hmn",
            ".it", ".is", ".vi", ".tl", ".id", ".ig", ".ka", ".mi", ".mk",
            ".ms", ".mt", ".pt", ".ru", ".mn", ".nl", ".tr", ".es", ".id",
            ".no", ".ha", ".ht", ".hy", ".bs", ".ceb", ".jw", ".yo", ".sl",
            ".sk", ".sr", ".sw", ".sq", ".so", ".zu"};

    /**
     * Entries keep a leading dot, as in ".bn", the same form as the suffixes in
     * G_DRIVE_CLIENT_IDS.
     */
    public static final String[] BUILT_IN_KEYBOARD = new String[]{
            ".ar",
            ".bn",
            ".gu",
            ".ur",
            ".mr",
            ".ne",
            ".hi",
            ".my",
            ".pa",
            ".km",
            ".ta",
            ".te",
            ".th",
            ".kn"};

    /**
     * Unlike BUILT_IN_KEYBOARD, these codes have no leading dot, so code matching against this
     * list cannot reuse suffix strings of the dotted form.
     */
    public static final String[] TO_FONT_IN_SEARCH_FIELD = {
            "lo", "gu", "ta", "mr", "ne", "pa",
            "th", "hi", "te", "ka", "kn", "km"

    };

///////////////////////////////       AD IDs START         /////////////////////////


    public static final boolean SHOW_AD_CONFESSION = true;
    /**
     * Compile-time switches; the preference getters below fall back to a literal true rather than
     * reading these fields.
     */
    public static final boolean SHOW_AD_LOG = false;
    public static final boolean SHOW_ADS_IN_OCR = true;
    public static final boolean SHOW_ADS_IN_POPUP = true;
    public static final boolean SHOW_ADS_IN_HOME = true;
    public static final boolean SHOW_ADS_INTERSTITIAL = true;
    /**
     * Default cycle length of 7, with KEY_AD_CYCLE as its preference key.
     */
    public static final int AD_CYCLE = 7;
    /**
     * The ad type codes 0, 1 and 2 are each distinct.
     */
    public static final int AD_TYPE_BANNER = 0;
    public static final int AD_TYPE_NATIVE = 1;
    public static final int AD_TYPE_INTERSTITIAL = 2;
    /**
     * Fallback list returned by getBannerAdUnitIds when no usable JSON array is stored.
     */
    private static final String[] BANNER_AD_UNIT_IDS = {

            "ca-app-pub-0000000000000000/0000000001",
            "ca-app-pub-0000000000000000/0000000002",
            "ca-app-pub-0000000000000000/0000000003",
            "ca-app-pub-0000000000000000/0000000004",
    };
    /**
     * Fallback list for getInterstitialAdUnitIds, used under the same rules as the banner list.
     */
    private static final String[] INTERSTITIAL_AD_UNIT_IDS = {

            "ca-app-pub-0000000000000000/0000000005",
            "ca-app-pub-0000000000000000/0000000006",
            "ca-app-pub-0000000000000000/0000000007",
            "ca-app-pub-0000000000000000/0000000008",

    };
    /**
     * Fallback list for getNativeExpandableAdUnitIds.
     */
    private static final String[] NATIVE_EXPANDABLE_AD_UNIT_IDS = {
            "ca-app-pub-0000000000000000/0000000009",
            "ca-app-pub-0000000000000000/0000000010",
            "ca-app-pub-0000000000000000/0000000011",
            "ca-app-pub-0000000000000000/0000000012",
    };

    /**
     * A regular expression whose one bracketed class, repeated by the final +, matches a run of
     * separator characters such as space, comma, period, colon, slash, !, ? and +.
     */
    public static final String OTHER_SPLITTING_REG_EXP = "[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+";

    /**
     * Suffixes checked by isGDriveSupported; order does not matter, because any match is enough.
     */
    public static final String[] G_DRIVE_CLIENT_IDS = new String[]{
            ".dic.bn",
            ".dic.hi",
            ".dictionary.af",
            ".dictionary.ar",
            ".dictionary.az",
            ".dictionary.bn",
            ".dictionary.bs",
            ".dictionary.ceb",
            ".dictionary.de",

            ".dictionary.el",
            ".dictionary.es",
            ".dictionary.fa",
            ".dictionary.fr",

            ".dictionary.gu",
            ".dictionary.ha",
            ".dictionary.hi",
            ".dictionary.hmn",
            ".dictionary.ht",

            ".dictionary.id",
            ".dictionary.ig",
            ".dictionary.it",
            ".dictionary.ja",
            ".dictionary.jw",

            ".dictionary.km",
            ".dictionary.kn",
            ".dictionary.ko",
            ".dictionary.lo",

            ".dictionary.mr",
            ".dictionary.ms",
            ".dictionary.my",
            ".dictionary.ne",

            ".dictionary.pa",
            ".dictionary.ps",
            ".dictionary.ru",
            ".dictionary.so",

            ".dictionary.sw",
            ".dictionary.ta",
            ".dictionary.te",
            ".dictionary.th",

            ".dictionary.tl",
            ".dictionary.tr",
            ".dictionary.ur",
            ".dictionary.vi",

            ".dictionary.yo",
            ".dictionary.zh",

            ".hdictionary.af",
            ".hdictionary.ar",
            ".hdictionary.bn",
            ".hdictionary.el",
            ".hdictionary.fa",
            ".hdictionary.gu",
            ".hdictionary.ha",
            ".hdictionary.hi",
            ".hdictionary.it",
            ".hdictionary.km",
            ".hdictionary.kn",
            ".hdictionary.lo",
            ".hdictionary.mr",
            ".hdictionary.my",
            ".hdictionary.ne",
            ".hdictionary.pa",
            ".hdictionary.so",
            ".hdictionary.sw",
            ".hdictionary.ta",
            ".hdictionary.te",
            ".hdictionary.tl",
            ".hdictionary.ur",
            ".hdictionary.yo",

            ".hdictionary.zu",

    };
    public static final String FROM_LANGUAGE_CODE = "en";
    ///////////////////////////////       AD IDs END         /////////////////////////
    public static final boolean IS_INAPPPURCHASE_SUPPORTED = true;
    public static final String INAPP_PRODUCT_ID = "remove_ads";
    /**
     * Computed once at class initialisation; with Base64.DEFAULT the output ends with a newline,
     * so it equals only text encoded with the same flag.
     */
    public static final String INAPP_PRODUCT_ID_ENCODED = Base64.encodeToString(INAPP_PRODUCT_ID.getBytes(), Base64.DEFAULT);

    /**
     * Returns the stored app id if present and otherwise the compiled-in one; a null prefs skips
     * the lookup.
     */
    public static final String getAdmobAppId(SharedPreferences prefs) {
        if (prefs != null)
            return prefs.getString(KEY_AD_APP_ID, ADMOB_APP_ID);
        return ADMOB_APP_ID;
    }

    /**
     * Popup ads default to on both when prefs is null and when the key has never been written.
     */
    public static final boolean isShowAdsInPopup(SharedPreferences prefs) {
        if (prefs != null)
            return prefs.getBoolean(KEY_SHOW_ADS_IN_POPUP, true);
        return true;
    }

    /**
     * Same shape as isShowAdsInPopup: a null prefs or a missing key both give true.
     */
    public static final boolean isShowAdsInHome(SharedPreferences prefs) {
        if (prefs != null) {
            return prefs.getBoolean(KEY_SHOW_ADS_IN_HOME, true);
        }
        return true;
    }

    /**
     * Same null and missing-key handling as the other ad switches, for the OCR screen key.
     */
    public static final boolean isShowAdsInOCR(SharedPreferences prefs) {
        if (prefs != null) {
            return prefs.getBoolean(KEY_SHOW_ADS_IN_OCR, true);
        }
        return true;
    }

    /**
     * Same handling again for interstitial ads: true unless false was stored.
     */
    public static final boolean isShowAdsInterstitial(SharedPreferences prefs) {
        if (prefs != null) {
            return prefs.getBoolean(KEY_SHOW_ADS_INTERSTITIAL, true);
        }
        return true;
    }

    /**
     * Starts from the fallback list and swaps it out only after the stored JSON parses. The stored
     * value '["x","y"]' gives {"x","y"}, "[]" gives an empty array rather than the fallback, and
     * an empty or absent value keeps the fallback.
     */
    public static final String[] getBannerAdUnitIds(SharedPreferences prefs) {
        String[] idString = BANNER_AD_UNIT_IDS;
        String idStringJSON;
        try {
            // If prefs is null this throws a NullPointerException, which the catch below turns
            // into a return of the fallback list.
            idStringJSON = prefs.getString(KEY_AD_BANNER_IDS, null);
            if (idStringJSON != null && idStringJSON.length() > 0) {
                // The JSONArray constructor throws JSONException on malformed text before idString
                // is reassigned, so a parse failure still leaves the fallback in place.
                JSONArray jsonArray = new JSONArray(idStringJSON);
                idString = new String[jsonArray.length()];
                for (int i = 0; i < idString.length; i++) {
                    // optString converts each element to a string, so non-string entries become
                    // text instead of causing a failure.
                    idString[i] = jsonArray.optString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idString;
    }

    /**
     * Identical logic to getBannerAdUnitIds, but it reads KEY_AD_INTERSTITIAL_IDS and falls back
     * to the interstitial list.
     */
    public static final String[] getInterstitialAdUnitIds(SharedPreferences prefs) {
        String[] idString = INTERSTITIAL_AD_UNIT_IDS;
        String idStringJSON;
        try {
            idStringJSON = prefs.getString(KEY_AD_INTERSTITIAL_IDS, null);
            if (idStringJSON != null && idStringJSON.length() > 0) {
                JSONArray jsonArray = new JSONArray(idStringJSON);
                idString = new String[jsonArray.length()];
                for (int i = 0; i < idString.length; i++) {
                    idString[i] = jsonArray.optString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idString;
    }

    /**
     * Identical logic again, reading KEY_AD_NATIVE_IDS with the native list as the fallback; a
     * null prefs also ends in the fallback through the catch.
     */
    public static final String[] getNativeExpandableAdUnitIds(SharedPreferences prefs) {
        String[] idString = NATIVE_EXPANDABLE_AD_UNIT_IDS;
        String idStringJSON;
        try {
            idStringJSON = prefs.getString(KEY_AD_NATIVE_IDS, null);
            if (idStringJSON != null && idStringJSON.length() > 0) {
                JSONArray jsonArray = new JSONArray(idStringJSON);
                idString = new String[jsonArray.length()];
                for (int i = 0; i < idString.length; i++) {
                    idString[i] = jsonArray.optString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idString;
    }

    /**
     * Returns true as soon as dbName ends with any listed suffix. For example,
     * "app.hdictionary.bn" fails ".dictionary.bn", because the character before "dictionary" is h,
     * not a dot, but it matches ".hdictionary.bn". dbName must be non-null, since endsWith is
     * called on it without a catch.
     */
    public static final boolean isGDriveSupported(String dbName) {
        boolean isOk = false;
        for (int i = 0; i < G_DRIVE_CLIENT_IDS.length; i++) {
            if (dbName.endsWith(G_DRIVE_CLIENT_IDS[i])) {
                isOk = true;
                // Stops at the first match; later entries cannot change a true result.
                break;
            }
        }
        // Stays false only when none of the suffixes matched.
        return isOk;
    }
}
