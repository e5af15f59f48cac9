/*
 * Base for reader screens that reach shared state through the ReaderApp application: its
 * BookDataManager for storage and the chapter cache, its NetworkHelper for analytics, and its
 * preferences. The Library is taken from the app on first use and registered with setProject, and
 * the layout manager read from it gates every analytics call. ReaderLoadTask initializes the data
 * manager in the background, then either shows the error or, after an optional minimum display
 * time, calls onLoadComplete for subclasses.
 */
package app.book.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.Time;

import app.book.manager.data.ChapterCache;
import app.book.common.BaseActivity;
import app.book.common.NetworkHelper;
import app.book.common.Storage;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.common.analytics.AnalyticsEventScreenView;
import reader.core.app.lib.common.config.LayoutManager;

/**
 * Base activity of the reader.
 *
 * The library is loaded asynchronously by {@link ReaderLoadTask}; when loading succeeds,
 * {@link ReaderActivity#onLoadComplete()} is called, otherwise the error message is shown.
 */
public abstract class ReaderActivity extends BaseActivity {
    private DownloadManager downloadManager = null;

    private Library library;

    protected ChapterCache getChapterCache() {
        return getReaderState().getChapterCache();
    }

    protected LayoutManager getConfig() {
        return getLibrary().getLayoutManager();
    }

    protected BookDataManager getReaderState() {
        return getApp().getDataManager();
    }

    protected NetworkHelper getAnalyticsHelper() {
        return getApp().getNetworkHelper();
    }

    protected DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            // Fetched from the system on first request and cached for the activity's lifetime.
            downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    @Override
    public Storage getStorage() {
        return getReaderState().getStorage();
    }

    protected Library getLibrary() {
        // setProject runs only on this first fetch; later calls return the cached instance.
        if (library == null) {
            library = getApp().getBibleLibrary();
            setProject(library);
        }
        return library;
    }

    protected ReaderApp getApp() {
        return (ReaderApp)getApplicationContext();
    }

    protected void onLoadComplete() { /* override for implementation */ }

    /**
     * Zero turns off the wait in ReaderLoadTask; subclasses return a positive time in milliseconds
     * to keep the screen up at least that long.
     */
    protected long getMinDisplayMillis() {
        return 0;
    }

    protected class ReaderLoadTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Starts true; doInBackground sets it from initialize, and onPostExecute reads it on the
         * main thread.
         */
        private boolean loaded = true;
        private String errorMessage = "";
        private long startTime = 0L;

        @Override
        protected Void doInBackground(Void... params) {
            loaded = getReaderState().initialize();
            if (!loaded) {
                // Captured in the background so onPostExecute can show it without asking the data
                // manager again.
                errorMessage = getReaderState().getErrorMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The start time is only needed, and only recorded, when a minimum display time
            // applies.
            if (getMinDisplayMillis() > 0) {
                Time startTime = new Time();
                startTime.setToNow();
                this.startTime = startTime.toMillis(false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loaded) {
                if (getMinDisplayMillis() > 0) {
                    try {
                        Time time = new Time();
                        time.setToNow();
                        long currentTime = time.toMillis(false);
                        // Remaining wait: with a minimum of 2000 ms and a load of 500 ms this is
                        // 1500 ms of sleep; a 2500 ms load gives -500, so no sleep.
                        long sleepTime = getMinDisplayMillis() - (currentTime - startTime);
                        if (sleepTime > 0) {
                            Thread.sleep(sleepTime);
                        }
                    } catch (InterruptedException e) {
                        // An interrupted wait is printed and onLoadComplete still runs.
                        e.printStackTrace();
                    }
                }
                onLoadComplete();
            } else {
                // On failure onLoadComplete is not called.
                showMessage("Reader", errorMessage);
            }
        }
    }

    protected void startSession() {
        // Sessions and screen views are sent only when the layout manager's settings are enabled.
        // getConfig fetches the library first if needed.
        if (getConfig().getSettings().isEnabled()) {
            getApp().getNetworkHelper().startSession();
        }
    }

    protected void endSession() {
        if (getConfig().getSettings().isEnabled()) {
            getApp().getNetworkHelper().endSession();
        }
    }

    protected void sendScreenView(Book book, Chapter chapter) {
        if (getConfig().getSettings().isEnabled()) {

            // Without a collection for the book, only the screen name is sent, with no attributes.
            BookCollection bible = getLibrary().getCollection(book);

            AnalyticsEventScreenView event = new AnalyticsEventScreenView();
            event.withScreenName(book.getId());
            if (bible != null) {
                // send the bookCol, bookId, bookAbbrev, and chapter
                String chapterNumber = "";
                // A null chapter sends an empty chapter attribute.
                if (chapter != null) {
                    chapterNumber = chapter.getNumberText();
                }
                event.withAttribute("bookCol", bible.getId());
                event.withAttribute("bookId", book.getId());
                event.withAttribute("bookAbbrev", book.getAbbreviation());
                event.withAttribute("chapter", chapterNumber);
            }
            getApp().getNetworkHelper().sendScreenView(event);
        }
    }

    @Override
    public SharedPreferences getAppPreferences() {
        return getApp().getPreferences();
    }

    protected boolean isFileAvailable(String relativePath) {
        return getConfig().exists(relativePath);
    }

    protected boolean isInitialized(){
        // Reading this also fetches and registers the library if no earlier call did.
        return getLibrary().isLoaded();
    }
}
