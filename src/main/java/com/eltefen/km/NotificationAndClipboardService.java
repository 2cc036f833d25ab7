/*
 * Runs as a sticky foreground service with an ongoing notification and, while it is alive, a
 * single clipboard listener. On each clip change, when the floating-icon service is not running
 * and copy scanning is on, it records pending-popup times in the default preferences and starts
 * the popup or the dictionary activity with the copied text. The notification's tap intent is
 * built from the same preference on each start command, and onDestroy unregisters the listener.
 */
package com.eltefen.km;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;

/**
 * Keeps the dictionary's icon on the notification bar, as a foreground service, and watches the
 * clipboard while it runs. A tap on the notification opens the popup on the copied text, or the
 * app when copy to search is off.
 */
public class NotificationAndClipboardService extends Service {
    /**
     * Null until the first start command; kept so that repeated starts do not register a second
     * listener and onDestroy can remove it.
     */
    private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Runs on every start command, so the notification is rebuilt with the current
            // copy-scanner setting each time.
            startForeground(Constants.NOTIFICATION_ID.DEFAULT_FOREGROUND_SERVICE, buildNotification(sharedPreferences));

            // onStartCommand can run many times for one service instance; this check keeps it to
            // one listener.
            if (onPrimaryClipChangedListener == null) {
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        try {
                            // The floating-icon service opens the meaning itself.
                            if (!Utils.isServiceRunning(NotificationAndClipboardService.this, FloatingViewAndClipboardService.class)
                                    && sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true)) {
                                // When this returns null, no preferences are written and no
                                // activity is started.
                                final String word = Utils.getClipboardText(clipboard, NotificationAndClipboardService.this, sharedPreferences, false);
                                if (word != null) {
                                    long currentTime = System.currentTimeMillis();
                                    // commit writes synchronously, so the pending flag and times
                                    // are stored before startActivity runs.
                                    sharedPreferences.edit()
                                            .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", currentTime)
                                            .putLong("LAST_COPY_SCANNER_START_TIME", currentTime)
                                            .commit();
                                    // Defaults to true, so the popup opens unless the user turned
                                    // it off; otherwise DictionaryActivity receives the same send
                                    // intent.
                                    boolean isPopup = sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true);
                                    Intent intent = new Intent(NotificationAndClipboardService.this, isPopup ? PopupActivity.class : DictionaryActivity.class);
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_TEXT, word);
                                    intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
                                    // A service has no task of its own, so NEW_TASK is needed to
                                    // start an activity from here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            // A failure for one clip change is only logged, and the listener stays
                            // registered for the next one.
                            Log.i("DREG", Utils.getException(e));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and this method does not read it.
        return START_STICKY;
    }

    private Notification buildNotification(SharedPreferences sharedPreferences) {
        boolean isCopyScannerEnabled = sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true);
        // With copy to search on, a tap opens PopupActivity with the clipboard popup action and
        // the extra set to false, marking it as not started by a clip change; otherwise it opens
        // DictionaryActivity with no action.
        Intent intent = new Intent(this, isCopyScannerEnabled ? PopupActivity.class : DictionaryActivity.class);
        if (isCopyScannerEnabled) {
            intent.setAction(Constants.ACTION.CLIPBOARD_POPUP_ACTION);
            intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", false);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder builder;
        // Notification channels exist only from Android O; creating a channel whose id already
        // exists does not add a second one, so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("copy_to_search", getString(R.string.copy_to_search_channel),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "copy_to_search");
        } else {
            builder = new Notification.Builder(this);
        }
        // The service's notification id doubles as the PendingIntent request code, and
        // FLAG_UPDATE_CURRENT makes an earlier pending intent carry this intent's extras.
        return builder.setSmallIcon(Utils.getNotificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.tap_to_look_up))
                .setContentIntent(PendingIntent.getActivity(this, Constants.NOTIFICATION_ID.DEFAULT_FOREGROUND_SERVICE, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        try {
            final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Unregisters the listener added in onStartCommand, so clip changes are no longer
            // handled once the service ends.
            clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
