package reader.core.app.lib.bible.display;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;

/**
 * Loads a book (and a chapter of it, when given) that a builder needs.
 */
public interface VerseListener {

    void showVerse(BookCollection collection, Book book, Chapter chapter);
}
