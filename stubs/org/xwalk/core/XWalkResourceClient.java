/*
 * Stand-in for Crosswalk's resource client (org.xwalk.core), an outside library not served here.
 * It is bridged from a WebViewClient: a finished page calls onLoadFinished, and a followed link
 * asks shouldOverrideUrlLoading.
 */
package org.xwalk.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkResourceClient {

    final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            onLoadFinished((XWalkView) view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return XWalkResourceClient.this.shouldOverrideUrlLoading((XWalkView) view, url);
        }
    };

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    /**
     * Returns true when the app handles the link itself; the view then does not load it.
     */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
