/*
 * Searches one collection's verse texts for a set of words and passes each hit to a listener. run
 * walks the books in collection order and asks the listener to load each one. It then scans, verse
 * by verse, the chapters the library lists for that book, testing each verse with matches and
 * reporting a SearchResult keyed by collection, book, chapter and verse. isStopped is checked
 * before each book and after each hit, so a stop takes effect only at those points.
 */
package reader.core.app.lib.bible.search;

import java.text.Normalizer;
import java.util.regex.Pattern;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.books.SearchResult;
import reader.core.app.lib.common.config.SearchInfo;

public class SearchRunner {

    /**
     * loadBook is called for each book before any of its chapters are read.
     */
    public interface Listener {

        void loadBook(Book book);

        void onResult(SearchResult result);

        boolean isStopped();
    }

    private final Library library;

    private final BookCollection collection;

    public SearchRunner(Library library, BookCollection collection) {
        this.library = library;
        this.collection = collection;
    }

    /**
     * Walks the books in order (the chapters that get a page) and reports each matching verse to
     * the listener.
     */
    public void run(SearchInfo info, Listener listener) {
        for (Book book : collection.getBooks()) {
            if (listener.isStopped()) {
                return;
            }
            listener.loadBook(book);
            for (Chapter chapter : library.getChapterList(book)) {
                for (String verse : chapter.getVerseNumbers()) {
                    String text = chapter.getVerseText(verse);
                    if (matches(text, info.getWords(), info.isWholeWords(), info.isMatchAccents())) {
                        listener.onResult(new SearchResult(
                                new Reference(collection.getId(), book.getId(), chapter.getNumber(), verse), text));
                        // Checking right after a hit lets a caller stop once it has enough
                        // results, without scanning the rest of the book.
                        if (listener.isStopped()) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Lower-cases with the default locale. Without matchAccents, NFD decomposition separates
     * letters from their combining marks and the marks are removed, e.g. é becomes e.
     */
    private static String fold(String text, boolean matchAccents) {
        String result = text.toLowerCase();
        if (!matchAccents) {
            result = Normalizer.normalize(result, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        }
        return result;
    }

    /**
     * True when every word occurs in the text (ignoring case; ignoring accents unless
     * matchAccents; as whole words if wholeWords).
     */
    public static boolean matches(String text, String words, boolean wholeWords, boolean matchAccents) {
        String target = fold(text, matchAccents);
        // The query is folded the same way as the text, so both sides compare with the same case
        // and accent handling.
        String[] list = fold(words, matchAccents).trim().split("\\s+");
        // A blank query splits into one empty string and matches nothing.
        if (list[0].isEmpty()) {
            return false;
        }
        for (String word : list) {
            String pattern = Pattern.quote(word);
            if (wholeWords) {
                // Whole-word mode forbids a letter or digit directly before or after the word,
                // e.g. "love" matches in "love," but not in "beloved".
                pattern = "(?<![\\p{L}\\p{N}])" + pattern + "(?![\\p{L}\\p{N}])";
            }
            // Each word is searched independently, so word order and adjacency do not matter.
            if (!Pattern.compile(pattern).matcher(target).find()) {
                return false;
            }
        }
        return true;
    }
}
