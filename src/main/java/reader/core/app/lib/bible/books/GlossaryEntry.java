/*
 * Immutable pair of a glossary word and its plain-text definition.
 */
package reader.core.app.lib.bible.books;

public class GlossaryEntry {

    private final String word;

    private final String text;

    public GlossaryEntry(String word, String text) {
        this.word = word;
        this.text = text;
    }

    public String getWord() {
        return word;
    }

    public String getText() {
        return text;
    }
}
