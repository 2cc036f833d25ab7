/*
 * Static helpers used across the app. They build and show custom dialogs, toasts and a volume
 * popup from layout resources. Text helpers count words, underline words as HTML and filter copied
 * clipboard text. Other helpers schedule up to six daily repeating alarms to one broadcast
 * receiver, start or stop two background services from one preference, and choose ad types from a
 * cycle kept in preferences. The class holds no state of its own: shared state lives in
 * SharedPreferences, where getClipboardText reads and writes LAST_COPIED_WORD and
 * scheduleWordOfTheDay reads per-slot times. Most methods catch every exception, print or log it,
 * and return a default such as null, false, 0 or the input unchanged, so callers must check for
 * those defaults rather than expect an exception.
 */
package com.zalnotor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;
import androidx.preference.PreferenceManager;

import com.eltefen.km.ClipboardService;
import com.eltefen.km.NotificationAndClipboardService;
import com.eltefen.km.R;
import com.eltefen.km.ScheduledReceiver;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;

public class Utils {

    /**
     * Builds an AlertDialog in the c_dialog style around the given view and makes it
     * non-cancelable, so a back press or an outside tap does not close it. Only the layout's own
     * button handlers can dismiss it. Returns null if building fails, so callers must be ready for
     * a null dialog.
     */
    public static final Dialog getTransparentDialog(Context context, View layout) {

        AlertDialog dialog = null;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.c_dialog);
            builder.setCancelable(false);
            builder.setView(layout);
            dialog = builder.create();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dialog;
    }

    /**
     * Inflates the layout with no parent view, so the root element's layout_ attributes have
     * nothing to resolve against until the view is attached somewhere. Returns null if inflation
     * fails.
     */
    public static final View getView(final Context context, final int layout) {
        View view = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layout, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * The dialog builder that every other showAlertMessage overload ends in. The layout must
     * contain views with the ids tv_title, button_positive, button_negative and button_neutral.
     * Each button click dismisses the dialog first and then calls its listener, passing the
     * clicked button's view id as the which argument rather than the DialogInterface button
     * constants. Failures, including a null dialog from getTransparentDialog, are logged under the
     * DREG tag.
     */
    public static void showAlertMessage(Context context, String titleTxt,
                                        View layout, String button1Name,
                                        final DialogInterface.OnClickListener listener1,
                                        String button2Name,
                                        final DialogInterface.OnClickListener listener2,
                                        String button3Name,
                                        final DialogInterface.OnClickListener listener3) {
        try {
            final Dialog dialog = getTransparentDialog(context, layout);
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            // A null title hides the title view instead of leaving an empty line.
            if (titleTxt != null) {
                tvTitle.setText(titleTxt);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            final Button positiveButton = layout.findViewById(R.id.button_positive);
            final Button negativeButton = layout.findViewById(R.id.button_negative);
            final Button neutralButton = layout.findViewById(R.id.button_neutral);

            // The positive button is always shown; with no name it is labelled with the ok string.
            if (button1Name == null) {
                button1Name = context.getString(R.string.ok);
            }
            if (listener1 != null) {
                positiveButton.setText(button1Name);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        listener1.onClick(dialog, positiveButton.getId());
                    }
                });
            } else {
                positiveButton.setText(button1Name);
                // Without a listener the positive button still dismisses, so the dialog can always
                // be closed.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }

            // The negative and neutral buttons appear only when both a name and a listener are
            // given; a name without a listener, or a listener without a name, hides the button.
            if (button2Name != null && listener2 != null) {
                negativeButton.setText(button2Name);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        listener2.onClick(dialog, negativeButton.getId());
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            if (button3Name != null && listener3 != null) {
                neutralButton.setText(button3Name);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        listener3.onClick(dialog, neutralButton.getId());
                    }
                });
            } else {
                neutralButton.setVisibility(View.GONE);
            }

            dialog.show();
        } catch (Exception e) {
            Log.i("DREG", getException(e));
        }
    }

    /**
     * Renders the message as HTML inside layout_popup and passes a null title, so the title view
     * is hidden. On API 24 and up the legacy mode flag is passed explicitly; older versions only
     * have the single-argument form.
     */
    public static void showAlertMessage(Context context, String message,
                                        String button1Name, final DialogInterface.OnClickListener listener1,
                                        String button2Name, final DialogInterface.OnClickListener listener2,
                                        String button3Name, final DialogInterface.OnClickListener listener3) {
        try {
            View layout = getView(context, R.layout.layout_popup);
            TextView tv = layout.findViewById(R.id.tv_message);
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                tv.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tv.setText(Html.fromHtml(message));
            }
            showAlertMessage(context, null, layout, button1Name, listener1, button2Name, listener2, button3Name, listener3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two-button form; the neutral button stays hidden because its name and listener are null.
     */
    public static void showAlertMessage(Context context, String message,
                                        String button1Name, final DialogInterface.OnClickListener listener1,
                                        String button2Name, final DialogInterface.OnClickListener listener2) {

        showAlertMessage(context, message, button1Name, listener1, button2Name, listener2, null, null);
    }

    /**
     * One-button form; the negative and neutral buttons stay hidden.
     */
    public static void showAlertMessage(Context context, String message, String button1Name, final DialogInterface.OnClickListener listener1) {
        showAlertMessage(context, message, button1Name, listener1, null, null);
    }

    /**
     * Shows a message with a single ok button whose listener does nothing beyond the dismiss
     * already done by the button handler.
     */
    public static void showAlertMessage(Context context, String message) {
        showAlertMessage(context, message, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Shows a toast built from toast_layout with the message in its text view, centred vertically
     * on screen. The duration is passed straight to Toast, so callers give Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToast(Activity activity, String message, int duration) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            /*inflate XML layout for custom toast and get its root view*/
            View layout = inflater.inflate(R.layout.toast_layout, null);
            /*set message on it*/
            TextView txtMsg = layout.findViewById(R.id.text);
            txtMsg.setText(message);

            /*create new toast, set gravity and finally show*/
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every match of (\d*). Because the pattern also matches the empty string, the result
     * holds empty entries at each non-digit position and at the end. Tracing "a12b" gives "",
     * "12", "", "". A null input gives an empty array.
     */
    public static final String[] findNumbers(String str) {
        String[] allNumbers;
        if (str != null) {
            Pattern p = Pattern.compile("(\\d*)");
            Matcher m = p.matcher(str);
            List<String> nums = new ArrayList<String>();
            String s;
            while (m.find()) {
                s = m.group(1);
                nums.add(s);
            }
            allNumbers = new String[nums.size()];
            nums.toArray(allNumbers);
        } else {
            allNumbers = new String[0];
        }
        return allNumbers;
    }

    /**
     * Wraps each word of the input in u tags for HTML display, keeping the original punctuation
     * and spacing. Dots, commas, question marks and exclamation marks become spaces only in a
     * same-length copy used for word breaking, so offsets into the copy also index the original.
     * For "Hi, you." the result is "<u>Hi</u>, <u>you</u>.". If anything throws, including on a
     * null input, the input is returned as it came in.
     */
    public static final String getModifiedLinkedString(String word) {
        String result = "";

        int num = 0;

        try {

            String str = word.replace('.', ' ').replace(',', ' ').replace('?', ' ').replace('!', ' ');

            BreakIterator boundary = BreakIterator.getWordInstance();
            boundary.setText(str);
            int start = boundary.first();
            for (int end = boundary.next();
                 end != BreakIterator.DONE;
                 start = end, end = boundary.next()) {
                if (end != BreakIterator.DONE) {
                    // Only segments that start with a letter or digit count as words. Whitespace
                    // segments, including former punctuation, are carried along as part of the
                    // next "before" text.
                    if (Character.isLetterOrDigit(str.charAt(start))) {
                        // num marks the end of the last wrapped word, so everything between it and
                        // the new word is copied verbatim from the original.
                        String before = word.substring(num, start);
                        String found = word.substring(start, end);
                        result = result.concat(before).concat("<u>").concat(found).concat("</u>");
                        num = end;
                    }
                }
            }


            // Appends whatever follows the last word, such as a trailing full stop; result is only
            // assigned back to word here, so an exception earlier leaves the input untouched.
            word = result.concat(word.substring(num));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return word;
    }

    /**
     * Parses HTML with the legacy mode flag on Android N and later, which keeps the pre-N parsing
     * behaviour, and with the single-argument call on older versions.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Returns the display's density scale from its metrics, for example 1.0 at 160 dpi and 2.0 at
     * 320 dpi.
     */
    public static float getDPIFactor(Activity act) {

        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.density;
    }

    public static boolean isDeviceOnline(Context context) {

        // An exception while checking leaves the device treated as online.
        boolean result = true;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // On Android M and up, the active network must exist and carry Wi-Fi, cellular,
            // Ethernet or Bluetooth transport; any other transport counts as offline. Older
            // versions use the connected flag of NetworkInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities actNW = cm.getNetworkCapabilities(network);
                if (actNW != null) {
                    if (actNW.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || actNW.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || actNW.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || actNW.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        return true;
                    } else {
                        return false;
                    }
                }
                // Reached only when the active network reports no capabilities, which is treated
                // as offline.
                result = false;
            } else {

                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                result = netInfo != null && netInfo.isConnected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Gzip-compresses the whole array in memory. The gzip stream must be closed before
     * toByteArray, because closing writes the final deflate block and the trailer; reading earlier
     * would give truncated data. I/O errors propagate to the caller.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(data);
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    /**
     * Inverse of compress: inflates a gzip byte array fully in memory, 32 bytes at a time. Input
     * that is not gzip data throws an IOException to the caller.
     */
    public static byte[] decompress(byte[] compressed) throws IOException {
        final int BUFFER_SIZE = 32;
        ByteArrayInputStream is = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(is, BUFFER_SIZE);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int bytesRead;
        // read returns -1 at the end of the stream. Only bytesRead bytes are written, so a short
        // last read copies no stale bytes from the buffer.
        while ((bytesRead = gis.read(data)) != -1) {
            os.write(data, 0, bytesRead);
        }
        gis.close();
        is.close();
        byte[] decompressed = os.toByteArray();
        os.close();
        return decompressed;
    }

    /**
     * Returns true as soon as generic English, US English or UK English reports any result other
     * than missing data or not supported, for example available only without the country variant.
     * Returns false when all three fail or the engine throws.
     */
    public static boolean isEnglishTTSSettingCorrect(TextToSpeech tts) {

        try {
            int engRes = tts.isLanguageAvailable(Locale.ENGLISH);
            int usRes = tts.isLanguageAvailable(Locale.US);
            int ukRes = tts.isLanguageAvailable(Locale.UK);

            if ((engRes != TextToSpeech.LANG_MISSING_DATA) && (engRes != TextToSpeech.LANG_NOT_SUPPORTED)) {
                return true;
            }

            if ((usRes != TextToSpeech.LANG_MISSING_DATA) && (usRes != TextToSpeech.LANG_NOT_SUPPORTED)) {
                return true;
            }

            if ((ukRes != TextToSpeech.LANG_MISSING_DATA) && (ukRes != TextToSpeech.LANG_NOT_SUPPORTED)) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Lower-casing uses the English locale, so the result does not depend on the device locale.
     * Example: "hello WORLD.foo bar" becomes "Hello World.Foo Bar".
     */
    public static String initCap(String str) {

        try {

            // If the given string is null or empty, return the given string.
            if (str == null || str.trim().length() == 0) {
                return str;
            }

            // Otherwise, upper-case the first character and every character that
            // follows a space or a dot; the rest are lower case.
            char[] ch = str.toLowerCase(Locale.ENGLISH).toCharArray();

            boolean found = true;

            for (int i = 0; i < ch.length; i++) {
                if (found) {
                    ch[i] = Character.toUpperCase(ch[i]);
                }
                // The flag is computed after any upper-casing. Space and dot are not changed by
                // upper-casing, so they still mark the next character for capitalising.
                found = (ch[i] == ' ' || ch[i] == '.');
            }

            return new String(ch);    // Return the new string.

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * Builds a label for a score type from a format string and two language codes. One code is
     * "EN"; the other is the last two characters of the package name upper-cased, so a package
     * ending in "xy" gives "XY". Types 0 and 1 use mcq_all_words with the two codes in opposite
     * order. Types 2, 3, 6 and 7 use mcq_studyplan, and 4, 5, 8 and 9 use mcq_history; in each
     * even-odd pair the odd type passes the same arguments in reverse order. Any other type gives
     * "".
     */
    public static final String convertScoreTypeIdToDesc(Context context, int typeId) {
        String catName;
        String pck = context.getPackageName();

        // Needs a package name at least two characters long; a shorter one makes substring throw,
        // and that exception is not caught here.
        String rawMeaningCategory = pck.substring(pck.length() - 2, pck.length());
        rawMeaningCategory = rawMeaningCategory.toUpperCase(Locale.ENGLISH);
        String catName1;
        String catName2;

        switch (typeId) {
            case 0:
                catName1 = "EN";
                catName2 = rawMeaningCategory;
                catName = String.format(context.getString(R.string.mcq_all_words), catName1, catName2);
                break;
            case 1:
                catName1 = "EN";
                catName2 = rawMeaningCategory;
                catName = String.format(context.getString(R.string.mcq_all_words), catName2, catName1);
                break;
            case 2:
                catName1 = "EN";
                catName2 = rawMeaningCategory;
                catName = String.format(context.getString(R.string.mcq_studyplan), catName2, catName1, catName1);
                break;
            case 3:
                catName1 = "EN";
                catName2 = rawMeaningCategory;
                catName = String.format(context.getString(R.string.mcq_studyplan), catName1, catName1, catName2);
                break;
            case 4:
                catName1 = "EN";
                catName2 = rawMeaningCategory;
                catName = String.format(context.getString(R.string.mcq_history), catName2, catName1, catName1);
                break;
            case 5:
                catName1 = "EN";
                catName2 = rawMeaningCategory;
                catName = String.format(context.getString(R.string.mcq_history), catName1, catName1, catName2);
                break;
            case 6:
                catName1 = "EN";
                catName2 = rawMeaningCategory;
                catName = String.format(context.getString(R.string.mcq_studyplan), catName2, catName2, catName1);
                break;
            case 7:
                catName1 = "EN";
                catName2 = rawMeaningCategory;
                catName = String.format(context.getString(R.string.mcq_studyplan), catName1, catName2, catName2);
                break;
            case 8:
                catName1 = "EN";
                catName2 = rawMeaningCategory;
                catName = String.format(context.getString(R.string.mcq_history), catName2, catName2, catName1);
                break;
            case 9:
                catName1 = "EN";
                catName2 = rawMeaningCategory;
                catName = String.format(context.getString(R.string.mcq_history), catName1, catName2, catName2);
                break;
            default:
                catName = "";
                break;
        }

        return catName;
    }

    /**
     * Renders the exception's stack trace into a string. The writer is closed before the buffer is
     * read so that its buffered text is flushed. The bytes are decoded with the platform default
     * charset. Returns null if any step fails.
     */
    public static final String getException(Exception e) {
        String excep = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter ps = new PrintWriter(baos);
            e.printStackTrace(ps);
            ps.close();
            byte[] bytes = baos.toByteArray();
            baos.close();

            excep = new String(bytes);
        } catch (Exception ex) {
        }
        return excep;
    }

    /**
     * Calls toggleSoftInput, which toggles rather than forces: if the keyboard is already showing,
     * this call can hide it. It passes 0 as the show flags and HIDE_IMPLICIT_ONLY as the hide
     * flags.
     */
    public static void showKeyboard(Activity act) {

        try {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the keyboard only when the activity has a focused view attached to a window, because
     * hiding needs that window's token; otherwise it does nothing.
     */
    public static void hideKeyboard(Activity act) {

        try {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null && act.getCurrentFocus() != null && act.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a one-line report that starts with three newlines and uses short tags; the tag B is
     * used for both the brand and the display build id. Parts are appended one by one, so if
     * reading the package info fails, the build fields gathered so far are still returned.
     */
    public static final String getDeviceInfo(Context context) {

        String info = "";

        try {

            info = "\n\n\n M : " + android.os.Build.BOARD;
            info += " D: " + android.os.Build.DEVICE;
            info += " B: " + android.os.Build.BRAND;
            info += " O: " + android.os.Build.VERSION.RELEASE;
            info += " B: " + android.os.Build.DISPLAY;
            info += " PN:" + context.getPackageName();
            info += " VN:" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            info += " VC:" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return info;
    }

    /**
     * Runs once per flag, and the flag is kept in preferences named after the package. It first
     * broadcasts an uninstall, so an earlier shortcut with the same name, icon and target is
     * removed. It then broadcasts an install with the same three values. The flag is committed
     * before the install broadcast, so a failure after that point is not retried on a later call.
     */
    public static void createShortCut(Context context, Class parentClass) {

        try {

            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            if (prefs.contains("SHORTCUT_VERSION_6") && prefs.getBoolean("SHORTCUT_VERSION_6", false)) {
                return;
            }
            uninstallShortCut(context, parentClass);
            prefs.edit().putBoolean("SHORTCUT_VERSION_6", true).commit();

            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // The duplicate extra set to false asks the launcher not to add a second copy of the
            // same shortcut.
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
            Parcelable icon = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.icon);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), parentClass));
            context.getApplicationContext().sendBroadcast(shortcutIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The uninstall matches by the same name, icon and target intent as the install in
     * createShortCut, so these values must stay in step between the two methods.
     */
    private static void uninstallShortCut(Context context, Class parentClass) {

        try {
            Intent shortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
            Parcelable icon = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.icon);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), parentClass));
            context.getApplicationContext().sendBroadcast(shortcutIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-arms up to six daily alarms from preferences. All six slots are cancelled first, so a
     * slot switched off since the last call loses its alarm. Each enabled slot then gets a new
     * repeating RTC_WAKEUP alarm that broadcasts to ScheduledReceiver once a day. Slot 1 reads the
     * unsuffixed hour and minute keys; slots 2 to 6 read keys ending in their slot number.
     */
    public static void scheduleWordOfTheDay(Context context, SharedPreferences prefs) {

        try {

            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_1);
            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_2);
            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_3);
            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_4);
            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_5);
            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_6);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Slot 1 is on by default, and slots 2–6 are off by default. Each slot uses request
            // code 110 plus its slot number, which cancelWordOfTheDay has to match.
            if (prefs.getBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", true)) {
                Calendar calendar = Calendar.getInstance();
                int hour = prefs.getInt("KEY_WORD_OF_THE_DAY_HOUR", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_1);
                int min = prefs.getInt("KEY_WORD_OF_THE_DAY_MIN", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_1);
                // Only the hour and minute are set; the seconds and milliseconds keep the values
                // of the current time.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);

                long trigger;
                long startUpTime = calendar.getTimeInMillis();
                // If today's time has already passed, the first run moves to the next day. At
                // 14:30, a 09:00 slot first fires at 09:00 tomorrow, while a 20:00 slot fires at
                // 20:00 today.
                if (Calendar.getInstance().after(calendar)) {
                    trigger = startUpTime + AlarmManager.INTERVAL_DAY;
                } else {
                    trigger = startUpTime;
                }

                Intent i = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
                // FLAG_UPDATE_CURRENT reuses a single pending intent per request code and updates
                // its extras instead of creating a second one.
                PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_1, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Since Android KitKat, repeating alarms are inexact, so the system may shift
                // delivery to batch them with other alarms.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, pi);
            }

            if (prefs.getBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", false)) {
                Calendar calendar = Calendar.getInstance();
                int hour = prefs.getInt("KEY_WORD_OF_THE_DAY_HOUR_2", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_2);
                int min = prefs.getInt("KEY_WORD_OF_THE_DAY_MIN_2", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_2);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);

                long trigger;
                long startUpTime = calendar.getTimeInMillis();
                if (Calendar.getInstance().after(calendar)) {
                    trigger = startUpTime + AlarmManager.INTERVAL_DAY;
                } else {
                    trigger = startUpTime;
                }
                Intent i = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_2, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, pi);
            }

            if (prefs.getBoolean("KEY_WORD_OF_THE_DAY_3_ENABLED", false)) {
                Calendar calendar = Calendar.getInstance();
                int hour = prefs.getInt("KEY_WORD_OF_THE_DAY_HOUR_3", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_3);
                int min = prefs.getInt("KEY_WORD_OF_THE_DAY_MIN_3", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_3);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);

                long trigger;
                long startUpTime = calendar.getTimeInMillis();
                if (Calendar.getInstance().after(calendar)) {
                    trigger = startUpTime + AlarmManager.INTERVAL_DAY;
                } else {
                    trigger = startUpTime;
                }
                Intent i = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_3, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, pi);
            }

            if (prefs.getBoolean("KEY_WORD_OF_THE_DAY_4_ENABLED", false)) {
                Calendar calendar = Calendar.getInstance();
                int hour = prefs.getInt("KEY_WORD_OF_THE_DAY_HOUR_4", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_4);
                int min = prefs.getInt("KEY_WORD_OF_THE_DAY_MIN_4", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_4);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);

                long trigger;
                long startUpTime = calendar.getTimeInMillis();
                if (Calendar.getInstance().after(calendar)) {
                    trigger = startUpTime + AlarmManager.INTERVAL_DAY;
                } else {
                    trigger = startUpTime;
                }
                Intent i = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_4, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, pi);
            }

            if (prefs.getBoolean("KEY_WORD_OF_THE_DAY_5_ENABLED", false)) {
                Calendar calendar = Calendar.getInstance();
                int hour = prefs.getInt("KEY_WORD_OF_THE_DAY_HOUR_5", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_5);
                int min = prefs.getInt("KEY_WORD_OF_THE_DAY_MIN_5", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_5);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);

                long trigger;
                long startUpTime = calendar.getTimeInMillis();
                if (Calendar.getInstance().after(calendar)) {
                    trigger = startUpTime + AlarmManager.INTERVAL_DAY;
                } else {
                    trigger = startUpTime;
                }
                Intent i = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_5, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, pi);
            }

            if (prefs.getBoolean("KEY_WORD_OF_THE_DAY_6_ENABLED", false)) {
                Calendar calendar = Calendar.getInstance();
                int hour = prefs.getInt("KEY_WORD_OF_THE_DAY_HOUR_6", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_6);
                int min = prefs.getInt("KEY_WORD_OF_THE_DAY_MIN_6", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_6);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);

                long trigger;
                long startUpTime = calendar.getTimeInMillis();
                if (Calendar.getInstance().after(calendar)) {
                    trigger = startUpTime + AlarmManager.INTERVAL_DAY;
                } else {
                    trigger = startUpTime;
                }
                Intent i = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_6, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, pi);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes one slot's daily alarm. It rebuilds the pending intent for the given request code
     * and cancels the alarm through it.
     */
    private static void cancelWordOfTheDay(Context context, int requestCode) {
        try {
            Intent i = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
            // The intent has to match the scheduled one (same receiver and request code) for
            // cancel to find the alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling by this pending intent removes every alarm whose intent matches it.
            alarmManager.cancel(pi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps two services in step with the SHOW_ICON_ON_NOTIF_BAR preference, which defaults to on.
     * When it is on, the notification service is started if it is not running, as a foreground
     * service on Android O and up, and below O the clipboard service is stopped. When it is off,
     * the notification service is stopped and, below O only, the clipboard service is started, so
     * on O and up neither service runs. Each start or stop has its own try, so one failure does
     * not block the other.
     */
    public static void manageClipboardAndNotificationbar(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isCopyMonitoringOn = prefs.getBoolean("SHOW_ICON_ON_NOTIF_BAR", true);
            boolean isNotificationBarServiceRunning = isServiceRunning(context, NotificationAndClipboardService.class);
            boolean isclipboardeServiceRunning = isServiceRunning(context, ClipboardService.class);
            if (isCopyMonitoringOn) {
                if (!isNotificationBarServiceRunning) {
                    try {
                        Intent i = new Intent(context, NotificationAndClipboardService.class);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            context.startForegroundService(i);
                        } else {
                            context.startService(i);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) && isclipboardeServiceRunning) {
                    try {
                        Intent i = new Intent(context, ClipboardService.class);
                        context.stopService(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                if (isNotificationBarServiceRunning) {
                    try {
                        Intent i = new Intent(context, NotificationAndClipboardService.class);
                        context.stopService(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    if (!isclipboardeServiceRunning) {
                        try {
                            Intent i = new Intent(context, ClipboardService.class);
                            context.startService(i);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares each running service's class name with the class's canonical name. Returns false
     * when none matches or the lookup throws. On Android O and later, getRunningServices lists
     * only the caller's own services.
     */
    public static boolean isServiceRunning(Context context, Class cls) {
        boolean isRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals(cls.getCanonicalName())) {
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isRunning;
    }

    /**
     * For "pa" and "gu" the result is true only when the device's default language is that
     * language. For any other code it is true when any installed locale has that language code.
     * The comparison ignores case, so "FR" matches a locale whose language is "fr".
     */
    public static boolean isLanguageSupportedByDevice(String lang) {
        boolean isLanguageSupportedByDevice = false;
        try {
            if ("pa".equalsIgnoreCase(lang) || "gu".equalsIgnoreCase(lang)) {
                isLanguageSupportedByDevice = Locale.getDefault().getLanguage().equalsIgnoreCase(lang);
            } else {
                Locale locales[] = Locale.getAvailableLocales();

                for (int i = 0; i < locales.length; i++) {
                    if (locales[i].getLanguage().equalsIgnoreCase(lang)) {
                        isLanguageSupportedByDevice = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isLanguageSupportedByDevice;
    }

    /**
     * True when every character is a letter. An empty string gives true, and a null argument
     * throws.
     */
    public static boolean isAlpha(String name) {
        char[] chars = name.toCharArray();

        for (char c : chars) {
            if (!Character.isLetter(c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when at least one character is a digit. An empty string gives false, and a null
     * argument throws.
     */
    public static boolean hasDigit(String name) {
        char[] chars = name.toCharArray();

        for (char c : chars) {
            if (Character.isDigit(c)) {
                return true;
            }
        }

        return false;

    }

    /**
     * Builds a text recognizer only to ask whether it is operational, and releases it in finally
     * even if isOperational throws. Exceptions are not caught here and reach the caller.
     */
    public static boolean isTextRecognizerOperational(Activity activity) {
        TextRecognizer textRecognizer = null;

        try {
            textRecognizer = new TextRecognizer.Builder(activity).build();

            return textRecognizer.isOperational();
        } finally {
            if (textRecognizer != null) {
                textRecognizer.release();
            }
        }
    }

    /**
     * Removes the ad container's children and sets it to GONE, so it also takes no space in the
     * layout.
     */
    public static final void hideAd(LinearLayout adFrame) {
        try {
            adFrame.removeAllViews();
            if (adFrame.getVisibility() != View.GONE) {
                adFrame.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If any asset view is missing from the ad view, the cast or call throws and is caught, so the
     * assets after it stay unset and setNativeAd is not reached.
     */
    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        try {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
            // check before trying to display them.
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad. The SDK will populate the adView's MediaView
            // with the media content from this native ad.
            adView.setNativeAd(nativeAd);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Falls back to the Constants default when the key is absent. If the stored value has another
     * type, getBoolean throws, the exception is caught, and the result is false.
     */
    public static boolean isFloatingIconEnabled(SharedPreferences prefs) {
        boolean isFloatingIconEnabled = false;

        try {
            isFloatingIconEnabled = prefs.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isFloatingIconEnabled;
    }

    /**
     * True only on Android M and up when the app may not draw over other apps. Before M, overlay
     * drawing needed no runtime grant, so the result there is false.
     */
    public static boolean shouldStartOverlayPermissionActivity(Context context) {
        boolean shouldStartPermissionActivity = false;
        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {


                if (!android.provider.Settings.canDrawOverlays(context)) {
                    shouldStartPermissionActivity = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shouldStartPermissionActivity;
    }

    /**
     * Reads the first clip item as text and runs it through getModifiedText. The result is null
     * when the clip has no more than itemToSelect items, the item yields no text, or the filter
     * rejects it. itemToSelect only sets how many items are required; the text always comes from
     * item 0.
     */
    private static final String getClipData(ClipData clipData, Context context, int itemToSelect) {
        String txt = null;
        try {
            if (clipData.getItemCount() > itemToSelect) {
                CharSequence sequence = clipData.getItemAt(0).coerceToText(context);
                if (sequence != null) {
                    txt = sequence.toString();
                    txt = getModifiedText(txt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * Reads the system clipboard with skip1SeconSpecialCopy set to true, so no timing or word
     * filter applies and LAST_COPIED_WORD is always overwritten, even with null.
     */
    public static final String getClipboardText(Context context, SharedPreferences prefs) {
        String newCopiedText = null;
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            newCopiedText = getClipboardText(clipboard, context, prefs, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newCopiedText;
    }

    /**
     * Returns the filtered clipboard text, or null. With the flag true, the text is taken as it is
     * and stored. With the flag false, several checks must pass: more than 1000 ms since
     * LAST_COPY_TIME, exactly one word (or at least one when COPY_SCAN_ONLY_ON_WORD is false), and
     * a text that counts as new. LAST_COPY_TIME is only read here, never written.
     */
    public static final String getClipboardText(ClipboardManager clipboard, Context context, SharedPreferences prefs, boolean skip1SeconSpecialCopy) {
        String newCopiedText = null;

        try {

            if (skip1SeconSpecialCopy) {
                if (clipboard.hasPrimaryClip()) {
                    ClipData clipData = clipboard.getPrimaryClip();
                    newCopiedText = getClipData(clipData, context, 0);

                    prefs.edit().putString("LAST_COPIED_WORD", newCopiedText).commit();
                }
            } else {
                long lastCopyTileInMillis = System.currentTimeMillis() - prefs.getLong("LAST_COPY_TIME", 0);

                // Copies within one second of LAST_COPY_TIME are ignored: 800 ms later gives null,
                // while 1500 ms later goes on to the checks below.
                if (lastCopyTileInMillis > 1000L) {
                    if (clipboard.hasPrimaryClip()) {

                        ClipData clipData = clipboard.getPrimaryClip();
                        String newText = getClipData(clipData, context, 0);

                        if (newText != null) {
                            int wordCount = Utils.getWordCount(newText);
                            if ((wordCount == 1) || ((wordCount >= 1) &&
                                    (!prefs.getBoolean("COPY_SCAN_ONLY_ON_WORD", true)))) {

                                // Text equal to LAST_COPIED_WORD is still accepted in two cases.
                                // The clip has at least two items, because getClipData with 1 then
                                // returns item 0's text, which equals newText. Or more than 200000
                                // ms have passed. So the same word 5 s after the last copy is
                                // rejected, and 250 s after it is accepted.
                                if (!newText.equals(prefs.getString("LAST_COPIED_WORD", null)) ||
                                        newText.equals(getClipData(clipData, context, 1)) ||
                                        (lastCopyTileInMillis > 200000L)) {
                                    // Storing the accepted text makes the next call treat the same
                                    // word as a repeat.
                                    prefs.edit().putString("LAST_COPIED_WORD", newText).commit();
                                    newCopiedText = newText;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newCopiedText;
    }

    /**
     * Returns null for text that contains a URL, a digit, @ or $. Otherwise it removes every \p{C}
     * character (control, format, unassigned and private-use), turns commas, dots and exclamation
     * marks into spaces, and trims. "Hello,world!" becomes "Hello world". A null input ends in a
     * caught exception and gives null.
     */
    public static final String getModifiedText(String text) {
        String newText = null;
        try {

            if (!containsUrlNumberOrSpecialChar(text)) {

                newText = text.replaceAll("\\p{C}", "").replace(",", " ").replace(".", " ").replace("!", " ").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newText;
    }

    public static boolean containsUrlNumberOrSpecialChar(String word) {
        boolean containsUrlNumberOrSpecialChar = false;

        try {
            if (URLUtil.isValidUrl(word) || word.contains("@") || word.contains("$")) {
                containsUrlNumberOrSpecialChar = true;
            } else {
                Pattern pattern = Pattern.compile("[0-9]");
                Matcher matcher = pattern.matcher(word);

                if (matcher.find()) {
                    containsUrlNumberOrSpecialChar = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return containsUrlNumberOrSpecialChar;
    }

    /**
     * Trims the line, then splits it on runs of whitespace: "  one  two " gives 2, and a blank or
     * null line gives 0.
     */
    public static final int getWordCount(String line) {
        int wordCount = 0;
        if (line != null) {
            try {
                line = line.trim();
                if (!line.isEmpty()) {
                    wordCount = line.split("\\s+").length; // separate string around whitespace
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wordCount;
    }

    /**
     * Uses the silhouette icon from API 26 (Android O) on, and the full icon on older versions.
     */
    public static int getNotificationIcon() {
        int iconToUse;
        if (android.os.Build.VERSION.SDK_INT > 25) {
            iconToUse = R.drawable.icon_silhouette;
        } else {
            iconToUse = R.drawable.icon;
        }
        return iconToUse;
    }

    /**
     * Shows a volume dialog whose seek bar runs from 0 to 100 and starts at the current
     * percentage. The title says the volume is low below 33 and high otherwise. OK stores the bar
     * value under KEY; cancel stores the starting percentage. Both then set the music stream to
     * that share of maxVolumeOfMusicStream and speak textToSpeek on the music stream, flushing any
     * queued speech.
     */
    public static void showTTSVolumePopup(final Context context, final SharedPreferences sharedPreferences, final AudioManager audioManager, final TextToSpeech tts,
                                          final String KEY, final String textToSpeek, final int volPercentageCurrently, final int maxVolumeOfMusicStream) {
        try {
            String title;
            Button positiveButton, negativeButton;
            View dialogLayout = Utils.getView(context, R.layout.layout_popup_volume);
            final Dialog dialog = Utils.getTransparentDialog(context, dialogLayout);
            TextView tvTitle = dialogLayout.findViewById(R.id.tv_title);
            TextView tvMessage = dialogLayout.findViewById(R.id.tv_message);
            final SeekBar seekbar = dialogLayout.findViewById(R.id.seekbar);
            positiveButton = dialogLayout.findViewById(R.id.button_positive);
            negativeButton = dialogLayout.findViewById(R.id.button_negative);
            if (volPercentageCurrently < 33) {
                title = context.getString(R.string.the_volume_is_so_low);
            } else {
                title = context.getString(R.string.the_volume_is_so_high);
            }
            tvTitle.setText(title);
            tvMessage.setText(context.getString(R.string.adjust_volume));
            seekbar.setMax(100);
            seekbar.setProgress(volPercentageCurrently);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The dialog is dismissed first, so it closes even if saving or speaking
                        // throws.
                        dialog.dismiss();
                        int volPercentage = seekbar.getProgress();
                        sharedPreferences.edit().putInt(KEY, volPercentage).commit();

                        float newVolPercentage = (float) volPercentage;
                        // The percentage becomes a stream volume index rounded to the nearest
                        // whole number: with a maximum of 15, 40% gives 6, and 50% gives 7.5,
                        // which rounds to 8.
                        int toSetVolume = Math.round((maxVolumeOfMusicStream * newVolPercentage) / 100);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toSetVolume, 0);
                        // The Bundle form of speak, available from Lollipop, routes speech to the
                        // music stream whose volume was just set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Bundle params = new Bundle();
                            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                            tts.speak(textToSpeek, TextToSpeech.QUEUE_FLUSH, params, null);
                        } else {
                            tts.speak(textToSpeek, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        // Cancel keeps the starting volume but still stores it, applies it and
                        // speaks, so the text is played either way.
                        int volPercentage = volPercentageCurrently;
                        sharedPreferences.edit().putInt(KEY, volPercentage).commit();

                        float newVolPercentage = (float) volPercentage;
                        int toSetVolume = Math.round((maxVolumeOfMusicStream * newVolPercentage) / 100);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toSetVolume, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Bundle params = new Bundle();
                            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                            tts.speak(textToSpeek, TextToSpeech.QUEUE_FLUSH, params, null);
                        } else {
                            tts.speak(textToSpeek, TextToSpeech.QUEUE_FLUSH, null);
                        }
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

    /**
     * Uses the density of the system resources rather than a context's, for example 16 dp at
     * density 2.0 gives 32 px. Returns dp unchanged if the lookup fails.
     */
    public static int convertDpToPx(int dp) {
        int converted = dp;
        try {
            float density = Resources.getSystem().getDisplayMetrics().density;
            converted = Math.round(dp * density);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return converted;
    }

    public static int getCColor(Context context, int colorId) {
        int color;
        // Context.getColor exists from API 23; older versions use the Resources call, which does
        // not apply a theme.
        if (Build.VERSION.SDK_INT >= 23) {
            color = context.getColor(colorId);
        } else {
            color = context.getResources().getColor(colorId);
        }
        return color;
    }

    public static ColorStateList getColorStateList(Context context, int colorId) {
        ColorStateList color;
        // Context.getColorStateList exists from API 23; older versions use the Resources call
        // instead.
        if (Build.VERSION.SDK_INT >= 23) {
            color = context.getColorStateList(colorId);
        } else {
            color = context.getResources().getColorStateList(colorId);
        }
        return color;
    }

    public static Drawable getDDrawable(Context context, int drawableId) {
        Drawable drawable;
        // Context.getDrawable exists from API 21; older versions use the Resources call instead.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = context.getDrawable(drawableId);
        } else {
            drawable = context.getResources().getDrawable(drawableId);
        }
        return drawable;
    }

    /**
     * Tints the button drawable of a check box or other compound button with one color for every
     * state. Below Lollipop the compat helper is used, because setButtonTintList was added in API
     * 21.
     */
    public static void setTintColor(CompoundButton checkBox, int color) {
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                ColorStateList colorStateList = ColorStateList.valueOf(color);
                CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
            } else {
                checkBox.setButtonTintList(ColorStateList.valueOf(color));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks the view tree breadth first from v. It returns v, then its children, then its
     * grandchildren, each level in child index order. Views that are not ViewGroups are leaves.
     */
    public static List<View> getAllChildrenBFS(View v) {
        List<View> visited = new ArrayList<View>();
        List<View> unvisited = new ArrayList<View>();

        try {
            unvisited.add(v);

            while (!unvisited.isEmpty()) {
                View child = unvisited.remove(0);
                visited.add(child);
                if (!(child instanceof ViewGroup)) continue;
                ViewGroup group = (ViewGroup) child;
                final int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++){
                    unvisited.add(group.getChildAt(i));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return visited;
    }

    /**
     * Applies opacity and size from preferences to a floating icon. Opacity is clamped to 10 to
     * 100 percent and becomes an alpha of 0.1 to 1.0. Size is clamped to 50 to 200 percent of a
     * base of 30 times displayScalingFactor: size 150 with factor 2.0 gives 1.5 × 60 = 90 px
     * square. The view must already have layout params; otherwise the alpha is set but the size is
     * not.
     */
    public static void setIconProperties(View view, SharedPreferences prefs, float displayScalingFactor) {

        try {
            int iconTransparancy = Math.max(10, prefs.getInt("KEY_FLOATING_ICON_OPACITY", Constants.FLOATING_ICON_OPACITY_DEFAULT));
            iconTransparancy = Math.min(100, iconTransparancy);
            float alphaValue = (float) iconTransparancy / 100.0f;
            view.setAlpha(alphaValue);

            int iconSize = Math.max(50, prefs.getInt("KEY_FLOATING_ICON_SIZE", Constants.FLOATING_ICON_SIZE_DEFAULT));
            iconSize = Math.min(200, iconSize);
            float iconNewSize = (float) iconSize / 100.0f;
            float iconDefaultSize = 30 * displayScalingFactor;
            iconNewSize = iconNewSize * iconDefaultSize;
            int iconNewSizeInInt = Math.round(iconNewSize);

            ViewGroup.LayoutParams lp;
            lp = view.getLayoutParams();
            lp.width = iconNewSizeInInt;
            lp.height = iconNewSizeInInt;

            view.requestLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the smart banner size for every activity.
     */
    public static AdSize getAdSize(Activity act) {
        return AdSize.SMART_BANNER;
    }

    /**
     * Reads a string from the application's manifest meta-data and returns null when the key is
     * absent. When there is no meta-data bundle at all, the resulting exception is logged under
     * DREG and null is returned.
     */
    public static String getMetadata(Context context, String key) {
        String value = null;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getString(key);
        } catch (Exception ex) {
            Log.i("DREG", getException(ex));
        }

        return value;
    }

    /**
     * optInt turns entries that are not numbers into 0. A null array makes length throw; the
     * exception is swallowed and null is returned.
     */
    public static int[] jSonArray2IntArray(JSONArray js) {
        int[] intArr = null;

        try {
            final int len = js.length();
            intArr = new int[len];
            for (int indx = 0; indx < len; indx++) {
                intArr[indx] = js.optInt(indx);
            }
        } catch (Exception e) {

        }

        return intArr;
    }

    /**
     * Linear search. A null array makes the loop throw; the exception is swallowed and false is
     * returned.
     */
    public static boolean contains(int[] arr, int item) {
        boolean found = false;

        try {
            for (int indx = 0; indx < arr.length; indx++) {
                if (arr[indx] == item) {
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {

        }

        return found;
    }

    /**
     * Maps a lookup count to a position in the ad cycle, (lookUpCount - 1) modulo KEY_AD_CYCLE:
     * with a cycle of 10, counts 1, 11 and 21 all give position 0, and a count of 0 gives -1.
     * Native positions come from KEY_AD_INDEXS_NATIVE as a JSON array, else from Constants.N_ADS;
     * interstitial positions are read the same way. A position in both lists counts as native. A
     * zero cycle or bad JSON is caught and gives no ad.
     */
    public static final int getAdType(SharedPreferences prefs, int lookUpCount) {
        // 0: no ad, 1: native ad, 2: interstitial ad
        int adType = 0;
        try {
            int lookUpCountCurrent = (lookUpCount - 1) % prefs.getInt("KEY_AD_CYCLE", Constants.AD_CYCLE);
            int[] natives = Constants.N_ADS;
            String value = prefs.getString("KEY_AD_INDEXS_NATIVE", null);
            if (value != null && value.length() > 0) {
                JSONArray js = new JSONArray(value);
                natives = jSonArray2IntArray(js);
            }
            if (contains(natives, lookUpCountCurrent)) {
                adType = Constants.AD_TYPE_NATIVE;
            } else {
                int[] interstitals = Constants.I_ADS;
                value = prefs.getString("KEY_AD_INDEXS_INTERSTITIAL", null);
                if (value != null && value.length() > 0) {
                    JSONArray js = new JSONArray(value);
                    interstitals = jSonArray2IntArray(js);
                }
                if (contains(interstitals, lookUpCountCurrent)) {
                    adType = Constants.AD_TYPE_INTERSTITIAL;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return adType;
    }

    /**
     * Random variant. It draws a whole number from 0 up to, but not including, the cycle length
     * minus the number of interstitial positions. It chooses native when the draw falls below the
     * number of native positions. With a cycle of 10, 2 interstitial and 3 native positions, draws
     * run 0 to 7 and 0, 1 or 2 pick native, so 3 chances in 8. Only the list lengths are used, not
     * their contents.
     */
    public static final int getAdType(SharedPreferences prefs) {
        // 0: no ad, 1: native ad
        int adType = 0;

        try {

            int adCycles = prefs.getInt("KEY_AD_CYCLE", Constants.AD_CYCLE);
            int nativeAdTotal = Constants.N_ADS.length;
            int interstitalAdTotal = Constants.I_ADS.length;

            String value = prefs.getString("KEY_AD_INDEXS_NATIVE", null);
            if (value != null && value.length() > 0) {
                JSONArray js = null;
                js = new JSONArray(value);
                nativeAdTotal = js.length();
            }

            value = prefs.getString("KEY_AD_INDEXS_INTERSTITIAL", null);
            if (value != null && value.length() > 0) {
                JSONArray js = new JSONArray(value);
                interstitalAdTotal = js.length();
            }

            int interstitalAdCycles = adCycles - interstitalAdTotal;
            double random = Math.random() * interstitalAdCycles;
            int nativeADSPercent = (int) random;
            if (nativeADSPercent < nativeAdTotal) {
                adType = Constants.AD_TYPE_NATIVE;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return adType;
    }

    /**
     * Reads a boolean flag keyed by Constants.INAPP_PRODUCT_ID_ENCODED; false when it is absent.
     */
    public static final boolean isPurchased(SharedPreferences prefs) {
        return prefs.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false);
    }

    /**
     * Maps a setting index from 0 to 12 to a maximum suggestion count, for example index 3 gives
     * 8. Any other index gives 5, the value for index 2.
     */
    public static int maximumNumberOfSuggestioIndexToValueConverter(int value) {

        int converted = 5;

        switch (value) {
            case 0:
                converted = 1;
                break;
            case 1:
                converted = 3;
                break;
            case 2:
                converted = 5;
                break;
            case 3:
                converted = 8;
                break;
            case 4:
                converted = 10;
                break;
            case 5:
                converted = 12;
                break;
            case 6:
                converted = 15;
                break;
            case 7:
                converted = 20;
                break;
            case 8:
                converted = 25;
                break;
            case 9:
                converted = 50;
                break;
            case 10:
                converted = 100;
                break;
            case 11:
                converted = 500;
                break;
            case 12:
                converted = 1000;
                break;
        }

        return converted;
    }

    /**
     * Inverse of the converter above: a count of 8 gives index 3. Any count not in the table gives
     * 2, the index for 5, so the two converters round-trip for every listed value.
     */
    public static int maximumNumberOfSuggestioValueToIndexConverter(int index) {

        int converted = 2;

        switch (index) {
            case 1:
                converted = 0;
                break;
            case 3:
                converted = 1;
                break;
            case 5:
                converted = 2;
                break;
            case 8:
                converted = 3;
                break;
            case 10:
                converted = 4;
                break;
            case 12:
                converted = 5;
                break;
            case 15:
                converted = 6;
                break;
            case 20:
                converted = 7;
                break;
            case 25:
                converted = 8;
                break;
            case 50:
                converted = 9;
                break;
            case 100:
                converted = 10;
                break;
            case 500:
                converted = 11;
                break;
            case 1000:
                converted = 12;
                break;
        }

        return converted;
    }
}
