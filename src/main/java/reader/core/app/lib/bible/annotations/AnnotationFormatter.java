package reader.core.app.lib.bible.annotations;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.display.PageBuilder;

/**
 * Writes annotations: a chapter's annotations as the lines of its file ("TYPE, reference, date,
 * text" separated by tabs, text escaped), or one annotation as HTML for a popup.
 */
public class AnnotationFormatter {

    private final Library library;

    public AnnotationFormatter() {
        this(null);
    }

    public AnnotationFormatter(Library library) {
        this.library = library;
    }

    /**
     * The name of the file of a chapter's annotations, e.g. "C01-JHN-1.txt".
     */
    public static String fileName(BookCollection collection, Book book, Chapter chapter) {
        return collection.getId() + "-" + book.getId() + "-" + chapter.getNumber() + ".txt";
    }

    public String format(BookCollection collection, Book book, Chapter chapter) {
        StringBuilder result = new StringBuilder();
        for (Annotation annotation : chapter.getAnnotations().getAnnotations()) {
            String text = annotation.getText().replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
            result.append(annotation.getType().name()).append('\t').append(annotation.getVerseRef()).append('\t')
                    .append(annotation.getDate()).append('\t').append(text).append('\n');
        }
        return result.toString();
    }

    /**
     * The verse, its text, and the note (or highlight colour) as HTML.
     */
    public String format(Annotation annotation) {
        Reference ref = annotation.getVerseRef();
        BookCollection collection = library.getCollectionById(ref.getCollectionId());
        Book book = collection != null ? collection.getBook(ref.getBookId()) : null;
        Chapter chapter = book != null ? book.getChapter(ref.getChapterNumber()) : null;
        StringBuilder result = new StringBuilder("<b>").append(PageBuilder.label(collection, ref)).append("</b>");
        if (chapter != null && ref.hasVerse()) {
            result.append(" <i>").append(PageBuilder.escape(chapter.getVerseText(ref.getVerse()))).append("</i>");
        }
        if (annotation.getType() != AnnotationType.BOOKMARK) {
            result.append("<br/>").append(PageBuilder.escape(annotation.getText()).replace("\n", "<br/>"));
        }
        return result.toString();
    }
}
