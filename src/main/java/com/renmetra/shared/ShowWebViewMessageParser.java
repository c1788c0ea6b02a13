/*
 * Handles a message from the native bridge: when its opr value is show_webview, it opens
 * WebViewActivity over the current game activity and passes on the title and url from the message.
 */
package com.renmetra.shared;

import android.content.Intent;

public final class ShowWebViewMessageParser {
    ///////////////////////////////////////////////////////////////////////////
    //
    // Variable
    //
    ///////////////////////////////////////////////////////////////////////////
    private static final String OPR_SHOW_WEBVIEW = "show_webview";

    ///////////////////////////////////////////////////////////////////////////
    //
    // General
    //
    ///////////////////////////////////////////////////////////////////////////
    public static boolean parse(JniBridgeParameter messageParameter) {
        boolean isHandled = false;
        String opr = messageParameter.getStringForKey("opr", "");
        GameActivity currentGameActivity = GlobalVariables.currentGameActivity;

        if (opr.equals(OPR_SHOW_WEBVIEW)) {
            // The message counts as handled even when no game activity is current, and then
            // nothing opens; any other opr, including a missing one read as empty, returns false.
            isHandled = true;

            if (currentGameActivity != null) {
                Intent intent = new Intent(currentGameActivity, WebViewActivity.class);
                currentGameActivity.startActivity(intent);
                // Title and url go to static setters on WebViewActivity rather than into intent
                // extras; missing keys become empty strings.
                WebViewActivity.setTitle(messageParameter.getStringForKey("title", ""));
                WebViewActivity.setUrl(messageParameter.getStringForKey("url", ""));
            }
        }

        return isHandled;
    }
}
