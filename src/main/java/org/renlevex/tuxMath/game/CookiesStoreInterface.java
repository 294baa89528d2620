/*
 * Gives page scripts string key-value storage: set, get and have read and write the activity's
 * private preferences, so values persist across launches.
 */
package org.renlevex.tuxMath.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

public class CookiesStoreInterface {
    Context mContext;
    test act;
    SharedPreferences sharedPreferences;

    /** Instantiate the interface and set the context */
    CookiesStoreInterface(Context c, test act) {
        mContext = c;
        this.act=act;
        // This is the same preferences file that handleFirstRunSettings writes, so pages can read
        // opt_theme through get.
        sharedPreferences=act.getPreferences(Context.MODE_PRIVATE);
    }


    @JavascriptInterface
    public void set(String name, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        // commit writes to disk before returning, blocking the calling thread.
        editor.commit();
    }

    @JavascriptInterface
    public String get(String name) {
        // A missing key and a stored empty string both return "", so pages use have to tell them
        // apart.
        return sharedPreferences.getString(name, "");
    }

    @JavascriptInterface
    public boolean have(String name) {
        return sharedPreferences.contains(name);
    }

}
