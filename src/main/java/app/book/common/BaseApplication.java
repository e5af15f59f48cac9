package app.book.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import reader.core.app.lib.bible.books.Library;

/**
 * Base of the app's Application: the services that live as long as the app.
 */
public abstract class BaseApplication extends Application {
    private Library project;
    private DownloadStore downloadStore = null;

    public abstract NetworkHelper getNetworkHelper();

    public abstract BaseDataManager getSettingsFacade();

    public abstract RequestStore getRequestStore();

    public void setProject(Library project) {
        this.project = project;
    }

    /**
     * The context the request store keeps its requests in.
     */
    public Context getRequestContext() {
        return this;
    }

    /**
     * The app's preferences, the same file as BaseDataManager.getPreferences().
     */
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public DownloadStore getDownloadStore() {
        if (downloadStore == null) {
            downloadStore = new DownloadStore(this);
        }
        return downloadStore;
    }
}
