package reader.core.app.lib.bible.books;

/**
 * An item of a popup menu (e.g. a sort order of a list): its id and title.
 */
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
