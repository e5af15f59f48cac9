/*
 * Stand-in for Crosswalk's UI client (org.xwalk.core), an outside library not served here. It
 * gives the view a WebChromeClient, so that the page's JavaScript dialogs and console work.
 */
package org.xwalk.core;

import android.webkit.WebChromeClient;

public class XWalkUIClient {

    final WebChromeClient webChromeClient = new WebChromeClient();

    public XWalkUIClient(XWalkView view) {
    }
}
