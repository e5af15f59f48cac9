/*
 * Converts a USFM book between its text lines and a Book. split groups non-blank lines into
 * sections keyed by the number on each \c line. Header markers before the first chapter are kept
 * apart, and other lines before it form section 0, the introduction. readBook applies every
 * section to the book and readChapter applies one. writeBook joins header, introduction and
 * chapter texts back into lines, with a \c line before each chapter but none before the
 * introduction, so reading them again gives the same sections.
 */
package reader.core.app.lib.bible.io.sfm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;

/**
 * Reads a USFM book file into its header (\id, \h, \toc, \mt), introduction and chapters, and
 * writes it back.
 */
public class SfmConverter {

    /**
     * Matches a whole header line such as \id GEN or \toc2 Genesis: the marker, then optionally
     * whitespace and any text.
     */
    private static final Pattern HEADER = Pattern.compile("\\\\(id|ide|h|toc\\d|mt\\d?|rem|usfm|sts)(\\s.*)?");

    public SfmConverter(Library library) {
    }

    /**
     * Splits the lines into sections by chapter number (0: the introduction); header lines go to
     * header.
     */
    private static Map<Integer, List<String>> split(List<String> lines, List<String> header) {
        Map<Integer, List<String>> sections = new TreeMap<>();
        int current = 0;
        for (String line : lines) {
            // Byte-order marks and surrounding whitespace are removed, and blank lines are
            // dropped, so they do not survive a read and write.
            String trimmed = line.replace("\uFEFF", "").trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            // Text after the number on the same line starts the section; e.g. "\c 3 \p In" gives
            // section 3 beginning with "\p In". A repeated chapter number replaces the earlier
            // section.
            if (trimmed.matches("\\\\c\\s+\\d+.*")) {
                String[] parts = trimmed.split("\\s+", 3);
                current = Integer.parseInt(parts[1]);
                sections.put(current, new ArrayList<String>());
                if (parts.length > 2) {
                    sections.get(current).add(parts[2]);
                }
            } else if (current == 0 && HEADER.matcher(trimmed).matches()) {
                header.add(trimmed);
            } else {
                sections.computeIfAbsent(current, number -> new ArrayList<>()).add(trimmed);
            }
        }
        return sections;
    }

    public void readBook(List<String> lines, Book book) {
        List<String> header = new ArrayList<>();
        Map<Integer, List<String>> sections = split(lines, header);
        // Removing section 0 leaves only numbered chapters in the map for the loops below.
        List<String> intro = sections.remove(0);
        if (intro != null) {
            if (!book.hasIntroduction()) {
                book.setIntroduction(new Chapter(0));
            }
            book.getIntroduction().setText(String.join("\n", intro));
        }
        for (Chapter chapter : book.getChapters()) {
            // Every existing chapter without a section is marked as a placeholder.
            chapter.setPlaceholder(!sections.containsKey(chapter.getNumber()));
        }
        for (Map.Entry<Integer, List<String>> section : sections.entrySet()) {
            Chapter chapter = book.getChapter(section.getKey());
            // Chapters found in the file but not in the book are created, so a read can add
            // chapters.
            if (chapter == null) {
                chapter = new Chapter(section.getKey());
                book.addChapter(chapter);
            }
            chapter.setText(String.join("\n", section.getValue()));
        }
        book.setHeader(String.join("\n", header));
    }

    /**
     * Reads one chapter (0: the introduction) from the lines of its book's file.
     */
    public void readChapter(List<String> lines, Book book, Chapter chapter) {
        // Re-splits the whole file and keeps one section, with header lines going to a throwaway
        // list; chapter 0 gets the introduction section.
        List<String> section = split(lines, new ArrayList<String>()).get(chapter.getNumber());
        chapter.setPlaceholder(section == null);
        if (section != null) {
            chapter.setText(String.join("\n", section));
        }
    }

    /**
     * The lines of the book's file: header, introduction and the loaded chapters.
     */
    public List<String> writeBook(Book book) {
        List<String> result = new ArrayList<>();
        // An empty or null header adds no lines. Texts are split on newlines, reversing the joins
        // done when reading.
        if (book.getHeader() != null && !book.getHeader().isEmpty()) {
            result.addAll(Arrays.asList(book.getHeader().split("\n")));
        }
        if (book.hasIntroduction() && book.getIntroduction().getText() != null) {
            result.addAll(Arrays.asList(book.getIntroduction().getText().split("\n")));
        }
        for (Chapter chapter : book.getChapters()) {
            // Chapters whose text is null are skipped, including their \c line.
            if (chapter.getText() != null) {
                result.add("\\c " + chapter.getNumber());
                result.addAll(Arrays.asList(chapter.getText().split("\n")));
            }
        }
        return result;
    }
}
