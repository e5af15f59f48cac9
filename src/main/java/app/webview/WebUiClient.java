/*
 * Crosswalk UI client that keeps its view but overrides no callbacks, leaving Crosswalk defaults.
 */
package app.webview;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

class WebUiClient extends XWalkUIClient {

	final ScrollableWebView webView;
	
	WebUiClient(ScrollableWebView webView, XWalkView view) {
		super(view);
		this.webView = webView;
	}
}
