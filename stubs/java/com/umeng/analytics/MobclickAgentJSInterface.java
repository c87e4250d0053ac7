/*
 * Stand-in for the Umeng analytics web bridge, which no registry serves. It hands the page's
 * chrome client on to the WebView, as the bridge does before adding its statistics calls.
 */
package com.umeng.analytics;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MobclickAgentJSInterface {

    public MobclickAgentJSInterface(Context context, WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }
}
