/*
 * Produces a complete HTML page for a chapter, or one verse-by-verse page across collections. Both
 * builders first ask the listener to load missing text, then build a body and wrap it with page.
 * The wrapper adds CSS from the layout manager and an onload script that reports each verse span's
 * offset through jsInterface. The inner ChapterWriter turns USFM into the body line by line and
 * token by token, tracking what is open so tags nest. Footnotes, cross references, images, jumps
 * and references are registered in the caller's PopupLinks, and the returned index becomes the
 * number in the href. Glossary words use their index in the collection's glossary instead.
 */
package reader.core.app.lib.bible.display;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import reader.core.app.lib.bible.annotations.Annotation;
import reader.core.app.lib.bible.annotations.AnnotationType;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.BookFormat;
import reader.core.app.lib.bible.books.BookType;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Footnote;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.LinkTarget;
import reader.core.app.lib.bible.books.PopupLinks;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.common.config.LayoutManager;
import reader.core.app.lib.common.platform.Platform;

/**
 * Builds the HTML page of a chapter (or introduction) from its USFM text. Links: footnote "F-i",
 * cross reference "X-i", link target "T-i", glossary word "G-i", reference "R-i", image "I-i",
 * annotation mark "A-verse", verse number "V-verse/C", chapter audio "audio/B".
 */
public class PageBuilder {

    /**
     * Used with matches() on a whole line: group 1 is the leading marker, so "\s1 Title" gives
     * "s1", and group 2 is the rest after one optional space.
     */
    private static final Pattern LINE = Pattern.compile("\\\\([a-z]+\\d*)\\s?(.*)");

    /**
     * Finds inline markers anywhere. Group 1 is the "+" of a nested marker and group 2 the name.
     * Group 3 is "*" for a closer such as \wj*, otherwise the single optional space after an
     * opener.
     */
    private static final Pattern TOKEN = Pattern.compile("\\\\(\\+?)([a-z]+\\d*)(\\*|\\s?)");

    /**
     * Group 1 is an optional book name followed by whitespace: an optional 1 to 3 prefix, then a
     * word that may hold dots, as in "1 Cor.". Group 2 is the chapter. Group 3 is an optional
     * verse or range joined by a hyphen or an en dash, as in "3:16-18".
     */
    private static final Pattern REFERENCE = Pattern.compile(
            "(?:((?:[1-3]\\s?)?[A-Za-z][A-Za-z.]*)\\s+)?(\\d+)(?::(\\d+(?:[-\u2013]\\d+)?))?");

    private static final String PARAGRAPHS = "p|m|pi\\d?|mi|nb|pc|li\\d?|q\\d?|qc|qr|qa|b|ip|ipi|im|io\\d?";

    /**
     * Includes r, so write must test for r before testing for a heading.
     */
    private static final String HEADINGS = "(s|is|imt|ms|mt)\\d?|mr|r|d|sp";

    private final Library library;

    private final Platform platform;

    /**
     * Null lets every figure file through; a list limits images to the file names in it.
     */
    private List<String> illustrations;

    /**
     * When false, the script collects every span and relies on its id check inside the loop to
     * skip spans without an id.
     */
    private boolean modernWebView = true;

    private VerseListener listener;

    public PageBuilder(Library library, Platform platform) {
        this.library = library;
        this.platform = platform;
    }

    /**
     * Figures show only these files of the assets' illustrations folder.
     */
    public void setIllustrations(List<String> illustrations) {
        this.illustrations = illustrations;
    }

    public void setModernWebView(boolean modernWebView) {
        this.modernWebView = modernWebView;
    }

    public void setListener(VerseListener listener) {
        this.listener = listener;
    }

    public void addChapter(BookCollection collection, Book book, Chapter chapter) {
        chapter.setHtml(build(collection, book, chapter, new PopupLinks()));
    }

