/*
 * On each broadcast it receives, restores the app's background features. It logs the time, applies
 * the clipboard and notification bar setup and reschedules the word of the day. It then starts the
 * floating icon service, but only when the icon is enabled, no overlay permission prompt is needed
 * and the service is not already running. Any exception is printed and swallowed so it does not
 * leave onReceive.
 */
package com.eltefen.km;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.FileUtils;
import com.zalnotor.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            FileUtils.logInFile("BootReceiver:" + formatter.format(date), context);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            Utils.manageClipboardAndNotificationbar(context);
            Utils.scheduleWordOfTheDay(context, sharedPreferences);

            if (Utils.isFloatingIconEnabled(sharedPreferences)) {
                if (!Utils.shouldStartOverlayPermissionActivity(context)) {
                    // Starting only when not running avoids sending an extra start command to a
                    // live service.
                    if (!Utils.isServiceRunning(context, FloatingViewAndClipboardService.class)) {
                        Intent service = new Intent(context, FloatingViewAndClipboardService.class);
                        context.startService(service);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
