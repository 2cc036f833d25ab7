/*
 * Background service that watches the primary clipboard and opens a meaning screen for copied
 * text. When the clip changes, the listener does nothing if either of the two other clipboard
 * services is running, so copied text is handled by one service only. Otherwise, when the copy
 * scanner preference is on and Utils extracts a word, it stores pending-popup flags and timestamps
 * in the default shared preferences. It then starts PopupActivity or DictionaryActivity with the
 * word. START_STICKY asks the system to recreate the service after it is killed.
 */
package com.eltefen.km;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.io.File;

public class ClipboardService extends Service {
    /**
     * Listener registered with the ClipboardManager; null until the first onStartCommand, and
     * whatever it holds is what onDestroy removes.
     */
    private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Captured by the listener, so each clip change reads current preference values.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            // Each start command replaces the listener of the one before, so one copy opens one
            // meaning and onDestroy removes the only listener.
            clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {
                    try {
                        if(!Utils.isServiceRunning(ClipboardService.this, FloatingViewAndClipboardService.class)) {
                            if(!Utils.isServiceRunning(ClipboardService.this, NotificationAndClipboardService.class)) {
                                // Defaults to true, so scanning is on unless the user turned it
                                // off.
                                boolean isCopyScannerEnabled = sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true);
                                if (isCopyScannerEnabled) {
                                    final String word = Utils.getClipboardText(clipboard, ClipboardService.this, sharedPreferences, false);
                                    if(word != null) {
                                        long currentTime = System.currentTimeMillis();

                                        // commit() writes synchronously, so these values are
                                        // stored before the activity below is started.
                                        sharedPreferences.edit()
                                                .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                                                .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", currentTime)
                                                .putLong("LAST_COPY_SCANNER_START_TIME", currentTime)
                                                .commit();

                                        boolean isPopupWindowOnClipboardEnabled = sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true);

                                        if (isPopupWindowOnClipboardEnabled) {
                                            // Only the popup path stamps KEY_FINISH_MAIN_APP; the
                                            // DictionaryActivity path leaves it unchanged.
                                            sharedPreferences.edit().putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis()).commit();
                                            Intent intent = new Intent(ClipboardService.this, PopupActivity.class);
                                            intent.setAction(Intent.ACTION_SEND);
                                            intent.putExtra(Intent.EXTRA_TEXT, word);
                                            intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);

                                            // FLAG_ACTIVITY_NEW_TASK is required because the
                                            // activity is started from a service, not from an
                                            // activity.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(ClipboardService.this, DictionaryActivity.class);

                                            intent.setAction(Intent.ACTION_SEND);
                                            intent.putExtra(Intent.EXTRA_TEXT, word);

                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.i("DREG", Utils.getException(e));
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }
}