    /**
     * The HTML document of one page: a chapter, or the introduction when chapter is null.
     */
    public String build(BookCollection collection, Book book, Chapter chapter, PopupLinks links) {
        // A null chapter selects the introduction, which may be null too; then only the book's own
        // content is checked for loading, and the body stays empty.
        Chapter source = chapter != null ? chapter : book.getIntroduction();
        ensureLoaded(listener, collection, book, source);
        // With glossary words shown, each glossary book of the collection is loaded first, because
        // \w words are looked up in the collection's glossary.
        if (config().getFeatures().getBoolean("show-glossary-words")) {
            for (Book other : collection.getBooks()) {
                if (other.getType() == BookType.GLOSSARY) {
                    ensureLoaded(listener, collection, other, null);
                }
            }
        }
        String body = "";
        if (source != null && source.getText() != null) {
            // HTML-format books are inserted unchanged; every other format goes through
            // ChapterWriter.
            body = book.getFormat() == BookFormat.HTML ? source.getText()
                    : new ChapterWriter(collection, book, source, links).write();
        }
        // This is the prefix the onload script puts before each verse id. Book "JHN" chapter 3
        // gives "JHN.3.", so span "v16" is reported as "JHN.3.16"; a missing introduction uses 0.
        return page(collection, body, book.getId() + "." + (source != null ? source.getNumber() : 0) + ".");
    }

    public String buildVerseByVerse(List<BookCollection> collections, String bookId, int chapter, PopupLinks links) {
        // verses collects the union of verse numbers in first-seen order. chapters stays
        // index-aligned with collections, with null where a collection lacks the book or the
        // chapter.
        List<String> verses = new ArrayList<>();
        List<Chapter> chapters = new ArrayList<>();
        for (BookCollection collection : collections) {
            Book book = collection.getBook(bookId);
            Chapter source = book != null ? book.getChapter(chapter) : null;
            ensureLoaded(listener, collection, book, source);
            chapters.add(source);
            if (source != null) {
                for (String verse : source.getVerseNumbers()) {
                    // Drops duplicates but keeps their order: verses 1, 2, 3 and 1, 2, 2a give 1,
                    // 2, 3, 2a.
                    if (!verses.contains(verse)) {
                        verses.add(verse);
                    }
                }
            }
        }
        StringBuilder body = new StringBuilder("<div class=\"c\">").append(chapter).append("</div>");
        for (String verse : verses) {
            // Each verse becomes one block span whose id feeds the position script. Inside it goes
            // one escaped line per collection that has the chapter, labelled with that
            // collection's abbreviation.
            body.append("<span class=\"v\" id=\"v").append(verse).append("\" style=\"display:block\">")
                    .append("<a class=\"vn\" href=\"V-").append(verse).append("/C\">").append(verse).append("</a>");
            for (int i = 0; i < collections.size(); i++) {
                if (chapters.get(i) != null) {
                    body.append("<div class=\"vbv\"><b>").append(escape(collections.get(i).getAbbreviation()))
                            .append("</b> ").append(escape(chapters.get(i).getVerseText(verse))).append("</div>");
                }
            }
            body.append("</span>");
        }
        // Text direction comes from the first collection, so the list must not be empty; get(0)
        // throws on an empty list.
        return page(collections.get(0), body.toString(), bookId + "." + chapter + ".");
    }

    /**
     * Fetched from the library on every call, so layout changes apply to the next page built.
     */
    private LayoutManager config() {
        return library.getLayoutManager();
    }

    private String style(String selector, String property, String fallback) {
        String value = config().getStyleProperty(selector, property);
        return value != null ? value : fallback;
    }

