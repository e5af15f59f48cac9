/*
 * Holds the open project's state: every collection, the subset on screen, layout and settings
 * configuration, search results and the reader's position (book, chapter, verse). refreshLayout
 * derives the visible collections from the current layout mode, and setLayout also calls it. The
 * current collection is the first visible one. reset empties the collections, the position and the
 * search state and replaces the configuration objects, so a configuration can be read again.
 * needsReset reports whether that is required.
 */
package reader.core.app.lib.bible.books;

import java.util.ArrayList;
import java.util.List;

import reader.core.app.lib.bible.contents.ContentsConfig;
import reader.core.app.lib.bible.display.LayoutMode;
import reader.core.app.lib.bible.history.History;
import reader.core.app.lib.bible.layouts.Layout;
import reader.core.app.lib.common.BaseWorkspace;
import reader.core.app.lib.common.Device;
import reader.core.app.lib.common.config.LayoutManager;
import reader.core.app.lib.common.config.SearchInfo;
import reader.core.app.lib.common.config.settings.SettingsList;

/**
 * The project: its collections and configuration, and where the user is.
 */
public class Library extends BaseWorkspace {

    private final String folder;

    /**
     * Final and untouched by reset.
     */
    private final Device device = new Device();

    /**
     * getAllCollections hands out this list itself, and callers fill it.
     */
    private final List<BookCollection> collections = new ArrayList<>();

    /**
     * A derived list that only refreshLayout rebuilds. It never holds the same collection twice or
     * more collections than the layout mode allows.
     */
    private final List<BookCollection> visibleCollections = new ArrayList<>();

    private final List<SearchResult> searchResults = new ArrayList<>();

    private LayoutManager layoutManager = new LayoutManager();

    private SettingsList settingsList = new SettingsList();

    private ContentsConfig contentsConfig;

    private SearchInfo searchInfo;

    private History history;

    private Book currentBook;

    private Chapter currentChapter;

    private String selectedVerse = "";

    private String currentLabel = "";

    private boolean editing;

    /**
     * Doubles as the reset flag: needsReset returns it unchanged.
     */
    private boolean loaded;

    /**
     * @param folder the folder of the project's files, "" for a project in the app's assets
     */
    public Library(String folder) {
        // The base workspace starts with an empty name, and reset sets it to "" again.
        super("");
        this.folder = folder;
    }

    public boolean isStandalone() {
        return folder.isEmpty();
    }

