/*
 * Builds the object exposed to a WebView's JavaScript: createJsInterface wraps a context and a
 * WebListener in a VerseJsBridge, whose @JavascriptInterface methods pass each call straight to
 * the listener. Only public methods with that annotation can be called from page script.
 */
package app.book.manager;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.book.manager.ui.WebListener;
import app.book.common.BaseWebBridgeFactory;

public class WebBridgeFactory extends BaseWebBridgeFactory {

    public Object createJsInterface(Context context, WebListener listener) {
        return new WebBridgeFactory.VerseJsBridge(context, listener);
    }

    /**
     * WebView invokes these methods on its own background thread, not the main thread, so listener
     * implementations must not assume the UI thread.
     */
    public class VerseJsBridge {
        Context context;
        WebListener listener;

        VerseJsBridge(Context context, WebListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            listener.showToast(context, toast);
        }

        @JavascriptInterface
        public void scrollToYPos(String verseId, String number) {
            // Ids and numbers arrive as strings from JavaScript; any parsing is left to the
            // listener.
            listener.scrollToYPos(verseId, number);
        }

        @JavascriptInterface
        public void addVersePosition(String verseId, String verseRef, String number) {
            listener.addVersePosition(verseId, verseRef, number);
        }

        @JavascriptInterface
        public void addSectionHeadingPosition(String groupId, String sectionId, String heading) {
            listener.addSectionHeadingPosition(groupId, sectionId, heading);
        }

        @JavascriptInterface
        public void log(String msg) {
            listener.log(msg);
        }

        @JavascriptInterface
        public void finishedUpdatingVersePositions() {
            listener.finishedUpdatingVersePositions();
        }
    }
}