    private String page(BookCollection collection, String body, String ref) {
        LayoutManager config = config();
        StringBuilder css = new StringBuilder("body{margin:8px;line-height:1.5;");
        if (config.getFontSize() > 0) {
            css.append("font-size:").append(config.getFontSize()).append("px;");
        }
        css.append("background-color:").append(style("body", "background-color", "#FFFFFF"))
                .append(";color:").append(style("body", "color", "#000000")).append(";");
        String font = config.getStyleProperty("body", "font-family");
        if (font != null) {
            css.append("font-family:").append(font).append(";");
        }
        // A border needs both a page border style and the border-enabled flag; either one alone
        // adds nothing.
        String border = config.getStyleProperty("page", "border");
        if (border != null && config.getStyles().getFlag("border-enabled")) {
            css.append("border:").append(border).append(";");
        }
        css.append("}a{color:").append(style("a", "color", "#1565C0")).append(";text-decoration:none}")
                .append(".c{font-size:2em}.c,.mt,.imt,.s,.is,.ms{font-weight:bold}.mt,.imt{text-align:center}")
                .append(".r,.d{font-style:italic}.p,.ip{text-indent:1em}.q1,.q2,.vbv{margin-left:1.5em}")
                .append(".vn,.fn,.xr{font-size:.7em;vertical-align:super}.fig{text-align:center}img{max-width:100%}");
        // The .wj rule colours the spans that inline opens for \wj. Without red letters those
        // spans keep the body colour.
        if (config.getFeatures().getBoolean("show-red-letters")) {
            css.append(".wj{color:").append(style("wj", "color", "#CC0000")).append("}");
        }
        String spans = modernWebView ? "document.querySelectorAll('span[id]')" : "document.getElementsByTagName('span')";
        // If there is no jsInterface bridge, the script does nothing. Otherwise it reports each
        // span with an id, giving the id, the ref prefix plus the id minus its leading "v", and
        // offsetTop as a string. It then signals that the batch is done.
        String script = "window.onload=function(){if(!window.jsInterface)return;var v=" + spans
                + ";for(var i=0;i<v.length;i++){if(v[i].id)jsInterface.addVersePosition(v[i].id,'" + ref
                + "'+v[i].id.substring(1),''+v[i].offsetTop);}jsInterface.finishedUpdatingVersePositions();};";
        return "<!DOCTYPE html><html dir=\"" + (collection.isRightToLeft() ? "rtl" : "ltr") + "\"><head>"
                + "<meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<style>" + css + "</style></head><body class=\"" + platform.name().toLowerCase() + "\">"
                + body + "<script>" + script + "</script></body></html>";
    }

    public static String escape(String text) {
        // Ampersands are replaced first, so the entities added by the later replacements are not
        // escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void ensureLoaded(VerseListener listener, BookCollection collection, Book book, Chapter chapter) {
        // Loads when the book's content is missing, or when a given chapter is neither loaded nor
        // a placeholder. A null listener or a null book skips the whole check.
        if (listener != null && book != null && (!book.isContentLoaded()
                || (chapter != null && !chapter.isLoaded() && !chapter.isPlaceholder()))) {
            listener.showVerse(collection, book, chapter);
        }
    }

    /**
     * Escapes text and makes each scripture reference in it (e.g. "John 1:1; 2:1", "1:3") a link
     * "R-i"; found (if not null) receives the references.
     */
    static String linkReferences(String text, BookCollection collection, String bookId, PopupLinks links,
                                 List<Reference> found) {
        StringBuilder result = new StringBuilder();
        Matcher matcher = REFERENCE.matcher(text);
        int position = 0;
        while (matcher.find()) {
            // A leading word that names no book leaves book null. In "chapter 4:5" only "4:5" is
            // linked, within the current book.
            Book book = matcher.group(1) != null ? findBook(collection, matcher.group(1)) : null;
            // Without a known book, a bare number is not a reference, so "see 3" is skipped.
            // position stays where it was, and the skipped text is escaped along with the next
            // gap.
            if (book == null && matcher.group(3) == null) {
                continue;
            }
            int start = book != null ? matcher.start() : matcher.start(2);
            if (book != null) {
                // The recognised book carries over to later matches, so in "John 1:1; 2:1" the
                // second reference is in John too.
                bookId = book.getId();
            }
            // A chapter-only match such as "John 3" gets an empty verse, and an en dash range
            // becomes "16-18". Integer.parseInt throws for a chapter too large for an int.
            Reference reference = new Reference(collection.getId(), bookId, Integer.parseInt(matcher.group(2)),
                    matcher.group(3) != null ? matcher.group(3).replace('\u2013', '-') : "");
            if (found != null) {
                found.add(reference);
            }
            // The link starts at the book name when one was recognised, otherwise at the chapter
            // digits. The gap before it is escaped separately.
            result.append(escape(text.substring(position, start))).append("<a href=\"R-")
                    .append(links.addReference(reference)).append("\">")
                    .append(escape(text.substring(start, matcher.end()))).append("</a>");
            position = matcher.end();
        }
        return result.append(escape(text.substring(position))).toString();
    }

