package reader.core.app.lib.bible.books;

/**
 * A chapter offered for selection, with its title.
 */
public class ChapterItem {

    private final int chapter;

    private final String title;

    public ChapterItem(int chapter, String title) {
        this.chapter = chapter;
        this.title = title;
    }

    public int getChapter() {
        return chapter;
    }

    public String getTitle() {
        return title;
    }
}
