package com.eltefen.km;

import static com.eltefen.km.StartApp.clickInDialog;
import static com.eltefen.km.StartApp.lastDialog;
import static com.eltefen.km.StartApp.settle;
import static com.eltefen.km.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.PaidForTests;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Remove ads (purchase), ads, the remote config with the forced update, the rating prompt, and
 * the menu's share, email, about, copyright, disclaimer and FAQ.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAdsAndInfoTest {

    /**
     * Default preferences of the Robolectric application, the store the app reads; tests write
     * with commit() so each value is in place before StartApp.start runs.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * One test calls PaidForTests.pay, so reset runs after every test to keep a paid state from
     * carrying into the next one.
     */
    @After
    public void tearDown() {
        PaidForTests.reset();
    }

    /**
     * Returns the tv_message text of the latest dialog, or an empty string when there is no dialog
     * or it lacks that view, so the waitFor lambdas can call equals or contains without a null
     * check.
     */
    private static String message() {
        TextView text = lastDialog() == null ? null : lastDialog().findViewById(R.id.tv_message);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void removeAdsOffersThePriceAndStaysUnpaid() throws Exception {
        DictionaryActivity activity = StartApp.start();
        shadowOf(activity).clickMenuItem(R.id.mi_remove_ads);
        // Polls until the dialog shows ad_showing_after_payment; a check made right after the
        // click could run before the dialog is up.
        waitFor(() -> message().equals(activity.getString(R.string.ad_showing_after_payment)));
        clickInDialog(R.id.button_positive);
        settle();
        // Accepting the dialog does not end in a purchase in this run, so the purchased flag stays
        // false.
        assertFalse(Utils.isPurchased(prefs));

        // The ad confession on the first exit after the first start offers the price.
        prefs.edit().putInt("KEY_APP_START_COUNTER", 1).commit();
        DictionaryActivity second = StartApp.start();
        // After finish() the ad confession dialog appears, and the final assert shows that the
        // activity is still not finishing while the dialog is up.
        second.finish();
        // The price comes later, from the SKU details the billing client posts to the main looper,
        // so the test waits for it to appear in the text.
        waitFor(() -> message().contains("US$1.99"));
        // The whole message must equal the format string with the price as its argument, here
        // ad_confession_in_app_purchase with US$1.99.
        assertEquals(second.getString(R.string.ad_confession_in_app_purchase, "US$1.99"), message());
        assertFalse(second.isFinishing());
    }

    @Test
    public void aPurchaseHidesAdsAndTheRemoveAdsItems() throws Exception {
        // The purchase is recorded before the activity starts, so it is in place when the app
        // checks purchases; isPurchased is then polled because it turns true later.
        PaidForTests.pay(Constants.INAPP_PRODUCT_ID);
        DictionaryActivity activity = StartApp.start();
        waitFor(() -> Utils.isPurchased(prefs));
        assertTrue(Utils.isPurchased(prefs));
        // linearLayout is the ad container, and a paid app hides it.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_remove_ads).isVisible());
        // The options item is gone from the menu, hence null, while the drawer item stays in its
        // menu but is hidden.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.mi_remove_ads));
    }

    @Test
    public void adsFollowTheStartCount() throws Exception {
        DictionaryActivity first = StartApp.start();
        LinearLayout ads = first.findViewById(R.id.linearLayout);
        // On the first start the container holds a banner AdView whose only text is Ad.
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals("Ad", StartApp.texts(ads).trim());

        DictionaryActivity second = StartApp.start();
        LinearLayout nativeAds = second.findViewById(R.id.linearLayout);
        // On the next start the first child is a native ad layout containing an ad_view, and it
        // shows the placeholder text.
        assertEquals(R.id.ad_view, nativeAds.getChildAt(0).findViewById(R.id.ad_view).getId());
        assertTrue(StartApp.texts(nativeAds).contains("Placeholder ad"));

        // Counter 6 makes the next start the seventh: there the container is hidden, and a search
        // then brings up a showing android.app.AlertDialog.
        prefs.edit().putInt("KEY_APP_START_COUNTER", 6).commit();
        DictionaryActivity seventh = StartApp.start();
        assertEquals(View.GONE, seventh.findViewById(R.id.linearLayout).getVisibility());
        seventh.sendBroadcastMessage("BROADCAST_SEARCH_KEY", "sun");
        waitFor(() -> lastDialog() instanceof android.app.AlertDialog && lastDialog().isShowing());
        assertTrue(lastDialog().isShowing());
    }

    @Test
    public void noAdsWhenTheSettingsSaySo() throws Exception {
        // With both ad settings off, the container is hidden and has no children, so no ad view
        // was added at all.
        prefs.edit().putBoolean("KEY_SHOW_ADS_IN_HOME", false).putBoolean("KEY_SHOW_ADS_INTERSTITIAL", false).commit();
        DictionaryActivity activity = StartApp.start();
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.linearLayout)).getChildCount());
    }

    @Test
    public void theRemoteConfigIsFetchedAndANewerMinimumVersionAsksForAnUpdate() throws Exception {
        // The temp folder is what the server serves; the file sits at sf3/com_eltefen_km.zip to
        // match the KEY_CONFIG_URL pattern below once the app fills in %s.
        File folder = Files.createTempDirectory("config").toFile();
        new File(folder, "sf3").mkdirs();
        // minversion 900 is the newer minimum the test expects to trigger the prompt; 5 and b1
        // differ from the fallbacks used below, so the asserts prove the config was stored; saip
        // is the only false flag, and isShowAdsInPopup must then read false.
        String json = "{\"minversion\":900,\"ad_app_id\":\"app\",\"ad_ba_ids\":[\"b1\"],\"ad_na_ids\":[\"n1\"],\"ad_in_ids\":[\"i1\"],"
                + "\"n_ads\":[2],\"i_ads\":[3],\"ad_cyc\":5,\"saip\":false,\"saih\":true,\"saio\":true,\"sais\":true}";
        Files.write(new File(folder, "sf3/com_eltefen_km.zip").toPath(), Utils.compress(json.getBytes(StandardCharsets.UTF_8)));
        // The script gets the folder and the argument 0, and the port it uses is read from the
        // first line it prints.
        Process server = new ProcessBuilder("python3", "stubs/config_server/serve.py", folder.getPath(), "0").start();
        try {
            // readLine blocks until the server prints its port, so the config URL is set only
            // after that line arrives.
            String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            prefs.edit().putString("KEY_CONFIG_URL", "http://127.0.0.1:" + port + "/sf3/%s.zip").commit();
            DictionaryActivity activity = StartApp.start();
            String update = activity.getString(R.string.please_use_latest_version);
            waitFor(() -> StartApp.dialogSaying(update) != null);
            // The fallbacks 1 and 7 differ from the config values, so these asserts pass only if
            // the fetched values were written.
            assertEquals(900, prefs.getInt("KEY_MIN_CODE_VERSION", 1));
            assertEquals("[\"b1\"]", prefs.getString("KEY_AD_BANNER_IDS", null));
            assertEquals(5, prefs.getInt("KEY_AD_CYCLE", 7));
            assertFalse(Constants.isShowAdsInPopup(prefs));
            StartApp.dialogSaying(update).findViewById(R.id.button_positive).performClick();
            // Accepting the update dialog starts an activity on the market link for the app's
            // package.
            assertEquals("market://details?id=com.eltefen.km", shadowOf(activity).getNextStartedActivity().getData().toString());
        } finally {
            // destroy sits in finally, so the python3 process is stopped even when a wait or
            // assert fails.
            server.destroy();
        }
    }

    @Test
    public void theRatingPromptShowsOnTheTwentiethStartAndLeadsToTheStore() throws Exception {
        // Counter 19 makes this start the twentieth, the one on which the rating prompt must show.
        prefs.edit().putInt("KEY_APP_START_COUNTER", 19).putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 5).commit();
        DictionaryActivity activity = StartApp.start();
        // No wait here: the prompt is read as soon as StartApp.start returns.
        assertEquals(activity.getString(R.string.rating_request), message());
        clickInDialog(R.id.button_positive);
        // getBoolean defaults to true, so this passes only if accepting wrote false to
        // KEY_RATING_ENABLED.
        assertFalse(prefs.getBoolean("KEY_RATING_ENABLED", true));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getData().toString().endsWith("com.eltefen.km"));
    }

    @Test
    public void menuAndDrawerShareEmailAboutCopyrightDisclaimerAndFaq() throws Exception {
        DictionaryActivity activity = StartApp.start();
        shadowOf(activity).clickMenuItem(R.id.mi_share);
        // The share goes through a chooser, so the real share intent is the EXTRA_INTENT of the
        // next started intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.eltefen.km"));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Drawer items are fired by passing the menu item to onNavigationItemSelected directly;
        // settle then lets the dialog appear.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_email_me));
        settle();
        assertEquals(activity.getString(R.string.email_message), message());
        clickInDialog(R.id.button_positive);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail intent, also inside a chooser, must have email_address_1 as its first
        // recipient.
        assertEquals(activity.getString(R.string.email_address_1), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_copyright));
        settle();
        assertTrue(message().contains("SAMPLE-STUDIO"));
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_disclaimer));
        settle();
        assertEquals(activity.getString(R.string.disclaimer_text), message());
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about));
        settle();
        // The about dialog is checked by gathering all text in its window, which must include
        // 8.4.1.
        assertTrue(StartApp.texts(lastDialog().getWindow().getDecorView()).contains("8.4.1"));

        shadowOf(activity).clickMenuItem(R.id.mi_faq);
        Intent faq = shadowOf(activity).getNextStartedActivity();
        // The FAQ item starts WebViewActivity with the asset page in the URL extra; building that
        // activity from the same intent shows that its WebView, the first child of the content
        // view, loads that page.
        assertEquals("file:///android_asset/faq/km.htm", faq.getStringExtra("URL"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/faq/km.htm", shadowOf(webView).getLastLoadedUrl());
    }
}
