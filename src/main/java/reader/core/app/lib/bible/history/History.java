package reader.core.app.lib.bible.history;

import java.util.ArrayList;
import java.util.List;

import reader.core.app.lib.bible.books.Reference;

/**
 * The places the user read, newest first (at most 100).
 */
public class History {

    private static final int MAX_ITEMS = 100;

    private final List<HistoryItem> items = new ArrayList<>();

    /**
     * Adds a reference as the newest item, unless it equals the newest item.
     */
    public void add(Reference reference) {
        if (!items.isEmpty() && items.get(0).getReference().toString().equals(reference.toString())) {
            return;
        }
        items.add(0, new HistoryItem(reference, System.currentTimeMillis()));
        while (items.size() > MAX_ITEMS) {
            items.remove(items.size() - 1);
        }
    }

    public List<HistoryItem> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }
}
