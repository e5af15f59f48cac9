package app.book.manager.fragments;

import reader.core.app.lib.bible.books.BookItem;

/**
 * A page that acts on an item picked from the activity's menu popup.
 */
public interface ItemSelectionTarget {
    void onItemSelected(BookItem item);
}
