/*
 * Builds glossary entries from a loaded glossary book's USFM and looks them up by position or by
 * word. load splits each loaded chapter into lines. On each line the first \k...\k* pair gives the
 * word as plain text. The rest of the line, made plain and stripped of leading dashes, colons, em
 * dashes and spaces, becomes the entry's text.
 */
package reader.core.app.lib.bible.books;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The entries of a collection's glossary book: each line with a keyword (\k word\k*) is an entry.
 */
public class Glossary {

    private static final Pattern KEYWORD = Pattern.compile("\\\\k\\s+(.*?)\\\\k\\*");

    private final List<GlossaryEntry> entries = new ArrayList<>();

    /**
     * Appends without clearing the list; BookCollection calls it only while the list is empty.
     */
    void load(Book book) {
        for (Chapter chapter : book.getChapters()) {
            if (chapter.getText() != null) {
                for (String line : chapter.getText().split("\n")) {
                    Matcher matcher = KEYWORD.matcher(line);
                    if (matcher.find()) {
                        String text = Chapter.plainText(line.substring(matcher.end())).replaceFirst("^[-:\u2014\\s]+", "");
                        entries.add(new GlossaryEntry(Chapter.plainText(matcher.group(1)), text));
                    }
                }
            }
        }
    }

    boolean isEmpty() {
        return entries.isEmpty();
    }

    public GlossaryEntry getEntry(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    /**
     * Returns the position of a word (ignoring case), or -1.
     */
    public int indexOf(String word) {
        for (int i = 0; i < entries.size(); i++) {
            // Only the argument is trimmed, and the first of several equal words wins.
            if (entries.get(i).getWord().equalsIgnoreCase(word.trim())) {
                return i;
            }
        }
        return -1;
    }
}
