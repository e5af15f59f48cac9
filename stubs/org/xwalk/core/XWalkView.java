/*
 * Stand-in for the Crosswalk web view (org.xwalk.core), an outside library not served here. It
 * keeps the members the app calls and does their work with the platform's android.webkit.WebView.
 */
package org.xwalk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

public class XWalkView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public XWalkView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Shows the content with url as its base address, or loads url itself when content is null.
     * It calls WebView's own loaders, so that a subclass's loadUrl may call this method.
     */
    public void load(String url, String content) {
        if (content != null) {
            super.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        } else {
            super.loadUrl(url);
        }
    }

    public void setResourceClient(XWalkResourceClient client) {
        setWebViewClient(client.webViewClient);
    }

    public void setUIClient(XWalkUIClient client) {
        setWebChromeClient(client.webChromeClient);
    }

    public void onDestroy() {
        destroy();
    }
}
