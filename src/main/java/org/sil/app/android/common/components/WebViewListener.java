package org.sil.app.android.common.components;

/**
 * Events of a web view component.
 */
public interface WebViewListener {
    void onScrollChanged();

    void onLoadFinished();

    /**
     * A link was followed; the component does not load it itself.
     */
    void handleUrl(String url);
}
