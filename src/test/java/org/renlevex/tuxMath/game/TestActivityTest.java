/*
 * Robolectric tests drive the `test` activity through an `ActivityController` and check what it
 * leaves behind in the shadowed WebView, the telephony service, the activity preferences, toasts
 * and started intents. Tests that need the country set before creation rebuild the controller
 * through `startWithSim`. The others call `start` to run the lifecycle and drain the main looper.
 * The country test never starts the activity and only calls its country methods.
 */
package org.renlevex.tuxMath.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * JUnit makes a new instance for each test method, so each test begins with an activity that
     * has not yet been created.
     */
    private ActivityController<test> controller = Robolectric.buildActivity(test.class);
    /**
     * The activity is taken before `setup()` so shadows such as telephony can be configured before
     * its creation code runs.
     */
    private test act = controller.get();

    /**
     * Reads `act` on each call, so after `startWithSim` swaps the activity it shadows the new
     * instance's service.
     */
    private ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * `setup()` runs the lifecycle up to resume, and `idle()` runs any work posted to the main
     * looper before the WebView with id `monweb` is read back.
     */
    private ShadowWebView start() {
        controller.setup();
        shadowOf(getMainLooper()).idle();
        return shadowOf((WebView) act.findViewById(R.id.monweb));
    }

    /**
     * Builds a fresh controller so the SIM country is in place before creation. Preferences
     * written by an earlier instance in the same test are still seen by the new one.
     */
    private void startWithSim(String country) {
        act = (controller = Robolectric.buildActivity(test.class)).get();
        phone().setSimCountryIso(country);
        start();
    }

    /**
     * A null default tells an absent key apart from a stored value.
     */
    private String storedTheme() {
        return act.getPreferences(Context.MODE_PRIVATE).getString("opt_theme", null);
    }

    @Test
    public void startLoadsTheMenuWithBothBridges() {
        ShadowWebView web = start();
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        assertTrue(((WebView) act.findViewById(R.id.monweb)).getSettings().getJavaScriptEnabled());
        assertTrue(web.getJavascriptInterface("externalEvtHandler") instanceof EvtHandler);
        assertTrue(web.getJavascriptInterface("CookiesStoreInterface") instanceof CookiesStoreInterface);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, act.getRequestedOrientation());
    }

    /**
     * Nigeria gives "renlevex" on the first run, and a later French start keeps it. Once the
     * stored theme is blanked, the French start picks again and gets "classic".
     */
    @Test
    public void firstRunStoresAThemeByCountryAndKeepsAStoredOne() {
        startWithSim("ng");
        assertEquals("renlevex", storedTheme());
        startWithSim("fr");
        assertEquals("renlevex", storedTheme());

        // `commit()` writes synchronously, so the next start reads the blanked value.
        act.getPreferences(Context.MODE_PRIVATE).edit().putString("opt_theme", "").commit();
        startWithSim("fr");
        assertEquals("classic", storedTheme());
    }

    /**
     * The SIM country is lower-cased ("FR" gives "fr"). With an empty SIM the GSM network country
     * is used ("KE" gives "ke", which counts as Africa). On CDMA the result is null and is not
     * Africa.
     */
    @Test
    public void countryComesFromTheSimElseTheNetworkButNotOnCdma() {
        phone().setSimCountryIso("FR");
        assertEquals("fr", act.getUserCountry());
        assertFalse(act.amIInAfrica());

        phone().setSimCountryIso("");
        phone().setNetworkCountryIso("KE");
        phone().setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("ke", act.getUserCountry());
        assertTrue(act.amIInAfrica());

        phone().setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertNull(act.getUserCountry());
        assertFalse(act.amIInAfrica());
    }

    /**
     * With no WebView history, the first back press only shows the exit toast and the second
     * finishes the activity.
     */
    @Test
    public void backWithNoHistoryWarnsThenCloses() {
        start();
        act.onBackPressed();
        assertEquals(act.getString(R.string.toastBack_sortir), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    /**
     * On game.html the first press shows the menu toast. After 2000 ms the warning expires, so the
     * next press warns again instead of going back, and only a press straight after that calls
     * `goBack`.
     */
    @Test
    public void backOnTheGamePageWarnsThenGoesBackAndTheWarningExpires() {
        ShadowWebView web = start();
        web.pushEntryToHistory("file:///android_asset/index.html");
        web.pushEntryToHistory("file:///android_asset/game.html");
        act.onBackPressed();
        assertEquals(act.getString(R.string.toastBack_menu), ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        act.onBackPressed();
        assertEquals(0, web.getGoBackInvocations());
        act.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(act.isFinishing());
    }

    /**
     * Any page other than game.html goes back on the first press with no toast.
     */
    @Test
    public void backOnAnotherPageGoesBackAtOnce() {
        ShadowWebView web = start();
        web.pushEntryToHistory("file:///android_asset/index.html");
        web.pushEntryToHistory("file:///android_asset/other.html");
        act.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * On the start page pausing and resuming evaluate no script. Once game.html is current, each
     * evaluates a guarded call on `objGame`.
     */
    @Test
    public void pauseAndResumeReachTheGameOnlyOnTheGamePage() {
        ShadowWebView web = start();
        controller.pause().resume();
        assertNull(web.getLastEvaluatedJavascript());

        web.pushEntryToHistory("file:///android_asset/game.html");
        controller.pause();
        assertEquals("if (typeof objGame!='undefined') objGame.pause();", web.getLastEvaluatedJavascript());
        controller.resume();
        assertEquals("if (typeof objGame!='undefined') objGame.unPause();", web.getLastEvaluatedJavascript());
    }

    @Test
    public void openUrlStartsAViewIntent() {
        ((EvtHandler) start().getJavascriptInterface("externalEvtHandler")).openUrl("https://example.org/");
        // The shadow returns the intents that were started, consumed one at a time.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/"), intent.getData());
    }

    /**
     * `get` returns "" for a missing key, so `have` is the only way to tell a missing key from one
     * stored as "". The theme written on first run is readable through the same store.
     */
    @Test
    public void pageStorageKeepsStringsBesideTheTheme() {
        CookiesStoreInterface store = (CookiesStoreInterface) start().getJavascriptInterface("CookiesStoreInterface");
        assertEquals("classic", store.get("opt_theme"));
        store.set("score", "12");
        assertEquals("12", store.get("score"));
        assertEquals("", store.get("missing"));
        assertFalse(store.have("missing"));
        store.set("empty", "");
        assertTrue(store.have("empty"));
    }

    /**
     * An asset URL is loaded in the WebView. Any other URL returns true, leaves the last loaded
     * URL unchanged and is opened by a started activity.
     */
    @Test
    public void bundledLinksLoadInTheWebViewAndOthersInAnotherApp() {
        ShadowWebView web = start();
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) act.findViewById(R.id.monweb), "file:///android_asset/game.html");
        assertEquals("file:///android_asset/game.html", web.getLastLoadedUrl());

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading((WebView) act.findViewById(R.id.monweb), "https://example.org/"));
        assertEquals("file:///android_asset/game.html", web.getLastLoadedUrl());
        assertEquals(Uri.parse("https://example.org/"), shadowOf(act).getNextStartedActivity().getData());
    }
}
