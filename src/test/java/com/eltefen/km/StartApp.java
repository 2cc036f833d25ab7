package com.eltefen.km;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the launcher activity in DictionaryApp, with the storage
 * permission granted as a person would. Prints the first screen's texts and saves it as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Runs the main looper until the condition holds, the way the host would while background
     * work finishes.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets posted work and the background tasks it starts run for a moment.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static android.app.Dialog lastDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * The showing dialog whose message is this text, or null.
     */
    static android.app.Dialog dialogSaying(String message) {
        java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView text = dialogs.get(i).findViewById(R.id.tv_message);
            if (dialogs.get(i).isShowing() && text != null && message.equals(text.getText().toString())) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Clicks a view of the latest dialog, as a person taps a button.
     */
    static void clickInDialog(int id) throws InterruptedException {
        lastDialog().findViewById(id).performClick();
        settle();
    }

    /**
     * The screen on top of the current tab.
     */
    static View screen(DictionaryActivity activity) {
        ViewAnimator tab = (ViewAnimator) ((ViewAnimator) activity.findViewById(R.id.tab_content)).getCurrentView();
        return tab.getCurrentView();
    }

    /**
     * Shows a tab and taps a button of the screen on top of it.
     */
    static View open(DictionaryActivity activity, int tab, int buttonId) throws InterruptedException {
        activity.setCurrentTab(tab);
        settle();
        screen(activity).findViewById(buttonId).performClick();
        settle();
        return screen(activity);
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        printTexts(view, out);
        return out.toString();
    }

    static ActivityController<DictionaryActivity> controller;

    static DictionaryActivity start() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        controller = Robolectric.buildActivity(DictionaryActivity.class).setup();
        final DictionaryActivity activity = controller.get();
        final ViewAnimator flipper = activity.findViewById(R.id.main_view_flipper);
        waitFor(() -> flipper.getDisplayedChild() == 1 && activity.getDatabaseAccessor() != null);
        // The host has no activity for the start's requests (the TTS check, the overlay setting).
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    static void printTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewAnimator) {
            View child = ((ViewAnimator) view).getCurrentView();
            if (child != null) {
                printTexts(child, out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsTheHomeScreen() throws Exception {
        DictionaryActivity activity = start();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        printTexts(root, texts);
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                printTexts(dialog.getWindow().getDecorView(), texts.append("-- dialog --\n"));
            }
        }
        System.out.println("== First screen ==\n" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(0, activity.getCurrentTab());
    }
}
