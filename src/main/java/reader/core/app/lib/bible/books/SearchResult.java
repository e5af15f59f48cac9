/*
 * Holds one search hit: the matching reference and the text shown for it, both fixed at
 * construction.
 */
package reader.core.app.lib.bible.books;

public class SearchResult {

    private final Reference reference;

    private final String context;

    public SearchResult(Reference reference, String context) {
        this.reference = reference;
        this.context = context;
    }

    public Reference getReference() {
        return reference;
    }

    /**
     * The text of the verse.
     */
    public String getContext() {
        return context;
    }
}
