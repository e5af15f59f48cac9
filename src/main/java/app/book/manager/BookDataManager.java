package app.book.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import app.book.common.BaseDataManager;
import app.storage.PathUtils;
import app.book.manager.data.ChapterCache;
import reader.core.app.lib.bible.BookHelper;
import reader.core.app.lib.bible.check.StorageStatus;
import reader.core.app.lib.bible.layouts.Layout;
import reader.core.app.lib.common.config.LayoutManager;
import reader.core.app.lib.bible.display.PopupTextBuilder;
import reader.core.app.lib.bible.display.LayoutMode;
import reader.core.app.lib.bible.display.PageBuilder;
import reader.core.app.lib.bible.display.VerseListener;
import reader.core.app.lib.bible.history.History;
import reader.core.app.lib.bible.history.HistoryReader;
import reader.core.app.lib.bible.history.HistoryWriter;
import reader.core.app.lib.bible.io.config.ConfigReader;
import reader.core.app.lib.bible.io.sfm.SfmConverter;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.BookType;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.ItemList;
import reader.core.app.lib.bible.books.PagePosition;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.common.BaseWorkspace;
import reader.core.app.lib.common.IOHelper;
import reader.core.app.lib.common.platform.Platform;
import reader.core.app.lib.common.settings.FeatureSettings;
import reader.core.app.lib.common.settings.ResourceFile;
import reader.core.app.lib.common.utils.FileUtils;
import reader.core.app.lib.common.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Manages and loads content of books (and the bible)
 */
public class BookDataManager extends BaseDataManager implements VerseListener {

    /**
     * Taken from the constructor argument; also used to look up the workspace and to start
     * services.
     */
    private ReaderApp app;

    private Library workspace;

    /**
     * Chapter cache, created on first use
     */
    private ChapterCache chapterCache;

    /**
     * Illustrations found in the assets, passed to the page builder
     */
    private List<String> illustrations = null;

    /**
     * Constructor
     * @param context a reference to the application
     */
    public BookDataManager(Context context) {

        super(context);
        // The context must be the ReaderApp: any other context type throws ClassCastException
        // here.
        this.app = (ReaderApp)context;
    }

    /**
     * Returns the name of the file to keep the history in
     */
    private String historyFile() {
        // The file sits in a "history" folder under the storage root, so
        // "<root>/history/history.xml".
        return PathUtils.combine(historyDirectory(), "history.xml");
    }

    /**
     * Returns the name of the directory that contains the history file
     */
    private String historyDirectory() {
        return PathUtils.combine(getStorage().getRootFolder(), "history");
    }


    /**
     * Extracts the reference for the last book that was opened by the user
     * @return Unique reference for the book is returned
     */
    private String getSavedBook() {

        // Returns null when preferences are unavailable, and an empty string when no book was
        // saved; hasSavedBook treats both as no saved book.
        String result = null;
        SharedPreferences settings = getPreferences();
        if (settings != null)
            result = settings.getString("book", "");

        return result;
    }

    /**
     * Gets the chapter the user was last looking at
     * @return Number of the chapter
     */
    private int getSavedChapter() {

        // -1 means no chapter was saved; getStartChapter then falls back to the layout's default
        // chapter.
        int result = -1;
        SharedPreferences settings = getPreferences();
        if (settings != null)
            result = settings.getInt("chapter", -1);

        return result;
    }

    /**
     * Restores the user's last layouts
     */
    private void restoreLayouts() {

        SharedPreferences settings = getPreferences();

        // Saved collection ids replace the configured ones only when an id was stored; otherwise
        // the configuration's collections are kept.
        String collectionId = settings.getString("layout-single-bc", "");
        if (StringUtils.isNotEmpty(collectionId))
        {
            Layout layout = getLayoutManager().getLayouts().get(LayoutMode.SINGLE_PANE);
            layout.getBookCollections().clear();
            layout.getBookCollections().addById(collectionId);
        }

        collectionId = settings.getString("layout-two-pane-bc1", "");
        String collectionId2 = settings.getString("layout-two-pane-bc2", "");
        // The second collection and the pane sizes are restored only when a first collection was
        // saved. A size of -1, the default here, means none was saved.
        if (StringUtils.isNotEmpty(collectionId))
        {
            Layout layout = getLayoutManager().getLayouts().get(LayoutMode.TWO_PANE);
            layout.getBookCollections().clear();
            layout.getBookCollections().addById(collectionId);
            if (StringUtils.isNotEmpty(collectionId2)) {
                layout.getBookCollections().addById(collectionId2);
            }

            int paneSize = settings.getInt("layout-two-pane-size-portrait", -1);
            if (paneSize >= 0) {
                layout.getProperties().setInt("size-portrait", paneSize);
            }

            paneSize = settings.getInt("layout-two-pane-size-landscape", -1);
            if (paneSize >= 0) {
                layout.getProperties().setInt("size-landscape", paneSize);
            }
        }

        // Up to three collections are restored. saveLayouts writes an empty third id when fewer
        // are open, so an empty value adds nothing.
        collectionId = settings.getString("layout-verse-by-verse-bc1", "");
        collectionId2 = settings.getString("layout-verse-by-verse-bc2", "");
        String collectionId3 = settings.getString("layout-verse-by-verse-bc3", "");
        if (StringUtils.isNotEmpty(collectionId))
        {
            Layout layout = getLayoutManager().getLayouts().get(LayoutMode.VERSE_BY_VERSE);
            layout.getBookCollections().clear();
            layout.getBookCollections().addById(collectionId);
            if (StringUtils.isNotEmpty(collectionId2)) {
                layout.getBookCollections().addById(collectionId2);
            }
            if (StringUtils.isNotEmpty(collectionId3)) {
                layout.getBookCollections().addById(collectionId3);
            }
        }

        // if the project has less than 2 collections, change to single-pane
        if (getWorkspace().getAllCollections().size() < 2) {
            getLayoutManager().setCurrentLayout(LayoutMode.SINGLE_PANE);
        } else {
            // Without a saved layout name, the default type of the layouts is used.
            String layoutName = settings.getString("current-layout",
                    getLayoutManager().getLayouts().getDefaultType().getName());
            getLayoutManager().setCurrentLayout(LayoutMode.fromName(layoutName));
        }

        // Runs after the current layout is chosen, so the refresh uses the final layout.
        getWorkspace().refreshLayout();
    }

