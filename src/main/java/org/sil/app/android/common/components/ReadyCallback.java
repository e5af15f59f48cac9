package org.sil.app.android.common.components;

/**
 * Called once something the caller waited for is ready.
 */
public interface ReadyCallback {
    void onReady();
}
