package reader.core.app.lib.bible.books;

/**
 * The book and chapter of a viewer page (chapter null for the introduction page).
 */
public class PagePosition {

    private Book book;

    private Chapter chapter;

    private String label = "";

    public boolean isValid() {
        return book != null;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