    private boolean isStandalone() {
        return getWorkspace().isStandalone();
    }

    /**
     * Reports any problems with storage to the user (if there are any).
     * @return False if there are problems.
     */
    private boolean validateStorage() {

        // Returns the same status that is reported, so callers can react to it or ignore it.
        StorageStatus cs = BookHelper.checkStorage(getStorage(), getWorkspace());

        if (!cs.isOk()) {
            reportError(cs.getMessage());
        }

        return cs.isOk();
    }

    /**
     * Get chapter based on page position
     * @param book reference to the book
     * @param position position of the page
     * @return the chapter at that position or null
     */
    private Chapter getChapterAt(Book book, int position) {

        // Returns null for the intro page and for positions outside the chapter list.
        Chapter chapter = null;

        List<Chapter> chapters = getWorkspace().getChapterList(book);

        // With an intro page, position 0 becomes -1 and yields null, and position 3 maps to list
        // index 2.
        if (book.hasIntroduction()) {
            // position 0 is the introduction page
            position = position - 1;
        }

        if (position >= 0 && position < chapters.size()) {
            chapter = chapters.get(position);
        }

        return chapter;
    }

    /**
     * Populates the history store using information from history file
     * @param history reference to the empty store
     */
    private void loadHistory(History history) {

        // The store stays empty when the file is missing or cannot be read; an IOException is only
        // logged.
        String filename = historyFile();

        if (FileUtils.exists(filename)) {
            StringBuilder data = IOHelper.readFile(filename);

            if (data != null) {
                try {
                    // The text read from the file is turned back into UTF-8 bytes because the
                    // reader takes a stream.
                    ByteArrayInputStream instream = new ByteArrayInputStream(data.toString()
                            .getBytes("UTF-8"));

                    try {
                        HistoryReader history_loader = new HistoryReader();
                        history_loader.setHistory(history);
                        history_loader.setInput(instream);

                        history_loader.parse();

                    } finally {
                        // Closed in the finally block, so the stream is released even when parsing
                        // throws.
                        instream.close();
                    }

                } catch (IOException exc) {
                    Log.e("History", exc.getMessage());
                }
            }
        }
    }

    /**
     * Applies information from AnnotationLoader object to all chapters in book
     * @param book_ref reference to the collection of the book
     * @param book reference to the book whose chapters need an update
     * @param loader reference to the object with updated information
     */
    private void applyAnnotations(BookCollection book_ref, Book book,
                               AnnotationLoader loader) {

        // Annotations are applied to every chapter of the book, in chapter order.
        for (Chapter chapter : book.getChapters()) {
            loader.loadAnnotation(book_ref, book, chapter);
        }
    }

    /**
     * Also loads chapters immediately before and after the start chapter
     * @param builder page builder used for displaying chapters
     * @param book_ref reference to the collection of the book
     * @param book reference to the current book
     */
    private void loadAdjacentChapters(PageBuilder builder,
                                        BookCollection book_ref,
                                        Book book) {

        // Shows up to three chapters in this order: the start chapter, the next one, then the
        // previous one. For example, start 5 shows 5, 6 and 4, and start 1 shows 1 and 2.
        if (!book.getChapters().isEmpty())
        {
            int startChapter = getStartChapter(book);

            Chapter chapter = null;
            // A start chapter of zero or less uses the first two entries of the chapter list
            // instead of chapter numbers.
            if (startChapter > 0) {
                // current chapter
                chapter = book.getChapter(startChapter);
                if (chapter != null) {
                    showChapter(builder, book_ref, book, chapter);
                }

                // next chapter
                chapter = book.getChapter(startChapter+1);
                if (chapter != null) {
                    showChapter(builder, book_ref, book, chapter);
                }

                // Chapter 1 has no prior chapter, so the method returns without a third page.
                if (startChapter > 1) {
                    // prior chapter
                    chapter = book.getChapter(startChapter-1);
                    if (chapter == null)
                        return;
                } else {
                  return;
                }
            } else {
                // start with the first chapter
                chapter = book.getChapters().get(0);
                showChapter(builder, book_ref, book, chapter);

                // A book with a single chapter shows just that chapter.
                if (book.getChapters().size() > 1) {
                    // second chapter
                    chapter = book.getChapters().get(1);
                } else {
                    return;
                }
            }

            // show the remaining chapter
            showChapter(builder, book_ref, book, chapter);
        }
    }

