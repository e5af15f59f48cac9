/*
 * Builds popup bodies for the links that PageBuilder emits, reusing its escape, label and
 * linkReferences. The reference and target popups pull verse text from chapters, asking the
 * listener to load them first. They register any new links in the given PopupLinks, and references
 * without a book name resolve against the library's current book.
 */
package reader.core.app.lib.bible.display;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Footnote;
import reader.core.app.lib.bible.books.GlossaryEntry;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.LinkTarget;
import reader.core.app.lib.bible.books.PopupLinks;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.common.platform.Platform;

/**
 * Builds the HTML of popups: footnotes, cross references and link targets (with the text of the
 * verses they name), glossary entries and references. Links use the scheme of PageBuilder.
 */
public class PopupTextBuilder {

    /**
     * fqa comes before fq in the alternation so that \fqa is not read as \fq followed by "a".
     */
    private static final Pattern NOTE_MARKER = Pattern.compile("\\\\(fr|ft|fqa|fq|fk|fv|fp|xt|xo)(\\*|\\s?)");

    private final Library library;

    /**
     * Off by default, so reference popups show only verse text.
     */
    private boolean showSource;

    private VerseListener listener;

    public PopupTextBuilder(Library library, Platform platform) {
        this.library = library;
    }

    /**
     * Whether a reference popup names its source (reference and collection).
     */
    public void setShowSource(boolean showSource) {
        this.showSource = showSource;
    }

    public void setListener(VerseListener listener) {
        this.listener = listener;
    }

    public String build(BookCollection collection, GlossaryEntry entry, PopupLinks links) {
        // Needs neither the collection nor links: the escaped word in bold, then the escaped entry
        // text.
        return "<b>" + PageBuilder.escape(entry.getWord()) + "</b> " + PageBuilder.escape(entry.getText());
    }

    /**
     * The footnote: \fr bold, \fq italic, \xt references as links.
     */
    public String build(BookCollection collection, Footnote footnote, PopupLinks links) {
        StringBuilder result = new StringBuilder();
        Matcher matcher = NOTE_MARKER.matcher(footnote.getText());
        // Text before the first marker is formatted as plain \ft text.
        String marker = "ft";
        int position = 0;
        while (true) {
            boolean found = matcher.find();
            String segment = footnote.getText().substring(position, found ? matcher.start() : footnote.getText().length());
            // Removes attribute tails from | to the next backslash, and every other marker such as
            // \+wj or \w*, before formatting.
            segment = segment.replaceAll("\\|[^\\\\]*", "").replaceAll("\\\\\\+?[a-z]+\\d*(\\*|\\s?)", "");
            if (marker.equals("xt")) {
                result.append(PageBuilder.linkReferences(segment, collection, bookId(), links, null));
            } else if (marker.equals("fr")) {
                result.append("<b>").append(PageBuilder.escape(segment)).append("</b>");
            } else if (marker.startsWith("fq") || marker.equals("fk")) {
                result.append("<i>").append(PageBuilder.escape(segment)).append("</i>");
            } else {
                result.append(PageBuilder.escape(segment));
            }
            if (!found) {
                break;
            }
            // After a closer such as \fq*, formatting returns to plain. "\fr 3:16 \ft Or \fq
            // only\fq* son" gives 3:16 in bold, Or, only in italics, then son.
            marker = matcher.group().contains("*") ? "ft" : matcher.group(1);
            position = matcher.end();
        }
        return result.toString().trim();
    }

    /**
     * The text of the verses of a reference; with the source shown, an "S-i" link to it follows.
     */
    public String build(BookCollection collection, Reference reference, PopupLinks links) {
        StringBuilder result = new StringBuilder(verseText(collection, reference));
        if (showSource) {
            // Registers the reference in links again and shows, for example, "(John 3:16 ABC)"
            // with the collection's abbreviation.
            result.append(" <a href=\"S-").append(links.addReference(reference)).append("\">(")
                    .append(PageBuilder.escape(PageBuilder.label(collection, reference))).append(' ')
                    .append(PageBuilder.escape(collection.getAbbreviation())).append(")</a>");
        }
        return result.toString();
    }

    /**
     * The origin of a cross reference or link, then each reference it names with its text.
     */
    public String buildTarget(BookCollection collection, LinkTarget target, PopupLinks links) {
        List<Reference> references = new ArrayList<>();
        // references fills in the order the links appear, so the verse texts below follow that
        // order.
        String linked = PageBuilder.linkReferences(target.getText(), collection, bookId(), links, references);
        StringBuilder result = new StringBuilder("<b>").append(PageBuilder.escape(target.getOrigin())).append("</b> ")
                .append(linked);
        for (Reference reference : references) {
            result.append("<p><b>").append(PageBuilder.escape(PageBuilder.label(collection, reference))).append("</b> ")
                    .append(verseText(collection, reference)).append("</p>");
        }
        return result.toString();
    }

    private String bookId() {
        // With no current book, bare references such as "3:16" get an empty book id.
        Book book = library.getCurrentBook();
        return book != null ? book.getId() : "";
    }

    /**
     * The verses of a reference (a verse, a range "1-3" or the whole chapter), numbered.
     */
    private String verseText(BookCollection collection, Reference reference) {
        Book book = collection.getBook(reference.getBookId());
        Chapter chapter = book != null ? book.getChapter(reference.getChapterNumber()) : null;
        PageBuilder.ensureLoaded(listener, collection, book, chapter);
        // Looked up again after loading, so the text comes from whatever chapter the book holds
        // once the listener has run.
        chapter = book != null ? book.getChapter(reference.getChapterNumber()) : null;
        if (chapter == null) {
            return "";
        }
        // "16-18" gives first 16 and last 18, a single verse gives first equal to last, and a
        // first of 0 keeps every verse of the chapter.
        String[] range = reference.getVerse().split("-");
        int first = reference.getVerseNumber();
        int last = range.length > 1 ? new Reference("", 0, range[1].trim()).getVerseNumber() : first;
        StringBuilder result = new StringBuilder();
        for (String verse : chapter.getVerseNumbers()) {
            // Each verse number of the chapter is parsed the same way as the reference, then kept
            // if it lies in the range.
            int number = new Reference("", 0, verse).getVerseNumber();
            if (first == 0 || (number >= first && number <= last)) {
                result.append("<sup>").append(verse).append("</sup>")
                        .append(PageBuilder.escape(chapter.getVerseText(verse))).append(' ');
            }
        }
        return result.toString().trim();
    }
}
