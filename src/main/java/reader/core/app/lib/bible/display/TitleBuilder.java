/*
 * Builds a title from a book's name, using the id when the name is null or empty. With no book
 * given it uses the library's current book, and with neither the name is empty.
 */
package reader.core.app.lib.bible.display;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Library;

/**
 * Builds titles such as "John 3" (the current book when none is given).
 */
public class TitleBuilder {

    private final Library library;

    public TitleBuilder(Library library) {
        this.library = library;
    }

    public String build(BookCollection collection, Book book, String subtitle) {
        Book target = book != null ? book : library.getCurrentBook();
        String name = target == null ? "" : target.getName() != null && !target.getName().isEmpty()
                ? target.getName() : target.getId();
        // A null or empty subtitle returns the name alone. Otherwise the two are joined and
        // trimmed, so no book with subtitle "3" gives "3".
        return subtitle == null || subtitle.isEmpty() ? name : (name + " " + subtitle).trim();
    }
}
