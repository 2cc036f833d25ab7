/*
 * Handles each word-of-the-day alarm. If the preference allows it, the receiver opens the
 * database, takes one random word with its main meaning, closes the database and posts a
 * notification whose tap opens DictionaryActivity on that word. Any exception is caught and
 * printed.
 */
package com.eltefen.km;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;

/**
 * Receives the word-of-the-day alarms that Utils.scheduleWordOfTheDay sets, and posts a word with
 * its meaning. A tap on the notification opens the word's entry.
 */
public class ScheduledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The application's database path applies, as in the activities.
            Context app = context.getApplicationContext();
            // Defaults to true, so a setting that was never saved still posts the word.
            if (!PreferenceManager.getDefaultSharedPreferences(app).getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true)) {
                return;
            }
            DatabaseAccessor databaseAccessor = new DatabaseAccessor(app);
            String[] word;
            try {
                // The finally closes the database even when the query throws; the exception then
                // reaches the outer catch and nothing is posted.
                word = databaseAccessor.getRandomWord();
            } finally {
                databaseAccessor.closeDB();
            }
            // getRandomWord returns null only when no word has a main meaning.
            if (word == null) {
                return;
            }
            Intent open = new Intent(app, DictionaryActivity.class);
            open.setAction(Intent.ACTION_SEND);
            open.putExtra(Intent.EXTRA_TEXT, word[0]);
            open.putExtra(Constants.KEY_WORD_OF_THE_DAY_NOTIFICATION_ID, Constants.NOTIFICATION_ID.WOTD_FOREGROUND_SERVICE);
            // CLEAR_TOP removes any activities above an existing DictionaryActivity in its task
            // rather than stacking a new one on top of them.
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("word_of_the_day", app.getString(R.string.word_of_the_day_channel),
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(app, "word_of_the_day");
            } else {
                builder = new Notification.Builder(app);
            }
            // The same fixed id is used for notify, so each alarm replaces the previous word's
            // notification instead of adding another; autoCancel removes it when tapped.
            manager.notify(Constants.NOTIFICATION_ID.WOTD_FOREGROUND_SERVICE, builder.setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(word[0])
                    .setContentText(word[1])
                    .setContentIntent(PendingIntent.getActivity(app, Constants.NOTIFICATION_ID.WOTD_FOREGROUND_SERVICE, open,
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