    /**
     * Use provided page builder to show the given chapter
     * @param builder page builder that is being used for displaying chapter
     * @param book_ref reference to the collection of the book
     * @param book reference to the book
     * @param chapter reference to chapter that is being displayed
     */
    private void showChapter(PageBuilder builder,
                             BookCollection book_ref,
                             Book book,
                             Chapter chapter) {

        // Caches the chapter before it is added to the page builder.
        getChapterCache().cacheChapter(book, chapter);
        builder.addChapter(book_ref, book, chapter);
    }

    /**
     * Loads the specified chapter into memory
     * @param context Android context
     * @param book_ref reference to the collection of the book
     * @param book reference to the book
     * @param chapter reference to the chapter being loaded
     */
    private boolean loadChapterFromAssets(Context context, BookCollection book_ref, Book book,
                                    Chapter chapter) {
        // Returns true whenever the chapter's file lines were found, whatever readChapter does
        // with them.
        boolean result = false;

        Log.i("DataManager", "Loading chapter from assets: " +
                book_ref.getId() + "-" + book.getId() +
                        " " + chapter.getTitle());

        // The chapter's file name is resolved under the "books" folder, then read from the assets
        // or the file system.
        List<String> lines = readBookLines(getBooksPath(book.getChapterFile(chapter.getNumber())));

        if (lines != null) {

            SfmConverter converter = new SfmConverter(getWorkspace());
            converter.readChapter(lines, book, chapter);
            result = true;
        }

        return result;
    }

    /**
     * Get a list of files from an assets directory
     * @param assetDirectory relative path of assets directory
     * @param list list to add file names to
     * @return true if files were successfully retrieved
     */
    private boolean listAssetFiles(String assetDirectory, List<String> list) {

        // Returns true even when list() gives null and nothing is added. On IOException the list
        // is left unchanged and false is returned.
        boolean result = false;

        try {
            String[] files = context.getAssets().list(assetDirectory);

            if (files != null) {
                List<String> fileList = Arrays.asList(files);
                list.addAll(fileList);
            }

            result = true;
        } catch (IOException exc) {

        }

        return result;
    }

    /**
     * Creates a filename for the SFM version of the current book
     * @param book reference to the book under review
     * @return Name of the file
     */
    private String getBookFilePath(Book book) {

        // Only the base name of the book's file is kept, placed in the editor folder. saveBook
        // writes to this path and loadBookSet reads from it first, so saved edits are used on the
        // next load.
        String filename = StringUtils.getBaseName(book.getFilename());
        return PathUtils.combine(getEditorFolder(), filename);
    }

    /**
     * Read the lines of the given file
     * @param path path of the file in question
     * @return List of lines or null
     */
    private List<String> readBookLines(String path) {

        // Standalone workspaces read from the app assets, others from the file system. Callers
        // treat a null result as "not found".
        List<String> result = null;
        if (isStandalone()) {
            // read from the assets
            result = getStorage().readAssetLines(path);
        } else {
            // read from the file system
            boolean isDir = IOHelper.isDirectory(path);
            result = getStorage().readLines(path, isDir);
        }

        return result;
    }

    /**
     * A local copy is preferred over the resource's original path. Only JavaScript, HTML and CSS
     * resources have their text loaded; other types keep just their path.
     */
    private void loadResources(Book book) {
        if (book.hasResourceFiles()) {
            // load resources
            for (ResourceFile resource : book.getResourceFiles()) {

                String filename;
                if (resource.hasLocalCopy()) {
                    filename = resource.getLocalPath();
                } else {
                    filename = resource.getPath();
                }

                switch (resource.getType()) {
                    case JAVASCRIPT:
                    case HTML:
                    case CSS:
                        String resourceText;
                        if (isStandalone()) {
                            resourceText = getStorage().readAssetText(filename);
                        } else {
                            boolean isDir = IOHelper.isDirectory(filename);
                            resourceText = Objects.toString(getStorage().readText(filename, isDir), null);
                        }
                        resource.setContent(resourceText);
                        break;
                    default:
                        // resource type does not need to load contents
                }
            }
        }
    }

    /**
     * Load any songbook resources
     * @param book reference to the book
     */
    private void loadSongBookLists(Book book) {
        // Applies only to song books. Both lists replace any lists the book already had.
        if (book.getType() == BookType.SONG_BOOK) {
            // get list of lyrics files associated with this songbook

            boolean isDir = IOHelper.isDirectory(book.getSongListFile());
            List<String> fileList = getStorage().readLines(book.getSongListFile(), isDir);
            ItemList lyricsList = new ItemList();
            lyricsList.setItems(fileList);
            book.setSongList(lyricsList);

            // get list of scripture references associated with this songbook
            isDir = IOHelper.isDirectory(book.getReferenceListFile());
            List<String> refList = getStorage().readLines(book.getReferenceListFile(), isDir);
            ItemList scriptureList = new ItemList();
            scriptureList.setItems(refList);
            book.setReferenceList(scriptureList);
        }
    }

