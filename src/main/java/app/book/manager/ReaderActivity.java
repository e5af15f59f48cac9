package app.book.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.Time;

import app.book.manager.data.ChapterCache;
import app.book.common.AnalyticsHelper;
import app.book.common.BaseActivity;
import app.book.common.Storage;
import app.lib.reader.config.LayoutManager;
import app.lib.reader.model.Bible;
import app.lib.reader.model.Book;
import app.lib.reader.model.Chapter;
import app.lib.reader.model.Project;

import org.sil.app.lib.common.analytics.AnalyticsEventScreenView;

/**
 * Base activity of the reader.
 *
 * The library is loaded asynchronously by {@link ReaderLoadTask}; when loading succeeds,
 * {@link ReaderActivity#onLoadComplete()} is called, otherwise the error message is shown.
 */
public abstract class ReaderActivity extends BaseActivity {
    private DownloadManager downloadManager = null;

    private Project currentBook;

    protected ChapterCache getLocalizer() {
        return getAppState().getNavigator();
    }

    protected LayoutManager getAnnotationSettings() {
        return getCurrentBook().getLayoutManager();
    }

    protected BookDataManager getAppState() {
        ReaderApp readerApplication = getReaderApp();
        return readerApplication.getPrefsHelper();
    }

    protected AnalyticsHelper getAnalyticsHelper() {
        final ReaderApp app = getReaderApp();
        return app.getAnalyticsHelper();
    }

    protected DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    @Override
    protected Storage getStorage() {
        final BookDataManager appState = getAppState();
        return appState.getStorage();
    }

    /**
     * Taken from the application on first use and registered with setProject once. Later calls
     * reuse the same instance.
     */
    protected Project getCurrentBook() {
        if (currentBook == null) {
            currentBook = getReaderApp().getBibleLibrary();
            setProject(currentBook);
        }
        return currentBook;
    }

    /**
     * The cast requires the manifest's application class to be ReaderApp, and anything else throws
     * ClassCastException.
     */
    protected ReaderApp getReaderApp() {
        return (ReaderApp)getApplicationContext();
    }

    protected void onLoadComplete() { /* override for implementation */ }

    /**
     * Zero disables the minimum display wait. Subclasses return a positive number of milliseconds
     * to enable it.
     */
    protected long getMinDisplayMillis() {
        return 0;
    }

    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it.
     * loaded starts true and errorMessage starts empty, so only a failed initialize changes them.
     */
    protected class ReaderLoadTask extends AsyncTask<Void, Integer, Void> {
        private boolean loaded = true;
        private String errorMessage = "";
        private long startTime = 0L;

        @Override
        protected Void doInBackground(Void... params) {
            BookDataManager reader = getAppState();
            loaded = reader.initialize();
            if (!loaded) {
                errorMessage = getAppState().getErrorMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // startTime is recorded only when a minimum is set. It stays 0 otherwise and is read
            // only under the same check.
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
                        // Example: with a 2000 ms minimum and a 1500 ms load, this sleeps 500 ms,
                        // while a 2500 ms load gives -500 and no sleep. The wait holds the main
                        // thread.
                        long sleepTime = getMinDisplayMillis() - (currentTime - startTime);
                        if (sleepTime > 0) {
                            Thread.sleep(sleepTime);
                        }
                    } catch (InterruptedException e) {
                        // After an interrupt, onLoadComplete still runs.
                        e.printStackTrace();
                    }
                }
                onLoadComplete();
            } else {
                // On failure, onLoadComplete is never called.
                showMessage("Reader", errorMessage);
            }
        }
    }

    protected void startSession() {
        // Sessions and screen views are sent only when the layout manager's settings are enabled.
        // getAnnotationSettings fetches the current book first if needed.
        if (getAnnotationSettings().getSettings().isEnabled()) {
            getReaderApp().getNetworkHelper().startSession();
        }
    }

    protected void endSession() {
        if (getAnnotationSettings().getSettings().isEnabled()) {
            getReaderApp().getNetworkHelper().endSession();
        }
    }

    protected void sendScreenView(Book book, Chapter chapter) {
        if (getAnnotationSettings().getSettings().isEnabled()) {

            Project currentBook = getCurrentBook();
            Bible bible = currentBook.getBible(book);

            AnalyticsEventScreenView event = new AnalyticsEventScreenView();
            event.withScreenName(book.getId());
            // Without a matching bible the event carries only the screen name. A null chapter
            // sends an empty chapter attribute.
            if (bible != null) {
                // send the bookCol, bookId, bookAbbrev, and chapter
                String chapterNumber = "";
                if (chapter != null) {
                    chapterNumber = chapter.getNumber();
                }
                event.withAttribute("bookCol", bible.getCollection());
                event.withAttribute("bookId", book.getId());
                event.withAttribute("bookAbbrev", book.getAbbreviation());
                event.withAttribute("chapter", chapterNumber);
            }
            ReaderApp app = getReaderApp();
            app.getNetworkHelper().sendScreenView(event);
        }
    }

    @Override
    protected SharedPreferences getAppPreferences() {
        final ReaderApp appApp = getReaderApp();
        return appApp.getPreferences();
    }

    protected boolean isFileAvailable(String relativePath) {
        return getAnnotationSettings().exists(relativePath);
    }

    protected boolean isBookLoaded(){
        return getCurrentBook().isLoaded();
    }
}
