package org.renlevex.tuxMath.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void startLoadsTheMenuWithBothBridges() {
        test act = Robolectric.buildActivity(test.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = act.findViewById(R.id.monweb);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getJavascriptInterface("externalEvtHandler") instanceof EvtHandler);
        assertTrue(shadow.getJavascriptInterface("CookiesStoreInterface") instanceof CookiesStoreInterface);
    }
}