    /**
     * "John 3:16": the book's name (its id when the collection lacks it), chapter and verse.
     */
    public static String label(BookCollection collection, Reference reference) {
        // A null collection or an unknown book falls back to the raw book id, so every reference
        // still gets a label.
        Book book = collection != null ? collection.getBook(reference.getBookId()) : null;
        return (book != null ? book.getName() : reference.getBookId()) + " " + reference.getChapterNumber()
                + (reference.hasVerse() ? ":" + reference.getVerse() : "");
    }

    private static Book findBook(BookCollection collection, String name) {
        // Dots are dropped and the name is trimmed, so "1 Cor." is compared as "1 Cor". The first
        // book in collection order whose id, name, short name or abbreviation matches, ignoring
        // case, wins.
        String key = name.replace(".", "").trim();
        for (Book book : collection.getBooks()) {
            if (key.equalsIgnoreCase(book.getId()) || key.equalsIgnoreCase(book.getName())
                    || key.equalsIgnoreCase(book.getShortName()) || key.equalsIgnoreCase(book.getAbbreviation())) {
                return book;
            }
        }
        return null;
    }

    /**
     * Writes one chapter once. The fields record what is open, and closeVerse and closeParagraph
     * close it before a new verse or block starts.
     */
    private class ChapterWriter {

        private final BookCollection collection;

        private final Book book;

        private final Chapter chapter;

        private final PopupLinks links;

        private final StringBuilder out = new StringBuilder();

        /**
         * The current verse number text, carried across lines and paragraphs; it is null until the
         * first \v marker.
         */
        private String verse;

        private boolean verseOpen;

        private boolean paragraphOpen;

        /**
         * Open character-style spans sit inside the verse span, so closeVerse closes them first.
         */
        private int charStyles;

        ChapterWriter(BookCollection collection, Book book, Chapter chapter, PopupLinks links) {
            this.collection = collection;
            this.book = book;
            this.chapter = chapter;
            this.links = links;
        }

        String write() {
            if (chapter.hasAudio()) {
                out.append("<div class=\"audio\"><a href=\"audio/B\">&#9654;</a></div>");
            }
            // Book titles appear only on the page numbered 0 when the book has an introduction,
            // otherwise on page 1. Only header lines of the form \mt or \mt plus one digit are
            // used, with the marker token removed.
            if (chapter.getNumber() == (book.hasIntroduction() ? 0 : 1) && book.getHeader() != null) {
                for (String line : book.getHeader().split("\n")) {
                    if (line.matches("\\\\mt\\d?\\s.*")) {
                        out.append("<div class=\"mt\">").append(escape(Chapter.plainText(line.replaceFirst("\\S+", ""))))
                                .append("</div>");
                    }
                }
            }
            if (!chapter.isIntroduction()) {
                out.append("<div class=\"c\">").append(collection.getChapterNumbers().format(chapter.getNumberText()))
                        .append("</div>");
            }
            for (String line : chapter.getText().split("\n")) {
                Matcher matcher = LINE.matcher(line);
                // Only paragraph and heading markers start a new div. Any other line, including \v
                // lines and bare text, flows through inline into the open block.
                if (matcher.matches() && matcher.group(1).matches(PARAGRAPHS + "|" + HEADINGS)) {
                    String marker = matcher.group(1);
                    // Closes char styles, then the verse span, then the previous div, in that
                    // order, so the tags stay nested.
                    closeParagraph();
                    out.append("<div class=\"").append(marker).append("\">");
                    paragraphOpen = true;
                    // r is also in HEADINGS, so it is tested first. Its text becomes reference
                    // links in this book instead of going through inline.
                    if (marker.equals("r")) {
                        out.append(linkReferences(Chapter.plainText(matcher.group(2)), collection, book.getId(), links,
                                null));
                    } else if (marker.matches(HEADINGS)) {
                        inline(matcher.group(2));
                    } else {
                        // A verse that runs on into a new paragraph reopens as a continuation span
                        // with no id and no number. Before the first verse, no span is opened.
                        if (verse != null) {
                            openVerse(false);
                        }
                        inline(matcher.group(2));
                    }
                } else if (!line.matches("\\\\(cl|cp)\\s.*")) {
                    inline(line);
                }
            }
            // Closes whatever is still open, so the returned HTML is balanced even when the last
            // block never closed.
            closeParagraph();
            return out.toString();
        }

