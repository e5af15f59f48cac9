package reader.core.app.lib.bible.books;

/**
 * A footnote: its caller and its USFM text (with \fr, \ft, \xt ...).
 */
public class Footnote {

    private final String caller;

    private final String text;

    public Footnote(String caller, String text) {
        this.caller = caller;
        this.text = text;
    }

    public String getCaller() {
        return caller;
    }

    public String getText() {
        return text;
    }
}
