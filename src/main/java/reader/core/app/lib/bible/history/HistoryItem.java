/*
 * One history entry: a reading reference and the time it was added, in milliseconds since the
 * epoch, as History.add records it with System.currentTimeMillis.
 */
package reader.core.app.lib.bible.history;

import reader.core.app.lib.bible.books.Reference;

public class HistoryItem {

    private final Reference reference;

    private final long date;

    public HistoryItem(Reference reference, long date) {
        this.reference = reference;
        this.date = date;
    }

    public Reference getReference() {
        return reference;
    }

    public long getDate() {
        return date;
    }
}
