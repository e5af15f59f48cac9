package reader.core.app.lib.bible.books;

/**
 * A word of the glossary and its explanation.
 */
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
