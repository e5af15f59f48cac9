/*
 * Holds one translation's metadata and its ordered book list, and maps between a flat page index
 * and books. Each book takes one page per chapter plus one for an introduction, laid out in list
 * order. getPageCount, getBookAtPage and getFirstPage all walk the list with the same pageCount
 * rule, so their numbers agree. The glossary is filled on demand, from a loaded glossary book, by
 * getGlossary.
 */
package reader.core.app.lib.bible.books;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of books (one translation).
 */
public class BookCollection {

    private final String id;

    private final String name;

    private final String abbreviation;

    private final boolean rightToLeft;

    private final ChapterNumbers chapterNumbers;

    /**
     * getBooks hands out this list itself, so callers fill it directly, and its order defines the
     * page numbering.
     */
    private final List<Book> books = new ArrayList<>();

    private final Glossary glossary = new Glossary();

    private Book selectedBook;

    public BookCollection(String id, String name, String abbreviation, boolean rightToLeft, String digits) {
        this.id = id;
        this.name = name;
        this.abbreviation = abbreviation;
        this.rightToLeft = rightToLeft;
        this.chapterNumbers = new ChapterNumbers(digits);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public ChapterNumbers getChapterNumbers() {
        return chapterNumbers;
    }

    public List<Book> getBooks() {
        return books;
    }

    /**
     * Linear search with an exact, case-sensitive id match; null when no book has the id.
     */
    public Book getBook(String bookId) {
        for (Book book : books) {
            if (book.getId().equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    public boolean hasBook(String bookId) {
        return getBook(bookId) != null;
    }

    public Book getFirstBook() {
        return books.isEmpty() ? null : books.get(0);
    }

    public Book getFirstSpecialBook() {
        for (Book book : books) {
            if (BookCodes.isSpecial(book.getId())) {
                return book;
            }
        }
        return null;
    }

    public Book getSelectedBook() {
        return selectedBook;
    }

    public void setSelectedBook(Book selectedBook) {
        this.selectedBook = selectedBook;
    }

    /**
     * The glossary of the collection's glossary book (filled once that book is loaded).
     */
    public Glossary getGlossary() {
        for (Book book : books) {
            // The isEmpty test makes loading happen at most once while the glossary has entries. A
            // glossary book that yields no keyword lines leaves it empty, so the next call scans
            // again.
            if (glossary.isEmpty() && book.getType() == BookType.GLOSSARY && book.isContentLoaded()) {
                glossary.load(book);
            }
        }
        return glossary;
    }

    private static int pageCount(Book book) {
        return book.getChapterCount() + (book.hasIntroduction() ? 1 : 0);
    }

    /**
     * The number of pages of all books (a page per chapter and introduction).
     */
    public int getPageCount() {
        int count = 0;
        for (Book book : books) {
            count += pageCount(book);
        }
        return count;
    }

    /**
     * Subtracts each book's pages until the remainder goes negative. With books of 3 and 5 pages,
     * page 4 becomes 1 and then -4, which gives the second book. A page at or past the total gives
     * null, and a negative page gives the first book.
     */
    public Book getBookAtPage(int page) {
        for (Book book : books) {
            page -= pageCount(book);
            if (page < 0) {
                return book;
            }
        }
        return null;
    }

    /**
     * Sums the pages of the books before the given one, compared by identity, so a book not in the
     * list gets the total page count.
     */
    public int getFirstPage(Book book) {
        int page = 0;
        for (Book other : books) {
            if (other == book) {
                break;
            }
            page += pageCount(other);
        }
        return page;
    }
}