        private void closeParagraph() {
            closeVerse();
            if (paragraphOpen) {
                out.append("</div>");
                paragraphOpen = false;
            }
        }

        private void closeVerse() {
            for (; charStyles > 0; charStyles--) {
                out.append("</span>");
            }
            if (verseOpen) {
                out.append("</span>");
                verseOpen = false;
            }
        }

        /**
         * Opens the span of the current verse: its start (with number and marks), or its
         * continuation in a new paragraph.
         */
        private void openVerse(boolean start) {
            // With several highlights on a verse, the last one wins; every other annotation
            // becomes a mark.
            String highlight = null;
            List<Annotation> marks = new ArrayList<>();
            if (chapter.hasAnnotations()) {
                for (Annotation annotation : chapter.getAnnotations().getVerseAnnotations(verse)) {
                    if (annotation.getType() == AnnotationType.HIGHLIGHT) {
                        highlight = annotation.getText();
                    } else {
                        marks.add(annotation);
                    }
                }
            }
            out.append("<span class=\"v\"");
            if (start) {
                // Only the starting span gets the id, so ids stay unique and the onload script
                // reports one position per verse.
                out.append(" id=\"v").append(verse).append('"');
            }
            if (highlight != null) {
                // Uses the highlight.<name> style, falling back to the annotation text itself; a
                // "yellow" highlight without a style uses yellow as the CSS value.
                out.append(" style=\"background-color:").append(style("highlight." + highlight, "background-color",
                        highlight)).append('"');
            }
            out.append('>');
            verseOpen = true;
            if (start && config().getFeatures().getBoolean("show-verse-numbers")) {
                out.append("<a class=\"vn\" href=\"V-").append(verse).append("/C\">")
                        .append(collection.getChapterNumbers().format(verse)).append("</a> ");
            }
            // Marks appear only at the verse start, each linking A-verse, with one symbol for
            // notes and another for every other annotation type.
            for (int i = 0; start && i < marks.size(); i++) {
                out.append("<a class=\"mark\" href=\"A-").append(verse).append("\">")
                        .append(marks.get(i).getType() == AnnotationType.NOTE ? "&#128221;" : "&#128278;").append("</a> ");
            }
        }

        private void inline(String content) {
            Matcher matcher = TOKEN.matcher(content);
            int position = 0;
            // find(position) restarts the search at position, because blocks and verse numbers
            // move position past the matcher's own end.
            while (matcher.find(position)) {
                out.append(escape(content.substring(position, matcher.start())));
                String name = matcher.group(2);
                // A closer ends one char-style span, and a closer with nothing open is ignored.
                boolean close = matcher.group(3).equals("*");
                position = matcher.end();
                if (close) {
                    if (charStyles > 0) {
                        out.append("</span>");
                        charStyles--;
                    }
                } else if (name.matches("f|fe|x|fig|w|jmp")) {
                    int end = content.indexOf("\\" + name + "*", position);
                    end = end < 0 ? content.length() : end;
                    block(name, content.substring(position, end));
                    // Skips the closer, which is a backslash, the name and "*", so "\f*" is 3
                    // characters. min keeps position in range when no closer was found.
                    position = Math.min(content.length(), end + name.length() + 2);
                } else if (name.equals("v")) {
                    // The verse number runs to the next space. "\v 16 For God" sets verse "16" and
                    // resumes at "For"; with no space, the rest of the content is the number.
                    int end = content.indexOf(' ', position);
                    end = end < 0 ? content.length() : end;
                    closeVerse();
                    verse = content.substring(position, end);
                    position = Math.min(content.length(), end + 1);
                    openVerse(true);
                } else {
                    // Any other opener becomes a span whose class is its name, such as wj, and
                    // counts as one more open char style.
                    out.append("<span class=\"").append(name).append("\">");
                    charStyles++;
                }
            }
            // The trailing space replaces the line break the text was split on, so words on
            // adjacent lines stay apart.
            out.append(escape(content.substring(position))).append(' ');
        }

