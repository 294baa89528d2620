/*
 * Gives page scripts an openUrl call, which the activity opens through an external view intent.
 */
package org.renlevex.tuxMath.game;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class EvtHandler {
    Context mContext;
    test act;

    /** Instantiate the interface and set the context */
    EvtHandler(Context c, test act) {
        mContext = c;
        this.act=act;
    }

    @JavascriptInterface
    public void openUrl(String url) {
        act.openUrl(url);
    }

}
