package app.book.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the download in progress and where finished downloads went, across app starts.
 */
public class DownloadStore {
    private static final String PENDING_ID = "pending-id";
    private static final String PENDING_URL = "pending-url";
    private static final String PENDING_TITLE = "pending-title";
    private static final String PATH_PREFIX = "path:";

    private final SharedPreferences preferences;

    public DownloadStore(Context context) {
        preferences = context.getSharedPreferences("download-store", Context.MODE_PRIVATE);
    }

    /**
     * A download handed to the DownloadManager.
     */
    public static class Record {
        private final long id;
        private final String url;
        private final String title;

        public Record(long id, String url, String title) {
            this.id = id;
            this.url = url;
            this.title = title;
        }

        public long getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }

    public void setPending(Record record) {
        preferences.edit()
                .putLong(PENDING_ID, record.getId())
                .putString(PENDING_URL, record.getUrl())
                .putString(PENDING_TITLE, record.getTitle())
                .apply();
    }

    /**
     * The download in progress, or null.
     */
    public Record getPending() {
        if (!isPending()) {
            return null;
        }
        return new Record(preferences.getLong(PENDING_ID, 0), preferences.getString(PENDING_URL, ""),
                preferences.getString(PENDING_TITLE, ""));
    }

    public boolean isPending() {
        return preferences.contains(PENDING_ID);
    }

    /**
     * Records where the pending download went, and clears the pending download.
     */
    public void setDownloadedPath(String path) {
        Record pending = getPending();
        if (pending != null) {
            preferences.edit()
                    .putString(PATH_PREFIX + pending.getUrl(), path)
                    .remove(PENDING_ID)
                    .remove(PENDING_URL)
                    .remove(PENDING_TITLE)
                    .apply();
        }
    }

    /**
     * Where the download of the url went, or null when it was not downloaded.
     */
    public String getDownloadedPath(String url) {
        return preferences.getString(PATH_PREFIX + url, null);
    }
}
