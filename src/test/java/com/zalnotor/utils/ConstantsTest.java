/*
 * Checks that Constants.getBannerAdUnitIds returns the JSON string array stored under
 * KEY_AD_BANNER_IDS, and that text which is not JSON gives back the ids returned before anything
 * was stored.
 */
package com.zalnotor.utils;

import static org.junit.Assert.assertArrayEquals;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void storedAdIdsOverrideTheBuiltInOnesAndBadJsonKeepsThem() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // This is read before any write, so it is the built-in list that the bad JSON must fall
        // back to.
        String[] builtIn = Constants.getBannerAdUnitIds(prefs);
        prefs.edit().putString(Constants.KEY_AD_BANNER_IDS, "[\"a\",\"b\"]").commit();
        assertArrayEquals(new String[]{"a", "b"}, Constants.getBannerAdUnitIds(prefs));
        prefs.edit().putString(Constants.KEY_AD_BANNER_IDS, "not json").commit();
        assertArrayEquals(builtIn, Constants.getBannerAdUnitIds(prefs));
    }
}
