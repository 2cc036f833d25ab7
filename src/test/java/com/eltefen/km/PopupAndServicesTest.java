/*
 * Drives the popup activity, the clipboard-watching services, the floating icon, the
 * word-of-the-day alarm and the boot receiver under Robolectric. Each one is checked through the
 * intents, notifications, alarms and preferences it leaves behind. setUp runs the main activity
 * once through StartApp so the database exists, then pauses and stops it and clears the
 * application's queued activity starts. The helpers wrap shared steps: popup opens a popup and
 * waits for its meaning, copy puts text on the clipboard and lets listeners run, and startedPopups
 * counts queued popup starts.
 */
package com.eltefen.km;

import static com.eltefen.km.StartApp.clickInDialog;
import static com.eltefen.km.StartApp.settle;
import static com.eltefen.km.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

/**
 * The popup dictionary, the copy scanner, the notification-bar icon, the floating icon, the word
 * of the day and the restore after boot.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupAndServicesTest {

    private Application app;
    /**
     * The default shared preferences, which the tests write to switch behaviour and read to see
     * what a control saved.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The app has run once: its database is there.
        StartApp.start();
        // The activity is paused and stopped right after the start, so the tests run with it no
        // longer in front.
        StartApp.controller.pause().stop();
        // Clears the activity starts queued by the first run, so later reads of the application's
        // queue see only the starts each test causes.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Builds a PopupActivity from the intent and runs the looper until the meaning view has some
     * text, because that text may only be filled by posted or background work. Callers can read
     * the meaning as soon as this returns.
     */
    private static PopupActivity popup(Intent intent) throws Exception {
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) popup.findViewById(R.id.tv_meaning)).getText().length() > 0);
        return popup;
    }

    /**
     * Sets a plain-text primary clip with an empty label, then settles the looper. This lets
     * clipboard listeners in running services react before the caller checks what they started.
     */
    private void copy(String text) throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        settle();
    }

    /**
     * Drains the application's queue of started activities and counts only those aimed at
     * PopupActivity. The queue is empty afterwards, so a second call counts only newer starts.
     */
    private int startedPopups() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(PopupActivity.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void popupShowsTheMeaningOfAnEditableWord() throws Exception {
        // An ACTION_SEND intent carries the word in EXTRA_TEXT, the way another app shares text.
        PopupActivity popup = popup(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "water"));
        assertEquals("ទឹក, ស្រោចទឹក", ((TextView) popup.findViewById(R.id.tv_meaning)).getText().toString());
        ((EditText) popup.findViewById(R.id.et_word)).setText("Dog");
        // Typing in the word field looks the meaning up again without any button press.
        assertEquals("ឆ្កែ", ((TextView) popup.findViewById(R.id.tv_meaning)).getText().toString());
        popup.findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button joins the current word and its meaning with " : ".
        assertEquals("Dog : ឆ្កែ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Speak hands the word to the text-to-speech engine.
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
        // The popup's next started activity is the voice-data check. Answering it with
        // CHECK_VOICE_DATA_PASS lets the popup create its TextToSpeech, and US is made available
        // beforehand so the engine accepts that language.
        shadowOf(popup).receiveResult(shadowOf(popup).getNextStartedActivity(), android.speech.tts.TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        org.robolectric.shadows.ShadowTextToSpeech tts = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine does not call onInit by itself, so the test reports success to finish
        // the setup before Speak is pressed.
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        popup.findViewById(R.id.button_text_to_speech).performClick();
        assertEquals("Dog", tts.getLastSpokenText());

        // Details hands the edited word, not the shared one, to DictionaryActivity and closes the
        // popup.
        popup.findViewById(R.id.button_details).performClick();
        Intent details = shadowOf(popup).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Dog", details.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void popupReadsTheClipboardAndCanTurnTheScannerOff() throws Exception {
        copy("cat");
        // Opened with the clipboard action and no text, the popup takes its word from the primary
        // clip set just before.
        PopupActivity popup = popup(new Intent(Constants.ACTION.CLIPBOARD_POPUP_ACTION));
        assertEquals("ឆ្មា", ((TextView) popup.findViewById(R.id.tv_meaning)).getText().toString());
        // Turning the scanner off asks first, and only the positive button writes the key. The
        // read default of true makes the assertion fail if the key was never written as false.
        popup.findViewById(R.id.button_disable_copy_scanning).performClick();
        settle();
        clickInDialog(R.id.button_positive);
        assertFalse(prefs.getBoolean("ENABLE_COPY_SCANNER", true));
    }

    @Test
    public void notificationIconWatchesTheClipboardAndItsTapOpensThePopup() throws Exception {
        // setUp's start asked for the notification service. Its intent is taken off the queue here
        // and used to build and start the service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationAndClipboardService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        NotificationAndClipboardService running = Robolectric.buildService(NotificationAndClipboardService.class, service).create().startCommand(0, 1).get();
        Notification notification = shadowOf(running).getLastForegroundNotification();
        assertEquals(Constants.NOTIFICATION_ID.DEFAULT_FOREGROUND_SERVICE, shadowOf(running).getLastForegroundNotificationId());
        // The notification's tap target is read from the saved intent of its PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PopupActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Constants.ACTION.CLIPBOARD_POPUP_ACTION, tap.getAction());

        // Copy scanner: a copied word opens the popup on it; other text does not.
        copy("tree");
        // A single copied word starts PopupActivity with that word as EXTRA_TEXT.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("tree", opened.getStringExtra(Intent.EXTRA_TEXT));
        // This copy, with several words and digits, starts no activity at all.
        copy("call 555 1234");
        assertNull(shadowOf(app).getNextStartedActivity());
        // commit writes the key at once. With the popup setting off, a copied word opens
        // DictionaryActivity instead.
        prefs.edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false).commit();
        copy("flower");
        assertEquals(DictionaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With the scanner disabled, a copied word is ignored.
        prefs.edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
        copy("moon");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theClipboardServiceStartedTwiceOpensOnePopupForOneCopy() throws Exception {
        // Two start commands reach the same service instance. One copy must still yield exactly
        // one popup start, so the second command adds no second reaction to the clip.
        Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1).startCommand(0, 2);
        copy("sun");
        assertEquals(1, startedPopups());
    }

    @Test
    public void floatingIconMovesAndOpensThePopupOrTheApp() throws Exception {
        // Overlays are allowed and the icon setting is on before the activity starts, so starting
        // it requests FloatingViewAndClipboardService.
        ShadowSettings.setCanDrawOverlays(true);
        prefs.edit().putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", true).commit();
        DictionaryActivity activity = StartApp.start();
        StartApp.controller.pause();
        Intent started = shadowOf(app).getNextStartedService();
        // Other services queued before it are skipped until the floating service request turns up.
        while (started != null && !started.getComponent().getClassName().equals(FloatingViewAndClipboardService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        // A fresh service is built from the class and created, which adds its icon window to the
        // window manager that findRoot searches.
        ServiceController<FloatingViewAndClipboardService> controller = Robolectric.buildService(FloatingViewAndClipboardService.class).create();
        shadowOf(app).clearNextStartedActivities();
        View icon = findRoot();
        // A drag from (100, 100) to (160, 140) moves the icon 60 on x. The expected FVS_X of 80 is
        // a start of 20 plus those 60, and a press that moves opens nothing.
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 140, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 140, 0));
        assertEquals(20 + 60, prefs.getInt("FVS_X", 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A press and release one pixel apart count as a tap and open the popup.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 101, 101, 0));
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), tap.getComponent().getClassName());

        // The icon follows the opacity setting while it shows.
        prefs.edit().putInt("KEY_FLOATING_ICON_OPACITY", 100).commit();
        // Opacity 100 gives the collapsed image an alpha of 1. The view already shows it right
        // after the commit, with no settle in between.
        assertEquals(1f, icon.findViewById(R.id.iv_collapse).getAlpha(), 0.01f);

        // A service started again after the app was in front opens one popup for one copy.
        controller.destroy();
        // A new service is created after the old one is destroyed. The copy below must still start
        // only one popup.
        Robolectric.buildService(FloatingViewAndClipboardService.class).create();
        shadowOf(app).clearNextStartedActivities();
        copy("sun");
        assertEquals(1, startedPopups());
        activity.finish();
    }

    /**
     * Searches each view held by the window manager's shadow for root_container and returns the
     * first match, or null when no window has it.
     */
    private static View findRoot() {
        Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews()) {
            View root = view.findViewById(R.id.root_container);
            if (root != null) {
                return root;
            }
        }
        return null;
    }

    @Test
    public void wordOfTheDayAlarmPostsAWordWhoseTapOpensItsEntry() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Utils.scheduleWordOfTheDay(app, prefs);
        // With the default settings, scheduling leaves exactly one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The alarm's PendingIntent holds the broadcast intent, and delivering it straight to
        // ScheduledReceiver acts as the alarm firing.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new ScheduledReceiver().onReceive(app, alarm);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(Constants.NOTIFICATION_ID.WOTD_FOREGROUND_SERVICE);
        // The notification title is the chosen word, and the tap intent carries the same word as
        // EXTRA_TEXT.
        String word = shadowOf(notification).getContentTitle().toString();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(word, tap.getStringExtra(Intent.EXTRA_TEXT));

        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, tap).setup().get();
        // The entry view may be absent or empty just after setup, so the wait checks both that it
        // exists and that it starts with the word.
        waitFor(() -> activity.findViewById(R.id.tv_word) != null
                && ((TextView) activity.findViewById(R.id.tv_word)).getText().toString().startsWith(word));
        assertTrue(((TextView) activity.findViewById(R.id.tv_word)).getText().toString().startsWith(word));
        // Opening the entry from the tap removes the word notification.
        assertNull(shadowOf(manager).getNotification(Constants.NOTIFICATION_ID.WOTD_FOREGROUND_SERVICE));

        // Off: no word. A slot turned off stops firing.
        manager.cancelAll();
        // With the word setting off, the receiver posts nothing, even for the same alarm intent.
        prefs.edit().putBoolean("KEY_SHOW_WORD_OF_THE_DAY", false).commit();
        new ScheduledReceiver().onReceive(app, alarm);
        assertEquals(0, shadowOf(manager).size());
        // Turning slot 1 off and rescheduling leaves no alarms scheduled.
        prefs.edit().putBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", false).commit();
        Utils.scheduleWordOfTheDay(app, prefs);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void bootRestoresTheServicesAlarmsAndFloatingIcon() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.edit().putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", true).commit();
        // The empty loop drains every service start queued by setUp, so the reads after the
        // broadcast see only what boot asked for.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services the first start asked for
        }
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot starts the notification service first and the floating service second, and
        // schedules one alarm.
        assertEquals(NotificationAndClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FloatingViewAndClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
