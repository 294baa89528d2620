/*
 * Hosts the game's bundled HTML pages in a WebView and links them to native code. On create it
 * picks a default theme once from the SIM or network country, sets up the WebView with caching off
 * and JavaScript on, exposes two script interfaces and loads the menu page. Pause and resume run
 * script that pauses or resumes the in-page game, and the back key walks WebView history, asking
 * for a second press within two seconds on the game page or when no history is left.
 */
package org.renlevex.tuxMath.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

public class test extends AppCompatActivity {

    private WebView myWebView;

    /**
     * Set by the first back press that needs confirming, and cleared by the second press or by
     * rCancelBack 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce=false;
    Handler timeOutToastBack=new Handler();
    Runnable rCancelBack=new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce=false;
        }
    };
    Toast toastBackBtn;
    String refIndex;

    private static final String TAG = "test" ;

    /**
     * Posting runs the load on the WebView's own thread, so callers on other threads can use this
     * method; refIndex must already be set.
     */
    public void goToMenu() {
        myWebView.post(new Runnable() {
            @Override
            public void run() {
                myWebView.loadUrl("file:///android_asset/".concat(refIndex));
            }
        });
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }


    /**
     * Any URL containing "game.html" counts, query strings included; before the first page load
     * getUrl gives null, so this returns false.
     */
    protected boolean isInGame(){
        String lastUrl=myWebView.getUrl();
        if (lastUrl==null) return false;
        return lastUrl.contains("game.html");
    }

    protected void execJs(String code){
        myWebView.evaluateJavascript(code,null);

    }

    @Override
    public void onBackPressed() {
        // On the game page, or with no history, the first press only arms the flag and shows a
        // toast. A second press within 2 s goes back or leaves the activity. On any other page
        // with history, one press goes back. Example: on game.html opened from index.html, the
        // first press shows the menu toast and the second returns to index.html.
        if (isInGame() || !myWebView.canGoBack()) {
            if (doubleBackToExitPressedOnce) {
                doubleBackToExitPressedOnce = false;
                // Safe to use here because toastBackBtn is always set in the same press that arms
                // the flag.
                toastBackBtn.cancel();
                timeOutToastBack.removeCallbacks(rCancelBack);
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                } else {
                    super.onBackPressed();
                }
                return;
            }
            doubleBackToExitPressedOnce = true;
            if (myWebView.canGoBack()) {
                toastBackBtn = Toast.makeText(this, getString(R.string.toastBack_menu), Toast.LENGTH_LONG);
            }
            else{
                toastBackBtn = Toast.makeText(this, getString(R.string.toastBack_sortir), Toast.LENGTH_LONG);
            }
            toastBackBtn.show();
            timeOutToastBack.postDelayed(rCancelBack, 2000);
        } else {
            myWebView.goBack();
        }
    }

    /**
     * getUserCountry returns only a lowercase two-letter code or null, so contains acts as an
     * exact match here.
     */
    public Boolean amIInAfrica() {
        String usrCountry=getUserCountry();
        final String[] africanCountries = {"za","ao","bj","bw","bi","cm","cf","cg","cd","ci","dj","er","et","ga","gm","gh","gn","gw","gq","ke","ls","lr","mg","ml","na","ne","ng","ug","rw","sn","so","sd","ss","sz","td","tg","zm","zw"};
        if (usrCountry==null) return false;
        for (int i=0;i<africanCountries.length;i++) {
            if (usrCountry.contains(africanCountries[i])){
                return true;
            }
        }
        return false;
    }

    public void handleFirstRunSettings(){
        SharedPreferences preference = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preference.edit();
        // An empty stored value means no theme was saved yet, so the country check runs only until
        // a theme is saved; commit writes it at once.
        if ("".equals(preference.getString("opt_theme",""))){
            if (amIInAfrica()){
                editor.putString("opt_theme","renlevex");
            }
            else{
                editor.putString("opt_theme","classic");
            }
            editor.commit();
        }

    }

    public String getUserCountry() {
        try {
            // A missing service or any other exception falls through to the final null.
            final TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // on CDMA the network country would be unreliable
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (isInGame()){
            // The typeof guard skips the call while the page script has not defined objGame.
            execJs("if (typeof objGame!='undefined') objGame.pause();");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInGame()){
            // Mirrors onPause, so a game paused by leaving the app resumes when it returns.
            execJs("if (typeof objGame!='undefined') objGame.unPause();");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        handleFirstRunSettings();

        myWebView = findViewById(R.id.monweb);
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        myWebView.getSettings().setAppCacheEnabled(false);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().setDefaultTextEncodingName("utf-8");
        myWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // goToMenu builds the asset URL from refIndex, so this must come before the call at the
        // end of onCreate.
        refIndex = "index.html";

        myWebView.getSettings().setJavaScriptEnabled(true);
        EvtHandler evtH=new EvtHandler(this,this);
        myWebView.addJavascriptInterface(evtH, "externalEvtHandler"); //"window.externalEvtHandler"
        CookiesStoreInterface csi=new CookiesStoreInterface(this,this);
        myWebView.addJavascriptInterface(csi,"CookiesStoreInterface"); //"window.CookiesStoreInterface"

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only bundled pages load here, as the bridges are open to them. Other links go to
                // another app.
                if (!url.startsWith("file:///android_asset/")) {
                    openUrl(url);
                    return true;
                }
                view.loadUrl(url);
                return false;
            }
        });



        // Called last, after the client and bridges are set, so the first page loads with them in
        // place.
        goToMenu();
    }
}
