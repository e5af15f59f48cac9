/*
 * Keeps an ordered list of collection ids and resolves each one against the library only when get
 * is called, so ids can be stored before the collection is loaded.
 */
package reader.core.app.lib.bible.layouts;

import java.util.ArrayList;
import java.util.List;

import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Library;

public class CollectionList {

    private final Library library;

    /**
     * Duplicate ids are kept, in the order they were added.
     */
    private final List<String> ids = new ArrayList<>();

    public CollectionList(Library library) {
        this.library = library;
    }

    public int size() {
        return ids.size();
    }

    /**
     * Returns the collection at a position (null when the library has no such id).
     */
    public BookCollection get(int index) {
        return library.getCollectionById(ids.get(index));
    }

    public void clear() {
        ids.clear();
    }

    public void addById(String id) {
        ids.add(id);
    }

    public List<String> getIds() {
        return ids;
    }
}
