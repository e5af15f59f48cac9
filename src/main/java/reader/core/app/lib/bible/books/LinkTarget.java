package reader.core.app.lib.bible.books;

/**
 * The target of a cross reference or link: its origin (e.g. "1:3") and the references it names
 * (e.g. "John 1:1; 2:1").
 */
public class LinkTarget {

    private final String origin;

    private final String text;

    public LinkTarget(String origin, String text) {
        this.origin = origin;
        this.text = text;
    }

    public String getOrigin() {
        return origin;
    }

    public String getText() {
        return text;
    }
}
