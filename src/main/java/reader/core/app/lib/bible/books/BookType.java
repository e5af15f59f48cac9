/*
 * Kinds of book. fromName maps "song" and "glossary", and any other name or null to NORMAL.
 */
package reader.core.app.lib.bible.books;

public enum BookType {
    NORMAL, SONG_BOOK, GLOSSARY;

    public static BookType fromName(String name) {
        return "song".equals(name) ? SONG_BOOK : "glossary".equals(name) ? GLOSSARY : NORMAL;
    }
}
