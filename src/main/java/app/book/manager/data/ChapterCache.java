package app.book.manager.data;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

import app.book.common.Storage;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;

/**
 * Keeps the built pages of the chapters shown most recently; a chapter that drops out of the
 * cache releases its page, which is built again when it is shown next.
 */
public class ChapterCache {
    private static final int MAX_CHAPTERS = 10;

    private final Deque<Chapter> chapters = new ArrayDeque<>();

    public ChapterCache(Context context, Library library, Storage storage) {
    }

    /**
     * Marks the chapter of the book as the one shown most recently.
     */
    public void cacheChapter(Book book, Chapter chapter) {
        chapters.remove(chapter);
        chapters.addFirst(chapter);
        while (chapters.size() > MAX_CHAPTERS) {
            chapters.removeLast().setHtml(null);
        }
    }
}