    public Device getDevice() {
        return device;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * True when a configuration was read before and must be cleared before reading it again.
     */
    public boolean needsReset() {
        return loaded;
    }

    /**
     * Replaces the layout manager and the settings list with new objects rather than clearing
     * them, so references held elsewhere keep the old ones. The folder and device survive.
     */
    public void reset() {
        collections.clear();
        visibleCollections.clear();
        searchResults.clear();
        layoutManager = new LayoutManager();
        settingsList = new SettingsList();
        contentsConfig = null;
        searchInfo = null;
        history = null;
        currentBook = null;
        currentChapter = null;
        selectedVerse = "";
        editing = false;
        loaded = false;
        setName("");
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Takes the collections of a layout (e.g. of a contents item) into the layout of its mode.
     */
    public void setLayout(Layout layout) {
        // Finds the stored layout for the incoming layout's mode and copies the incoming
        // collection ids into it. If both are the same object, or no layout is stored for that
        // mode, nothing is copied, but the visible collections are still rebuilt.
        Layout target = layoutManager.getLayouts().get(layout.getMode());
        if (target != null && target != layout) {
            target.getBookCollections().clear();
            for (String id : layout.getBookCollections().getIds()) {
                target.getBookCollections().addById(id);
            }
        }
        refreshLayout();
    }

    /**
     * The visible collections become those of the current layout (at least one).
     */
    public void refreshLayout() {
        visibleCollections.clear();
        LayoutMode mode = layoutManager.getCurrentLayout();
        Layout layout = layoutManager.getLayouts().get(mode);
        // Single-pane shows one collection and two-pane two; any other mode has no limit.
        int max = mode == LayoutMode.SINGLE_PANE ? 1 : mode == LayoutMode.TWO_PANE ? 2 : Integer.MAX_VALUE;
        for (int i = 0; layout != null && i < layout.getBookCollections().size(); i++) {
            BookCollection collection = layout.getBookCollections().get(i);
            // Skips null entries and repeats. In two-pane mode, a layout listing C01, C01, C02
            // shows C01 and C02.
            if (collection != null && !visibleCollections.contains(collection) && visibleCollections.size() < max) {
                visibleCollections.add(collection);
            }
        }
        // If the layout yields nothing, the first collection is shown, so the list is never empty
        // while any collection exists.
        if (visibleCollections.isEmpty() && !collections.isEmpty()) {
            visibleCollections.add(collections.get(0));
        }
    }

    public BookCollection getCurrentCollection() {
        if (!visibleCollections.isEmpty()) {
            return visibleCollections.get(0);
        }
        // Covers the state before refreshLayout fills the visible list; null when there are no
        // collections.
        return collections.isEmpty() ? null : collections.get(0);
    }

    /**
     * The collections on screen (first: the current one).
     */
    public List<BookCollection> getVisibleCollections() {
        return visibleCollections;
    }

    public List<BookCollection> getAllCollections() {
        return collections;
    }

    public BookCollection getCollectionById(String id) {
        for (BookCollection collection : collections) {
            if (collection.getId().equals(id)) {
                return collection;
            }
        }
        return null;
    }

    /**
     * Returns the first collection, in list order, that has a book with this id. Books with the
     * same id in later collections are not reached.
     */
    public BookCollection findCollectionWithBook(String bookId) {
        for (BookCollection collection : collections) {
            if (collection.hasBook(bookId)) {
                return collection;
            }
        }
        return null;
    }

    /**
     * Matches through the list's contains, so it finds the collection that holds this particular
     * book object.
     */
    public BookCollection getCollection(Book book) {
        for (BookCollection collection : collections) {
            if (collection.getBooks().contains(book)) {
                return collection;
            }
        }
        return null;
    }

    public boolean hasBook(String bookId) {
        return findCollectionWithBook(bookId) != null;
    }

    /**
     * The chapters that get a page (placeholders are left out with "hide-empty-chapters").
     */
    public List<Chapter> getChapterList(Book book) {
        // Without the feature, the book's own chapter list is returned, so changes to it reach the
        // book. With the feature, a new filtered list is returned.
        if (!layoutManager.isFeatureEnabled("hide-empty-chapters")) {
            return book.getChapters();
        }
        List<Chapter> result = new ArrayList<>();
        for (Chapter chapter : book.getChapters()) {
            if (!chapter.isPlaceholder()) {
                result.add(chapter);
            }
        }
        return result;
    }

    public Book getCurrentBook() {
        return currentBook;
    }

    public void setCurrentBook(Book currentBook) {
        this.currentBook = currentBook;
    }

    /**
     * The current chapter; null for the introduction.
     */
    public Chapter getCurrentChapter() {
        return currentChapter;
    }

    public void setCurrentChapter(Chapter currentChapter) {
        this.currentChapter = currentChapter;
        // Keeps the book's own current chapter in step. Passing null for the introduction leaves
        // the book's previous chapter as it was. Set the book first: otherwise the chapter is
        // recorded on the previous book.
        if (currentBook != null && currentChapter != null) {
            currentBook.setCurrentChapter(currentChapter);
        }
    }

    /**
     * Audio follows the current chapter, so it is null on the introduction.
     */
    public Chapter getAudioChapter() {
        return currentChapter;
    }

    public String getSelectedVerse() {
        return selectedVerse;
    }

    public void setSelectedVerse(String selectedVerse) {
        // Null is stored as "" so callers can test isEmpty.
        this.selectedVerse = selectedVerse != null ? selectedVerse : "";
    }

    public void setCurrentLabel(String currentLabel) {
        this.currentLabel = currentLabel;
    }

    public boolean hasContents() {
        // Contents exist only when a config with a home menu is set.
        return contentsConfig != null && contentsConfig.getHomeMenu() != null;
    }

    public ContentsConfig getContentsConfig() {
        return contentsConfig;
    }

    public void setContentsConfig(ContentsConfig contentsConfig) {
        this.contentsConfig = contentsConfig;
    }

    public SettingsList getSettingsList() {
        return settingsList;
    }

    public boolean isSettingsEnabled() {
        return !settingsList.getSettings().isEmpty();
    }

    public boolean hasAnnotationPanel() {
        return layoutManager.isAnnotationsEnabled();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isReadOnly() {
        // With no current book, the library counts as read-only.
        return currentBook == null || currentBook.isReadOnly();
    }

    /**
     * Must run before addSearchResult, which counts each result on searchInfo; searchInfo is null
     * until then and after reset.
     */
    public void startSearch() {
        searchInfo = new SearchInfo();
        searchResults.clear();
    }

    public void addSearchResult(SearchResult result) {
        searchResults.add(result);
        searchInfo.addResult();
    }

    public boolean hasSearchResults() {
        return !searchResults.isEmpty();
    }

    public List<SearchResult> getSearchResults() {
        return searchResults;
    }

    public SearchInfo getSearchInfo() {
        return searchInfo;
    }

    public boolean hasHistory() {
        // A history that is set but empty counts as none.
        return history != null && !history.isEmpty();
    }

    public History getHistory() {
        return history;
    }

    public void setHistory(History history) {
        this.history = history;
    }
}
