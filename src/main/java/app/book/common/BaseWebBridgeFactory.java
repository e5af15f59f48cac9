package app.book.common;

import android.content.Context;

import app.book.manager.ui.WebListener;

/**
 * Creates the object that a page's JavaScript calls.
 */
public abstract class BaseWebBridgeFactory {
    public abstract Object createJsInterface(Context context, WebListener listener);
}
