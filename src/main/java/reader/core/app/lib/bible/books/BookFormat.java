package reader.core.app.lib.bible.books;

/**
 * The format of a book's file: USFM text, or an HTML page shown as it is.
 */
public enum BookFormat {
    SFM, HTML
}
