/*
 * Draws a draggable floating icon over other apps and also watches the clipboard. ClipboardService
 * stays idle while this service runs. onCreate inflates the icon and adds it to the WindowManager
 * at the position saved in the default shared preferences. It attaches a touch listener that moves
 * the window while dragging and saves the final position on release, and it registers one
 * clipboard listener. A release with little movement goes to onActionUp, which stores
 * pending-popup values and starts PopupActivity for a short tap and DictionaryActivity otherwise.
 * Preference changes restyle the icon, and onDestroy removes the listeners and the view.
 */
package com.eltefen.km;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.io.File;

public class FloatingViewAndClipboardService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preference keys for the icon's window offset, read in onCreate and written at the end of
     * each touch.
     */
    private static final String FVS_X = "FVS_X";
    private static final String FVS_Y = "FVS_Y";
    /**
     * Default horizontal offset in pixels; onActionUp also uses this value, 20, as the tap
     * movement limit.
     */
    private static final int FVS_DEFAULT_X = 20;
    private static final int FVS_DEFAULT_Y = 0;
    /**
     * Root of the inflated overlay; this is the view added to and removed from the WindowManager.
     */
    private View mFloatingView;
    private View mCollapsedView;
    private View mCollapsedImage;
    private WindowManager mWindowManager;
    /**
     * Null until onCreate registers it; onDestroy removes it from the ClipboardManager.
     */
    private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;
    private SharedPreferences sharedPreferences;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            //Inflate the floating view layout we created
            mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);

            // TYPE_APPLICATION_OVERLAY is required for overlays from Android 8.0 on; earlier
            // versions use TYPE_PHONE.
            int LAYOUT_FLAG;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath while the icon still
            // receives touches.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // Vertically centered on the left edge
            params.gravity = Gravity.CENTER | Gravity.LEFT;

            // Restore the last saved position
            params.x = sharedPreferences.getInt(FVS_X, FVS_DEFAULT_X);
            // With CENTER|LEFT gravity, x is measured from the left edge and y from the vertical
            // center, so the defaults (20, 0) put the icon 20 px from the left, halfway down.
            params.y = sharedPreferences.getInt(FVS_Y, FVS_DEFAULT_Y);

            //Add the view to the window
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // addView needs overlay permission; if it throws, the catch skips the rest of
            // onCreate, so no touch or clipboard listener is registered.
            mWindowManager.addView(mFloatingView, params);

            //The root element of the collapsed view layout
            mCollapsedView = mFloatingView.findViewById(R.id.collapse_view);

            mCollapsedImage = mFloatingView.findViewById(R.id.iv_collapse);

            // Applies the icon size and opacity preferences; onSharedPreferenceChanged repeats
            // this when either changes.
            Utils.setIconProperties(mCollapsedImage, sharedPreferences, getResources().getDisplayMetrics().density);
            // Made visible by this Runnable 500 ms after creation.
            mCollapsedView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCollapsedView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

            // Drag and move floating view using user's touch action.
            mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {

                // Gesture state captured on ACTION_DOWN: window offset, raw screen touch point and
                // press start time.
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private long pressTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // getRawX() mean relative to the device
                                pressTime = System.currentTimeMillis();
                                initialX = params.x;
                                initialY = params.y;
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                return true;
                            case MotionEvent.ACTION_UP:
                                // check if it is just a press
                                int Xdiff = (int) (event.getRawX() - initialTouchX);
                                int Ydiff = (int) (event.getRawY() - initialTouchY);

                                // save the X and Y coordinates
                                sharedPreferences.edit()
                                        .putInt(FVS_X, initialX + (int) (event.getRawX() - initialTouchX))
                                        .putInt(FVS_Y, initialY + (int) (event.getRawY() - initialTouchY))
                                        .commit();

                                onActionUp(Xdiff, Ydiff, (int) (System.currentTimeMillis() - pressTime));
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view.
                                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                                params.y = initialY + (int) (event.getRawY() - initialTouchY);

                                //Update the layout with new X & Y coordinates
                                mWindowManager.updateViewLayout(mFloatingView, params);
                                return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Other actions, and any action whose handling threw, return false.
                    return false;
                }
            });

            // onCreate runs once per instance, so this only skips registration if a listener is
            // already set.
            if (onPrimaryClipChangedListener == null) {
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        try {
                            boolean isCopyScannerEnabled = sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true);
                            if (isCopyScannerEnabled) {
                                final String word = Utils.getClipboardText(clipboard, FloatingViewAndClipboardService.this, sharedPreferences, false);
                                if (word != null) {
                                    long currentTime = System.currentTimeMillis();

                                    sharedPreferences.edit()
                                            .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", currentTime)
                                            .putLong("LAST_COPY_SCANNER_START_TIME", currentTime)
                                            .commit();

                                    boolean isPopupWindowOnClipboardEnabled = sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true);

                                    // Unlike ClipboardService, this path does not stamp
                                    // KEY_FINISH_MAIN_APP before starting PopupActivity.
                                    if (isPopupWindowOnClipboardEnabled) {
                                        Intent intent = new Intent(FloatingViewAndClipboardService.this, PopupActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, word);
                                        intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);

                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(FloatingViewAndClipboardService.this, DictionaryActivity.class);

                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, word);

                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i("DREG", Utils.getException(e));
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the movement and duration of a finished touch; a move of 20 px or more on either axis
     * does nothing here beyond the position already saved.
     */
    private void onActionUp(int Xdiff, int Ydiff, int pressTime) {
        // A small movement counts as a tap
        if (Math.abs(Xdiff) < FVS_DEFAULT_X && Math.abs(Ydiff) < FVS_DEFAULT_X) {
            try {
                boolean isCopyScannerEnabled = sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true);
                // Example: a 300 ms tap with the scanner on takes this branch; a 600 ms hold takes
                // the else branch.
                if (pressTime < 500 && isCopyScannerEnabled) {
                    // Both branches store the pending flag, reset KEY_POPUP_WINDOW_ALERT_COUNT to
                    // 0 and stamp the request time; only this one also stamps KEY_FINISH_MAIN_APP.
                    sharedPreferences.edit()
                            .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                            .putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0)
                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis())
                            .putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis())
                            .commit();

                    Intent intent = new Intent(FloatingViewAndClipboardService.this, PopupActivity.class);
                    intent.setAction("com.eltefen.ur.action.clipboard_popup");
                    // false marks a request from the icon, not from a clipboard change, and no
                    // EXTRA_TEXT is attached.
                    intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", false);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    sharedPreferences.edit()
                            .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                            .putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0)
                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis())
                            .commit();

                    // Long press, or copy scanner disabled: open the main dictionary
                    Intent intent = new Intent(FloatingViewAndClipboardService.this, DictionaryActivity.class);

                    // bring the DictionaryActivity instance to the top
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The clipboard popup action is set only with the scanner on; otherwise the
                    // intent carries no action.
                    if (isCopyScannerEnabled) {
                        intent.setAction("com.eltefen.ur.action.clipboard_popup");
                    }
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Errors here are only logged, not printed as a stack trace.
                Log.i("DREG", Utils.getException(e));
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if ("KEY_FLOATING_ICON_OPACITY".equals(key) || "KEY_FLOATING_ICON_SIZE".equals(key)) {
                Utils.setIconProperties(mCollapsedImage, sharedPreferences, getResources().getDisplayMetrics().density);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Steps run in order inside one try, so if one throws, the steps after it are skipped.
            super.onDestroy();
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            if (mFloatingView != null) {
                // Removes the overlay so the icon does not outlive the service.
                mWindowManager.removeView(mFloatingView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }
}
