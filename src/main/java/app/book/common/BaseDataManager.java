package app.book.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import reader.core.app.lib.common.BaseWorkspace;

/**
 * Base of the app's data manager: its context, preferences, storage and the last error.
 */
public abstract class BaseDataManager {
    protected Context context;
    private Storage storage = null;
    private String errorMessage = "";

    public BaseDataManager(Context context) {
        this.context = context;
    }

    /**
     * The app's preferences, the same file as BaseApplication.getPreferences().
     */
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Storage getStorage() {
        if (storage == null) {
            storage = new Storage(context);
        }
        return storage;
    }

    public void reportError(String message) {
        Log.e("DataManager", message);
        errorMessage = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Applies the settings the user stored.
     */
    public abstract void applySettings();

    protected abstract BaseWorkspace getBaseWorkspace();
}
