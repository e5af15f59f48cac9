/*
 * Static helpers for loading a project. They choose the configuration file and check that the
 * storage folder exists and can be written to. They give each collection a starting book and
 * record every book and chapter audio file in the LayoutManager. They also pick the book to open,
 * feed the loaded chapters to a page builder, and read a USFM file from disk into a book.
 */
package reader.core.app.lib.bible;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.check.StorageStatus;
import reader.core.app.lib.bible.display.PageBuilder;
import reader.core.app.lib.bible.io.sfm.SfmConverter;
import reader.core.app.lib.common.FileStorage;
import reader.core.app.lib.common.IOHelper;
import reader.core.app.lib.common.config.LayoutManager;

/**
 * Steps of loading a project and its books.
 */
public final class BookHelper {

    private static final String CONFIG_FILE = "config.xml";

    private BookHelper() {
    }

    public static String selectConfigFile(List<String> names) {
        // The name must match exactly; when it is not listed, the empty string is returned.
        return names.contains(CONFIG_FILE) ? CONFIG_FILE : "";
    }

    public static StorageStatus checkStorage(FileStorage storage, Library library) {
        File folder = new File(storage.getRootFolder());
        // mkdirs runs only when no directory exists yet. A null message means the folder is
        // usable; otherwise the message names the library and the path.
        return new StorageStatus((folder.isDirectory() || folder.mkdirs()) && folder.canWrite() ? null
                : "Storage not available for " + library.getName() + ": " + folder.getPath());
    }

    /**
     * Each collection starts at its first book, and the files of the books are recorded.
     */
    public static void prepareBooks(Library library) {
        LayoutManager config = library.getLayoutManager();
        for (BookCollection collection : library.getAllCollections()) {
            // An existing selection is kept.
            if (collection.getSelectedBook() == null) {
                collection.setSelectedBook(collection.getFirstBook());
            }
            for (Book book : collection.getBooks()) {
                // Book files are recorded under "books/", while chapter audio names are recorded
                // as given.
                config.addFile("books/" + book.getFilename());
                for (Chapter chapter : book.getChapters()) {
                    if (chapter.hasAudio()) {
                        config.addFile(chapter.getAudioFile());
                    }
                }
            }
        }
    }

    /**
     * The saved book of the current collection, else its first book.
     */
    public static Book findBook(Library library, String id) {
        BookCollection collection = library.getCurrentCollection();
        if (collection == null) {
            return null;
        }
        // A null id, or one not found in the collection, falls back to the first book.
        Book book = id != null ? collection.getBook(id) : null;
        return book != null ? book : collection.getFirstBook();
    }

    public static void buildContent(BookCollection collection, Book book, PageBuilder builder) {
        // The introduction comes before the chapters. Chapters that are not loaded are skipped, so
        // the page holds only text that has already been read.
        if (book.hasIntroduction() && book.getIntroduction().isLoaded()) {
            builder.addChapter(collection, book, book.getIntroduction());
        }
        for (Chapter chapter : book.getChapters()) {
            if (chapter.isLoaded()) {
                builder.addChapter(collection, book, chapter);
            }
        }
    }

    /**
     * Reads a book from a USFM file of the file system (e.g. the editor's copy).
     */
    public static boolean loadBookFile(String path, Book book, Library library) {
        StringBuilder text = IOHelper.readFile(path);
        if (text == null) {
            return false;
        }
        // Splitting on "\r?\n" handles both LF and CRLF files, so no line keeps a trailing
        // carriage return. False is returned only when readFile gives null.
        new SfmConverter(library).readBook(Arrays.asList(text.toString().split("\r?\n")), book);
        return true;
    }
}
