/*
 * Wraps a single chapter number as an immutable list item.
 */
package reader.core.app.lib.bible.books;

public class ChapterItem {

    private final int chapter;

    public ChapterItem(int chapter) {
        this.chapter = chapter;
    }

    public int getChapter() {
        return chapter;
    }
}
