/*
 * Combines a layout's mode with the collections its panes show, its integer properties such as
 * pane sizes, and its sync options. ConfigReader creates one per layout element and fills the
 * parts after construction.
 */
package reader.core.app.lib.bible.layouts;

import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.display.LayoutMode;

public class Layout {

    private final LayoutMode mode;

    private final CollectionList bookCollections;

    private final LayoutProperties properties = new LayoutProperties();

    private final SyncOptions syncOptions = new SyncOptions();

    public Layout(LayoutMode mode, Library library) {
        this.mode = mode;
        // The collection list holds the library so it can resolve ids later.
        this.bookCollections = new CollectionList(library);
    }

    public LayoutMode getMode() {
        return mode;
    }

    public CollectionList getBookCollections() {
        return bookCollections;
    }

    public LayoutProperties getProperties() {
        return properties;
    }

    public SyncOptions getSyncOptions() {
        return syncOptions;
    }
}
