package app.book.manager;

import java.util.ArrayList;
import java.util.List;

import app.book.manager.data.BookStore;
import app.book.manager.data.NoteManager;
import app.book.common.BaseApplication;
import app.book.common.BaseDataManager;
import app.book.common.BaseWebBridgeFactory;
import app.book.common.NetworkHelper;
import app.book.common.RequestStore;
import app.lib.reader.model.Project;

public class ReaderApp extends BaseApplication {
    private Project bibleLibrary;
    private BookStore bookStore;
    private NoteManager noteManager;
    private NetworkHelper networkHelper = null;
    private RequestStore requestStore = null;

    private BookDataManager prefsHelper = null;

    private List<String> pendingLinks;

    /**
     * Created on the first call and reused afterwards, and getSettingsFacade returns this same
     * instance.
     */
    public BookDataManager getPrefsHelper() {
        if (prefsHelper == null) {
            prefsHelper = new BookDataManager(this);
        }
        return prefsHelper;
    }

    /**
     * The null check lets this run before onCreate, and it then reports no links.
     */
    public boolean hasPendingLinks() {
        if (pendingLinks != null && !pendingLinks.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Removes and returns the most recently added pending link.
     *
     * @return the link, or an empty string if none is pending
     */
    public String takePendingLink() {
        // Links are inserted at index 0, so index 0 is always the newest. An added empty link
        // cannot be told apart from none pending.
        if (hasPendingLinks()) {
            String link = pendingLinks.get(0);
            pendingLinks.remove(0);
            return link;
        } else {
            return "";
        }
    }

    /**
     * Only valid after onCreate has created the list, because pendingLinks is null before that.
     */
    public void addPendingLink(String link) {
        pendingLinks.add(0, link);
    }

    @Override
    public NetworkHelper getNetworkHelper() {
        return networkHelper;
    }

    @Override
    public BaseDataManager getSettingsFacade() {
        return getPrefsHelper();
    }

    @Override
    public RequestStore getRequestStore() {
        return requestStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The same Project instance is registered here and returned by getBibleLibrary.
        bibleLibrary = new Project("");
        setProject(bibleLibrary);

        networkHelper = new NetworkHelper(this);
        requestStore = new RequestStore(getRequestContext());
        bookStore = new BookStore();
        noteManager = new NoteManager(this);
        pendingLinks = new ArrayList<>();
    }

    public void clearPendingLinks() {
        if (pendingLinks != null) {
            pendingLinks.clear();
        }
    }

    public BookStore getBookStore() {
        return bookStore;
    }

    public NoteManager getNoteManager() {
        return noteManager;
    }

    public BaseWebBridgeFactory createWebBridge() {
        return new WebBridgeFactory();
    }

    public Project getBibleLibrary() {
        return bibleLibrary;
    }
}
