package reader.core.app.lib.bible.books;

/**
 * A footnote's USFM text (with \fr, \ft, \xt ...); its caller is not kept.
 */
public class Footnote {

    private final String text;

    public Footnote(String caller, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
