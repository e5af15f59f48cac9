/*
 * Application object holding process-wide services: the Library, audio manager, annotation loader,
 * network helper and request store are created in onCreate, while the data manager and service
 * manager are built on first request. Activities and AnnotationLoader reach these by casting the
 * application context to ReaderApp. It also keeps a list of pending links handled last-in,
 * first-out.
 */
package app.book.manager;

import java.util.ArrayList;
import java.util.List;

import app.book.common.BaseApplication;
import app.book.common.BaseDataManager;
import app.book.common.BaseWebBridgeFactory;
import app.book.common.NetworkHelper;
import app.book.common.RequestStore;
import app.book.common.ServiceManager;
import reader.core.app.android.bible.audio.AudioManager;
import reader.core.app.lib.bible.books.Library;

public class ReaderApp extends BaseApplication {
    private Library bibleLibrary;
    private AudioManager audioManager;
    private AnnotationLoader annotationLoader;
    private NetworkHelper networkHelper = null;
    private RequestStore requestStore = null;
    private ServiceManager serviceManager = null;

    private BookDataManager dataManager = null;

    /**
     * Newest link at index 0; null until onCreate runs.
     */
    private List<String> pendingLinks;

    public BookDataManager getDataManager() {
        if (dataManager == null) {
            // Built on first call and reused, so all callers share one instance.
            dataManager = new BookDataManager(this);
        }
        return dataManager;
    }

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
        if (hasPendingLinks()) {
            // For example, adding "a" then "b" makes calls return "b", then "a", then an empty
            // string.
            String link = pendingLinks.get(0);
            pendingLinks.remove(0);
            return link;
        } else {
            return "";
        }
    }

    public void addPendingLink(String link) {
        // Needs onCreate to have created the list.
        pendingLinks.add(0, link);
    }

    @Override
    public NetworkHelper getNetworkHelper() {
        return networkHelper;
    }

    @Override
    public BaseDataManager getSettingsFacade() {
        // The settings facade is the same lazily created data manager returned by getDataManager.
        return getDataManager();
    }

    @Override
    public RequestStore getRequestStore() {
        return requestStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The same Library instance is registered here and returned by getBibleLibrary.
        bibleLibrary = new Library("");
        setProject(bibleLibrary);

        networkHelper = new NetworkHelper(this);
        requestStore = new RequestStore(getRequestContext());
        audioManager = new AudioManager();
        // The loader gets this object as context, so its cast to ReaderApp finds this instance.
        annotationLoader = new AnnotationLoader(this, bibleLibrary);
        pendingLinks = new ArrayList<>();
    }

    public void clearPendingLinks() {
        if (pendingLinks != null) {
            pendingLinks.clear();
        }
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public AnnotationLoader getAnnotationLoader() {
        return annotationLoader;
    }

    public BaseWebBridgeFactory createWebBridge() {
        return new WebBridgeFactory();
    }

    public Library getBibleLibrary() {
        return bibleLibrary;
    }

    public ServiceManager getServiceManager() {
        if (serviceManager == null) {
            serviceManager = new ServiceManager();
        }
        return serviceManager;
    }

    /**
     * The audio toolbar takes the place of the book and chapter selectors in the title area.
     */
    public boolean isAudioBarEnabled() {
        // Reads the library created in onCreate.
        return bibleLibrary.getLayoutManager().isFeatureEnabled("audio-toolbar");
    }
}
