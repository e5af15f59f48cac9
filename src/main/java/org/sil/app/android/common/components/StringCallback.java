package org.sil.app.android.common.components;

/**
 * Receives a value chosen or entered by the user.
 */
public abstract class StringCallback {
    public abstract void onValue(String value);
}
