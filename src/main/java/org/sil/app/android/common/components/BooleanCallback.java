package org.sil.app.android.common.components;

/**
 * Receives the yes/no outcome of a check.
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
