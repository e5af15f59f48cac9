/*
 * Looks up three-letter book codes in fixed tables: whether a code is special, whether its book
 * has a single chapter, and which second spelling some codes also go by. Every lookup is static,
 * and the private constructor keeps the class from being instantiated.
 */
package reader.core.app.lib.bible.books;

import java.util.Arrays;
import java.util.List;

public final class BookCodes {

    private static final List<String> SPECIAL = Arrays.asList("FRT", "BAK", "OTH", "INT", "CNC", "GLO", "TDX", "NDX",
            "XXA", "XXB", "XXC", "XXD", "XXE", "XXF", "XXG");

    private static final List<String> SINGLE_CHAPTER = Arrays.asList("OBA", "PHM", "2JN", "3JN", "JUD");

    private static final String[][] ALTERNATES = {{"EZK", "EZE"}, {"JOL", "JOE"}, {"NAM", "NAH"}, {"SNG", "SOS"},
            {"JHN", "JOH"}, {"MRK", "MAR"}, {"PHP", "PHI"}, {"JAS", "JAM"}};

    private BookCodes() {
    }

    /**
     * True for books outside the canon (front and back matter, glossary, extra books).
     */
    public static boolean isSpecial(String code) {
        // The list's contains is case-sensitive, so "frt" is not special, unlike the
        // case-insensitive match in getAlternateCode.
        return SPECIAL.contains(code);
    }

    static boolean isSingleChapter(String code) {
        return SINGLE_CHAPTER.contains(code);
    }

    /**
     * Returns the other code of a book, or null.
     */
    public static String getAlternateCode(String code) {
        for (String[] pair : ALTERNATES) {
            // Matching ignores case, but the result is the stored uppercase code: "ezk" gives
            // "EZE", and "Eze" gives "EZK". An unknown code or null gives null.
            if (pair[0].equalsIgnoreCase(code)) {
                return pair[1];
            }
            if (pair[1].equalsIgnoreCase(code)) {
                return pair[0];
            }
        }
        return null;
    }
}
