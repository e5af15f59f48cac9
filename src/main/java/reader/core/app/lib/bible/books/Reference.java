/*
 * Parses and writes references. The text constructor splits on '.', '/' or ':' and takes the first
 * part as a collection id only when a second part exists that is not all digits. So "C01.JHN.3.16"
 * gives collection C01, while "JHN.3.16" starts with the book. toString joins the parts back with
 * '.', leaving out chapter and verse for a book-only reference.
 */
package reader.core.app.lib.bible.books;

/**
 * A place in the text: [collection.]book[.chapter[.verse]], e.g. "C01.JHN.3.16" or "JHN".
 * The parts may also be separated by '/' or ':'. A verse may be a range ("16-18").
 */
public class Reference {

    private String collectionId = "";

    private String bookId = "";

    private int chapter;

    private String verse = "";

    private boolean bookOnly;

    public Reference(String text) {
        String[] parts = text.trim().split("[./:]");
        int index = 0;
        if (parts.length > 1 && !parts[1].matches("\\d+")) {
            collectionId = parts[index++];
        }
        bookId = parts[index++];
        // True when nothing follows the book, as for "JHN" or "C01.JHN".
        bookOnly = index == parts.length;
        if (index < parts.length) {
            // Non-digits are stripped, so "3a" reads as chapter 3 and a part with no digits reads
            // as 0.
            String number = parts[index++].replaceAll("\\D", "");
            chapter = number.isEmpty() ? 0 : Integer.parseInt(number);
        }
        if (index < parts.length) {
            // Any parts after the verse are ignored, and a range such as "16-18" is kept whole.
            verse = parts[index];
        }
    }

    public Reference(String bookId, int chapter, String verse) {
        this("", bookId, chapter, verse);
    }

    /**
     * bookOnly stays false here, so toString always writes a chapter for references built this
     * way.
     */
    public Reference(String collectionId, String bookId, int chapter, String verse) {
        this.collectionId = collectionId != null ? collectionId : "";
        this.bookId = bookId;
        this.chapter = chapter;
        this.verse = verse != null ? verse : "";
    }

    public String getCollectionId() {
        return collectionId;
    }

    public boolean hasCollectionId() {
        return !collectionId.isEmpty();
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public boolean hasBookOnly() {
        return bookOnly;
    }

    public int getChapterNumber() {
        return chapter;
    }

    public boolean hasVerse() {
        // "0" counts as no verse, in line with the 0 that getVerseNumber uses for none.
        return !verse.isEmpty() && !verse.equals("0");
    }

    public String getVerse() {
        return verse;
    }

    /**
     * The (first) verse as a number, 0 when there is none.
     */
    public int getVerseNumber() {
        // Keeps only the leading digits: "16-18" gives 16, and "a" gives 0.
        String digits = verse.replaceAll("^(\\d*).*", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        if (hasCollectionId()) {
            result.append(collectionId).append('.');
        }
        result.append(bookId);
        if (!bookOnly) {
            result.append('.').append(chapter);
            if (hasVerse()) {
                result.append('.').append(verse);
            }
        }
        return result.toString();
    }
}