    /**
     * A null book is ignored. The book is loaded first if needed, then every chapter is loaded in
     * all collections.
     */
    private void loadAllChapters(BookCollection book_ref, Book book) {

        if (book != null) {

            loadBookIfNeeded(book_ref, book);

            for (Chapter chapter : book.getChapters()) {
                loadChapterInAllCollections(book_ref, book, chapter);
            }
        }
    }

    /**
     * Loads a book into memory
     * @param book_ref collection that contains the book
     * @param currentBook the book to retrieve
     * @return True if the book is successfully loaded
     */
    private boolean loadBook(BookCollection book_ref, Book currentBook) {

        // Stays true except when SFM files cannot be listed or the format is neither SFM nor HTML.
        boolean result = true;

        Log.i("DataManager", "Loading book from assets: " +
                book_ref.getId() + "-" + currentBook.getId());

        switch (currentBook.getFormat()) {
            case SFM:
            {
                // An SFM book is read from the lines of chapter 0's file.
                List<String> sfmLines = readBookLines(getBooksPath(currentBook.getChapterFile(0)));

                if (sfmLines != null) {
                    SfmConverter converter = new SfmConverter(getWorkspace());
                    converter.readBook(sfmLines, currentBook);
                } else {
                    result = false;
                }
            }
            break;

            case HTML:
            {
                // A deferred HTML book only gets load stage 1 here; its resources and HTML are not
                // processed in this call.
                if (currentBook.isLoadDeferred()) {
                    // mark the book for a later load
                    currentBook.setLoadStage(1);
                } else {
                    loadResources(currentBook);
                    currentBook.parseHtml();
                }
            }
            break;

            default:
                result = false;
                break;
        }

        // Song lists and the current chapter are processed even when the load above failed.
        loadSongBookLists(currentBook);

        Chapter currentChapter = currentBook.getCurrentChapter();
        if (currentChapter != null) {
            loadChapterInAllCollections(book_ref, currentBook, currentChapter);
        }

        return result;
    }

    private LayoutManager getLayoutManager() {
        return getWorkspace().getLayoutManager();
    }


    @Override
    protected BaseWorkspace getBaseWorkspace() {
        return getWorkspace();
    }

    /**
     * Retrieves the name of the configuration file to use
     * @return Name of configuration file
     */
    private String findConfigFile() {
        // Returns "" when the asset root cannot be listed or no file is selected;
        // loadConfiguration reports that as a missing configuration.
        String result = "";
        try {
            String[] names = context.getAssets().list("");

            if (names != null) {
                List<String> nameList = Arrays.asList(names);
                result = BookHelper.selectConfigFile(nameList);
            }
        } catch (IOException exc) {
            Log.e("Config.Filename", exc.getMessage());
        }

        return result;
    }

    /**
     * Retrieve the path to the folder we should use for the scripture editor
     * @return Path to the folder
     */
    private String getEditorFolder() {
        // The "editor-folder" feature value is used, or "Scripture Editor" when it is empty;
        // storage turns the name into a full path.
        String result = getLayoutManager().getFeatures().getString("editor-folder");
        if (StringUtils.isEmpty(result)) {
            result = "Scripture Editor";
        }

        return getStorage().getFolderPath(result);
    }

    /**
     * Get the chapter number that should be used as the starting position
     * @return Chapter number to use as start
     */
    public int getStartChapter(Book book) {

        // Order of precedence: the book's reference chapter, then the saved chapter, then the
        // layout's default. The saved chapter is one value for all books.
        int result;

        if (Book.hasReferenceChapter(book)) {

            // use position specified by scripture reference
            result = book.getReferenceChapter();

        } else {

            // access last chapter from settings
            result = getSavedChapter();
            if (result < 0)
            {
                // use default chapter defined in settings
                result = getLayoutManager().getDefaultChapter();
            }
        }

        return result;
    }

    /**
     * Calculate the book and chapter of the page that is swiped to
     * @param book_ref collection that is displayed
     * @param currentPosition position of the page being swiped to
     * @return book and chapter for that page
     */
    public PagePosition getPagePosition(BookCollection book_ref, int currentPosition)
    {
        // Pages either span every book of the collection or only the chapters of the current book.
        // The label is always set to "".
        PagePosition result = new PagePosition();

        Book book;
        if (getLayoutManager().isFeatureEnabled("book-swipe-between-books")) {
            /*
                user has chosen to swipe between entire books
                pages cover all the books of the collection
             */
            int count = book_ref.getPageCount();
            // Right-to-left collections number pages from the end: with 10 pages, position 0
            // becomes page 9.
            if (book_ref.isRightToLeft()) {
                currentPosition = count - currentPosition - 1;
            }

            // book received is the book that will be loaded
            book = book_ref.getBookAtPage(currentPosition);

            if (book != null) {
                // preload the book
                loadBookIfNeeded(book_ref, book);

                result.setBook(book);
                // Turns the collection page into a page within the book. If the book starts at
                // page 20, position 23 becomes page 3, and getChapterAt then accounts for an intro
                // page.
                currentPosition = currentPosition - book_ref.getFirstPage(book);
                result.setChapter(getChapterAt(book, currentPosition));
            }

        } else {
            /*
                using chapters of current book
             */
            book = getWorkspace().getCurrentBook();
            result.setBook(book);

            int count = getWorkspace().getChapterList(book).size();
            // Five chapters plus an intro give 6 pages, so in right-to-left order position 0
            // becomes page 5.
            if (book.hasIntroduction()) {
                // one more page for the introduction
                count++;
            }

            if (book_ref.isRightToLeft()) {
                currentPosition = count - currentPosition - 1;
            }

            result.setChapter(getChapterAt(book, currentPosition));
        }

        result.setLabel("");

        return result;
    }

