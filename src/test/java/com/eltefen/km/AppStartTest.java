/*
 * Robolectric tests of DictionaryActivity's start and shell. They cover the storage permission
 * request that gates the database build, denied permissions and their explanation dialog, and the
 * first-run dialog's settings along with the services and permission screens those settings start.
 * They also cover back navigation across tab stacks, layout inflation in each theme, and settings
 * that pick the font and the backup menu items. Tests that watch the permission flow build the
 * activity themselves; the others use StartApp.start and its dialog and waiting helpers.
 */
package com.eltefen.km;

import static com.eltefen.km.StartApp.clickInDialog;
import static com.eltefen.km.StartApp.screen;
import static com.eltefen.km.StartApp.settle;
import static com.eltefen.km.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.ViewAnimator;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the storage permission, the database, the tabs and the first-run dialog; the tab
 * stacks and the app's looks.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startAsksForStorageThenBuildsTheDatabaseAndShowsTheFirstRunDialog() throws Exception {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        ViewAnimator flipper = activity.findViewById(R.id.main_view_flipper);
        // Until the permission request is answered, the flipper stays on child 0.
        assertEquals(0, flipper.getDisplayedChild());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartApp.STORAGE);
        // Granting both requested permissions lets the start go on: the flipper moves to child 1,
        // with six tabs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals(6, ((ViewAnimator) activity.findViewById(R.id.tab_content)).getChildCount());

        // The first-run dialog: word of the day off, the others as they are.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        ((CheckBox) StartApp.lastDialog().findViewById(R.id.check_box_notify_word_of_the_day)).setChecked(false);
        boolean floating = ((CheckBox) StartApp.lastDialog().findViewById(R.id.check_box_show_icon_on_other_apps)).isChecked();
        clickInDialog(R.id.button_positive);
        if (!floating) {
            // Copy to search needs the floating icon from Android 10 on: keep it.
            clickInDialog(R.id.button_negative);
        }
        // Accepting marks message id 5 as last shown, keeps word of the day off, and turns on both
        // the floating icon and the notification-bar setting.
        assertEquals(5, prefs.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 0));
        assertFalse(prefs.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));
        assertTrue(prefs.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", false));
        assertTrue(prefs.getBoolean("SHOW_ICON_ON_NOTIF_BAR", false));
        // With word of the day off, no alarm is scheduled, while NotificationAndClipboardService
        // is started.
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        List<String> services = new ArrayList<>();
        Intent service;
        // Every started service is drained to find the expected one.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains(NotificationAndClipboardService.class.getName()));
        // The floating icon asks for the overlay permission.
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        // Other started activities are skipped until the overlay permission screen turns up.
        while (overlay != null && !android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(overlay.getAction())) {
            overlay = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(overlay);
    }

    @Test
    public void aPermissionDeniedForGoodIsNotAskedAgainAndCancelOnItsExplanationCloses() throws Exception {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        settle();
        ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ViewAnimator flipper = activity.findViewById(R.id.main_view_flipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        // A denial is not followed by a new request, since the last request is still the same
        // object; the database still loads and dog is found.
        assertSame(storage, shadowOf(activity).getLastRequestedPermission());
        assertNotNull(activity.getDatabaseAccessor().getDataFromWord("dog", true, true, true, true));

        // The OCR button asks for the camera permission, and a denial there is likewise not asked
        // again.
        activity.findViewById(R.id.button_ocr).performClick();
        ShadowActivity.PermissionsRequest camera = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(camera, shadowOf(activity).getLastRequestedPermission());

        // When the system says a rationale should be shown, a new activity shows an explanation
        // dialog whose negative button finishes the activity.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        DictionaryActivity again = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        settle();
        clickInDialog(R.id.button_negative);
        assertTrue(again.isFinishing());
    }

    @Test
    public void backPopsATabsStackThenGoesHomeThenCloses() throws Exception {
        DictionaryActivity activity = StartApp.start();
        // Opens tab 2 at the history screen and closes its dialog.
        StartApp.open(activity, 2, R.id.button_history_order_by_time);
        StartApp.clickInDialog(R.id.button_positive);
        assertNotNull(screen(activity).findViewById(R.id.button_history_order_by_time));
        // The first back returns to home tab 0; the second closes the activity.
        activity.onBackPressed();
        settle();
        assertEquals(0, activity.getCurrentTab());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyLayoutInflatesWithTheAppsThemes() throws Exception {
        // Each layout file under src/main/res/layout is inflated in each of three themes; the file
        // name without .xml finds the resource id and labels any failure.
        for (int theme : new int[]{R.style.AppLight1Theme, R.style.AppDark1Theme, R.style.AppCeruleanTheme}) {
            android.view.LayoutInflater inflater = android.view.LayoutInflater.from(
                    new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme));
            for (String file : new java.io.File("src/main/res/layout").list()) {
                String name = file.replace(".xml", "");
                int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "layout", "com.eltefen.km");
                assertNotNull(name, inflater.inflate(id, null));
            }
        }
    }

    @Test
    public void theAppFontAndDriveItemsFollowTheSettingsAndPackage() throws Exception {
        // KEY_APP_FONT 2 is written before start so that the activity reads it, which gives
        // Typeface.MONOSPACE for the condensed light typeface.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("KEY_APP_FONT", 2).commit();
        DictionaryActivity activity = StartApp.start();
        assertSame(activity.getRobotoCondensedLightTypeface(), Typeface.MONOSPACE);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The Drive backup and restore items are hidden, while backup to the file system is shown.
        assertFalse(nav.getMenu().findItem(R.id.nav_backup_in_google_drive).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_restore_from_google_drive).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.nav_backup_in_file_system).isVisible());
    }
}
