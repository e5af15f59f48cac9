/*
 * Pairs a book id with its title as an immutable list item.
 */
package reader.core.app.lib.bible.books;

public class BookItem {

    private final String id;

    private final String title;

    public BookItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