    /**
     * Preserves the current layout and workspace setup
     * @param editor instance of the editor object used to write out the settings
     */
    public void saveLayouts(SharedPreferences.Editor editor) {

        // The keys written here must match those read by restoreLayouts. Collection ids are
        // written only when present, but pane sizes are always written.
        editor.putString("current-layout", getWorkspace().getLayoutManager().getCurrentLayout().getName());

        Layout layout = getLayoutManager().getLayouts().get(LayoutMode.SINGLE_PANE);
        if (layout != null && layout.getBookCollections().size() > 0) {
            editor.putString("layout-single-bc", layout.getBookCollections().get(0).getId());
        }

        layout = getLayoutManager().getLayouts().get(LayoutMode.TWO_PANE);
        if (layout != null) {
            if (layout.getBookCollections().size() > 0) {
                editor.putString("layout-two-pane-bc1", layout.getBookCollections().get(0).getId());
            }

            if (layout.getBookCollections().size() > 1) {
                editor.putString("layout-two-pane-bc2", layout.getBookCollections().get(1).getId());
            }

            editor.putInt("layout-two-pane-size-portrait", layout.getProperties().getInt("size-portrait"));
            editor.putInt("layout-two-pane-size-landscape", layout.getProperties().getInt("size-landscape"));
        }

        layout = getLayoutManager().getLayouts().get(LayoutMode.VERSE_BY_VERSE);
        if (layout != null) {
            if (layout.getBookCollections().size() > 0) {
                editor.putString("layout-verse-by-verse-bc1", layout.getBookCollections().get(0).getId());
            }

            if (layout.getBookCollections().size() > 1) {
                editor.putString("layout-verse-by-verse-bc2", layout.getBookCollections().get(1).getId());
            }

            // An empty third id is written when fewer than three collections are open.
            editor.putString("layout-verse-by-verse-bc3",
                    layout.getBookCollections().size() > 2 ? layout.getBookCollections().get(2).getId() : "");
        }
    }

    /**
     * Clears book from memory if it is not in use
     * @param book Reference to book to attempt to clear
     * @param currentBook The current book - can't be cleared
     */
    public void releaseBook(Book book, Book currentBook) {
        // The current book and locked books are never unloaded; books are compared by identity.
        if (book != null && book != currentBook && !book.isLocked()) {
            book.unload();
        }
    }

    /**
     * Opens the chapter of a reference
     * @param ref a reference to a chapter
     */
    public void openReference(Reference ref)
    {
        // A null reference is ignored. The chapter is also loaded in all other collections.
        if (ref != null){
            BookCollection collection = getWorkspace().getCollectionById(ref.getCollectionId());
            Book book = collection != null ? collection.getBook(ref.getBookId()) : null;
            loadChapter(collection, book, book != null ? book.getChapter(ref.getChapterNumber()) : null, true);
        }
    }

    /**
     * Retrieve and reprocess book contents
     * @param book_ref reference to the collection that is being displayed
     */
    public void reloadBookContent(BookCollection book_ref) {
        // Works on the collection's selected book, not the current book, and builds it with a new
        // page builder each time.
        Book book = book_ref.getSelectedBook();
        if (book != null) {
            loadAllChapters(book_ref, book);
            buildContent(book_ref, book, createPageBuilder());
        }
    }

    /**
     * Loads all chapters in a book into memory
     * @param book_ref reference to the collection that is being displayed
     */
    public void openBook(BookCollection book_ref, Book book) {

        // the book becomes the collection's selected book
        book_ref.setSelectedBook(book);

        // load all chapters in the book
        for (Chapter chapter : book.getChapters()) {
            // Each chapter is also loaded in the other collections, because loadChapterInAllCollections
            // opens all books.
            loadChapterInAllCollections(book_ref, book, chapter);
        }
    }

    /**
     * Loads a chapter in all collections
     * @param book_ref reference to the collection currently being used
     * @param book reference to the book under review
     * @param chapterNum number of the chapter
     */
    public void openChapter(BookCollection book_ref, Book book, int chapterNum) {
        // If getChapter returns null, loadChapter only makes sure the book is loaded.
        loadChapter(book_ref, book, book.getChapter(chapterNum), true);
    }

    /**
     * Loads a chapter of the given collection only
     * @param book_ref reference to the collection that is being displayed
     * @param book Reference to book that will be opened
     * @param chapter Reference to the chapter
     */
    @Override
    public void showVerse(BookCollection book_ref, Book book, Chapter chapter) {
        // Listener callback: loads the chapter in this collection only.
        loadChapter(book_ref, book, chapter, false);
    }