        /**
         * Returns the first quoted value of name="..." anywhere in text, or null when there is
         * none.
         */
        private String attribute(String text, String name) {
            Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(text);
            return matcher.find() ? matcher.group(1) : null;
        }

        private void block(String name, String content) {
            // Text before the first | is the visible text; the rest holds attributes or positional
            // fields.
            String[] parts = content.split("\\|", 2);
            String text = Chapter.plainText(parts[0]);
            if (name.equals("f") || name.equals("fe")) {
                // Splits at the first whitespace run into caller and note, so "+ \ft note" gives
                // caller "+". A note with no whitespace gets empty text.
                String[] callerAndText = content.split("\\s+", 2);
                int index = links.addFootnote(new Footnote(callerAndText[0],
                        callerAndText.length > 1 ? callerAndText[1] : ""));
                out.append("<a class=\"fn\" href=\"F-").append(index).append("\">*</a>");
            } else if (name.equals("x")) {
                // The part before \xt, minus its leading caller token, and the part from \xt on
                // become the two texts of the cross reference.
                int target = content.indexOf("\\xt");
                int index = links.addCrossReference(new LinkTarget(Chapter.plainText((target >= 0
                        ? content.substring(0, target) : content).replaceFirst("^\\S+\\s*", "")),
                        Chapter.plainText(target >= 0 ? content.substring(target) : "")));
                out.append("<a class=\"xr\" href=\"X-").append(index).append("\">&#8224;</a>");
            } else if (name.equals("fig")) {
                String src = attribute(content, "src");
                // Without a src attribute, the second field is the file name, so
                // "Lion|lion.jpg|col" gives "lion.jpg".
                if (src == null && parts.length > 1) {
                    src = parts[1].split("\\|")[0].trim();
                }
                out.append("<div class=\"fig\">");
                // The caption is still written when the image is left out because illustrations
                // does not list the file.
                if (src != null && (illustrations == null || illustrations.contains(src))) {
                    int index = links.addImage("illustrations/" + src);
                    out.append("<a href=\"I-").append(index).append("\"><img src=\"illustrations/")
                            .append(escape(src)).append("\"/></a>");
                }
                out.append("<div class=\"caption\">").append(escape(text)).append("</div></div>");
            } else if (name.equals("w")) {
                // The lemma is the lemma attribute, else a bare second field without "=", else the
                // word itself. "grace|lemma="favour"" looks up "favour".
                String lemma = parts.length > 1 ? attribute(parts[1], "lemma") : null;
                lemma = lemma != null ? lemma : parts.length > 1 && !parts[1].contains("=") ? parts[1] : text;
                int index = config().getFeatures().getBoolean("show-glossary-words")
                        ? collection.getGlossary().indexOf(lemma) : -1;
                out.append(index >= 0 ? "<a class=\"w\" href=\"G-" + index + "\">" + escape(text) + "</a>"
                        : escape(text));
            } else {
                // Only jmp reaches this branch. An href without a colon is read as an in-app
                // reference after every "#" is removed, and its label is stored with the link
                // text. An href with a colon, such as one with a URI scheme, becomes a plain link.
                String href = parts.length > 1 ? attribute(parts[1], "link-href") : null;
                if (href != null && !href.contains(":")) {
                    int index = links.addLinkTarget(new LinkTarget(text,
                            label(collection, new Reference(href.replace("#", "")))));
                    out.append("<a class=\"jmp\" href=\"T-").append(index).append("\">").append(escape(text))
                            .append("</a>");
                } else {
                    out.append(href != null ? "<a href=\"" + escape(href) + "\">" + escape(text) + "</a>" : escape(text));
                }
            }
        }
    }
}
