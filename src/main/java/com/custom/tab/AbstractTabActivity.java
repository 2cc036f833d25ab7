package com.custom.tab;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity whose tabs each hold a stack of view controllers (see AbstractTabRootManager).
 */
public abstract class AbstractTabActivity extends AppCompatActivity {

    /**
     * The preferences that the tabs' controllers read and listen to.
     */
    public abstract SharedPreferences getSharedPreferences();

    /**
     * Hands a message to every tab's controllers.
     */
    public abstract void sendBroadcastMessage(String message, String data);

    /**
     * Starts an activity whose result goes back to the given controller.
     */
    public abstract void startActivityForResult(Intent intent, int requestCode, AbstractViewController avc);

    @Override
    public void onBackPressed() {
        // Back is decided by finish(): it pops the current tab's stack or closes the app.
        finish();
    }
}
