/*
 * Crosswalk resource client that marks the view loaded and notifies its listener when a page
 * finishes. Every navigation is handed to the listener, and returning true stops Crosswalk from
 * following it.
 */
package app.webview;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

class WebResourceClient extends XWalkResourceClient {
    final ScrollableWebView webView;
    
    WebResourceClient(ScrollableWebView webView, XWalkView view) {
	    	super(view);
	    	this.webView = webView;
    }

	@Override
    public void onLoadFinished(XWalkView view, String url) {
		webView.loaded = true;
		webView.callback.onLoadFinished();
    }
	
    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
    		webView.callback.handleUrl(url);
    		return true;
    }
}
