/*
 * Receives the new font size whenever the text size changes.
 */
package org.sil.app.android.common.components;

public interface TextSizeListener {
    void onFontSizeChanged(int fontSize);
}
