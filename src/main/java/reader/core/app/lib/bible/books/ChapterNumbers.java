/*
 * Replaces ASCII digits in a number string with the collection's ten digit characters and passes
 * other characters through unchanged.
 */
package reader.core.app.lib.bible.books;

/**
 * Writes chapter numbers with the digits of a collection (e.g. "٠١٢٣٤٥٦٧٨٩").
 */
public class ChapterNumbers {

    private final String digits;

    public ChapterNumbers(String digits) {
        // Null, or any string other than exactly ten characters, falls back to ASCII digits.
        this.digits = digits != null && digits.length() == 10 ? digits : "0123456789";
    }

    public String format(String number) {
        StringBuilder result = new StringBuilder();
        for (char c : number.toCharArray()) {
            result.append(c >= '0' && c <= '9' ? digits.charAt(c - '0') : c);
        }
        return result.toString();
    }
}
