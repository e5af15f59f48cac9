package org.sil.app.android.common.components;

import android.app.Activity;

/**
 * A web view that shows the pages of the reader.
 */
public interface WebViewComponent {
    void destroyView();

    void onPause();

    void onResume();

    void freeMemory();

    void trimMemory();

    void setup(WebViewListener listener);

    void setupWithJavascriptInterface(WebViewListener listener, Activity activity, Object interfaceObject,
            String interfaceName);

    void disableLongClick();

    void disableOverScroll();

    /**
     * Loads an HTML document whose relative links resolve against the assets.
     */
    void loadHtml(String html);

    void loadUrl(String url);

    void clear();

    boolean isLoaded();

    void runJavascript(String code);

    void scrollToPosition(int yScrollPos, boolean smart);

    int getScrollYPosition();

    float getScale();

    void setAllowFullScreen(boolean allow);

    void setBackgroundColor(int color);

    void setFullyZoomedOut(boolean zoomedOut);

    void setScrollbarFadingEnabled(boolean fading);
}
