/*
 * Long-click listener that returns true, consuming every long click it receives.
 */
package app.webview;

import android.view.View;
import android.view.View.OnLongClickListener;

class ConsumeLongClickListener implements OnLongClickListener {
	final ScrollableWebView webView;
	
	ConsumeLongClickListener(ScrollableWebView webView) {
		this.webView = webView;
	}
	
	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