    /**
     * Placeholder chapters and already loaded chapters are skipped. With openAllBooks, the chapter
     * with the same number is loaded from the same book id in every collection, not only the
     * visible ones.
     */
    public void loadChapter(BookCollection book_ref, Book book,
                              Chapter chapter, boolean openAllBooks) {

        if (book != null) {

            loadBookIfNeeded(book_ref, book);

            if (chapter != null && !chapter.isPlaceholder()) {

                if (!chapter.isLoaded()) {
                    loadChapterFromAssets(context, book_ref, book, chapter);
                }

                if (openAllBooks) {
                    String bookName = book.getId();
                    for (BookCollection bible : getWorkspace().getAllCollections()) {
                        if (bible != book_ref) {
                            Book otherBook = bible.getBook(bookName);
                            if (otherBook != null) {
                                Chapter otherChapter = otherBook.getChapter(chapter.getNumber());
                                if (otherChapter != null && !otherChapter.isLoaded()) {
                                    loadChapterFromAssets(context, bible, otherBook, otherChapter);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the content of a book with the page builder
     * @param book_ref reference to the collection to be displayed
     * @param builder page builder that will be used for display
     */
    public void buildContent(BookCollection book_ref, Book book, PageBuilder builder) {
        BookHelper.buildContent(book_ref, book, builder);
        // Marks the content as built so that refresh does not rebuild it.
        contentPrepared = true;
    }

    /**
     * Returns the path of a file in the books folder
     * @param filename name of the file
     * @return full path to the file
     */
    public String getBooksPath(String filename)
    {
        // Resolves the file name under the "books" folder for the given context.
        return PathUtils.getPath(context, filename, "books");
    }

    /**
     * Load and set the current position
     * @param book_ref the collection to load
     * @param position the position to show
     */
    public void setPosition(final BookCollection book_ref, final int position) {

        // calculate position of new page to be displayed
        PagePosition newPosition = getPagePosition(book_ref, position);

        // An invalid position leaves the current book, chapter and label unchanged.
        if (newPosition.isValid()) {

            // update settings to new values
            Library project = getWorkspace();

            project.setCurrentBook(newPosition.getBook());

            project.setCurrentChapter(newPosition.getChapter());
            project.setCurrentLabel(newPosition.getLabel());
        }
    }

    /**
     * False until buildContent runs; initialize resets it before loading the selected book.
     */
    private boolean contentPrepared = false;

    public void refresh() {
        // Rebuilds every visible collection only while nothing is prepared and a workspace exists.
        if (!contentPrepared && getWorkspace() != null) {
            for (BookCollection book_ref : getWorkspace().getVisibleCollections()){
                reloadBookContent(book_ref);
            }
        }
    }

    public void loadChapterInAllCollections(BookCollection book_ref, Book book,
                                   Chapter chapter) {
        // Always loads the chapter in all collections.
        loadChapter(book_ref, book, chapter, true);
    }

    /**
     * Save the book in SFM format to the file system
     * @param book reference to the book that keeps the contents in memory
     * @return true if file was saved successfully
     */
    public boolean saveBook(Book book) {

        boolean result = false;

        String filename = getBookFilePath(book);

        SfmConverter writer = new SfmConverter(getWorkspace());
        List<String> chapters = writer.writeBook(book);

        // The editor folder is created before writing. The result is true once writeLines returns.
        FileUtils.createFolder(getEditorFolder());
        FileUtils.writeLines(chapters, filename);

        result = true;

        return result;
    }

    /**
     * Loads a book and, unless the single-pane layout is used, the same book in the
     * other visible collections
     * @param book_ref reference to the collection that book is associated with
     * @param book reference to the book to load
     * @return true if loaded or false if not
     */
    public boolean loadBookSet(BookCollection book_ref, Book book) {

        boolean result = false;
        if (book != null) {

            // a pending load is deferred
            if (book.isLoadPending()) {
                book.deferLoad();
                result = true;
            }

            // try the file in the editor folder
            if (!result & getLayoutManager().isFeatureEnabled("editor")) {
                String filePath = getBookFilePath(book);
                if (FileUtils.exists(filePath)) {
                    result = BookHelper.loadBookFile(filePath, book, getWorkspace());
                }
            }

            if (!result) {
                result = loadBook(book_ref, book);
            }

            // add annotations
            AnnotationLoader annotationLoader = new AnnotationLoader(context, getWorkspace());

            if (result) {
                applyAnnotations(book_ref, book, annotationLoader);
            }

            // load the book for all other visible collections if needed
            if (result && getLayoutManager().getCurrentLayout() != LayoutMode.SINGLE_PANE) {
                String bookName = book.getId();
                for (BookCollection bible : getWorkspace().getVisibleCollections()) {
                    Book otherBook = bible.getBook(bookName);
                    if (otherBook != null && otherBook != book && !otherBook.getFilename().equals(book.getFilename())) {
                        if (otherBook.isLoadPending()) {
                            otherBook.deferLoad();
                        } else {
                            // Each load in another collection overwrites result, so the returned
                            // value reflects the last book loaded.
                            result = loadBook(bible, otherBook);
                            if (result) {
                                applyAnnotations(bible, otherBook, annotationLoader);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Loads a book and all of its chapters
     * @param book_ref collection that contains the book
     * @param book definition of the book that should be displayed
     * @return True if book was loaded properly or false if not
     */
    public boolean loadBookAndChapters(BookCollection book_ref, Book book) {

        boolean result = false;

        if (book != null) {

            // The chapters below are loaded even when the book failed to load.
            result = loadBookSet(book_ref, book);

            // load the chapters in all collections
            for (Chapter chapter : book.getChapters()) {
                loadChapterInAllCollections(book_ref, book, chapter);
            }
        }

        return result;
    }

    /**
     * Load the book content into memory from the data source
     * @param book_ref reference to the collection used to display the book
     * @param book reference to the Book that needs to be loaded
     */
    public void loadBookIfNeeded(BookCollection book_ref, Book book) {
        // Books with content already loaded are skipped, so repeated calls are cheap.
        if (book != null && !book.isContentLoaded()) {

            // ensure book and all collections are loaded
            loadBookSet(book_ref, book);
        }
    }

    @Override
    public void applySettings() {

        // Each stored user preference overrides its feature only when the matching "settings-..."
        // feature allows it. The current feature value is the fallback when nothing is stored.
        SharedPreferences settings = getPreferences();
        FeatureSettings adminSettings = getLayoutManager().getFeatures();

        if (settings != null) {

            if (adminSettings.getBoolean("settings-book-selection")) {
                adminSettings.setString("book-select",
                        settings.getString("book-selection",
                                adminSettings.getString("book-select")));
            }

            if (adminSettings.getBoolean("settings-red-letters")) {
                adminSettings.setBoolean("show-red-letters", settings.getBoolean("red-letters",
                        adminSettings.getBoolean("show-red-letters")));
            }

            if (adminSettings.getBoolean("settings-glossary-links")) {
                adminSettings.setBoolean("show-glossary-words", settings.getBoolean("glossary-words",
                        adminSettings.getBoolean("show-glossary-words")));
            }

            if (adminSettings.getBoolean("settings-verse-numbers")) {
                adminSettings.setBoolean("show-verse-numbers", settings.getBoolean("verse-numbers",
                        adminSettings.getBoolean("show-verse-numbers")));
            }

            if (adminSettings.getBoolean("settings-verse-layout")) {
                adminSettings.setString("verse-layout", settings.getString("verse-layout",
                        adminSettings.getString("verse-layout")));
            }

            if (adminSettings.getBoolean("settings-verse-selection")) {
                adminSettings.setBoolean("show-verse-selector", settings.getBoolean("verse-selection",
                        adminSettings.getBoolean("show-verse-selector")));
            }

            // Borders are enabled unless the user was allowed to choose and actually stored a
            // value.
            if (adminSettings.getBoolean("settings-show-border") && settings.contains("show-border")) {
                boolean showBorder = settings.getBoolean("show-border",
                        adminSettings.getBoolean("show-border"));
                getLayoutManager().getStyles().setFlag("border-enabled", showBorder);
            } else {
                getLayoutManager().getStyles().setFlag("border-enabled", true);
            }

            if (adminSettings.getBoolean("settings-audio-highlight-phrase")) {
                adminSettings.setBoolean("audio-highlight-phrase", settings.getBoolean(
                        "audio-highlight-phrase", adminSettings.getBoolean("audio-highlight-phrase")));
            }

            if (adminSettings.getBoolean("settings-audio-speed")) {
                // Stored as a string and parsed, so "1.25" gives 1.25f. A non-numeric value throws
                // NumberFormatException.
                adminSettings.setFloat("audio-speed", Float.parseFloat(settings.getString("audio-speed", "1.0")));
            }
        }
    }

    public void clearHistory() {
        History history = getWorkspace().getHistory();
        history.clear();
        // Persists the cleared store right away.
        saveHistory();
    }

    public String getCurrentBookName() {

        String result = getBaseWorkspace().getName();

        // An empty name triggers one storage reload; the name may still be empty afterwards.
        if (StringUtils.isEmpty(result)) {
            getStorage().reload();
            result = getBaseWorkspace().getName();
        }

        return result;
    }

    /**
     * Retrieves the chapter cache, creating it on first use
     * @return Reference to the chapter cache
     */
    public ChapterCache getChapterCache() {
        // Created on first use and reused after that.
        if (chapterCache == null) {
            chapterCache = new ChapterCache(context, getWorkspace(), getStorage());
        }
        return chapterCache;
    }

    public Book getCurrentBook() {
        // Returns whatever findBook gives for the saved id, which may be null or empty; initialize
        // reports "No book found" when no book is returned.
        return BookHelper.findBook(getWorkspace(), getSavedBook());
    }

    public PopupTextBuilder getPopupTextBuilder() {
        PopupTextBuilder result = new PopupTextBuilder(getWorkspace(), Platform.APP);
        result.setListener(this);
        return result;
    }

    /**
     * The about text of the configuration; empty when it has none
     */
    public String getAboutText() {
        return getLayoutManager().getAboutText();
    }

    /**
     * Creates the page builder used to display chapters
     * @return Reference to the page builder
     */
    public PageBuilder createPageBuilder() {

        // The asset listing is done once and the same list is shared by every page builder created
        // later.
        if (illustrations == null) {
            illustrations = listIllustrations();
        }

        // create a new page builder
        PageBuilder result = new PageBuilder(getWorkspace(), Platform.APP);

        result.setIllustrations(illustrations);
        // API 19 and above always count as a modern WebView; older devices depend on the device's
        // WebView check.
        result.setModernWebView(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || getWorkspace().getDevice().getWebView().isUpToDate());
        result.setListener(this);

        return result;
    }

    /**
     * Get the files in the illustrations folder of the assets
     * @return List of file names
     */
    public List<String> listIllustrations() {
        List<String> result = new ArrayList<>();

        listAssetFiles("illustrations", result);

        return result;
    }

    /**
     * Retrieves the workspace that is currently used for the project
     * @return Reference to the workspace
     */
    public Library getWorkspace() {
        // Taken from the application on first access and cached; stays null while there is no
        // application.
        if (workspace == null && app != null) {
            workspace = app.getBibleLibrary();
        }
        return workspace;
    }

    /**
     * Checks to see if user has open a book before
     * @return true if the internal application settings have book saved
     */
    public boolean hasSavedBook() {
        return StringUtils.isNotEmpty(getSavedBook());
    }

    /**
     * Load the configuration file found in the assets into the workspace
     * @return True if loading was successful
     */
    public boolean loadConfiguration() {

        ConfigReader config_loader = new ConfigReader();
        config_loader.setWorkspace(getWorkspace());
        config_loader.setOsVersion(Build.VERSION.RELEASE);

        boolean result = false;
        String filePath = findConfigFile();

        // With no configuration file, only the error is reported and none of the setup below runs.
        if (StringUtils.isEmpty(filePath)) {
            reportError("Configuration file not found");
        }
        else {
            boolean isDir = IOHelper.isDirectory(filePath);
            StringBuilder fileData = getStorage().readText(filePath, isDir);

            if (fileData != null) {
                try {
                    ByteArrayInputStream instream = new ByteArrayInputStream(fileData.toString()
                            .getBytes("UTF-8"));

                    try {
                        config_loader.setInput(instream);
                        config_loader.parse();
                    } finally {
                        instream.close();
                    }

                    // Set only when parsing completes without an IOException.
                    result = true;
                } catch (IOException exc) {
                    reportError("Could not process file: " + filePath);
                }

                // This setup runs whenever file data was read, even after a parse failure. The
                // storage check reports problems but does not change the result.
                getStorage().applyWorkspace(getWorkspace());

                if (getLayoutManager().getServiceConfig().isEnabled()) {
                    this.app.getServiceManager()
                            .start(getLayoutManager().getServiceConfig(), this.app);
                }

                // prepare the books of the workspace
                BookHelper.prepareBooks(getWorkspace());

                validateStorage();
            }
        }

        return result;
    }

    /**
     * Retrieves the book history store, loading it from the history file first if needed
     * @return Reference to the history store
     */
    public History getHistory () {

        // Loaded from the history file on first access, then kept in the workspace.
        if (!getWorkspace().hasHistory()) {
            History history_store = new History();

            loadHistory(history_store);
            getWorkspace().setHistory(history_store);
        }

        return getWorkspace().getHistory();
    }

    /**
     * Initialize application to a state where user interface can be displayed.
     */
    public boolean initialize() {

        boolean result = false;

        if (getWorkspace().needsReset()) {
            getWorkspace().reset();
        }

        // load the configuration
        result = loadConfiguration();

        // apply any settings that may have been persisted
        applySettings();

        // restore layouts if user has them
        restoreLayouts();

        // get the current collection
        BookCollection book_ref = getWorkspace().getCurrentCollection();

        Book selectedBook = null;
        Book currentBook = null;

        // load the book saved in the settings
        if (result) {
            currentBook = getCurrentBook();
            if (currentBook != null) {
                // Loads the saved book and, outside single-pane, the same book in the other
                // visible collections.
                result = loadBookSet(book_ref, currentBook);
            } else {
                reportError("No book found");
                result = false;
            }
        }

        if (result) {
            // The collection's selected book is loaded along with all its chapters; if none is
            // selected, this step is skipped and result is unchanged.
            selectedBook = book_ref.getSelectedBook();

            if (selectedBook != null) {
                // content is not prepared yet
                contentPrepared = false;

                // load the selected book and its chapters
                result = loadBookAndChapters(book_ref, selectedBook);
            }
        }

        if (result) {
            getLayoutManager().completeSetup();
        }

        // try to prepare chapters for display
        if (result && getLayoutManager().isFeatureEnabled("splash-screen")) {

            // create the page builder
            PageBuilder builder = createPageBuilder();

            // build the content of the book
            buildContent(book_ref, selectedBook, builder);

            // add the adjacent chapters
            loadAdjacentChapters(builder, book_ref, currentBook);
        }

        return result;
    }

    /**
     * Saves records to the history file, or deletes the file when there is no history
     */
    public void saveHistory () {

        // Creates the folder before writing. When there is no history, any existing file is
        // deleted.
        String history_filename = historyFile();

        if (getWorkspace().hasHistory()) {

            HistoryWriter writer = new HistoryWriter();
            String data = writer.write(getWorkspace().getHistory());
            FileUtils.createFolder(FileUtils.getFolder(history_filename));
            getStorage().writeText(history_filename, data);

        } else {
            if (FileUtils.exists(history_filename)) {
                FileUtils.delete(history_filename);
            }
        }
    }
}
